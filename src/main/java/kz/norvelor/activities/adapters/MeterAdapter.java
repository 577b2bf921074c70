/*
 * Binds meters to list rows showing agreement, account and meter fields with a utility icon. For
 * each row getView asks the MeterRepository held in the application registry for that meter's
 * checks and takes the first one returned as lastCheck. That check alone sets the text colour and
 * the error or normal background. setSelection then compares the meter with the application's
 * current meter and overrides the background for the selected row.
 */
package kz.norvelor.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Meter;

public class MeterAdapter extends BaseAdapter
{

	private List<Meter> mList;
    private final Context mContext;

	public MeterAdapter(Context context, List<Meter> data)
	{
		super();
		mList = data;
        this.mContext = context;
	}

    /**
     * Replaces the list reference and redraws; rows are rebuilt from the new list on the next
     * bind.
     */
    public void updatedData(List<Meter> data)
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

    /**
     * Returns the adapter's own list reference, so changes made through it show up here without a
     * call to updatedData.
     */
    public List<Meter> Meters()
	{
		return mList;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions and change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Meter myItem = mList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.meter_list_row, parent, false);

        TextView field_name = (TextView)convertView.findViewById(R.id.agreement_num);
        field_name.setText(myItem.getAgreementNum());

        field_name = (TextView)convertView.findViewById(R.id.account_id);
        field_name.setText(myItem.getAccountId());

        field_name = (TextView)convertView.findViewById(R.id.account_name);
        field_name.setText(String.valueOf(myItem.getAccountName()));

        field_name = (TextView)convertView.findViewById(R.id.meter_name);
        // A case-insensitive "1" in the bad-check flag puts an asterisk before the factory number,
        // so "1" gives "*" plus the number while "0" gives the bare number.
        field_name.setText(((myItem.getIs_Bad_Check().equalsIgnoreCase("1")) ? "*" : "") + myItem.getFactoryNumber());

        field_name = (TextView)convertView.findViewById(R.id.meter_id);
        field_name.setText(myItem.getId().toString());

        field_name = (TextView)convertView.findViewById(R.id.is_bad_check);
        // The raw bad-check flag is also written into its own view next to the meter fields.
        field_name.setText(myItem.getIs_Bad_Check());
        ImageView utility_img = (ImageView) convertView.findViewById(R.id.utility_icon);
        utility_img.setImageResource(Utilities.getUtilityImageId(myItem.getUtilityCode()));

        // The repository is fetched from the registry and queried on every bind, so each visible
        // row costs one lookup each time it scrolls into view.
        MeterRepository repo = (MeterRepository) MyApplication.Registry.get("MeterRepository");
        List<CheckInfo> checkInfos = repo.getMeterChecks(myItem.getId(),myItem.getAccountId());
        CheckInfo lastCheck = null;
        // A null or empty result leaves lastCheck null, which skips all colouring and gives the
        // normal background.
        if (checkInfos != null && checkInfos.size() > 0)
            lastCheck = checkInfos.get(0);

        if(lastCheck != null)
        {
            // The branches are tried in order and the first match wins: a value with billing flag
            // 0 gives green, then a non-zero typical case gives orange, then billing flag 1 gives
            // blue, then a future plan date gives red. A check with a value and flag 1 skips green
            // and, with typical case 0, ends blue.
            if (lastCheck.checkValue != null && lastCheck.Is_BillingChecked == 0)
            {
                int color = Utilities.BOLD_GREEN_COLOR;
                ((TextView)convertView.findViewById(R.id.agreement_num)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_id)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_id)).setTextColor(color);
            }
            else if (lastCheck.typicalCaseId != null && !lastCheck.typicalCaseId.equals(0)) {
                int color = Utilities.ORANGE;
                ((TextView)convertView.findViewById(R.id.agreement_num)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_id)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_id)).setTextColor(color);
            }
            else if (lastCheck.Is_BillingChecked == 1)
            {
                int color = Utilities.BOLD_BLUE_COLOR;
                ((TextView)convertView.findViewById(R.id.agreement_num)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_id)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_id)).setTextColor(color);
            }
            else if (lastCheck.planCheckDate.getTime() > new Date().getTime())
            {
                int color = Color.RED;
                ((TextView)convertView.findViewById(R.id.agreement_num)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_id)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.account_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_name)).setTextColor(color);
                ((TextView)convertView.findViewById(R.id.meter_id)).setTextColor(color);
            }
			else
            {
				// This is a colour resource id, not a colour, so it goes through
				// ContextCompat.getColor, unlike the ARGB constants in the other branches.
				int color = R.color.material_black;
                if(MyApplication.isThemeDark())
                    color = R.color.white;
                ((TextView)convertView.findViewById(R.id.agreement_num)).setTextColor(ContextCompat.getColor(mContext,color));
                ((TextView)convertView.findViewById(R.id.account_id)).setTextColor(ContextCompat.getColor(mContext,color));
                ((TextView)convertView.findViewById(R.id.account_name)).setTextColor(ContextCompat.getColor(mContext,color));
                ((TextView)convertView.findViewById(R.id.meter_name)).setTextColor(ContextCompat.getColor(mContext,color));
                ((TextView)convertView.findViewById(R.id.meter_id)).setTextColor(ContextCompat.getColor(mContext,color));
			}
        }

        // The background follows only the plan check date, apart from the colour branches, so a
        // green or blue row can still get the error background.
        if(lastCheck != null && lastCheck.planCheckDate.getTime() > new Date().getTime())
			convertView.setBackgroundResource(R.drawable.list_item_selector_error);
		else
			convertView.setBackgroundResource(R.drawable.list_item_selector_normal);

        setSelection(convertView, myItem);

		return convertView;
	}

	private void setSelection(View convertView, Meter myItem)
	{
		// Nothing is highlighted when there is no current meter or it is empty.
		if (!(MyApplication.getCurrentMeter() == null || MyApplication.getCurrentMeter().isEmpty()))
		{
			// Rows match the current meter by factory number, not by id, so several rows sharing
			// one factory number are all highlighted.
			if (MyApplication.getCurrentMeter().getFactoryNumber().equals(myItem.getFactoryNumber()))
            {
				convertView.setBackgroundResource(R.drawable.list_item_selector_selected);
                // On the dark theme the selector drawable just set is replaced by a plain dark
                // gray colour.
                if(MyApplication.isThemeDark())
                    convertView.setBackgroundColor(Color.DKGRAY);
            }
		}
	}
}
