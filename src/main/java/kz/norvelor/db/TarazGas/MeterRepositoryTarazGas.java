/*
 * Loads meters for the meter-reading screens by querying the Tasks table joined to TypicalCases,
 * grouping rows by Meter_ID so each meter comes back once with Tarif_Count holding its number of
 * task rows and Plan_Check_Date holding the latest planned date in epoch milliseconds. Each method
 * only builds SQL text and a positional String argument array, then hands both to getMeterHelper
 * or getMeterListHelper inherited from MeterRepository, which run the query and build Meter
 * objects. The list queries read the current controller and period from MyApplication, so both
 * must be set before they are called. Most queries also flip the Task_ID sign test on
 * MyApplication.isBadCheck().
 */
package kz.norvelor.db.TarazGas;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryTarazGas extends MeterRepository {

    /**
     * Looks up one meter by Meter_ID alone, with no controller or period filter; id is passed
     * through toString, so any id type works as long as its text matches the stored value. With
     * isBadCheck() false the tail reads "Task_ID>0 group by Meter_ID", with it true "Task_ID<0".
     * strftime('%s', ...) turns the latest stored date into seconds, and the multiplication by
     * 1000 gives milliseconds. Tasks whose TypicalCase_ID is null join to the TypicalCases row
     * with id 0 through IFNULL; if no such row exists, the inner join drops the task.
     */
    @Override
    public Meter getMeter(Object id) {
        // in bad-check mode tasks are stored with negative ids
        String meterSql = new StringBuilder().append("select Task_ID, Meter_ID, HouseType_ID, Account_ID, " +
                "Agreement_Num, Account_Name, Service_ID, MeterType_desc, " +
                "Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, " +
                "Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, " +
                "LeftDigit_Count, RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count " +
                "from Tasks t " +
                "join TypicalCases ts " +
                "on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Meter_ID = ? and Task_ID").append(MyApplication.isBadCheck() ? "<" : ">").append("0 " +
                "group by Meter_ID").toString();
        return getMeterHelper(meterSql, new String[]{id.toString()});
    }

    @Override
    public List<Meter> getMeterListByAccountId(String accountId) {
        // Prefix search on Agreement_Num, not Account_ID: for accountId "123" the LIKE pattern is
        // "123%", which also matches "12345". This query has no Task_ID sign filter, so tasks of
        // both signs are grouped into the result.
        String sql = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, " +
                "Agreement_Num, Account_Name, Service_ID, MeterType_desc, " +
                "Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, " +
                "Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, " +
                "LeftDigit_Count, RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count " +
                " from Tasks t " +
                "join TypicalCases ts " +
                "on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? " +
                "group by Meter_ID " +
                "order by MeterType_desc asc";
        // Argument order must follow the placeholders: controller id, period id, then the LIKE
        // pattern.
        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                accountId + "%"
        });
    }

    @Override
    public List<Meter> getMeterListByAccountName(String name) {
        // Same shape as the account-id search, but the prefix pattern is matched against
        // Account_Name, so "Iva" finds every name starting with those letters; there is no Task_ID
        // sign filter here either.
        String sql = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, " +
                "Agreement_Num, Account_Name, Service_ID, MeterType_desc, " +
                "Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, " +
                "Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, " +
                "LeftDigit_Count, RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count " +
                " from Tasks t " +
                "join TypicalCases ts " +
                "on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and Account_Name like ? " +
                "group by Meter_ID " +
                "order by MeterType_desc asc";

        return getMeterListHelper(sql, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                name + "%"
        });
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNum) {
        return null;
    }

    @Override
    public List<Meter> getMeterList(Flat flat) {
        // Returns the meters of one flat, matching zone, street, house and flat exactly within the
        // current controller and period; results are ordered by MeterType_desc so they are listed
        // by meter type.
        String cmd = new StringBuilder().append("select Task_ID, Meter_ID, HouseType_ID, Account_ID, " +
                "Agreement_Num, Account_Name, Service_ID, MeterType_desc, " +
                "Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, " +
                "Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, " +
                "LeftDigit_Count, RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count " +
                " from Tasks t " +
                "join TypicalCases ts " +
                "on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and TP_name = ? " +
                "and Street_Name = ? and House_Num = ? and Flat_num = ?  and Task_ID").append(MyApplication.isBadCheck() ? "<" : ">").append("0 " +
                "group by Meter_ID " +
                "order by MeterType_desc asc").toString();

        // The zone value compared with TP_name depends on isZoneByDate(): when true it uses the
        // zone's getZoneName(), otherwise getName(), so that choice must agree with how tasks were
        // stored.
        return getMeterListHelper(cmd, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(),
                        flat.getHouse().getStreetName(),
                        flat.getHouse().getHouseNum(),
                        flat.getFlatNum()
                }
        );
    }

    @Override
    public List<Meter> getMeterListByMeterNum(String factoryNumber) {
        // Prefix search on Factory_Number, limited to the current controller and period and to
        // tasks whose Task_ID sign matches the bad-check mode.
        String cmd = new StringBuilder().append("select Task_ID, Meter_ID, HouseType_ID, Account_ID, " +
                "Agreement_Num, Account_Name, Service_ID, MeterType_desc, " +
                "Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, " +
                "Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, " +
                "LeftDigit_Count, RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count " +
                " from Tasks t " +
                "join TypicalCases ts " +
                "on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID " +
                "where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
                " and Task_ID").append(MyApplication.isBadCheck() ? "<" : ">").append("0 " +
                "group by Meter_ID " +
                "order by MeterType_desc asc").toString();

        return getMeterListHelper(cmd, new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                        String.valueOf(MyApplication.getCurrentPeriod().getId()),
                        factoryNumber + "%"
                }
        );
    }

}
