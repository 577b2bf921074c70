/*
 * Feeds a list view with one row per CheckByZoneRow. Each row shows the zone name, the planned
 * account and check counts, the actual check and typical-case counts, and the row's percentage.
 * getView inflates the themed row layout only when no recycled view is supplied. It then fills all
 * six fields, so reused views never carry over old values. Under one provider setting, every text
 * is also painted black.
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
import kz.norvelor.reporting.rows.CheckByZoneRow;

public class CheckByZoneAdapter extends BaseAdapter {

    private final List<CheckByZoneRow> mList;
    private final Context mContext;
    /**
     * Up to one decimal place and no forced integer digit: 33.333 becomes "33.3", 100.0 becomes
     * "100" and 0.25 becomes ".2", since the default rounding rounds a tie to the even digit.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("##.#");

    public CheckByZoneAdapter(Context context, List<CheckByZoneRow> list) {
        mContext = context;
        // The adapter keeps the caller's list itself, so any change to it must be followed by a
        // data-changed notice before the list redraws.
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
        // The position is returned as the id, so ids move with the rows if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckByZoneRow row = mList.get(position);
        if (convertView == null) {
            // A new view is inflated only when none is recycled, and the theme is read only at
            // that point.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MyApplication.isThemeDark())
                convertView = inflater.inflate(R.layout.checks_by_zone_report_row_dark, parent, false);
            else
                convertView = inflater.inflate(R.layout.checks_by_zone_report_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.zone_name)).setText(row.mZoneName);
        ((TextView) convertView.findViewById(R.id.plan_account_count)).setText(String.valueOf(row.mPlanAccountCount));
        ((TextView) convertView.findViewById(R.id.plan_check_count)).setText(String.valueOf(row.mPlanCheckCount));
        ((TextView) convertView.findViewById(R.id.check_count)).setText(String.valueOf(row.mCheckCount));
        ((TextView) convertView.findViewById(R.id.typical_case_count)).setText(String.valueOf(row.mTypicalCaseCount));
        ((TextView) convertView.findViewById(R.id.percent)).setText(mDecimalFormat.format(row.getPercent()));
        // Only this branch changes text colors. For every other provider the colors defined in the
        // row layout are kept.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0)
        {
            ((TextView) convertView.findViewById(R.id.zone_name)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.plan_account_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.plan_check_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.check_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.typical_case_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.percent)).setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
