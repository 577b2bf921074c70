/*
 * Builds reporting figures from the local Tasks and PhotoChecks tables. Each method queries
 * through RepositoryHelper.executeCursor, walks the returned cursor and maps rows into a count, a
 * list of row objects or a service map. The serviceList argument is pasted verbatim into an SQL
 * in-list, so it must already be a comma-separated list of numeric Service_IDs such as 3,5. Most
 * queries also read the current controller and period from MyApplication, so both must be set
 * before those methods run.
 */
package kz.norvelor.reporting;

import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.reporting.rows.CheckByDateRow;
import kz.norvelor.reporting.rows.CheckByStreetRow;
import kz.norvelor.reporting.rows.CheckByZoneRow;

/**
 * Holds no fields; every call builds its query text anew from the current controller, period and
 * the given list.
 */
public class ReportingRepository implements IReportingRepository {

    @Override
    public int getNotSentCheckCount(String serviceList) {
        int result = 0;
        // count(*) without grouping yields exactly one row, so the loop runs once. Only tasks with
        // a recorded Check_Value and Status_Flag 1, in the current controller, period and listed
        // services, are counted.
        Cursor cursor = RepositoryHelper.executeCursor("select count(*) check_count from Tasks where Check_Value is not null and Status_Flag=1 and Controller_ID = " + MyApplication.getCurrentController().getControllerId() + " and Period_ID =  " + MyApplication.getCurrentPeriod().getId() + " and Service_ID in (" + serviceList + ")", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("check_count");
                result = cursor.getInt(nColIndex);
                cursor.moveToNext();
            }
            cursor.close();
        }

        // Stays 0 only if the cursor came back with no row.
        return result;
    }

    @Override
    public int getNotSentPhotoCount(String serviceList) {
        int result = 0;
        // Unlike the task counts, this one ignores controller and period. It counts PhotoChecks
        // rows with Status 1 whose task belongs to a listed service; ifnull turns a null Status
        // into 0, so those rows are left out.
        Cursor cursor = RepositoryHelper.executeCursor("select count(*) check_count from PhotoChecks where ifnull(Status,0)=1 and Task_ID in (select Task_ID from Tasks where Service_ID in (" + serviceList + "))", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("check_count");
                result = cursor.getInt(nColIndex);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public int getNotSentTypicalCaseCount(String serviceList) {
        int result = 0;
        // A task counts when TypicalCase_ID is above zero; ifnull turns a null id into 0, so such
        // tasks are excluded. Controller, period and Status_Flag filters match the check count.
        Cursor cursor = RepositoryHelper.executeCursor("select count(*) check_count from Tasks where ifnull(TypicalCase_ID,0)>0 and Status_Flag=1 and Controller_ID = " + MyApplication.getCurrentController().getControllerId() + " and Period_ID =  " + MyApplication.getCurrentPeriod().getId() + " and Service_ID in (" + serviceList + ")", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("check_count");
                result = cursor.getInt(nColIndex);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public List<CheckByZoneRow> getCheckByTpReport(String serviceList) throws Exception {
        List<CheckByZoneRow> result = new LinkedList<CheckByZoneRow>();

        Cursor cursor;
        try {
            // Groups the current controller's tasks for the period by Tp_Name. Example: a group of
            // 4 tasks, 2 with MeterType_desc 'D', 3 with a Check_Value and 1 with a TypicalCase_ID
            // gives Plan_Check_Count 4, Plan_Account_Count 2, Check_Count 3, TypicalCase_Count 1.
            // Groups are ordered by their latest Plan_Check_Date, which is selected for this
            // ordering and not read below.
            cursor = RepositoryHelper.executeCursor("select Tp_Name Tp_Name, count(*) Plan_Check_Count, sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, sum(case when Check_Value is not null then 1 else 0 end) Check_Count," +
                    "sum(case when coalesce(TypicalCase_ID, 0) > 0 then 1 else 0 end) TypicalCase_Count, max(Plan_Check_Date) Plan_Check_Date from Tasks " +
                    "where Controller_ID = " + MyApplication.getCurrentController().getControllerId() + " and Period_ID =  " + MyApplication.getCurrentPeriod().getId() + " and Service_ID in (" + serviceList + ") group by Tp_Name order by Plan_Check_Date asc", null);
        } catch (Exception ex) {
            // If the filtered query throws, the same report is rebuilt without the Service_ID
            // filter, so it then covers every service for the controller and period.
            cursor = RepositoryHelper.executeCursor("select Tp_Name Tp_Name, count(*) Plan_Check_Count, sum(case MeterType_desc when 'D' then 1 else 0 end) Plan_Account_Count, sum(case when Check_Value is not null then 1 else 0 end) Check_Count," +
                    "sum(case when coalesce(TypicalCase_ID, 0) > 0 then 1 else 0 end) TypicalCase_Count, max(Plan_Check_Date) Plan_Check_Date from Tasks " +
                    "where Controller_ID = " + MyApplication.getCurrentController().getControllerId() + " and Period_ID =  " + MyApplication.getCurrentPeriod().getId() + " group by Tp_Name order by Plan_Check_Date asc", null);
        }

        // An empty result leaves the list empty; the cursor is closed after the if whether or not
        // a row was read.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("Tp_Name");
                String zoneName = cursor.getString(nColIndex);

                nColIndex = cursor.getColumnIndex("Plan_Account_Count");
                int planAccountCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Plan_Check_Count");
                int planCheckCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Check_Count");
                int checkCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("TypicalCase_Count");
                int typicalCaseCount = cursor.getInt(nColIndex);

                // Constructor order is name, account count, check-plan count, check count,
                // typical-case count, which differs from the column order in the query; keep the
                // two in step when editing.
                result.add(new CheckByZoneRow(zoneName, planAccountCount, planCheckCount, checkCount, typicalCaseCount));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }

    @Override
    public List<CheckByDateRow> getCheckByDateReport(String serviceList) throws Exception {
        List<CheckByDateRow> result = new LinkedList<CheckByDateRow>();
        // Parses the Check_Day text made by strftime('%d.%m.%Y');
        // DateUtil.FORMAT_DATE_SHORT_2_CAPTION has to match that day.month.year layout or the
        // parse below fails.
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT_2_CAPTION, Locale.US);

        Cursor cursor;
        try {
            // Groups every task that has a Check_Date by calendar day, with no controller or
            // period filter. Account_Count counts checked rows of MeterType_desc 'D', Check_Count
            // every checked row, and TypicalCase_Count any row of that day with a typical case,
            // checked or not.
            cursor = RepositoryHelper.executeCursor("select strftime('%d.%m.%Y', Check_Date ) Check_Day, sum(case when Check_Value is not null and MeterType_desc = 'D' then 1 else 0 end) Account_Count, sum(case when Check_Value is not null then 1 else 0 end) Check_Count, sum(case when coalesce(TypicalCase_ID, 0) > 0 then 1 else 0 end) TypicalCase_Count from Tasks where Check_Date is not null and Service_ID in (" + serviceList + ") group by strftime('%d.%m.%Y', Check_Date ) order by Check_Day", null);
        } catch (Exception ex) {
            // Fallback when the filtered query throws: the same day grouping over tasks of every
            // service.
            cursor = RepositoryHelper.executeCursor("select strftime('%d.%m.%Y', Check_Date ) Check_Day, sum(case when Check_Value is not null and MeterType_desc = 'D' then 1 else 0 end) Account_Count, sum(case when Check_Value is not null then 1 else 0 end) Check_Count, sum(case when coalesce(TypicalCase_ID, 0) > 0 then 1 else 0 end) TypicalCase_Count from Tasks where Check_Date is not null group by strftime('%d.%m.%Y', Check_Date ) order by Check_Day", null);
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("Check_Day");
                String checkDayStr = cursor.getString(nColIndex);
                // Stays null when parsing fails; the error is logged and the row is still added
                // with a null date, so users of CheckByDateRow must allow for that.
                Date checkDay = null;
                {
                    try {
                        checkDay = format.parse(checkDayStr);
                    } catch (ParseException e) {
                        Log.e("NORVELOR", e.getMessage(), e);
                    }
                }

                nColIndex = cursor.getColumnIndex("Account_Count");
                int planAccountCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Check_Count");
                int checkCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("TypicalCase_Count");
                int typicalCaseCount = cursor.getInt(nColIndex);

                result.add(new CheckByDateRow(checkDay, planAccountCount, checkCount, typicalCaseCount));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }

    @Override
    public SparseArray<String> getServices() {
        SparseArray<String> result = new SparseArray<String>();
        // Reads every distinct Service_ID and Service_Name pair from all tasks, with no controller
        // or period filter. If one id comes with two names, put overwrites, so the name from the
        // later row is kept.
        Cursor cursor = RepositoryHelper.executeCursor("select distinct Service_ID, Service_Name from Tasks", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("Service_ID");
                int id = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Service_Name");
                String name = cursor.getString(nColIndex);

                result.put(id, name);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no tasks the map would be empty, so a single fixed entry under key 3 is added and
        // the result always holds at least one service.
        if (result.size() == 0) {
            result.put(3, "\u042d\u042d");
        }
        return result;
    }

    @Override
    public List<CheckByStreetRow> getCheckByStreetReport(String serviceList) throws Exception {
        List<CheckByStreetRow> result = new LinkedList<CheckByStreetRow>();

        Cursor cursor;
        try {
            // Counts per street after removing duplicate tasks. Subquery t2 keeps the smallest
            // Task_ID for each Account_ID, Factory_Number and MeterType_desc combination in the
            // current period, controller and services; the inner join keeps only those tasks of
            // t1. Subquery t3 keeps, per account, the smallest Task_ID that has a typical case,
            // and the left join attaches it only where that id is one of the kept tasks.
            cursor = RepositoryHelper.executeCursor("select\n" +
                    "    Street_Name Street_Name, \n" +
                    "    sum(case when Check_Value is not null then 1\n" +
                    "             else 0\n" +
                    "        end) Check_Count\n" +
                    "   ,count(distinct Account_ID) Plan_Account_Count\n" +
                    "   ,count(distinct Task_ID) Plan_Check_Count\n" +
                    "   ,count(distinct t3.minTask_ID) TypicalCase_Count\n" +
                    "from\n" +
                    "    Tasks t1\n" +
                    "    join (\n" +
                    "           select distinct\n" +
                    "            min(Task_ID) minTask_ID\n" +
                    "           from\n" +
                    "            Tasks t\n" +
                    "           where\n" +
                    "            t.Period_ID = " + MyApplication.getCurrentPeriod().getId() + "\n" +
                    "            and t.Controller_ID = " + MyApplication.getCurrentController().getControllerId() + "\n" +
                    "            and t.Service_ID in (" + serviceList + ")\n" +
                    "           group by\n" +
                    "            t.Account_ID\n" +
                    "           ,t.Factory_Number\n" +
                    "           ,t.MeterType_desc\n" +
                    "         ) t2\n" +
                    "        on t1.Task_ID = t2.minTask_ID\n" +
                    "    left join (\n" +
                    "                select\n" +
                    "                    min(t.Task_ID) minTask_ID\n" +
                    "                from\n" +
                    "                    Tasks t\n" +
                    "                where\n" +
                    "                    coalesce(t.TypicalCase_ID, 0) > 0\n" +
                    "                    and t.Period_ID = " + MyApplication.getCurrentPeriod().getId() + "\n" +
                    "                    and t.Controller_ID = " + MyApplication.getCurrentController().getControllerId() + "\n" +
                    "                    and t.Service_ID in (" + serviceList + ")\n" +
                    "                group by\n" +
                    "                    t.Account_ID\n" +
                    "              ) t3\n" +
                    "        on t1.Task_ID = t3.minTask_ID\n" +
                    "group by\n" +
                    "    Street_Name\n" +
                    "order by\n" +
                    "    Street_Name", null);
        } catch (Exception ex) {
            // Fallback when the filtered query throws: both subqueries lose their Service_ID
            // filter, so every service for the controller and period is counted.
            cursor = RepositoryHelper.executeCursor("select\n" +
                    "    Street_Name Street_Name, \n" +
                    "    sum(case when Check_Value is not null then 1\n" +
                    "             else 0\n" +
                    "        end) Check_Count\n" +
                    "   ,count(distinct Account_ID) Plan_Account_Count\n" +
                    "   ,count(distinct Task_ID) Plan_Check_Count\n" +
                    "   ,count(distinct t3.minTask_ID) TypicalCase_Count\n" +
                    "from\n" +
                    "    Tasks t1\n" +
                    "    join (\n" +
                    "           select distinct\n" +
                    "            min(Task_ID) minTask_ID\n" +
                    "           from\n" +
                    "            Tasks t\n" +
                    "           where\n" +
                    "            t.Period_ID = " + MyApplication.getCurrentPeriod().getId() + "\n" +
                    "            and t.Controller_ID = " + MyApplication.getCurrentController().getControllerId() + "\n" +
                    "           group by\n" +
                    "            t.Account_ID\n" +
                    "           ,t.Factory_Number\n" +
                    "           ,t.MeterType_desc\n" +
                    "         ) t2\n" +
                    "        on t1.Task_ID = t2.minTask_ID\n" +
                    "    left join (\n" +
                    "                select\n" +
                    "                    min(t.Task_ID) minTask_ID\n" +
                    "                from\n" +
                    "                    Tasks t\n" +
                    "                where\n" +
                    "                    coalesce(t.TypicalCase_ID, 0) > 0\n" +
                    "                    and t.Period_ID = " + MyApplication.getCurrentPeriod().getId() + "\n" +
                    "                    and t.Controller_ID = " + MyApplication.getCurrentController().getControllerId() + "\n" +
                    "                group by\n" +
                    "                    t.Account_ID\n" +
                    "              ) t3\n" +
                    "        on t1.Task_ID = t3.minTask_ID\n" +
                    "group by\n" +
                    "    Street_Name\n" +
                    "order by\n" +
                    "    Street_Name", null);
        }

        // Example: account A has tasks 10 and 11 on two different meters of one street, both with
        // a typical case and only 10 with a Check_Value. t2 keeps 10 and 11, t3 keeps 10, so that
        // street gets Plan_Check_Count 2, Plan_Account_Count 1, Check_Count 1 and
        // TypicalCase_Count 1.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int nColIndex = cursor.getColumnIndex("Street_Name");
                String zoneName = cursor.getString(nColIndex);

                nColIndex = cursor.getColumnIndex("Plan_Account_Count");
                int planAccountCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Plan_Check_Count");
                int planCheckCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("Check_Count");
                int checkCount = cursor.getInt(nColIndex);

                nColIndex = cursor.getColumnIndex("TypicalCase_Count");
                int typicalCaseCount = cursor.getInt(nColIndex);

                // Same constructor argument order as CheckByZoneRow: name, account count,
                // check-plan count, check count, typical-case count.
                result.add(new CheckByStreetRow(zoneName, planAccountCount, planCheckCount, checkCount, typicalCaseCount));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }
}
