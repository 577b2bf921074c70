/*
 * Builds the meter and check queries for the Energoservis variant of MeterRepository. It hands SQL
 * over the Tasks table, joined to TypicalCases, to the inherited getMeterHelper and
 * getMeterListHelper. The list queries take their controller and period from MyApplication at call
 * time. MyApplication.isBadCheck() switches several queries between negative and positive Task_ID
 * rows. getMeterChecks reads its rows directly through a Cursor and turns each one into a
 * CheckInfo with the inherited extractCheckInfo.
 */
package kz.norvelor.db.Energoservis;

import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryEnergoservis extends MeterRepository{


    /**
     * The argument is bound to Meter_ID, not Factory_Number, through toString(), so a null
     * argument throws before any query runs. The inner join maps a null TypicalCase_ID to 0, so
     * such tasks appear only if TypicalCases has a row with ID 0. strftime('%s') gives seconds,
     * and the multiply by 1000 gives the epoch milliseconds a Date expects; for example, 1000
     * seconds becomes 1000000. count(*) per Meter_ID becomes Tarif_Count, so a meter with three
     * task rows reports 3. With isBadCheck() true only Task_ID < 0 rows match, otherwise only
     * Task_ID > 0, and a zero ID never matches.
     */
    @Override
    public Meter getMeter(Object factoryNumber){
        return getMeterHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, " +
                "Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, " +
                "Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, " +
                "RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                "count(*) Tarif_Count, MeterSeat_Name  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">")+ "0 group by Meter_ID" ,new String[]{factoryNumber.toString()});

    }

    /**
     * Matches Agreement_Num by prefix: "12" finds "12" and "12345", and any % or _ in the input
     * act as wildcards. Unlike getMeter, this query has no Task_ID sign filter, so both negative
     * and positive task rows are grouped together.
     */
    @Override
    public List<Meter> getMeterListByAccountId(String accountId){
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, " +
                "Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, " +
                "Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, " +
                "RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                "count(*) Tarif_Count, MeterSeat_Name  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? " +
                "group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountId + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String meterNum){
        return null;
    }

    /**
     * Same column list as the other queries, but matches Account_Name by prefix within the current
     * controller and period, also without a Task_ID sign filter.
     */
    @Override
    public List<Meter> getMeterListByAccountName(String accountName){
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, " +
                "Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, " +
                "Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, " +
                "RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                "count(*) Tarif_Count, MeterSeat_Name  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where Controller_ID = ? and Period_ID = ? and Account_Name like ? " +
                "group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"});
    }

    /**
     * Flat address fields pick out the meters. The TP_name value depends on isZoneByDate(): in
     * that mode ZoneRepository sets Zone.name to "dd.MM.yy - TP name" and keeps the raw TP_name in
     * zoneName, so zoneName is the one that can equal the column. Grouping by Meter_ID and
     * Account_ID gives one row per meter per account, so a meter shared by two accounts appears
     * twice.
     */
    @Override
    public List<Meter> getMeterList(Flat flat){
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, " +
                "Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, " +
                "Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, " +
                "RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                "count(*) Tarif_Count, MeterSeat_Name  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? " +
                "and Flat_num = ?  and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID, Account_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        (MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName()) , flat.getHouse().getStreetName(), flat.getHouse().getHouseNum(), flat.getFlatNum()});

    }

    /**
     * The input is wrapped as %meterNum% for a substring match, so "45" finds "12345" and "45001".
     * An empty meterNum matches every Factory_Number in the current controller and period.
     */
    @Override
    public List<Meter> getMeterListByMeterNum(String meterNum){
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, " +
                "Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, " +
                "Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, LeftDigit_Count, " +
                "RightDigit_Count, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, t.VoltageTransformerCoefficient_Value, t.CurrentTransformerCoefficient_Value," +
                "count(*) Tarif_Count, MeterSeat_Name  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                        "where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
                "and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), "%" + meterNum + "%"});
    }

    /**
     * Unlike the queries above, the filter is on period, meter, account and Task_ID sign, with no
     * controller condition, and nothing is grouped, so each matching task row becomes one
     * CheckInfo.
     */
    @Override
    public List<CheckInfo> getMeterChecks(Object meterId, Object accountId){

        Cursor cursor =  RepositoryHelper.executeCursor("Tasks", new String[]{"Task_ID", "HouseType_ID", "Account_ID", "Agreement_Num",
                        "Account_Name", "MeterType_desc", "Street_Name", "House_Num", "Flat_num",
                        "MeterType_Name", "Factory_Number", "Previous_Value", "Middle_Month_Value",
                        "Check_Value", "TypicalCase_ID", "Plan_Check_Date", "Need_Photo", "Status_Flag", "Need_GPS"},
                " Period_ID = ? and Meter_ID = ? and Account_ID = ? and Task_ID " + (MyApplication.isBadCheck() ? "<" : ">") + " 0 ", new String[]{MyApplication.getCurrentPeriod().getId().toString(), meterId.toString(), accountId.toString()}, "", "", " MeterType_desc asc ");

        List<CheckInfo> checks = new LinkedList<>();

        // moveToFirst() is false on an empty result, so the method then returns an empty list, not
        // null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                checks.add(extractCheckInfo(cursor));
                cursor.moveToNext();
            }

        }
        // The cursor is closed only after every row has been turned into a CheckInfo, so the
        // CheckInfo objects must not depend on the cursor.
        cursor.close();

        return checks;
    }



}
