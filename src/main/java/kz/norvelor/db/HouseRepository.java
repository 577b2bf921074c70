/*
 * Builds per-house progress figures for a meter reader's task list from the local Tasks table,
 * using RepositoryHelper.executeCursor for every query. getHouseList and getHouse group Task rows
 * by street and house number, join them to HouseTypes and filter by the period and controller
 * currently held in MyApplication, then map each group onto a House tied to the given Zone.
 * getHouseTypes lists the type catalogue, and the five count methods recompute one figure for a
 * single house from explicit ids. Each method walks its cursor and closes it before returning.
 */
package kz.norvelor.db;

import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Zone;
import kz.norvelor.entities.vo.HouseType;

public class HouseRepository {

    public static List<House> getHouseList(Zone zone, boolean abandoned) {
        List<House> list = new LinkedList<>();
        // In zone-by-date mode an extra placeholder is appended after the TP_name one, so the
        // params array below must then carry four values with the date last.
        String sqlIfZoneByDate = MyApplication.isZoneByDate() ? " and Plan_Check_Date = ? " : "";
        // Filtering happens before grouping, so in abandoned mode every aggregate covers only rows
        // without a Check_Value: Checked_Count is then always 0, and a house whose rows all have
        // values drops out of the list.
        String sqlIfAbandoned = abandoned ? " and Check_Value is null " : "";
        // Per house, Plan_Check_Count counts all rows and Plan_Account_Count those with meter type
        // 'D'; Check_Count counts rows with a value or a positive TypicalCase_ID, Account_Count
        // the same for 'D' only, and Checked_Count rows with a value only. Example: rows D with
        // value, D with TypicalCase_ID 5, and a non-D row with neither give 3, 2, 2, 2, 1.
        // strftime('%s') yields epoch seconds, times 1000 gives the milliseconds Date expects.
        // min(Is_BillingChecked) lets any lower row value win. The inner join drops tasks without
        // a matching house type.
        String sql =
                "select " +
                        "Street_Name Street_Name, " +
                        "House_Num House_Num, " +
                        "count(*) Plan_Check_Count, " +
                        "sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, " +
                        "sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " +
                        "sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, " +
                        "max(TypicalCase_ID) TypicalCase_ID, " +
                        "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                        "(strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, " +
                        "max(Sort_Num) Sort_Num, " +
                        "sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " +
                        "ht.HouseType_ID, " +
                        "ht.HouseType_Name, " +
                        "min(Is_BillingChecked) Is_BillingChecked " +
                        "from Tasks t " +
                        "join HouseTypes ht on t.HouseType_ID = ht.HouseType_ID " +
                        "where Period_ID = ? and Controller_ID = ? and t.TP_name = ? " +
                        sqlIfZoneByDate +
                        sqlIfAbandoned +
                        "group by Street_Name, House_Num " +
                        "order by Sort_Num asc";

        String[] params;
        if (MyApplication.isZoneByDate()) {
            // The plan date is matched as text against Plan_Check_Date, so it must be rendered in
            // the same short pattern; Locale.US keeps the digits ASCII whatever the device locale.
            DateFormat dateFormat = new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT, Locale.US);
            // Zone-by-date mode binds getZoneName to the TP_name placeholder, the plain mode binds
            // getName.
            params = new String[]{
                    String.valueOf(MyApplication.getCurrentPeriod().getId()),
                    String.valueOf(MyApplication.getCurrentController().getControllerId()),
                    zone.getZoneName(),
                    dateFormat.format(zone.getPlan_Check_Date())};
        } else
            params = new String[]{
                    String.valueOf(MyApplication.getCurrentPeriod().getId()),
                    String.valueOf(MyApplication.getCurrentController().getControllerId()),
                    zone.getName()};

        Cursor cur = RepositoryHelper.executeCursor(sql, params);
        // An empty result leaves moveToFirst false and the method returns an empty list.
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                House obj = new House(zone);
                obj.setStreetName(cur.getString(cur.getColumnIndex("Street_Name")));
                obj.setHouseNum(cur.getString(cur.getColumnIndex("House_Num")));
                obj.setPlanAccountCount(cur.getInt(cur.getColumnIndex("Plan_Account_Count")));
                obj.setPlanCheckCount(cur.getInt(cur.getColumnIndex("Plan_Check_Count")));
                obj.setAccountCount(cur.getInt(cur.getColumnIndex("Account_Count")));
                obj.setIsBillingChecked(cur.getInt(cur.getColumnIndex("Is_BillingChecked")));
                obj.setCheckCount(cur.getInt(cur.getColumnIndex("Check_Count")));
                obj.setCheckedCount(cur.getInt(cur.getColumnIndex("Checked_Count")));
                // The column holds max(TypicalCase_ID), which ignores nulls, so it is non-null as
                // soon as any row in the group has an id, including zero.
                if (cur.isNull(cur.getColumnIndex("TypicalCase_ID"))) {
                    obj.setHasTypicalCases(false);
                } else {
                    obj.setHasTypicalCases(true);
                }
                // Both dates arrive as epoch milliseconds from the strftime expressions; the start
                // is the group's earliest plan date, the finish its latest.
                long startDate = cur.getLong(cur.getColumnIndex("Start_Check_Date"));
                obj.setStartDate(new Date(startDate));
                long finishDate = cur.getLong(cur.getColumnIndex("Plan_Check_Date"));
                obj.setFinishDate(new Date(finishDate));
                // Without a type id the House keeps whatever house type it has by default.
                if (!cur.isNull(cur.getColumnIndex("HouseType_ID"))) {
                    obj.setHouseType(new HouseType(cur.getString(cur.getColumnIndex("HouseType_ID")), cur.getString(cur.getColumnIndex("HouseType_Name"))));
                }
                list.add(obj);
                cur.moveToNext();
            }
        }
        cur.close();
        return list;
    }

    /**
     * Same aggregation as getHouseList but restricted to one Account_ID, so the counts describe
     * only that account's task rows in the house, not the whole house; there is no date or
     * abandoned filter here.
     */
    public static House getHouse(Zone zone, String accountId) {
        String sql =
                "select " +
                        "Street_Name Street_Name, " +
                        "House_Num House_Num, " +
                        "count(*) Plan_Check_Count, " +
                        "sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, " +
                        "sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " +
                        "sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, " +
                        "max(TypicalCase_ID) TypicalCase_ID, " +
                        "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                        "(strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, " +
                        "max(Sort_Num) Sort_Num, " +
                        "sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " +
                        "ht.HouseType_ID, " +
                        "ht.HouseType_Name, " +
                        "min(Is_BillingChecked) Is_BillingChecked " +
                        "from Tasks t " +
                        "join HouseTypes ht on t.HouseType_ID = ht.HouseType_ID " +
                        "where Period_ID = ? " +
                        "and Controller_ID = ? " +
                        "and Tp_Name = ? " +
                        "and Account_ID = ? " +
                        "group by Street_Name, House_Num " +
                        "order by Sort_Num asc";

        // The TP name follows the same zone-mode choice as getHouseList, but no date parameter is
        // bound.
        String[] params = new String[] {
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        MyApplication.isZoneByDate() ? zone.getZoneName() : zone.getName(),
                        accountId
                };

        // Stays null when the account has no rows, so callers receive null rather than an empty
        // House.
        House obj = null;
        Cursor cur = RepositoryHelper.executeCursor(sql, params);
        if (cur.moveToFirst()) {
            // If the account's rows span several street and house groups, each iteration replaces
            // obj and the last group in Sort_Num order is returned.
            while (!cur.isAfterLast()) {
                obj = new House(zone);
                obj.setStreetName(cur.getString(cur.getColumnIndex("Street_Name")));
                obj.setHouseNum(cur.getString(cur.getColumnIndex("House_Num")));
                obj.setPlanAccountCount(cur.getInt(cur.getColumnIndex("Plan_Account_Count")));
                obj.setPlanCheckCount(cur.getInt(cur.getColumnIndex("Plan_Check_Count")));
                obj.setAccountCount(cur.getInt(cur.getColumnIndex("Account_Count")));
                obj.setCheckCount(cur.getInt(cur.getColumnIndex("Check_Count")));
                obj.setIsBillingChecked(cur.getInt(cur.getColumnIndex("Is_BillingChecked")));
                obj.setCheckedCount(cur.getInt(cur.getColumnIndex("Checked_Count")));
                if (cur.isNull(cur.getColumnIndex("TypicalCase_ID"))) {
                    obj.setHasTypicalCases(false);
                } else {
                    obj.setHasTypicalCases(true);
                }
                long startDate = cur.getLong(cur.getColumnIndex("Start_Check_Date"));
                obj.setStartDate(new Date(startDate));
                long finishDate = cur.getLong(cur.getColumnIndex("Plan_Check_Date"));
                obj.setFinishDate(new Date(finishDate));
                if (!cur.isNull(cur.getColumnIndex("HouseType_ID"))) {
                    obj.setHouseType(new HouseType(cur.getString(cur.getColumnIndex("HouseType_ID")), cur.getString(cur.getColumnIndex("HouseType_Name"))));
                }
                cur.moveToNext();
            }
        }
        cur.close();
        return obj;
    }

    /**
     * Returns the full house-type catalogue ordered by id; passing null params means the query has
     * no placeholders.
     */
    public static List<HouseType> getHouseTypes() {
        List<HouseType> list = new LinkedList<>();
        String sql = "select HouseType_ID, HouseType_Name from HouseTypes order by HouseType_ID asc";
        Cursor cur = RepositoryHelper.executeCursor(sql, null);

        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                HouseType obj = new HouseType(cur.getString(cur.getColumnIndex("HouseType_ID")), cur.getString(cur.getColumnIndex("HouseType_Name")));
                list.add(obj);
                cur.moveToNext();
            }
        }
        cur.close();
        return list;
    }

    /**
     * Counts 'D' meter rows for one house; the same figure as Plan_Account_Count in the grouped
     * query, but count(account_id) skips rows whose account id is null. Parameters go through
     * String.valueOf in the order Controller_ID, Period_ID, matching the SQL placeholders.
     */
    public static int getPlanAccountCount(Object controlerId, Object peridodId, String tpName, String streetName, String houseNum) {
        String sql = "select count(account_id) count_account_id from Tasks " +
                "where MeterType_desc = 'D' and Controller_ID = ? and Period_ID =  ? and Tp_Name = ? and Street_Name = ? and House_Num = ?";
        Cursor cur = RepositoryHelper.executeCursor(sql, new String[]{String.valueOf(controlerId), String.valueOf(peridodId), tpName, streetName, houseNum});

        // An aggregate query returns one row even with no matches, so count reads 0 there; the 0
        // default only matters if the cursor cannot be positioned.
        int count = 0;
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex("count_account_id"));
        }
        cur.close();
        return count;
    }

    /**
     * Counts every task row of the house regardless of meter type, mirroring Plan_Check_Count
     * apart from ignoring null account ids.
     */
    public static int getPlanCheckCount(Object controlerId, Object peridodId, String tpName, String streetName, String houseNum) {
        String sql = "select count(account_id) count_account_id from Tasks " +
                "where Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ?";
        Cursor cur = RepositoryHelper.executeCursor(sql, new String[]{String.valueOf(controlerId), String.valueOf(peridodId), tpName, streetName, houseNum});

        int count = 0;
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex("count_account_id"));
        }
        cur.close();
        return count;
    }

    /**
     * Unlike Account_Count in the grouped queries, this has no 'D' filter and counts distinct
     * accounts: one account with two checked rows adds 1, not 2.
     */
    public static int getAccountCount(Object controlerId, Object peridodId, String tpName, String streetName, String houseNum) {
        String sql = "select count(account_id) count_account_id from (" +
                "select distinct account_id from Tasks " +
                " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ?)" +
                " t";
        // The inner select is aliased t because SQLite needs a name for the subquery in the from
        // clause.
        Cursor cur = RepositoryHelper.executeCursor(sql, new String[]{String.valueOf(controlerId), String.valueOf(peridodId), tpName, streetName, houseNum});

        int count = 0;
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex("count_account_id"));
        }
        cur.close();
        return count;
    }

    /**
     * Counts rows, not accounts, that have a value or a positive typical case, matching
     * Check_Count in the grouped queries.
     */
    public static int getCheckCount(Object controlerId, Object peridodId, String tpName, String streetName, String houseNum) {
        String sql = "select count(*) count_task_id from Tasks " +
                " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ?";
        Cursor cur = RepositoryHelper.executeCursor(sql, new String[]{String.valueOf(controlerId), String.valueOf(peridodId), tpName, streetName, houseNum});

        int count = 0;
        // The column read here is count_task_id, the alias of this query, not count_account_id.
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex("count_task_id"));
        }
        cur.close();
        return count;
    }

    /**
     * Counts only rows with an actual Check_Value, so typical cases without a value are left out;
     * this matches Checked_Count.
     */
    public static int getCheckedCount(Object controlerId, Object peridodId, String tpName, String streetName, String houseNum) {
        String sql = "select count(*) count_task_id from Tasks " +
                "where Check_Value is not null and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ?";
        Cursor cur = RepositoryHelper.executeCursor(sql, new String[]{String.valueOf(controlerId), String.valueOf(peridodId), tpName, streetName, houseNum});

        int count = 0;
        // As in the other counters, the single aggregate row gives 0 when the house has no checked
        // rows.
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex("count_task_id"));
        }
        cur.close();
        return count;
    }

}
