/*
 * Binds a list of zones, houses, flats or other countable objects to list rows, each showing a
 * name and four counters. getView fills the row text, then sets text colours from the item's
 * billing-check state and check progress, then picks a background from the start date.
 * setSelection runs last and reads the application-wide current zone, house or flat, so the
 * selected background wins over the other two. Callers replace the list through updatedData, which
 * also triggers a redraw.
 */
package kz.norvelor.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.CountableObject;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Zone;

/**
 * The type parameter lets callers pass a list of any CountableObject subtype and get the same list
 * type back in updatedData.
 */
public class CountableObjectAdapter<T extends List<? extends CountableObject>> extends BaseAdapter
{

    private T mList;
    private final Context mContext;

    public CountableObjectAdapter(Context context, T data)
    {
        super();
        mList = data;
        this.mContext = context;
    }

    /**
     * Swaps the backing list rather than changing it in place, then tells the attached view to
     * rebind every visible row.
     */
    public void updatedData(T data)
    {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CountableObject myItem = mList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep the text colours and background of the item they last showed, so
        // every later step sets them again.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.countableobject_list_row, parent, false);
        }
        TextView co_name = (TextView) convertView.findViewById(R.id.countableobject_name);
        // A blank or whitespace-only name shows a fixed placeholder word instead of an empty cell.
        co_name.setText((StringUtil.isNullOrWhiteSpace(myItem.getName())) ? "нет" : myItem.getName());

        TextView co_account_cnt = (TextView) convertView.findViewById(R.id.countableobject_account_count);
        co_account_cnt.setText(String.valueOf(myItem.getAccountCount()));

        TextView co_check_cnt = (TextView) convertView.findViewById(R.id.countableobject_check_count);
        co_check_cnt.setText(String.valueOf(myItem.getCheckCount()));

        TextView co_plan_account_cnt = (TextView) convertView.findViewById(R.id.countableobject_plan_account_count);
        co_plan_account_cnt.setText(String.valueOf(myItem.getPlanAccountCount()));

        TextView co_plan_check_cnt = (TextView) convertView.findViewById(R.id.countableobject_plan_check_count);
        co_plan_check_cnt.setText(String.valueOf(myItem.getPlanCheckCount()));

        // When the configured provider matches this one value, all five fields start black, so
        // that provider gets a known base colour before the status switch.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            co_name.setTextColor(Color.BLACK);
            co_account_cnt.setTextColor(Color.BLACK);
            co_check_cnt.setTextColor(Color.BLACK);
            co_plan_account_cnt.setTextColor(Color.BLACK);
            co_plan_check_cnt.setTextColor(Color.BLACK);
        }
        // Values other than 0, 1 and 2 match no case and leave the colours set above, or those
        // left over on a recycled row.
        switch (myItem.getIsBillingChecked()) {
            case 0:
                // With billing flag 0, plan 5 and check 5 give green when checked is also 5 and
                // orange when checked is 3, while check 4 gives red whatever checked is.
                if (myItem.getPlanCheckCount() == myItem.getCheckCount()) {
                    if (myItem.getPlanCheckCount() == myItem.getCheckedCount()) {
                        co_name.setTextColor(Utilities.BOLD_GREEN_COLOR);
                        co_account_cnt.setTextColor(Utilities.BOLD_GREEN_COLOR);
                        co_check_cnt.setTextColor(Utilities.BOLD_GREEN_COLOR);
                        co_plan_account_cnt.setTextColor(Utilities.BOLD_GREEN_COLOR);
                        co_plan_check_cnt.setTextColor(Utilities.BOLD_GREEN_COLOR);
                    } else {
                        co_name.setTextColor(Utilities.ORANGE);
                        co_account_cnt.setTextColor(Utilities.ORANGE);
                        co_check_cnt.setTextColor(Utilities.ORANGE);
                        co_plan_account_cnt.setTextColor(Utilities.ORANGE);
                        co_plan_check_cnt.setTextColor(Utilities.ORANGE);
                    }
                } else {
                    co_name.setTextColor(Color.RED);
                    co_account_cnt.setTextColor(Color.RED);
                    co_check_cnt.setTextColor(Color.RED);
                    co_plan_account_cnt.setTextColor(Color.RED);
                    co_plan_check_cnt.setTextColor(Color.RED);
                }
                break;
            case 1:
                co_name.setTextColor(Utilities.BOLD_BLUE_COLOR);
                co_account_cnt.setTextColor(Utilities.BOLD_BLUE_COLOR);
                co_check_cnt.setTextColor(Utilities.BOLD_BLUE_COLOR);
                co_plan_account_cnt.setTextColor(Utilities.BOLD_BLUE_COLOR);
                co_plan_check_cnt.setTextColor(Utilities.BOLD_BLUE_COLOR);
                break;
            case 2:
                co_name.setTextColor(Utilities.BOLD_PURPLE_COLOR);
                co_account_cnt.setTextColor(Utilities.BOLD_PURPLE_COLOR);
                co_check_cnt.setTextColor(Utilities.BOLD_PURPLE_COLOR);
                co_plan_account_cnt.setTextColor(Utilities.BOLD_PURPLE_COLOR);
                co_plan_check_cnt.setTextColor(Utilities.BOLD_PURPLE_COLOR);
                break;
        }
        // A start date later than now marks the row with the error background; a null start date
        // always gives the normal one.
        if (myItem.getStartDate() != null && DateUtil.after(myItem.getStartDate(), DateUtil.now()))
            convertView.setBackgroundResource(R.drawable.list_item_selector_error);
        else
            convertView.setBackgroundResource(R.drawable.list_item_selector_normal);

        setSelection(convertView,myItem);

        return convertView;
    }

    private void setSelection(View convertView, CountableObject myItem)
    {
        // Exact class comparison is used, so a subclass of Zone, House or Flat never counts as
        // selected.
        if (myItem.getClass() == Zone.class)
        {
            // The isEmpty check comes first so an empty current object is never compared by id.
            if (!MyApplication.getCurrentZone().isEmpty() && MyApplication.getCurrentZone().getId().equals(myItem.getId()))
                convertView.setBackgroundResource(R.drawable.list_item_selector_selected);
        }
        if (myItem.getClass() == House.class)
        {
            if (!MyApplication.getCurrentHouse().isEmpty() && MyApplication.getCurrentHouse().getId().equals(myItem.getId()))
                convertView.setBackgroundResource(R.drawable.list_item_selector_selected);
        }
        if (myItem.getClass() == Flat.class)
        {
            if (!MyApplication.getCurrentFlat().isEmpty() && MyApplication.getCurrentFlat().getId().equals(myItem.getId()))
                convertView.setBackgroundResource(R.drawable.list_item_selector_selected);
        }
    }
}
