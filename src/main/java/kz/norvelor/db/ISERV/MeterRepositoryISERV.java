/*
 * Reads meter data out of the Tasks table, mostly for the current controller and period, joined
 * with TypicalCases for each task's case name, comments and checkable flag. Most queries group
 * task rows by Meter_ID, sometimes with Account_ID, so one Meter comes back per meter; count(*)
 * becomes Tarif_Count and the latest Plan_Check_Date is turned into epoch milliseconds. Mapping
 * rows to objects is left to the inherited getMeterListHelper, getMeterHelper and
 * extractCheckInfo. Where MyApplication.isBadCheck is set the Task_ID filter keeps only negative
 * ids, otherwise only positive ones.
 */
package kz.norvelor.db.ISERV;

import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.Zone;

public class MeterRepositoryISERV extends MeterRepository {

    /**
     * The argument is matched as a prefix of Agreement_Num, not Account_ID: an input of 12 becomes
     * the pattern 12%, which matches 12345. SQLite LIKE ignores ASCII case, and a % or _ in the
     * input acts as a wildcard. No Task_ID sign filter is applied, so rows of either sign are
     * grouped together.
     */
    @Override
    public List<Meter> getMeterListByAccountId(String accountId) {
        // The inner join uses IFNULL to map a task with no TypicalCase_ID to case 0, so such tasks
        // appear only if TypicalCases has a row with ID 0. For yyyy-MM-dd text the largest
        // Plan_Check_Date is the latest date; strftime('%s', ...) turns it into seconds since 1970
        // UTC and times 1000 gives milliseconds, e.g. 1970-01-02 becomes 86400 and then 86400000.
        // With a single max aggregate, SQLite takes the other ungrouped columns from that
        // latest-dated row.
        return getMeterListHelper(
                "select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where "
                        + "Controller_ID = ? "
                        + "and Period_ID = ? and Agreement_Num like ? group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountId + "%"});
    }

    /**
     * Same grouping as getMeterListByAccountId. The argument is matched as a prefix of
     * Account_Name, with no Task_ID sign filter.
     */
    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        // All five list queries share this column list, so a column change has to be repeated in
        // each; here a prefix such as Iv matches any Account_Name starting with Iv, ignoring ASCII
        // case.
        return getMeterListHelper(
                "select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where "
                        + "Controller_ID = ? "
                        + "and Period_ID = ? and Account_Name like ? group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        return null;
    }

    /**
     * Lists the meters of one flat, matching zone, street, house and flat number exactly. The zone
     * value is getZoneName when isZoneByDate is set and getName otherwise. Grouping by Meter_ID
     * and Account_ID means a meter shared by two accounts yields two entries, each with its own
     * Tarif_Count.
     */
    @Override
    public List<Meter> getMeterList(Flat flat) {
        // The comparison sign is spliced into the SQL rather than bound, since it is one of two
        // fixed strings; with either sign a Task_ID of 0 never matches.
        return getMeterListHelper(
                "select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where "
                        + "Controller_ID = ? "
                        + "and Period_ID = ? "
                        + "and TP_name = ? "
                        + "and Street_Name = ? "
                        + "and House_Num = ? "
                        + "and Flat_num = ? "
                        + " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0"
                        + " group by Meter_ID, Account_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(),
                        flat.getHouse().getStreetName(), flat.getHouse().getHouseNum(), flat.getFlatNum()});
    }

    /**
     * Lists every meter in one zone for the current controller and period. It uses the same
     * grouping and sign filter as the flat query. The zone is matched by getZoneName or getName,
     * depending on isZoneByDate.
     */
    @Override
    public List<Meter> getMeterList(Zone zone) {
        // Only TP_name narrows the location, so meters on every street and house of the zone come
        // back in one list ordered by MeterType_desc.
        return getMeterListHelper(
                "select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where "
                        + "Controller_ID = ? "
                        + "and Period_ID = ? "
                        + "and TP_name = ? "
                        + " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0"
                        + " group by Meter_ID, Account_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        MyApplication.isZoneByDate() ? zone.getZoneName() : zone.getName()});
    }

    /**
     * Finds meters whose Factory_Number starts with the given text, e.g. 07 matches 0712 and 07A;
     * grouping by Meter_ID alone merges rows of different accounts on the same meter into one
     * entry whose count covers them all.
     */
    @Override
    public List<Meter> getMeterListByMeterNum(String meterNum) {

        return getMeterListHelper(
                "select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where Controller_ID = ? "
                        + "and Period_ID = ? "
                        + "and Factory_Number like ? "
                        + " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0"
                        + " group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), meterNum + "%"});
    }

    /**
     * Loads one meter by Meter_ID with no controller or period filter, so Tarif_Count and the
     * latest Plan_Check_Date cover matching task rows of every period. A meter with no row of the
     * chosen sign yields an empty cursor, and a null meterId throws on toString.
     */
    @Override
    public Meter getMeter(Object meterId) {
        return getMeterHelper("select Task_ID, "
                        + "Meter_ID, "
                        + "HouseType_ID, "
                        + "Account_ID, "
                        + "Agreement_Num, "
                        + "Account_Name, "
                        + "Service_Name, "
                        + "MeterType_desc, "
                        + "Street_Name, "
                        + "House_Num, "
                        + "Flat_Num, "
                        + "MeterType_Name, "
                        + "Factory_Number, "
                        + "Previous_Value, "
                        + "Previous_Value, "
                        + "Previous_Check_Date_Time, "
                        + "Middle_Month_Value, "
                        + "Check_Value, "
                        + "ts.TypicalCase_ID, "
                        + "ts.TypicalCase_Name, "
                        + "ts.Comments, "
                        + "ts.Checkable_Flag, "
                        + "LeftDigit_Count, "
                        + "RightDigit_Count, "
                        + "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, "
                        + "t.Need_Photo, "
                        + "t.VoltageTransformerCoefficient_Value, "
                        + "t.CurrentTransformerCoefficient_Value,"
                        + "count(*) Tarif_Count, "
                        + "MeterSeat_Name "
                        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID"
                        + " where "
                        + "Meter_ID = ? "
                        + " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0"
                        + " group by Meter_ID",
                new String[]{meterId.toString()});
    }

    /**
     * Returns one CheckInfo per matching task row, without grouping, for the current period, meter
     * and account; the controller is not filtered here. Plan_Check_Date is read as stored rather
     * than converted to milliseconds, and a null meterId or accountId throws on toString.
     */
    @Override
    public List<CheckInfo> getMeterChecks(Object meterId, Object accountId) {
        Cursor cursor = RepositoryHelper.executeCursor("Tasks", new String[]{
                "Task_ID", "HouseType_ID", "Account_ID",
                "Agreement_Num", "Account_Name", "MeterType_desc",
                "Street_Name", "House_Num", "Flat_num", "MeterType_Name", "Factory_Number",
                "Previous_Value", "Middle_Month_Value", "Check_Value", "TypicalCase_ID", "Plan_Check_Date",
                "Need_Photo", "Previous_Check_Date_Time"
        }, " Period_ID = ? and Meter_ID = ? and Account_ID = ? and Task_ID " +
                (MyApplication.isBadCheck() ? "<" : ">") + " 0 ", new String[]{MyApplication.getCurrentPeriod().getId().toString(), meterId.toString(), accountId.toString()}, "", "", " MeterType_desc asc ");
        List<CheckInfo> result = new LinkedList<>();
        // moveToFirst is false for an empty cursor, so no matching task gives an empty list rather
        // than null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CheckInfo meter = extractCheckInfo(cursor);
                result.add(meter);
                cursor.moveToNext();
            }
        }
        // The cursor is closed once every row is copied, so the returned list does not depend on
        // it.
        cursor.close();
        return result;
    }
}
