/*
 * Turns rows from Android cursors into Meter and CheckInfo entities, and runs count queries over
 * the Tasks table. The protected helpers take SQL and bind parameters, open a cursor through
 * RepositoryHelper, call extractMeter for each row and close the cursor. extractMeter reads
 * columns that differ between queries only after checking that the column exists, so one mapper
 * can serve several result shapes. getMeterChecks and the static counters filter Tasks by
 * controller and period, taking them from MyApplication or from the caller. Subclasses implement
 * the abstract lookups.
 */
package kz.norvelor.db;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.House;
import kz.norvelor.entities.Meter;
import kz.norvelor.entities.Zone;
import kz.norvelor.entities.vo.HouseType;
import kz.norvelor.entities.vo.MeterType;
import kz.norvelor.services.photocheck.PhotoCheckService;

public abstract class MeterRepository {
    /**
     * Reads only the current row and never moves the cursor. Check_Value and TypicalCase_ID become
     * null on SQL NULL, while the other numeric fields take whatever the cursor returns for them.
     */
    protected static CheckInfo extractCheckInfo(Cursor cursor) {
        CheckInfo checkInfo = new CheckInfo();
        checkInfo.checkValue = cursor.isNull(cursor.getColumnIndex("Check_Value")) ? null : cursor.getDouble(cursor.getColumnIndex("Check_Value"));
        checkInfo.houseTypeId = cursor.getInt(cursor.getColumnIndex("HouseType_ID"));
        checkInfo.meterTypeDesc = cursor.getString(cursor.getColumnIndex("MeterType_desc"));
        checkInfo.middleMonthValue = cursor.getDouble(cursor.getColumnIndex("Middle_Month_Value"));
        checkInfo.needPhoto = cursor.getInt(cursor.getColumnIndex("Need_Photo"));
        checkInfo.taskId = cursor.getInt(cursor.getColumnIndex("Task_ID"));
        checkInfo.prevValue = cursor.getDouble(cursor.getColumnIndex("Previous_Value"));
        checkInfo.Is_BillingChecked = cursor.getInt(cursor.getColumnIndex("Is_BillingChecked"));

        try {
            // Plan_Check_Date is read here as "yyyy-MM-dd" text; a ParseException is printed and
            // planCheckDate keeps its default value.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            checkInfo.planCheckDate = df.parse(cursor.getString(cursor.getColumnIndex("Plan_Check_Date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The previous check date is parsed only when the column holds a value; a parse failure
        // leaves prevDate unset.
        if (!cursor.isNull(cursor.getColumnIndex("Previous_Check_Date_Time"))) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyyy-MM-dd", Locale.US);
                checkInfo.prevDate = df.parse(cursor.getString(cursor.getColumnIndex("Previous_Check_Date_Time")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!cursor.isNull(cursor.getColumnIndex("Status_Flag")))
            checkInfo.statusFlag = cursor.getInt(cursor.getColumnIndex("Status_Flag"));

        checkInfo.typicalCaseId = cursor.isNull(cursor.getColumnIndex("TypicalCase_ID")) ? null : cursor.getInt(cursor.getColumnIndex("TypicalCase_ID"));

        // Photo presence comes from a PhotoCheckService fetched from the application registry for
        // every row and keyed by taskId, so the service must be registered under that name before
        // any row is extracted.
        PhotoCheckService service = (PhotoCheckService) MyApplication.Registry.get("PhotoCheckService");
        checkInfo.hasPhoto = service.hasPhoto(Integer.valueOf(checkInfo.taskId));
        // needGPS defaults to 0 and is overwritten only when the column holds a value.
        checkInfo.needGPS = 0;
        if (!cursor.isNull(cursor.getColumnIndex("Need_GPS"))) {
            checkInfo.needGPS = cursor.getInt(cursor.getColumnIndex("Need_GPS"));
        }

        // DataSource_ID is optional: the colIdx >= 0 test lets result sets without the column skip
        // it. Byte.parseByte throws NumberFormatException for values outside -128..127, so 200
        // would fail here.
        int colIdx = cursor.getColumnIndex("DataSource_ID");
        if (colIdx >= 0 && !cursor.isNull(colIdx))
            checkInfo.DataSource_ID = Byte.parseByte(Integer.toString(cursor.getInt(cursor.getColumnIndex("DataSource_ID"))));
        return checkInfo;
    }

    /**
     * The same MeterType_Name value is passed as both of the first two constructor arguments, and
     * the description is passed third.
     */
    private static MeterType extractMeterType(Cursor cursor) {
        return new MeterType(cursor.getString(cursor.getColumnIndex("MeterType_Name")), cursor.getString(cursor.getColumnIndex("MeterType_Name")), cursor.getString(cursor.getColumnIndex("MeterType_desc")));
    }

    /**
     * Builds a Meter and a new House from the current row. Columns checked with
     * StringUtil.checkCol may be missing from the query. Columns read without that check, such as
     * Factory_Number, Account_Name, Tarif_Count or Street_Name, must be in every query that feeds
     * this method.
     */
    private static Meter extractMeter(Cursor cursor) {
        Meter meter = new Meter();
        String[] colNames = cursor.getColumnNames();

        // The id comes from Meter_ID when that column exists and is not NULL, otherwise from
        // Account_ID if that column exists. If neither applies, the id is left unset.
        if (StringUtil.checkCol(colNames, "Meter_ID") && !cursor.isNull(cursor.getColumnIndex("Meter_ID")))
            meter.setId(cursor.getLong(cursor.getColumnIndex("Meter_ID")));
        else if (StringUtil.checkCol(colNames, "Account_ID"))
            meter.setId(cursor.getLong(cursor.getColumnIndex("Account_ID")));

        meter.setFactoryNumber(cursor.getString(cursor.getColumnIndex("Factory_Number")));

        // The numeric Service_ID is preferred. If only Service_Name is present, it is mapped to a
        // code through Utilities.getUtilityCode.
        if (StringUtil.checkCol(colNames, "Service_ID"))
            meter.setUtilityCode(cursor.getInt(cursor.getColumnIndex("Service_ID")));
        else if (StringUtil.checkCol(colNames, "Service_Name"))
            meter.setUtilityCode(Utilities.getUtilityCode(cursor.getString(cursor.getColumnIndex("Service_Name"))));

        meter.setAccountId(cursor.getString(cursor.getColumnIndex("Account_ID")));
        meter.setAccountName(cursor.getString(cursor.getColumnIndex("Account_Name")));
        meter.setAgreementNum(cursor.getString(cursor.getColumnIndex("Agreement_Num")));

        int colIndex = cursor.getColumnIndex("Account_Comments");
        if (colIndex >= 0 && !cursor.isNull(colIndex))
            meter.setAccountComments(cursor.getString(cursor.getColumnIndex("Account_Comments")));

        // Unlike extractCheckInfo, Plan_Check_Date is taken here as a long in epoch milliseconds,
        // so the feeding SQL must convert it. PeriodRepository does the same with strftime('%s',
        // ...) * 1000.
        long time = cursor.getLong(cursor.getColumnIndex("Plan_Check_Date"));
        meter.setPlanCheckDate(new Date(time));

        // Both indices stay -1 when their column is absent, and the digit-count step below uses
        // that. It copies precision into the left digit count only when both columns exist, Prec
        // is set and LeftDigit_Count is NULL. For example, Prec = 5 with a NULL LeftDigit_Count
        // gives leftDigitCount 5.
        int colIndexPrec = -1, leftDigitIndex = -1;
        if (StringUtil.checkCol(colNames, "Prec")) {
            colIndexPrec = cursor.getColumnIndex("Prec");
            if (!cursor.isNull(colIndexPrec))
                meter.setPrecision((short) cursor.getInt(colIndexPrec));
        }

        if (StringUtil.checkCol(colNames, "LeftDigit_Count")) {
            leftDigitIndex = cursor.getColumnIndex("LeftDigit_Count");
            if (!cursor.isNull(leftDigitIndex))
                meter.setLeftDigitCount((short) cursor.getInt(leftDigitIndex));
        }
        if (StringUtil.checkCol(colNames, "RightDigit_Count")) {
            // colIndex is reused here; its earlier Account_Comments value is no longer needed.
            colIndex = cursor.getColumnIndex("RightDigit_Count");
            if (!cursor.isNull(colIndex))
                meter.setRightDigitCount((short) cursor.getInt(colIndex));
        }

        // разрядность
        if (colIndexPrec >= 0 && leftDigitIndex >= 0)
            if (!cursor.isNull(colIndexPrec) && cursor.isNull(leftDigitIndex))
                meter.setLeftDigitCount(meter.getPrecision());

        // The meter name is the factory number, the same column read for setFactoryNumber above.
        meter.setName(cursor.getString(cursor.getColumnIndex("Factory_Number")));
        meter.setTariffCount(cursor.getInt(cursor.getColumnIndex("Tarif_Count")));

        // These four columns must exist, but each value is applied only when not NULL, so the
        // meter keeps its defaults otherwise.
        if (!cursor.isNull(cursor.getColumnIndex("MeterSeat_Name")))
            meter.setSeatName(cursor.getString(cursor.getColumnIndex("MeterSeat_Name")));

        if (!cursor.isNull(cursor.getColumnIndex("Point_Name")))
            meter.setPointName(cursor.getString(cursor.getColumnIndex("Point_Name")));

        if (!cursor.isNull(cursor.getColumnIndex("VoltageTransformerCoefficient_Value")))
            meter.setVoltageTransCoefValue(cursor.getDouble(cursor.getColumnIndex("VoltageTransformerCoefficient_Value")));

        if (!cursor.isNull(cursor.getColumnIndex("CurrentTransformerCoefficient_Value")))
            meter.setCurrentTransCoefValue(cursor.getDouble(cursor.getColumnIndex("CurrentTransformerCoefficient_Value")));

        // Is_Unmount_Meter is optional both as a column and as a value.
        colIndex = cursor.getColumnIndex("Is_Unmount_Meter");
        if (colIndex >= 0 && !cursor.isNull(colIndex))
            meter.setIsUnmountMeter(cursor.getInt(colIndex));

        // TypicalCaseRepository reads its own columns from this same row, so the cursor must carry
        // them too.
        meter.setTypicalCase(TypicalCaseRepository.extractTypicalCase(cursor));
        meter.setMeterType(extractMeterType(cursor));

        // The zone is not read from the row but taken from the application's current zone. All
        // meters mapped while that zone is set get the same zone object, and the house has no zone
        // when none is current.
        House house = new House();

        if (MyApplication.getCurrentZone() != null)
            house.setZone(MyApplication.getCurrentZone());

        house.setStreetName(cursor.getString(cursor.getColumnIndex("Street_Name")));
        house.setHouseNum(cursor.getString(cursor.getColumnIndex("House_Num")));

        // A house type is attached only when HouseType_ID is not NULL.
        if (!cursor.isNull(cursor.getColumnIndex("HouseType_ID"))) {
            String houseTypeId = cursor.getString(cursor.getColumnIndex("HouseType_ID"));

            String houseTypeName;
            // Without a HouseType_Name column, the name is chosen by string comparison: the id "1"
            // gets the first fixed label, and any other id, including "01", gets the second.
            if (cursor.getColumnIndex("HouseType_Name") == -1) {
                houseTypeName = houseTypeId.equals("1") ? "МД" : "ИД";
            } else {
                houseTypeName = cursor.getString(cursor.getColumnIndex("HouseType_Name"));
            }

            house.setHouseType(new HouseType(houseTypeId, houseTypeName));
        }

        meter.setHouse(house);

        if (!cursor.isNull(cursor.getColumnIndex("Flat_num")))
            meter.setFlatNum(cursor.getString(cursor.getColumnIndex("Flat_num")));

        // The TCErrorTP, BLE and bad-check fields are optional both as columns and as values, so
        // queries that do not select them leave the meter's defaults.
        if (StringUtil.checkCol(colNames, "TCErrorTP"))
            if (!cursor.isNull(cursor.getColumnIndex("TCErrorTP")))
                meter.setTCErrorTP(cursor.getString(cursor.getColumnIndex("TCErrorTP")));

        if (StringUtil.checkCol(colNames, "BLEDeviceAddr"))
            if (!cursor.isNull(cursor.getColumnIndex("BLEDeviceAddr")))
                meter.setBLEDeviceAddr(cursor.getInt(cursor.getColumnIndex("BLEDeviceAddr")));

        if (StringUtil.checkCol(colNames, "BLEMacAddr"))
            if (!cursor.isNull(cursor.getColumnIndex("BLEMacAddr")))
                meter.setBLEMacAddr(cursor.getString(cursor.getColumnIndex("BLEMacAddr")));

        if (StringUtil.checkCol(colNames, "Is_Bad_Check"))
            if (!cursor.isNull(cursor.getColumnIndex("Is_Bad_Check")))
                meter.setIs_Bad_Check(cursor.getString(cursor.getColumnIndex("Is_Bad_Check")));

        return meter;
    } // extractMeter

    /**
     * Returns the rows in cursor order and returns an empty list, not null, when the query matches
     * nothing. The finally block closes the cursor even if extractMeter throws partway through.
     */
    protected static List<Meter> getMeterListHelper(String sql, String[] params) {
        List<Meter> result = new LinkedList<Meter>();
        Cursor cursor = RepositoryHelper.executeCursor(sql, params);

        try {
            if (cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    Meter mtr = extractMeter(cursor);
                    result.add(mtr);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Maps only the first row and ignores any rows after it. Returns null when the query yields no
     * rows.
     */
    protected static Meter getMeterHelper(String sql, String[] params) {
        Cursor cursor = RepositoryHelper.executeCursor(sql, params);
        Meter mtr = null;

        try {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast())
                    mtr = extractMeter(cursor);
            }
        } finally {
            cursor.close();
        }
        return mtr;
    }

    public abstract List<Meter> getMeterList(Flat f);

    public List<Meter> getMeterList(Zone z) {
        return null;
    }

    public abstract List<Meter> getMeterListByAccountId(String accountId);

    public abstract List<Meter> getMeterListByAccountName(String accountName);

    public abstract List<Meter> getMeterListByMeterNum(String factoryNumber);

    public abstract List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber);

    public abstract Meter getMeter(Object id);

    /**
     * Lists the check tasks for one meter and account in the current period for the current
     * controller, ordered by MeterType_desc. In bad-check mode only negative Task_IDs match and
     * otherwise only positive ones, so a Task_ID of 0 never matches. MyApplication must have a
     * current period and controller set.
     */
    public List<CheckInfo> getMeterChecks(Object meterId, Object accountId) {
        String sql = new StringBuilder(" Period_ID = ? and Meter_ID = ? and Account_ID = ? and Task_ID ")
                .append(MyApplication.isBadCheck() ? "<" : ">")
                .append(" 0 and Controller_ID = ? ")
                .toString();

        // The bind values must keep the order of the placeholders in sql: period, meter, account,
        // controller.
        Cursor c = RepositoryHelper.executeCursor("Tasks",
                new String[]{"Task_ID", "HouseType_ID", "Account_ID", "Agreement_Num", "Account_Name", "Account_Comments",
                        "MeterType_desc", "Street_Name", "House_Num", "Flat_num", "MeterType_Name", "Factory_Number",
                        "Previous_Value", "Middle_Month_Value", "Check_Value", "TypicalCase_ID", "Plan_Check_Date",
                        "Need_Photo", "Status_Flag", "Is_BillingChecked"},
                sql, new String[]{MyApplication.getCurrentPeriod().getId().toString(), meterId.toString(), accountId.toString(), String.valueOf(MyApplication.getCurrentController().getControllerId())},
                "", "", " MeterType_desc asc ");

        // With no matching rows the empty list is returned.
        List<CheckInfo> result = new LinkedList<CheckInfo>();
        try {
            if (c.moveToFirst()) {
                for (; !c.isAfterLast(); c.moveToNext()) {
                    result.add(extractCheckInfo(c));
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    public String checkBLEMacUnique(Object meterId, String macAddr) {
        return null;
    }

    public void updateBLE(Object meterId, byte deviceAddr, String macAddr) {
        return;
    }

    public void inputTCErrorTP(Object meterId, String TCEtp) {
        return;
    }

    /**
     * Counts Tasks rows with MeterType_desc 'D' that match every one of the seven equality
     * filters. count(account_id) skips rows whose account_id is NULL. Object ids are bound through
     * String.valueOf.
     */
    public static int getPlanAccountCount(Object handRootId, Object perId, String Tp_Name, String Street_Name, String House_Num, String Flat_Num, String Meter_Num) {
        Cursor cursor = RepositoryHelper.executeCursor("select count(account_id) count_account_id from Tasks where MeterType_desc = 'D' and Controller_ID = ? and Period_ID =  ? and Tp_Name = ? and Street_Name = ? and House_Num = ? and Flat_Num=? and Meter_ID=?",
                new String[]{
                        String.valueOf(handRootId),
                        String.valueOf(perId),
                        Tp_Name,
                        Street_Name,
                        House_Num,
                        Flat_Num,
                        Meter_Num
                });
        // An aggregate query always returns one row, so the 0 default only matters if the cursor
        // is unexpectedly empty.
        int result = 0;

        if (cursor.moveToFirst())
            result = cursor.getInt(cursor.getColumnIndex("count_account_id"));

        cursor.close();

        return result;
    }

    /**
     * Uses the same filters as getPlanAccountCount without the MeterType_desc = 'D' restriction,
     * so it counts planned tasks of every meter type.
     */
    public static int getPlanCheckCount(Object handRootId, Object periodId, String tpName, String streetName, String houseNum, String flatNum, String meterId) {
        Cursor cursor = RepositoryHelper.executeCursor("select count(account_id) count_account_id from Tasks where Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ? and Flat_Num=? and Meter_ID=?",
                new String[]{
                        String.valueOf(handRootId),
                        String.valueOf(periodId),
                        tpName,
                        streetName,
                        houseNum,
                        flatNum,
                        meterId
                });
        int result = 0;

        if (cursor.moveToFirst())
            result = cursor.getInt(cursor.getColumnIndex("count_account_id"));

        cursor.close();

        return result;
    }

    /**
     * Counts distinct accounts that have at least one finished task, meaning a Check_Value or a
     * positive TypicalCase_ID. coalesce turns a NULL case into 0, so a task with neither does not
     * count. An account with three finished tasks adds 1.
     */
    public static int getAccountCount(Object handRootId, Object periodId, String tpName, String streetName, String houseNum, String flatNum, String meterId) {
        Cursor cursor = RepositoryHelper.executeCursor("select count(account_id) count_account_id from (select distinct account_id from Tasks  where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ? and Flat_Num=? and Meter_ID=?) t",
                new String[]{
                        String.valueOf(handRootId),
                        String.valueOf(periodId),
                        tpName,
                        streetName,
                        houseNum,
                        flatNum,
                        meterId
                });
        int result = 0;

        if (cursor.moveToFirst())
            result = cursor.getInt(cursor.getColumnIndex("count_account_id"));

        cursor.close();

        return result;
    }

    /**
     * Counts finished task rows rather than accounts, with the same condition as getAccountCount.
     * The account with three finished tasks adds 3 here.
     */
    public static int getCheckCount(Object handRootId, Object periodId, String tpName, String streetName, String houseNum, String flatNum, String meterId) {
        Cursor cursor = RepositoryHelper.executeCursor("select count(*) count_task_id from Tasks  where (Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ? and Flat_Num=? and Meter_ID=?",
                new String[]{
                        String.valueOf(handRootId),
                        String.valueOf(periodId),
                        tpName,
                        streetName,
                        houseNum,
                        flatNum,
                        meterId
                });
        int result = 0;

        if (cursor.moveToFirst())
            result = cursor.getInt(cursor.getColumnIndex("count_task_id"));

        cursor.close();

        return result;
    }

    /**
     * Counts only rows with an actual Check_Value. Tasks closed only by a typical case, which
     * getCheckCount includes, are left out.
     */
    public static int getCheckedCount(Object handRootId, Object periodId, String tpName, String streetName, String houseNum, String flatNum, String meterId) {
        Cursor cursor = RepositoryHelper.executeCursor("select count(*) count_task_id from Tasks where Check_Value is not null and Controller_ID = ? and Period_ID = ? and Tp_Name = ? and Street_Name = ? and House_Num = ? and Flat_Num=? and Meter_ID=?",
                new String[]{
                        String.valueOf(handRootId),
                        String.valueOf(periodId),
                        tpName,
                        streetName,
                        houseNum,
                        flatNum,
                        meterId
                });
        int result = 0;

        if (cursor.moveToFirst())
            result = cursor.getInt(cursor.getColumnIndex("count_task_id"));

        cursor.close();

        return result;
    }
}
