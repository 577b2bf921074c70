/*
 * Builds per-flat summaries of the Tasks table for one house of the current controller and period,
 * both taken from MyApplication. getFlatList and getFlat each run one grouped query and pass each
 * row to extractFlat, whose column names must match the SQL aliases. The count methods recompute
 * single figures for one flat with their own queries and take controller, period and zone as
 * arguments. Zone-by-date mode changes both the SQL text and the argument array, so the two must
 * be kept in step.
 */
package kz.norvelor.db;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;

public class FlatRepository {
    /**
     * When isChecked is true, only rows with a null Check_Value are aggregated. The counts then
     * cover only the remaining work, and flats with no such rows are left out.
     */
    public static List<Flat> getFlatList(House house, boolean isChecked) {
        List<Flat> flatList = new LinkedList<>();

        // Each group is one Flat_Num. Check_Count counts rows with a Check_Value or a positive
        // TypicalCase_ID, and Checked_Count counts only rows with a Check_Value. Account_Count
        // counts the 'D' rows among the former, Plan_Account_Count counts all 'D' rows and
        // Plan_Check_Count counts all rows. For three rows, a 'D' with a value, a 'D' with
        // TypicalCase_ID 5 and another type with neither, the counts are 2, 1, 2, 2 and 3.
        // min(Is_BillingChecked) is 0 if any row has 0.
        String sql = "select HouseType_ID HouseType_ID, " +
                " Flat_Num Flat_Num, " +
                " max(Sort_Num) Sort_Num, " +
                " sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " +
                " sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " +
                " sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, " +
                " sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, " +
                " max(TypicalCase_ID) TypicalCase_ID, " +
                " (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                " (strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, " +
                " count(*) Plan_Check_Count,  " +
                " min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks where Controller_ID = ? and Period_ID = ? "+
                " and Tp_Name = ? " + (MyApplication.isZoneByDate() ? " and Plan_Check_Date = ? " : "") +
                " and Street_Name = ? " +
                " and House_Num = ? " +
                (isChecked ? " and Check_Value is null " : "") +
                "group by Flat_Num order by Sort_Num asc, Flat_Num asc";

        // Argument order follows the placeholders. In zone-by-date mode the zone comes from
        // getZoneName() rather than getName(), and an extra value sits between zone and street:
        // the zone's plan date formatted with FORMAT_DATE_SHORT in Locale.US. Plan_Check_Date is
        // compared with =, so the formatted text must equal the stored text exactly.
        String[] cols = MyApplication.isZoneByDate() ? new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), house.getZone().getZoneName(), new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT, Locale.US).format(house.getZone().getPlan_Check_Date()), house.getStreetName(), house.getHouseNum() } : new String[]{ String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()),house.getZone().getName(), house.getStreetName(), house.getHouseNum() };
        Cursor c = RepositoryHelper.executeCursor(sql, cols);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                flatList.add(FlatRepository.extractFlat(house, c));
                c.moveToNext();
            }
        }
        c.close();
        return flatList;
    }

    /**
     * Aggregates only one account's rows, with no date or Check_Value filter. If the account
     * appears under several flats, the loop keeps the last group in sort order. null is returned
     * when there is no match.
     */
    public static Flat getFlat(House house, String accountId) {
        Flat flat = null;
        String sql = "select HouseType_ID HouseType_ID, " +
                " Flat_Num Flat_Num, " +
                " max(Sort_Num) Sort_Num, " +
                " sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " +
                " sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " +
                " sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, " +
                " sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, " +
                " max(TypicalCase_ID) TypicalCase_ID, " +
                " (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                " (strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, " +
                " count(*) Plan_Check_Count,  " +
                " min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks where Controller_ID = ? and Period_ID = ? " +
                " and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? " +
                " and Account_ID = ? " +
                " group by Flat_Num order by Sort_Num asc, Flat_Num asc";
        // The zone name is chosen by mode as in getFlatList, but no date is passed because this
        // query has no date placeholder.
        String[] cols = new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), MyApplication.isZoneByDate() ? house.getZone().getZoneName() : house.getZone().getName(), house.getStreetName(), house.getHouseNum(), accountId };
        Cursor c = RepositoryHelper.executeCursor(sql, cols);
        if (c.moveToFirst()){
            while (!c.isAfterLast()) {
                flat = FlatRepository.extractFlat(house, c);
                c.moveToNext();
            }
        }
        c.close();

        return flat;
    }

    private static Flat extractFlat(House house, Cursor c) {
        Flat flat = new Flat(house);
        flat.setHouseTypeId(c.getInt(c.getColumnIndex("HouseType_ID")));
        flat.setFlatNum(c.getString(c.getColumnIndex("Flat_Num")));
        flat.setCheckCount(c.getInt(c.getColumnIndex("Check_Count")));
        flat.setCheckedCount(c.getInt(c.getColumnIndex("Checked_Count")));
        flat.setPlanCheckCount(c.getInt(c.getColumnIndex("Plan_Check_Count")));
        flat.setAccountCount(c.getInt(c.getColumnIndex("Account_Count")));
        flat.setPlanAccountCount(c.getInt(c.getColumnIndex("Plan_Account_Count")));
        flat.setIsBillingChecked(c.getInt(c.getColumnIndex("Is_BillingChecked")));

        // max(TypicalCase_ID) is null only when every row's TypicalCase_ID is null. A row holding
        // 0 therefore still sets hasTypicalCases, while the count columns treat 0 as none.
        if (c.isNull(c.getColumnIndex("TypicalCase_ID"))) {
            flat.setHasTypicalCases(false);
        } else {
            flat.setHasTypicalCases(true);
        }
        // strftime('%s', ...) yields Unix seconds and the query multiplies them by 1000, so these
        // values are milliseconds, as Date expects.
        long longDate = c.getLong(c.getColumnIndex("Start_Check_Date"));
        flat.setStartDate(new Date(longDate));
        longDate = c.getLong(c.getColumnIndex("Plan_Check_Date"));
        flat.setFinishDate(new Date(longDate));

        return flat;
    }

    /**
     * count(account_id) counts the flat's 'D' rows with a non-null account id, whatever their
     * check state or plan date.
     */
    public static int getPlanAccountCount(Object controllerId, Object periodId, String zone, String streetName, String houseNum, String flatNum) {
        int result = 0;
        String sql = "select count(account_id) count_account_id from Tasks" +
                " where MeterType_desc = 'D' and Controller_ID = ? and Period_ID =  ? and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? and Flat_Num=?";
        Cursor c = RepositoryHelper.executeCursor(sql, new String[] { String.valueOf(controllerId), String.valueOf(periodId), zone, streetName, houseNum, flatNum });

        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count_account_id"));
        }

        c.close();
        return result;
    }

    /**
     * Same as getPlanAccountCount but over rows of every meter type.
     */
    public static int getPlanCheckCount(Object controllerId, Object periodId, String zone, String streetName, String houseNum, String flatNum) {
        int result = 0;
        String sql = "select count(account_id) count_account_id from Tasks" +
                " where Controller_ID = ? and Period_ID = ? and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? and Flat_Num=?";
        Cursor c = RepositoryHelper.executeCursor(sql, new String[] { String.valueOf(controllerId), String.valueOf(periodId), zone, streetName, houseNum, flatNum });

        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count_account_id"));
        }

        c.close();
        return result;
    }

    /**
     * Counts distinct accounts that have at least one checked or typical-case row, of any meter
     * type. An account with two such rows counts once, whereas Account_Count in the grouped query
     * counts rows, and only 'D' ones.
     */
    public static int getAccountCount(Object controllerId, Object periodId, String zone, String streetName, String houseNum, String flatNum) {
        int result = 0;
        String sql = "select count(account_id) count_account_id from (select distinct account_id from Tasks" +
                " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? and Flat_Num=?) t";
        Cursor c = RepositoryHelper.executeCursor(sql, new String[] { String.valueOf(controllerId), String.valueOf(periodId), zone, streetName, houseNum, flatNum });

        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count_account_id"));
        }

        c.close();
        return result;
    }

    /**
     * Counts rows by the same rule as the Check_Count column, but without the plan-date filter
     * that getFlatList can apply.
     */
    public static int getCheckCount(Object controllerId, Object periodId, String zone, String streetName, String houseNum, String flatNum) {
        int result = 0;
        String sql = "select count(*) count_task_id from Tasks " +
                " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? and Flat_Num=?";
        Cursor c = RepositoryHelper.executeCursor(sql, new String[] { String.valueOf(controllerId), String.valueOf(periodId), zone, streetName, houseNum, flatNum });
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count_task_id"));
        }
        c.close();
        return result;
    }

    /**
     * Counts rows that have a Check_Value, matching the Checked_Count column rule.
     */
    public static int getCheckedCount(Object controllerId, Object periodId, String zone, String streetName, String houseNum, String flatNum) {
        int result = 0;
        String sql = "select count(*) count_task_id from Tasks where Check_Value is not null and Controller_ID = ? and Period_ID = ? and Tp_Name = ? " +
                " and Street_Name = ? " +
                " and House_Num = ? and Flat_Num=?";
        Cursor c = RepositoryHelper.executeCursor(sql, new String[] { String.valueOf(controllerId), String.valueOf(periodId), zone, streetName, houseNum, flatNum });
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("count_task_id"));
        }
        c.close();
        return result;
    }
}
