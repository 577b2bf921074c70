/*
 * Meter lookups for the Uralsk variant. Each query reads Tasks joined to TypicalCases and groups
 * by Meter_ID, so a meter with several task rows comes back as one row: Tarif_Count holds the
 * number of rows and Plan_Check_Date holds the latest date. The SQL and its arguments go to the
 * inherited getMeterHelper or getMeterListHelper, which turn rows into Meter objects. The list
 * queries are scoped to the current controller and period held by MyApplication, and most of them
 * also filter on the sign of Task_ID, chosen by MyApplication.isBadCheck().
 */
package kz.norvelor.db.uralsk;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryUralsk extends MeterRepository {
    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountID, String factoryNumber) {
        return null;
    }

    @Override
    public Meter getMeter(Object meterId) {
        // strftime('%s', ...) turns the stored year-month-day text into seconds since the epoch,
        // and multiplying by 1000 gives milliseconds. IFNULL maps a missing TypicalCase_ID to 0,
        // so such tasks join only if TypicalCases has a row with ID 0; the inner join drops them
        // otherwise. When isBadCheck is true only negative Task_IDs match, otherwise only positive
        // ones; Task_ID 0 never matches.
        return getMeterHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 " +
                "group by Meter_ID", new String[]{meterId.toString()});
    }

    @Override
    public List<Meter> getMeterListByAccountId(String accountID) {
        // This query matches on Agreement_Num rather than Account_ID, and it applies no Task_ID
        // sign filter.
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? group by Meter_ID order by MeterType_desc asc";
        // The trailing "%" makes LIKE a prefix match, so "123" also finds "12345". A null
        // accountID becomes the text "null%" through string concatenation.
        String[] args = new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountID + "%"};
        return getMeterListHelper(query, args);
    }

    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        String query = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  " +
                "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and Account_Name like ? group by Meter_ID order by MeterType_desc asc";
        // Prefix match on the account name, built the same way as the account-number search.
        String[] args = new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%"};
        return getMeterListHelper(query, args);
    }

    @Override
    public List<Meter> getMeterList(Flat flat) {
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  " +
                        "from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                        "where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ?  and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 " +
                        "group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(),
                        flat.getHouse().getStreetName(),
                        flat.getHouse().getHouseNum(),
                        flat.getFlatNum()
                });
    }

    @Override
    public List<Meter> getMeterListByMeterNum(String factoryNumber) {
        // Prefix match on the factory number, combined with the same isBadCheck Task_ID sign
        // filter that getMeter uses.
        return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_Name, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count  from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
                        " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 " +
                        "group by Meter_ID order by MeterType_desc asc",
                new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), factoryNumber + "%"}
        );
    }
}
