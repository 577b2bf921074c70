/*
 * Feeds a list view with one row per CheckByDateRow, showing the date and the account, check and
 * typical-case counts. getView reuses a recycled row view when one is given and inflates the light
 * or dark row layout only when none is. It then writes the four fields on every call, so stale
 * values from a reused row are always overwritten. Under one specific provider setting, all four
 * texts are also forced to black.
 */
package kz.norvelor.reporting.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.reporting.rows.CheckByDateRow;

public class CheckByDateAdapter extends BaseAdapter {

    /**
     * The caller's list is kept, not copied. After the caller changes it, the adapter must be
     * notified before the list view shows the change.
     */
    private final List<CheckByDateRow> mList;
    private final Context mContext;
    /**
     * One formatter is kept per adapter, built with Locale.US, so any month or day names in the
     * pattern come out in English whatever the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
            DateUtil.FORMAT_DATE_SHORT_2_CAPTION, Locale.US);

    public CheckByDateAdapter(Context context, List<CheckByDateRow> list) {
        mContext = context;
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
        // The position serves as the id, so an id stays tied to a row only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckByDateRow row = mList.get(position);
        // The theme is checked only when a new view is inflated. A recycled view keeps the layout
        // it was first built with.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MyApplication.isThemeDark())
                convertView = inflater.inflate(R.layout.checks_by_date_report_row_dark, parent, false);
            else
                convertView = inflater.inflate(R.layout.checks_by_date_report_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.date)).setText(mDateFormat.format(row.mDate));
        ((TextView) convertView.findViewById(R.id.account_count)).setText(String.valueOf(row.mAccountCount));
        ((TextView) convertView.findViewById(R.id.check_count)).setText(String.valueOf(row.mCheckCount));
        ((TextView) convertView.findViewById(R.id.typical_case_count)).setText(String.valueOf(row.mTypicalCaseCount));

        // Colors are set only in this branch. Under any other provider the rows keep the text
        // colors from their layout.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0)
        {
            ((TextView) convertView.findViewById(R.id.date)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.account_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.check_count)).setTextColor(Color.BLACK);
            ((TextView) convertView.findViewById(R.id.typical_case_count)).setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
