/*
 * Reads meters for this region from the local SQLite Tasks table by building one query per lookup
 * and passing the SQL with its string arguments to getMeterHelper or getMeterListHelper from
 * MeterRepository. Each query joins Tasks to TypicalCases, repeats the same select list, merges
 * task rows with GROUP BY, and turns the latest Plan_Check_Date into epoch milliseconds. The list
 * lookups are scoped to the current controller and period read from MyApplication, so those must
 * be set before calling them. MyApplication.isBadCheck switches several queries between rows with
 * positive and negative Task_ID.
 */
package kz.norvelor.db.almatygasjur;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

/**
 * The select list is copied verbatim into each query, so a column added or renamed in one must be
 * changed in all of them to keep their result rows alike.
 */
public class MeterRepositoryAlmatyGasJur extends MeterRepository {
    /**
     * Looks up one meter by Meter_ID alone, with no controller or period filter; meterId is bound
     * through toString, so a null id throws NullPointerException before any query runs.
     */
    @Override
    public Meter getMeter(Object meterId) {
        // strftime('%s') turns the group's latest Plan_Check_Date text into Unix seconds and *
        // 1000 gives milliseconds, so 86400 becomes 86400000. count(*) yields Tarif_Count, the
        // number of task rows merged into the meter, and the other plain columns come from one row
        // of the group. IFNULL lets a task with a null TypicalCase_ID join the TypicalCases row
        // with ID 0; the inner join drops tasks with no matching case. isBadCheck is spliced into
        // the SQL text: true keeps only Task_ID < 0, false only Task_ID > 0, and 0 never matches.
        return getMeterHelper("select " +
                "Task_ID, " +
                "Meter_ID, " +
                "HouseType_ID, " +
                "Account_ID, " +
                "Agreement_Num, " +
                "Account_Name, " +
                "Service_Name, " +
                "MeterType_desc, " +
                "Street_Name, " +
                "House_Num, " +
                "Flat_Num, " +
                "MeterType_Name, " +
                "Factory_Number, " +
                "Previous_Value, " +
                "Middle_Month_Value, " +
                "Check_Value, " +
                "ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, " +
                "ts.Comments, " +
                "ts.Checkable_Flag, " +
                "LeftDigit_Count, " +
                "RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count, " +
                "MeterSeat_Name " +
            " from Tasks t join TypicalCases ts" +
            " on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
            " where " +
                "Meter_ID = ?" +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0" +
            " group by Meter_ID", new String[] { meterId.toString() });
    }

    /**
     * Prefix search on Agreement_Num within the current controller and period: LIKE ? || '%'
     * matches any number that starts with the input, so '12' finds both '123' and '129'. A '%' or
     * '_' typed by the user also acts as a wildcard. This query has no Task_ID sign filter, so
     * rows of both signs are merged.
     */
    @Override
    public List<Meter> getMeterListByAccountId(String agreementNum) {
        // String.valueOf turns a null agreementNum into the text 'null', which is then used as the
        // prefix instead of failing.
        return getMeterListHelper("select " +
                "Task_ID, " +
                "Meter_ID, " +
                "HouseType_ID, " +
                "Account_ID, " +
                "Agreement_Num, " +
                "Account_Name, " +
                "Service_Name, " +
                "MeterType_desc, " +
                "Street_Name, " +
                "House_Num, " +
                "Flat_Num, " +
                "MeterType_Name, " +
                "Factory_Number, " +
                "Previous_Value, " +
                "Middle_Month_Value, " +
                "Check_Value, " +
                "ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, " +
                "ts.Comments, " +
                "ts.Checkable_Flag, " +
                "LeftDigit_Count, " +
                "RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count, " +
                "MeterSeat_Name " +
            " from Tasks t join TypicalCases ts" +
                " on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
            " where " +
                "Controller_ID = ?" +
                " and Period_ID = ?" +
                " and Agreement_Num like ? || '%'" +
            " group by Meter_ID" +
            " order by MeterType_desc asc", new String[] {
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(agreementNum)
        });
    }

    /**
     * Same prefix match on Account_Name. Under SQLite's built-in LIKE, ASCII letters match in
     * either case but other letters, such as Cyrillic, only in the same case. There is no Task_ID
     * sign filter here either.
     */
    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        // TODO: Группировка по счетчику, Account_ID, HouseType_ID?
        return getMeterListHelper("select " +
                "Task_ID, " +
                "Meter_ID, " +
                "HouseType_ID, " +
                "Account_ID, " +
                "Agreement_Num, " +
                "Account_Name, " +
                "Service_Name, " +
                "MeterType_desc, " +
                "Street_Name, " +
                "House_Num, " +
                "Flat_Num, " +
                "MeterType_Name, " +
                "Factory_Number, " +
                "Previous_Value, " +
                "Middle_Month_Value, " +
                "Check_Value, " +
                "ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, " +
                "ts.Comments, " +
                "ts.Checkable_Flag, " +
                "LeftDigit_Count, " +
                "RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count, " +
                "MeterSeat_Name " +
            " from Tasks t join TypicalCases ts" +
                " on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
            " where " +
                "Controller_ID = ?" +
                " and Period_ID = ?" +
                " and Account_Name like ? || '%'" +
            " group by Meter_ID" +
            " order by MeterType_desc asc",
            new String[] {
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(accountName)
        });
    }

    /**
     * Lists the meters of one flat by exact match on zone, street, house and flat, plus the
     * Task_ID sign filter. The zone text is getZoneName() when isZoneByDate is true and getName()
     * otherwise, and it must equal TP_name, which the insert helper fills from Task.getZoneName.
     * Grouping by Meter_ID and Account_ID gives a meter shared by two accounts two rows. A flat
     * without a house or zone throws NullPointerException while the arguments are built.
     */
    @Override
    public List<Meter> getMeterList(Flat flat) {
        // TODO: Группировка по счетчику, Account_ID, HouseType_ID?
        return getMeterListHelper("select " +
                "Task_ID, " +
                "Meter_ID, " +
                "HouseType_ID, " +
                "Account_ID, " +
                "Agreement_Num, " +
                "Account_Name, " +
                "Service_Name, " +
                "MeterType_desc, " +
                "Street_Name, " +
                "House_Num, " +
                "Flat_Num, " +
                "MeterType_Name, " +
                "Factory_Number, " +
                "Previous_Value, " +
                "Middle_Month_Value, " +
                "Check_Value, " +
                "ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, " +
                "ts.Comments, " +
                "ts.Checkable_Flag, " +
                "LeftDigit_Count, " +
                "RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count, " +
                "MeterSeat_Name " +
            " from Tasks t join TypicalCases ts" +
                " on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
            " where " +
                "Controller_ID = ?" +
                " and Period_ID = ?" +
                " and TP_name = ?" +
                " and Street_Name = ?" +
                " and House_Num = ?" +
                " and Flat_num = ?" +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0" +
            " group by Meter_ID, Account_ID" +
            " order by MeterType_desc asc",
            new String[] {
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(),
                flat.getHouse().getStreetName(),
                flat.getHouse().getHouseNum(),
                flat.getFlatNum()
        });
    }

    /**
     * Prefix search on Factory_Number, so a partial serial such as '45' matches '4501' and '4599'.
     * Unlike the account searches, it also applies the isBadCheck Task_ID sign filter.
     */
    @Override
    public List<Meter> getMeterListByMeterNum(String factoryNumber) {
        // TODO: Группировка по счетчику, Account_ID, HouseType_ID?
        return getMeterListHelper("select " +
                "Task_ID, " +
                "Meter_ID, " +
                "HouseType_ID, " +
                "Account_ID, " +
                "Agreement_Num, " +
                "Account_Name, " +
                "Service_Name, " +
                "MeterType_desc, " +
                "Street_Name, " +
                "House_Num, " +
                "Flat_Num, " +
                "MeterType_Name, " +
                "Factory_Number, " +
                "Previous_Value, " +
                "Middle_Month_Value, " +
                "Check_Value, " +
                "ts.TypicalCase_ID, " +
                "ts.TypicalCase_Name, " +
                "ts.Comments, " +
                "ts.Checkable_Flag, " +
                "LeftDigit_Count, " +
                "RightDigit_Count, " +
                "(strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, " +
                "t.Need_Photo, " +
                "count(*) Tarif_Count, " +
                "MeterSeat_Name " +
        " from Tasks t join TypicalCases ts" +
                " on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID" +
        " where " +
                "Controller_ID = ?" +
                " and Period_ID = ?" +
                " and Factory_Number like ? || '%' " +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0" +
        " group by Meter_ID" +
        " order by MeterType_desc asc",
            new String[] {
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(factoryNumber)
        });
    }

    /**
     * Runs no query for this lookup.
     */
    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        // Yields null for every input, not an empty list, so a caller must check for null before
        // iterating.
        return null;
    }
}
