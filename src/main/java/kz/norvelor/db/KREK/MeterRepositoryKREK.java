/*
 * Reads and updates meter task rows in the SQLite Tasks table, always for the controller and
 * period currently held by MyApplication, except getMeter, which filters by meter only. The meter
 * queries build SQL text whose column list and Task_ID sign filter depend on application flags
 * (BLE, TCErrorTP input, bad-check mode) and on whether Tasks has a Point_Name column. They join
 * TypicalCases and pass the SQL with bound arguments to the inherited getMeterHelper or
 * getMeterListHelper, which turn the rows into Meter objects. getMeterChecks reads ungrouped task
 * rows into CheckInfo objects through extractCheckInfo. The two update methods and the MAC check
 * match a meter by its absolute id and its negation, so the positive-id and negative-id rows of
 * one meter are handled together.
 */
package kz.norvelor.db.KREK;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryKREK extends MeterRepository {
    private static final String TAG = MeterRepositoryKREK.class.getSimpleName();

    @Override
    public Meter getMeter(Object meterId) {
        // Grouping by Meter_ID folds a meter's tariff rows into one result row: count(*) becomes
        // Tarif_Count, Is_Unmount_Meter is 1 if any row has a positive flag, and
        // max(Plan_Check_Date) is converted to epoch milliseconds by strftime('%s') times 1000
        // (for example 1000 seconds gives 1000000). Columns that are not aggregated come from one
        // row of the group. Rows with Task_ID below 0 report Is_Bad_Check '1'. The optional
        // columns are appended only when their flag is on or, for Point_Name, when the column
        // exists.
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,count(*) Tarif_Count, MeterSeat_Name, case when Sum(Is_Unmount_Meter)>0 then 1 else 0 end Is_Unmount_Meter, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check " +
                (MyApplication.isEnabledBLE() ? ", BLEDeviceAddr, BLEMacAddr " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                (RepositoryHelper.checkIfColumnExists("Tasks", "Point_Name") ? ", Point_Name " : "") +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID";
        // The only bound argument is the meter id as text. The sign filter above keeps only
        // negative Task_ID rows in bad-check mode and only positive ones otherwise.
        return getMeterHelper(query, new String[]{meterId.toString()});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String agreementNum, String factoryNumber) {
        // There is no Task_ID sign filter here. Grouping on both Meter_ID and the bad-check
        // expression means one meter can produce two entries, one for its positive tasks and one
        // for its negative tasks. If Is_BillingChecked holds 0 or 1, min() gives 1 only when every
        // row in the group is checked.
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check, count(*) Tarif_Count, MeterSeat_Name " +
                (MyApplication.isEnabledBLE() ? ", BLEDeviceAddr, BLEMacAddr " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                ", min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? and Factory_Number like ? group by Meter_ID, case when Task_ID < 0 then '1' else '0' end order by MeterType_desc asc";
        // Arguments follow the placeholder order: controller, period, then the two prefixes.
        // Appending "%" makes both filters prefix matches, so agreementNum "12" matches "123" and
        // "1200". A "%" or "_" typed by the user also acts as a wildcard.
        return getMeterListHelper(query, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), agreementNum + "%", factoryNumber + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId(String agreementNum) {
        // Same shape as the agreement-and-factory search, filtered on the agreement prefix alone.
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check, count(*) Tarif_Count, MeterSeat_Name " +
                (MyApplication.isEnabledBLE() ? ", BLEDeviceAddr, BLEMacAddr " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                ", min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? group by Meter_ID, case when Task_ID < 0 then '1' else '0' end order by MeterType_desc asc";
        return getMeterListHelper(query, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), agreementNum + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        // Prefix search on Account_Name. SQLite LIKE ignores letter case only for ASCII
        // characters, so other letters must match their case exactly.
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check, count(*) Tarif_Count, MeterSeat_Name " +
                (MyApplication.isEnabledBLE() ? ", BLEDeviceAddr, BLEMacAddr " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                ", min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Account_Name like ? group by Meter_ID, case when Task_ID < 0 then '1' else '0' end order by MeterType_desc asc";
        return getMeterListHelper(query, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"});
    }

    @Override
    public List<Meter> getMeterList(Flat flat) {
        String query;
        // The two branches differ only in whether Point_Name is selected, so the query never names
        // a column that the Tasks table lacks.
        if (RepositoryHelper.checkIfColumnExists("Tasks", "Point_Name")) {
            // Matches one exact location (zone in TP_name, street, house, flat) and keeps rows of
            // one Task_ID sign only. Grouping by both Meter_ID and Account_ID gives a meter shared
            // by two accounts one entry per account.
            query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Point_Name, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                    "count(*) Tarif_Count, MeterSeat_Name, case when Sum(Is_Unmount_Meter)>0 then 1 else 0 end Is_Unmount_Meter, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check " +
                    (!MyApplication.isEnabledBLE() ? "" : ", BLEDeviceAddr, BLEMacAddr ") +
                    (!MyApplication.inputTCErrorTP() ? "" : ", TCErrorTP ") +
                    ", min(Is_BillingChecked) Is_BillingChecked " +
                    " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ?  and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID, Account_ID order by MeterType_desc asc";
        } else {
            query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                    "count(*) Tarif_Count, MeterSeat_Name, case when Sum(Is_Unmount_Meter)>0 then 1 else 0 end Is_Unmount_Meter, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check " +
                    (!MyApplication.isEnabledBLE() ? "" : ", BLEDeviceAddr, BLEMacAddr ") +
                    (!MyApplication.inputTCErrorTP() ? "" : ", TCErrorTP ") +
                    ", min(Is_BillingChecked) Is_BillingChecked " +
                    " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ?  and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID, Account_ID order by MeterType_desc asc";
        }
        // The third argument, which fills TP_name, is the zone's getZoneName() when isZoneByDate
        // is on and its getName() otherwise. Together with controller, period, street, house and
        // flat, the six values fill the six placeholders in order.
        return getMeterListHelper(query, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId())
                , MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(), flat.getHouse().getStreetName(), flat.getHouse().getHouseNum(), flat.getFlatNum()});
    }

    @Override
    public List<Meter> getMeterListByMeterNum(String factoryNumber) {
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Account_Comments, Service_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value, case when Task_ID < 0 then '1' else '0' end Is_Bad_Check, count(*) Tarif_Count, MeterSeat_Name " +
                (MyApplication.isEnabledBLE() ? ", BLEDeviceAddr, BLEMacAddr " : "") +
                (MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "") +
                ", min(Is_BillingChecked) Is_BillingChecked " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Factory_Number like ? group by Meter_ID, case when Task_ID < 0 then '1' else '0' end order by MeterType_desc asc";
        // The search term is wrapped in "%" on both sides, so it matches anywhere in the number:
        // "45" matches both "12345" and "4500".
        return getMeterListHelper(query, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), "%" + factoryNumber + "%"});
    }

    @Override
    public List<CheckInfo> getMeterChecks(Object meterId, Object accountId) {
        Cursor cursor;
        // The BLE branch also reads DataSource_ID; both branches otherwise select the same
        // columns. Nothing is grouped here, so each task row of the meter and account becomes its
        // own CheckInfo, ordered by MeterType_desc.
        if (MyApplication.isEnabledBLE())
            cursor = RepositoryHelper.executeCursor("Tasks", new String[]{"Task_ID", "HouseType_ID",
                            "Account_ID", "Agreement_Num", "Account_Name",
                            "Account_Comments", "MeterType_desc", "Street_Name", "House_Num",
                            "Flat_num", "MeterType_Name", "Factory_Number", "Previous_Value",
                            "Middle_Month_Value", "Check_Value", "TypicalCase_ID",
                            "Plan_Check_Date", "Need_Photo", "Status_Flag", "Need_GPS", "DataSource_ID", "Is_BillingChecked"},
                    " Controller_ID = ? and Period_ID = ? and Meter_ID = ? and Account_ID = ? and Task_ID " + (MyApplication.isBadCheck() ? "<" : ">") + " 0 ",
                    new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), MyApplication.getCurrentPeriod().getId().toString(), meterId.toString(), accountId.toString()}, "", "", " MeterType_desc asc ");
        else
            cursor = RepositoryHelper.executeCursor("Tasks", new String[]{"Task_ID", "HouseType_ID",
                            "Account_ID", "Agreement_Num", "Account_Name",
                            "Account_Comments", "MeterType_desc", "Street_Name", "House_Num",
                            "Flat_num", "MeterType_Name", "Factory_Number", "Previous_Value",
                            "Middle_Month_Value", "Check_Value", "TypicalCase_ID",
                            "Plan_Check_Date", "Need_Photo", "Status_Flag", "Need_GPS", "Is_BillingChecked"},
                    " Controller_ID = ? and Period_ID = ? and Meter_ID = ? and Account_ID = ? and Task_ID " + (MyApplication.isBadCheck() ? "<" : ">") + " 0 ",
                    new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), MyApplication.getCurrentPeriod().getId().toString(), meterId.toString(), accountId.toString()}, "", "", " MeterType_desc asc ");
        List<CheckInfo> checks = new LinkedList<>();
        // moveToFirst returns false on an empty cursor, so no matching rows yields an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                checks.add(extractCheckInfo(cursor));
                cursor.moveToNext();
            }
        }
        // The cursor is closed once every row has been copied into CheckInfo objects, so the
        // returned list no longer depends on it.
        cursor.close();
        return checks;
    }

    @Override
    public void inputTCErrorTP(Object meterId, String tcErrorTP) {
        // The text is stored on every Tasks row of the meter in the current controller and period,
        // not only on one tariff row.
        ContentValues cv = new ContentValues();
        cv.put("TCErrorTP", tcErrorTP);
        try {
            // meterId is parsed as an int and made positive, and that value is bound twice, so
            // rows with either sign match: "-57" becomes "57", which matches Meter_ID 57 and -57.
            // If the id is not an integer, the parse throws and the catch below logs the error,
            // leaving no rows changed.
            RepositoryHelper.update("Tasks", cv, " Controller_ID = ? and Period_ID = ? and (Meter_ID = ? or Meter_ID = -1*?) ",
                    new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString(), Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString()});
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into "null" text, because Log.e
            // requires a message.
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public void updateBLE(Object meterId, byte bleDeviceAddr, String MacAddr) {
        ContentValues cv = new ContentValues();
        // Java bytes are signed, so Integer.toString writes values above 127 as negatives: a byte
        // holding 200 is stored as "-56".
        cv.put("BLEDeviceAddr", Integer.toString(bleDeviceAddr));
        cv.put("BLEMacAddr", MacAddr);
        // BLEAssigned is set to "1" on every row updated here. There is no try/catch in this
        // method, so an id that fails to parse throws to the caller.
        cv.put("BLEAssigned", "1");
        // Uses the same positive-or-negated meter match as inputTCErrorTP, so all of the meter's
        // rows get the same address.
        RepositoryHelper.update("Tasks", cv, " Controller_ID = ? and Period_ID = ? and (Meter_ID = ? or Meter_ID = -1*?) ", new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString(), Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString()});
    }

    @Override
    public String checkBLEMacUnique(Object meterId, String MacAddr) {
        // Looks for other meters in the current controller and period that already use this MAC.
        // Both signs of this meter's id are excluded, and grouping by Factory_Number returns each
        // number once, in ascending order.
        Cursor cursor = RepositoryHelper.executeCursor("Tasks", new String[]{"Factory_Number"},
                "  Controller_ID = ? and Period_ID = ? and Meter_ID <> ? and Meter_ID <> -1*? and BLEMacAddr = ? ",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString(), Integer.valueOf(Math.abs(Integer.parseInt(meterId.toString()))).toString(), MacAddr}, "Factory_Number", "", "Factory_Number asc ");
        // Starting from an empty string means the method returns "" when no other meter uses the
        // MAC.
        String result = "";
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Builds a comma-separated list: numbers "A1" and "B2" give "A1, B2". Because the
                // blank test checks the text built so far, a blank first number is replaced by the
                // next one instead of being followed by a comma.
                result = StringUtil.isNullOrWhiteSpace(result) ? cursor.getString(cursor.getColumnIndex("Factory_Number")) : result + ", " + cursor.getString(cursor.getColumnIndex("Factory_Number"));
                cursor.moveToNext();
            }
        }
        // The cursor is closed only after every row has been read, since the result is built while
        // iterating.
        cursor.close();
        return result;
    }
}
