/*
 * Reads the Tasks table grouped by TP_name (the zone) and turns each group into a Zone with plan
 * and progress counts and a start and finish check date. It also keeps the TP table, which stores
 * an Image and a Period_ID per TP name. upsertZone writes to TP, getImage reads from it, and
 * getZoneList2Update compares it with Tasks. MyApplication supplies the current controller and
 * period, and its isZoneByDate() flag splits zones by Plan_Check_Date as well. The
 * getPlan…/get…Count methods compute the same figures as getZoneList, one query per figure, for a
 * controller, period and TP name given by the caller.
 */
package kz.norvelor.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.Zone;

public class ZoneRepository {

    /**
     * Worked example for one TP: a D row with Check_Value, a meter row with TypicalCase_ID 5 and
     * an empty meter row give Plan_Check_Count 3, Plan_Account_Count 1, Check_Count 2,
     * Account_Count 1 and Checked_Count 1. Is_BillingChecked is the minimum over the rows, so it
     * is 0 if any row has 0. With isNotChecked true, rows with a Check_Value are dropped before
     * aggregating, so Checked_Count is always 0 and Check_Count counts only typical-case rows.
     */
    public static List<Zone> getZoneList(boolean isNotChecked){


        List<Zone> zones = new LinkedList<>();

        // 1. build the query
        String query = "select TP_name,"
                             + (MyApplication.isZoneByDate() ?  " (strftime('%s', Plan_Check_Date) * 1000) Plan_Check_Date," : "")
                             + " count(*) Plan_Check_Count, " //план проверки
                             + " sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, "// план лицевых счетов
                             + " sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " // проверено пункты
                             + " sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, "
                             + " max(TypicalCase_ID) TypicalCase_ID, " // наличие типовых дел и номер
                             + " (strftime('%s', max(Plan_Check_Date)) * 1000) Finish_Check_Date, "
                             + " (strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, "
                             + " sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " // выполнено
                             + " min(Is_BillingChecked) Is_BillingChecked "
                             + " from Tasks "
                             + " where Controller_ID = ? and Period_ID = ? "
                             + (isNotChecked ?  " and Check_Value is null " : "")
                             + " group by " + (MyApplication.isZoneByDate() ?  "Plan_Check_Date," : "") + " TP_name order by Plan_Check_Date asc ";

        // 2. execute query
        Cursor cursor = RepositoryHelper.executeCursor(query,
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId())});

        // 3. go over each row, build object and add it to list
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                Zone zone = new Zone();
                // In date mode each (date, TP) group becomes its own Zone. The display name is
                // "dd.MM.yy - TP_name", and the raw TP name is kept in zoneName for queries such
                // as MeterRepositoryEnergoservis.getMeterList.
                if (MyApplication.isZoneByDate()) {
                    zone.setZoneName(cursor.getString(cursor.getColumnIndex("TP_name")));
                    long planCheckDate = cursor.getLong(cursor.getColumnIndex("Plan_Check_Date"));
                    zone.setPlan_Check_Date(new Date(planCheckDate));
                    zone.setName(new SimpleDateFormat("dd.MM.yy", Locale.US).format(zone.getPlan_Check_Date()) + " - " + zone.getZoneName());
                }
                else {
                    zone.setName(cursor.getString(cursor.getColumnIndex("TP_name")));
                }
                zone.setPlanAccountCount(cursor.getInt(cursor.getColumnIndex("Plan_Account_Count")));
                zone.setPlanCheckCount(cursor.getInt(cursor.getColumnIndex("Plan_Check_Count")));
                zone.setAccountCount(cursor.getInt(cursor.getColumnIndex("Account_Count")));
                zone.setCheckCount(cursor.getInt(cursor.getColumnIndex("Check_Count")));
                zone.setCheckedCount(cursor.getInt(cursor.getColumnIndex("Checked_Count")));
                zone.setIsBillingChecked(cursor.getInt(cursor.getColumnIndex("Is_BillingChecked")));

                // A null date aggregate is read by getLong as 0, so it becomes the epoch Date
                // rather than null.
                long startDate = cursor.getLong(cursor.getColumnIndex("Start_Check_Date"));
                zone.setStartDate(new Date(startDate));

                long finishDate = cursor.getLong(cursor.getColumnIndex("Finish_Check_Date"));
                zone.setFinishDate(new Date(finishDate));


                // 4. add to list
                zones.add(zone);

                cursor.moveToNext();
            }

        }
        cursor.close();

        return zones;
    }
    /**
     * Lists TP names that need a TP refresh. A TP name is listed when any of these holds: the TP
     * has no row; its row has no Image and the task is for the current controller in another
     * period; or its stored Period_ID is not the current period. The controller condition sits
     * only inside the second branch, so the other two branches list TP names from any controller's
     * tasks.
     */
    public static List<Zone> getZoneList2Update(){



        List<Zone> zones = new LinkedList<>();

        // 1. build the query
        String query = "select t.TP_name from Tasks t left join TP t2 on t2.Tp_Name=t.TP_name where t2.Tp_Name is null or (t2.Image is null and t.Controller_ID=? and t.Period_ID != ?) or (t2.Tp_Name is not null and t2.Period_ID!=?)"
                + "group by t.TP_name order by t.TP_name asc";

        // 2. execute query
        Cursor cursor = RepositoryHelper.executeCursor(query,
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),String.valueOf(MyApplication.getCurrentPeriod().getId())
                });

        // 3. go over each row, build object and add it to list
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                Zone zone = new Zone();
                zone.setName(cursor.getString(cursor.getColumnIndex("TP_name")));
                // 4. add to list
                zones.add(zone);

                cursor.moveToNext();
            }

        }
        cursor.close();

        return zones;
    }
    /**
     * This is a check-then-write in two statements. Zones with an existing Tp_Name have their
     * Image and Period_ID replaced, and the name itself is never changed. Other zones get a new TP
     * row.
     */
    public static void upsertZone(Zone z){

        if(exists(z.getName()))
            updateZone(z);
        else
            addZone(z);



    }

    /**
     * Returns true as soon as one TP row has this name, and false on an empty result.
     * String.valueOf makes a null name the text "null".
     */
    private static boolean exists(Object tpName){

        String query = "select 1 from Tp where Tp_Name = ?";
        Cursor cursor =  RepositoryHelper.executeCursor(query,new String[]{String.valueOf(tpName)});
        boolean ret = false;
        if(cursor.moveToFirst()){
            ret = true;
        }
        cursor.close();

        return ret;

    }

    private static void addZone(Zone zone){

        ContentValues values = new ContentValues();
        values.put("Tp_Name", zone.getName());
        values.put("Image", zone.getImage());
        values.put("Period_ID", zone.getPeriodId());
        RepositoryHelper.insert("TP",values);

    }

    private static void updateZone(Zone zone){

        ContentValues values = new ContentValues();

        values.put("Image", zone.getImage());
        values.put("Period_ID", zone.getPeriodId());

        String selection = " Tp_Name = ? ";
        String[] selectionArgs = { zone.getName() };

        RepositoryHelper.update("TP", values, selection, selectionArgs);
    }

    /**
     * count(account_id) skips rows whose account_id is null, so the result counts D rows that have
     * an account, not distinct accounts.
     */
    public static int getPlanAccountCount(Object controllerId, Object periodId, String TPName)
    {
        int res = 0;
        // тут мы считаем ли.сч. которые объединяют счетчики, их и считаем за лицевыми сч., а не счетчиками
        Cursor c = RepositoryHelper.executeCursor("select count(account_id) count_account_id" +
                " from Tasks where MeterType_desc = 'D' and Controller_ID = ? and Period_ID =  ? and TP_Name = ?", new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("count_account_id"));
        }
        c.close();

        return res;
    }

    /**
     * Same count without the MeterType_desc filter: every task row with a non-null account_id in
     * the zone, meters included.
     */
    public static int getPlanCheckCount(Object controllerId, Object periodId, String TPName)
    {
        int res = 0;
        // тут считаем вообще все, даже счетчики
        Cursor c = RepositoryHelper.executeCursor("select count(account_id) count_account_id" +
                " from Tasks where Controller_ID = ? and Period_ID = ? and TP_name = ?",new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("count_account_id"));
        }
        c.close();

        return res;
    }

    /**
     * Counts distinct accounts with at least one checked or typical-case row, so two checked
     * meters on one account count once. getZoneList's Account_Count instead counts D rows.
     */
    public static int getAccountCount(Object controllerId, Object periodId, String TPName)
    {
        int res = 0;
        Cursor c = RepositoryHelper.executeCursor("select count(account_id) count_account_id" +
                " from (select distinct account_id from Tasks "
                + " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and TP_name = ?" +
                ") t",new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("count_account_id"));
        }
        c.close();

        return res;
    }

    /**
     * Counts task rows, not accounts, that have a Check_Value or a positive TypicalCase_ID, the
     * same rule as Check_Count in getZoneList.
     */
    public static int getCheckCount(Object controllerId, Object periodId, String TPName)
    {
        int res = 0;
        Cursor c = RepositoryHelper.executeCursor("select count(*) count_task_id" +
                " from Tasks "
                + " where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and TP_name = ?",new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("count_task_id"));
        }
        c.close();

        return res;
    }


    /**
     * max() ignores nulls. If every TypicalCase_ID is null or no row matches, the aggregate is
     * null and getInt reads it as 0.
     */
    public static int getTypicalCase(int controllerId, int periodId, String TPName)
    {
        int res = 0;
        Cursor c = RepositoryHelper.executeCursor("select max(TypicalCase_ID) max_typicalcase_id" +
                        " from Tasks "
                        + " where Controller_ID = ? and Period_ID = ? and Tp_name = ?",new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("max_typicalcase_id"));
        }
        c.close();

        return res;
    }
    /**
     * Unlike getCheckCount, typical-case rows without a Check_Value are not counted here.
     */
    public static int getCheckedCount(Object controllerId, Object periodId, String TPName)
    {
        int res = 0;
        Cursor c = RepositoryHelper.executeCursor("select count(*) count_task_id" +
                " from Tasks"
                + " where Check_Value is not null and Controller_ID = ? and Period_ID = ? and Tp_name = ?",new String[]{String.valueOf(controllerId), String.valueOf(periodId), TPName});

        if (c.moveToFirst()) {
            res = c.getInt(c.getColumnIndex("count_task_id"));
        }
        c.close();

        return res;
    }

    /**
     * Here the Plan_Check_Date alias is the maximum date, so in date mode the name and the finish
     * date both come from the latest plan date of the group. The Task_ID sign follows
     * isBadCheck(), as in MeterRepositoryEnergoservis.
     */
    public static Zone getZone(String account_id) {

        String query = "select TP_name, "
                + " count(*) Plan_Check_Count, " //план проверки
                + " sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, "// план лицевых счетов
                + " sum(case when Check_Value is not null or coalesce(TypicalCase_ID,0) > 0 then 1 else 0 end) Check_Count, " // проверено пункты
                + " sum(case when MeterType_desc = 'D' and (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) then 1 else 0 end) Account_Count, "
                + " max(TypicalCase_ID) TypicalCase_ID, " // наличие типовых дел и номер
                + " (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                + " (strftime('%s', min(Plan_Check_Date)) * 1000) Start_Check_Date, "
                + " sum(case when Check_Value is not null then 1 else 0 end) Checked_Count, " // выполнено
                + " min(Is_BillingChecked) Is_BillingChecked "
                + " from Tasks "
                + " where Controller_ID = ? and Period_ID = ? and Account_ID = ?  and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by TP_name order by Plan_Check_Date asc ";

        // 2. execute query
        Cursor cursor = RepositoryHelper.executeCursor(query,
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        account_id});

        // 3. go over each row and build the object
        Zone zone = null;

        // Each row replaces zone, so when an account has tasks in several TP groups the one with
        // the latest Plan_Check_Date is returned. No matching rows leaves zone null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                zone = new Zone();
                if (MyApplication.isZoneByDate()) {
                    zone.setZoneName(cursor.getString(cursor.getColumnIndex("TP_name")));
                    long PlanCheckDate = cursor.getLong(cursor.getColumnIndex("Plan_Check_Date"));
                    zone.setPlan_Check_Date(new Date(PlanCheckDate));
                    zone.setName(new SimpleDateFormat("dd.MM.yy", Locale.US).format(zone.getPlan_Check_Date()) + " - " + zone.getZoneName());
                }
                else
                    zone.setName(cursor.getString(cursor.getColumnIndex("TP_name")));
                zone.setPlanAccountCount(cursor.getInt(cursor.getColumnIndex("Plan_Account_Count")));
                zone.setPlanCheckCount(cursor.getInt(cursor.getColumnIndex("Plan_Check_Count")));
                zone.setAccountCount(cursor.getInt(cursor.getColumnIndex("Account_Count")));
                zone.setCheckCount(cursor.getInt(cursor.getColumnIndex("Check_Count")));
                zone.setCheckedCount(cursor.getInt(cursor.getColumnIndex("Checked_Count")));
                zone.setIsBillingChecked(cursor.getInt(cursor.getColumnIndex("Is_BillingChecked")));

                long startDate = cursor.getLong(cursor.getColumnIndex("Start_Check_Date"));
                zone.setStartDate(new Date(startDate));

                long finishDate = cursor.getLong(cursor.getColumnIndex("Plan_Check_Date"));
                zone.setFinishDate(new Date(finishDate));


                cursor.moveToNext();
            }

        }
        cursor.close();

        return zone;
    }

    /**
     * Starts from an empty array, so a missing TP row gives a zero-length array rather than null.
     * When several rows share the name, the last one read wins.
     */
    public static byte[] getImage(Object zoneName) {

        byte[] image = new byte[0];
        String query = "select Image from TP where TP_Name = ?";

        Cursor cursor =  RepositoryHelper.executeCursor(query,new String[]{zoneName.toString()});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                image = cursor.getBlob(cursor.getColumnIndex("Image"));
                cursor.moveToNext();
            }

        }
        cursor.close();

        return image;
    }

}
