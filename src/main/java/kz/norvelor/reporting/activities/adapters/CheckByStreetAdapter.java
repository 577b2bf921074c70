/*
 * Feeds a list view with one row per CheckByStreetRow. Each row shows the street name, the planned
 * account and check counts, the actual check and typical-case counts, and the percentage from the
 * row's getPercent. A row view is inflated in the light or dark variant only when no recycled view
 * is passed in. All six fields are rewritten on each call, so reused rows never show another
 * street's data.
 */
package kz.norvelor.reporting.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.reporting.rows.CheckByStreetRow;

public class CheckByStreetAdapter extends BaseAdapter {

    private final List<CheckByStreetRow> mList;
    private final Context mContext;
    /**
     * The pattern allows at most one fractional digit and no required integer digit. So 66.66
     * shows as "66.7", 50.0 as "50", and a value below one drops its leading zero, for example 0.5
     * as ".5".
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("##.#");

    public CheckByStreetAdapter(Context context, List<CheckByStreetRow> list) {
        mContext = context;
        // The list reference is stored directly, so later changes to it show up only after the
        // adapter is told the data changed.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id, so ids are not stable if rows are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckByStreetRow row = mList.get(position);
        // The theme decides the row layout only at inflation. Recycled views keep whichever
        // variant they were created with.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MyApplication.isThemeDark())
                convertView = inflater.inflate(R.layout.checks_by_street_report_row_dark, parent, false);
            else
                convertView = inflater.inflate(R.layout.checks_by_street_report_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.street_name)).setText(row.mStreetName);
        ((TextView) convertView.findViewById(R.id.plan_account_count)).setText(String.valueOf(row.mPlanAccountCount));
        ((TextView) convertView.findViewById(R.id.plan_check_count)).setText(String.valueOf(row.mPlanCheckCount));
        ((TextView) convertView.findViewById(R.id.check_count)).setText(String.valueOf(row.mCheckCount));
        ((TextView) convertView.findViewById(R.id.typical_case_count)).setText(String.valueOf(row.mTypicalCaseCount));
        ((TextView) convertView.findViewById(R.id.percent)).setText(mDecimalFormat.format(row.getPercent()));
        // Under one specific provider setting, all six texts turn black. Otherwise nothing here
        // touches colors, and the layout's own colors stand.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0)
        {
            ((TextView) convertView.findViewById(R.id.street_name)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.plan_account_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.plan_check_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.check_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.typical_case_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.percent)).setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
