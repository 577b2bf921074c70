/*
 * Builds Meter lists for the water service by querying the Tasks table joined to TypicalCases,
 * then hands each SQL string and its positional arguments to the lookup helpers inherited from
 * MeterRepository. Every query groups rows by Meter_ID, so a meter with several task rows comes
 * back once, with count(*) as Tarif_Count and the latest Plan_Check_Date. The list lookups are
 * limited to the controller and period currently held by MyApplication. Several lookups also read
 * MyApplication.isBadCheck() to choose between rows with negative and positive Task_ID.
 */
package kz.norvelor.db.water;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryWater extends MeterRepository{
    /**
     * Looks up one meter by id; meterId is turned into text with toString, so a null id throws
     * before the query runs. The Task_ID filter is written into the SQL text: with isBadCheck()
     * true it becomes Task_ID<0, otherwise Task_ID>0, so a row with Task_ID 0 never matches. No
     * controller or period filter is applied here.
     */
    @Override
    public Meter getMeter(Object meterId) {
        // strftime('%s', ...) turns the latest stored date text into seconds since the epoch, and
        // the factor 1000 gives milliseconds, e.g. 86400 seconds becomes 86400000. IFNULL maps a
        // null TypicalCase_ID to 0, so such tasks join the TypicalCases row with id 0; because
        // this is an inner join, tasks without a matching row are dropped.
        return getMeterHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count" +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Meter_ID = ? and "+
                "Task_ID" + (MyApplication.isBadCheck()?"<":">") + "0"+ " group by Meter_ID",
                new String[]{meterId.toString()});
    }

    /**
     * Prefix match on Agreement_Num: the argument gets a trailing %, so "123" matches "12345".
     * There is no Task_ID sign filter here, so rows of either sign are returned, ordered by
     * MeterType_desc.
     */
    @Override
    public List<Meter> getMeterListByAccountId(String accountIdS) {
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where "+
                "Controller_ID = ? and "+
                "Period_ID = ? and Agreement_Num like ? "+
                 "group by Meter_ID" +
                " order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),String.valueOf(MyApplication.getCurrentPeriod().getId()), accountIdS + "%"});
    }

    /**
     * Same prefix match as the account-id lookup but on Account_Name, e.g. "Ab" finds every name
     * starting with those letters; as in that lookup, no Task_ID sign filter is applied.
     */
    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " +
                " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                "where "+
                "Controller_ID = ? and "+
                "Period_ID = ? and Account_Name like ? "+
                "group by Meter_ID" +
                " order by MeterType_desc asc",
                new String[] {String.valueOf(MyApplication.getCurrentController().getControllerId()),String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"});
    }

    /**
     * Matches every address field of the flat exactly. The TP_name argument comes from the flat's
     * zone: getZoneName() when isZoneByDate() is true, getName() otherwise, and it must equal the
     * stored TP_name for any row to match.
     */
    @Override
    public List<Meter> getMeterList(Flat flat) {
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " +
                        " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                        "where Controller_ID = ? and " +
                        "Period_ID = ? and TP_name = ? and "+
                        "Street_Name = ? and House_Num = ? and "+
                        "Flat_num = ? " +
                        " and Task_ID"+(MyApplication.isBadCheck()?"<":">")+"0 group by Meter_ID"+
                        " order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),String.valueOf(MyApplication.getCurrentPeriod().getId()), MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName(): flat.getHouse().getZone().getName(),flat.getHouse().getStreetName(),flat.getHouse().getHouseNum(),flat.getFlatNum()});
    }

    /**
     * Prefix match on Factory_Number, e.g. "45" finds "4501" and "4599", combined with the same
     * Task_ID sign filter as getMeter.
     */
    @Override
    public List<Meter> getMeterListByMeterNum(String meterNumberS) {
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " +
                        " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID "+
                        "where Controller_ID = ? and "+
                        "Period_ID = ? and Factory_Number like ? " +
                        " and Task_ID"+(MyApplication.isBadCheck()?"<":">")+"0 group by Meter_ID"+
                        " order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),String.valueOf(MyApplication.getCurrentPeriod().getId()), meterNumberS + "%"});
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        return null;
    }
}
