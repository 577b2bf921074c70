/*
 * Builds SQL that turns rows of the Tasks table into meter records for the current controller, and
 * passes each statement with its arguments to the inherited getMeterHelper or getMeterListHelper.
 * Every query shares one select list and one base join, and groups by Meter_ID, so each meter
 * yields one result however many task rows it has. The list searches also limit rows to the
 * current period. getMeter and the flat lookup instead add a Task_ID sign test chosen by
 * MyApplication.isBadCheck().
 */
package kz.norvelor.db.astana;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryAstana extends MeterRepository{

    /**
     * With grouping by Meter_ID, count(*) gives the number of task rows per meter as Tarif_Count
     * (three rows for one meter give 3). max(Plan_Check_Date) is turned from stored text into Unix
     * seconds by strftime and then into milliseconds by the factor 1000. Other plain columns take
     * their values from one row of the group.
     */
    private static final String SELECT_FIELDS = "select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count, MeterSeat_Name";
    /**
     * IFNULL maps a task with no typical case to TypicalCase_ID 0, so it joins the TypicalCases
     * row with id 0. As an inner join, it drops a task whose id (or 0) has no TypicalCases row.
     * The first placeholder is the controller id, so every selectionArgs array starts with it.
     */
    private static final String WHERE_BASE_FIELDS = " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? ";

    @Override
    public Meter getMeter(Object meterId) {
        String groupFilter = " group by Meter_ID";
        // There is no Period_ID filter here. The sign test keeps negative Task_IDs when
        // isBadCheck() is true and positive ones otherwise, so a Task_ID of 0 never matches.
        String sql = SELECT_FIELDS +
                WHERE_BASE_FIELDS +
                "and Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0" +
                groupFilter;

        // Arguments follow placeholder order, controller id then meter id; a null meterId fails on
        // toString() before any query runs.
        String[] selectionArgs = new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                meterId.toString()
        };

        return getMeterHelper(sql, selectionArgs);
    }

    @Override
    public List<Meter> getMeterListByAccountId(String accountId) {
        String groupFilter = " group by Meter_ID";
        String orderFilter = " order by MeterType_desc asc";
        // like ? || '%' is a prefix match: an argument of 123 matches Agreement_Num 123 and 12345,
        // and a % or _ in the argument also acts as a wildcard.
        String sql = SELECT_FIELDS +
                WHERE_BASE_FIELDS +
                "and Period_ID = ? " +
                "and Agreement_Num like ? || '%'" +
                groupFilter +
                orderFilter;

        // String.valueOf on a null accountId yields the text null, which is then searched as a
        // prefix.
        String[] selectionArgs = new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(accountId)
        };

        return getMeterListHelper(sql, selectionArgs);
    }

    @Override
    public List<Meter> getMeterListByAccountName(String accountName) {
        String groupFilter = " group by Meter_ID";
        String orderFilter = " order by MeterType_desc asc";
        String sql = SELECT_FIELDS +
                WHERE_BASE_FIELDS +
                "and Period_ID = ? " +
                "and Account_Name like ? || '%'" +
                groupFilter +
                orderFilter;

        String[] selectionArgs = new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(accountName)
        };

        return getMeterListHelper(sql, selectionArgs);
    }

    @Override
    public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
        return null;
    }

    @Override
    public List<Meter> getMeterList(Flat flat) {
        String groupFilter = " group by Meter_ID";
        String orderFilter = " order by MeterType_desc asc";
        String sql = SELECT_FIELDS +
                WHERE_BASE_FIELDS +
                "and Period_ID = ? " +
                "and TP_name = ? " +
                "and Street_Name = ? " +
                "and House_Num = ? " +
                "and Flat_num = ? " +
                " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0" +
                groupFilter +
                orderFilter;

        // TP_name is compared with the zone's getZoneName() when isZoneByDate() is true and with
        // getName() otherwise. Street, house and flat must match exactly.
        String[] selectionArgs = new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                (MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName()),
                flat.getHouse().getStreetName(),
                flat.getHouse().getHouseNum(),
                flat.getFlatNum()
        };

        return getMeterListHelper(sql, selectionArgs);
    }

    @Override
    public List<Meter> getMeterListByMeterNum(String meterNum) {
        String groupFilter = " group by Meter_ID";
        String orderFilter = " order by MeterType_desc asc";
        // Same prefix search applied to Factory_Number, with no Task_ID sign test.
        String sql = SELECT_FIELDS +
                WHERE_BASE_FIELDS +
                "and Period_ID = ? " +
                "and Factory_Number like ? || '%'" +
                groupFilter +
                orderFilter;

        String[] selectionArgs = new String[]{
                String.valueOf(MyApplication.getCurrentController().getControllerId()),
                String.valueOf(MyApplication.getCurrentPeriod().getId()),
                String.valueOf(meterNum)
        };
        return getMeterListHelper(sql, selectionArgs);
    }

}
