/*
 * Supplies this region's meter look-ups by building SQLite queries over Tasks joined to
 * TypicalCases and passing each query, with its arguments, to the inherited getMeterHelper or
 * getMeterListHelper. Every query groups task rows by Meter_ID, so each meter yields one row, with
 * count(*) as Tarif_Count and the latest Plan_Check_Date in milliseconds. The list queries are
 * limited to the controller and period currently held by MyApplication. Most of the queries also
 * keep only negative or only positive Task_ID rows, depending on MyApplication.isBadCheck().
 */
package kz.norvelor.db.atyrau;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryAtyrau extends MeterRepository {

    @Override
    public Meter getMeter(Object taskId){
        // Rows with a negative Task_ID are chosen when isBadCheck() is true and positive ones
        // otherwise, so a Task_ID of zero matches neither case.
        String taskCondition = "";
        if(MyApplication.isBadCheck()){
            taskCondition = "Task_ID<0";
        } else {
            taskCondition = "Task_ID>0";
        }
        // The filter on a single Meter_ID leaves at most one group. Because the query has exactly
        // one max(), SQLite takes the other bare columns from the row with the latest
        // Plan_Check_Date. strftime('%s') gives seconds since the epoch, so 86400 becomes 86400000
        // milliseconds.
        String sql = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Meter_ID = ? and " +
                taskCondition + " group by Meter_ID";
        // taskId is bound as text through toString(), so a null taskId throws NullPointerException
        // before any query runs.
        return getMeterHelper(sql, new String[]{taskId.toString()});
    }

    @Override
    public List<Meter> getMeterListByAccountId(String accountId) {
        // This is a prefix search: the appended "%" lets "12" match Agreement_Num values "12" and
        // "1207". Unlike getMeter and getMeterList, it applies no Task_ID sign filter, so rows of
        // both signs come back.
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountId + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        // The same prefix match is applied to Account_Name, so any % or _ inside accountName also
        // acts as a LIKE wildcard.
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Account_Name like ? group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"});
    }

    @Override
    public List<Meter> getMeterList(Flat flat){
        // The fragment is spliced between "Task_ID" and "0", giving Task_ID<00 or Task_ID>00,
        // which SQLite compares against the integer zero.
        String taskCondition = "";
        if(MyApplication.isBadCheck()){
            taskCondition = "<0";
        } else {
            taskCondition = ">0";
        }
        String sql = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ? " +
                " and Task_ID"+taskCondition+"0 group by Meter_ID order by MeterType_desc asc";
        // The six arguments follow the placeholder order. TP_name is compared with getZoneName()
        // when isZoneByDate() is true and with getName() otherwise.
        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(), flat.getHouse().getStreetName(), flat.getHouse().getHouseNum(), flat.getFlatNum()});
    }

    @Override
    public List<Meter> getMeterListByMeterNum(String meterNum){
        String taskCondition = "";
        if(MyApplication.isBadCheck()){
            taskCondition = "<0";
        } else {
            taskCondition = ">0";
        }
        // Factory numbers are matched by prefix, with the same Task_ID sign rule as getMeterList.
        String sql = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
                " and Task_ID"+taskCondition+"0 group by Meter_ID order by MeterType_desc asc";
        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), meterNum + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        return null;
    }
}
