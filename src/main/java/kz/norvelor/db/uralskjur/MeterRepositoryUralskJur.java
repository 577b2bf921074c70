/*
 * Looks up meters by running one SQLite query per method against the Tasks table joined to
 * TypicalCases, with the task rows for each meter folded into one row by group by. Every query
 * selects the same column list and passes the SQL and its string arguments to the inherited
 * getMeterHelper or getMeterListHelper, which build the Meter objects. The list queries are
 * limited to the current controller and period from MyApplication. Several queries also keep only
 * negative or only positive Task_ID values, depending on MyApplication.isBadCheck().
 */
package kz.norvelor.db.uralskjur;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryUralskJur extends MeterRepository {

    /**
     * Binds the argument's toString() value to the single Meter_ID placeholder. The Task_ID
     * comparison operator is spliced into the SQL text because a placeholder can only carry a
     * value. With isBadCheck() true, only rows with Task_ID below 0 match; otherwise only rows
     * above 0 match, so a Task_ID of 0 never matches.
     */
    @Override
    public Meter getMeter(Object taskId) {
        // max(Plan_Check_Date) takes the latest date among the grouped rows, strftime('%s') turns
        // it into Unix seconds, and the product gives milliseconds, so 86400 becomes 86400000.
        // count(*) is the number of task rows folded into the meter. IFNULL maps a missing
        // TypicalCase_ID to 0 so those tasks pair with the TypicalCases row whose ID is 0. Because
        // this is an inner join, a task whose case ID has no TypicalCases row drops out.
        String sql =
                "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name,\n" +
                "  Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name,\n" +
                "  Factory_Number, Previous_Value, Middle_Month_Value, Check_Value,\n" +
                "  ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count,\n" +
                "  RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date,\n" +
                "  t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,\n" +
                "count(*) Tarif_Count, MeterSeat_Name " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
                " where Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID";
        return getMeterHelper(sql, new String[]{taskId.toString()});
    }

    /**
     * Matches on Agreement_Num, not Account_ID: the argument plus % becomes a LIKE prefix pattern,
     * so 12 finds both 12 and 1234, and a null argument concatenates to the text null%. There is
     * no Task_ID sign filter here, so tasks of both signs are included.
     */
    @Override
    public List<Meter> getMeterListByAccountId(String accountId) {
        String sql =
                "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name,\n" +
                "  Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name,\n" +
                "  Factory_Number, Previous_Value, Middle_Month_Value, Check_Value,\n" +
                "  ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count,\n" +
                "  RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date,\n" +
                "  t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,\n" +
                "count(*) Tarif_Count, MeterSeat_Name " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                " where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? group by Meter_ID order by MeterType_desc asc";

        // The arguments follow placeholder order (controller id, period id, pattern), with both
        // ids turned into strings to fit the String array.
        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                accountId + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        return null;
    }

    /**
     * Same as the agreement-number search, but the prefix pattern is matched against Account_Name.
     * SQLite's LIKE ignores case for ASCII letters by default.
     */
    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        String sql =
                "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name,\n" +
                "  Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name,\n" +
                "  Factory_Number, Previous_Value, Middle_Month_Value, Check_Value,\n" +
                "  ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count,\n" +
                "  RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date,\n" +
                "  t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,\n" +
                "count(*) Tarif_Count, MeterSeat_Name " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                " where Controller_ID = ? and Period_ID = ? and Account_Name like ? group by Meter_ID order by MeterType_desc asc";

        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                accountName + "%"});
    }

    /**
     * Matches zone, street, house and flat exactly. Grouping by both Meter_ID and Account_ID gives
     * one row per meter and account pair, so a meter tied to two accounts appears twice.
     */
    @Override
    public List<Meter> getMeterList(Flat flat) {
        String sql =
                "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name,\n" +
                "  Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name,\n" +
                "  Factory_Number, Previous_Value, Middle_Month_Value, Check_Value,\n" +
                "  ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count,\n" +
                "  RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date,\n" +
                "  t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,\n" +
                "count(*) Tarif_Count, MeterSeat_Name " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                " where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ? " +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID, Account_ID order by MeterType_desc asc";
        // TP_name is compared with the zone's getZoneName() when isZoneByDate() is true, and with
        // getName() otherwise. Whichever is used must equal the value stored in TP_name when the
        // tasks were saved.
        return getMeterListHelper(sql, new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                (MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName()),
                flat.getHouse().getStreetName(),
                flat.getHouse().getHouseNum(),
                flat.getFlatNum()});
    }

    /**
     * Prefix search on Factory_Number, so 45 matches 4501, with the same Task_ID sign filter as
     * getMeter.
     */
    @Override
    public List<Meter> getMeterListByMeterNum(String meterNum) {
        String sql =
                "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name,\n" +
                "  Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name,\n" +
                "  Factory_Number, Previous_Value, Middle_Month_Value, Check_Value,\n" +
                "  ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count,\n" +
                "  RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date,\n" +
                "  t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value,\n" +
                "count(*) Tarif_Count, MeterSeat_Name " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                " where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID order by MeterType_desc asc";
        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                meterNum + "%"});
    }
}
