/*
 * Writes Task objects as new rows of the Tasks table through one precompiled
 * DatabaseUtils.InsertHelper. init must run first with an open database: it closes any earlier
 * helper, creates a new one for Tasks and caches each column's bind position in static fields.
 * insert then clears the previous bindings, binds the task's fields by those cached positions and
 * executes one row. Because the helper and the positions are static, every instance shares them,
 * and calling init again moves all instances to the new database.
 */
package kz.norvelor.db.Energoservis;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

public class TaskInsertHelperEnergoservis implements IInsertHelper<Task> {

    /**
     * Shared by every instance and null until init runs, so calling insert before init throws a
     * NullPointerException.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper;
    /**
     * Bind positions returned by getColumnIndex in init; they stay 0 until init runs and are
     * replaced by each later init.
     */
    private static int IDX_TASK_ID;
    private static int IDX_TP_NAME;
    private static int IDX_PLAN_CHECK_DATE;
    private static int IDX_STREET_NAME;
    private static int IDX_HOUSE_NUM;
    private static int IDX_FLAT_NUM;
    private static int IDX_HOUSE_TYPE_ID;
    private static int IDX_ACCOUNT_ID;
    private static int IDX_ACCOUNT_NAME;
    private static int IDX_METER_TYPE_DESC;
    private static int IDX_PREVIOUS_VALUE;
    private static int IDX_TURN_COUNT;
    private static int IDX_MIDDLE_MONTH_VALUE;
    private static int IDX_METER_TYPE_NAME;
    private static int IDX_FACTORY_NUMBER;
    private static int IDX_LEFT_DIGIT_COUNT;
    private static int IDX_RIGHT_DIGIT_COUNT;
    private static int IDX_CHECK_DATE;
    private static int IDX_CHECK_VALUE;
    private static int IDX_TYPICAL_CASE_ID;
    private static int IDX_CONTROLLER_ID;
    private static int IDX_NEED_PHOTO;
    private static int IDX_NEED_GPS;
    private static int IDX_PHOTO_EXISTS;
    public static int IDX_CONSUMER_ID;
    private static int IDX_PERIOD_ID;
    private static int IDX_STATUS_FLAG;
    private static int IDX_SORT_NUM;
    private static int IDX_AGREEMENT_NUM;
    private static int IDX_SERVICE_ID;
    private static int IDX_METER_ID;
    private static int IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE;

    private final static DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;

    @Override
    public void init(SQLiteDatabase db) {
        // Closing the old helper before replacing it releases its compiled statement when init is
        // called again, for example after the database is reopened.
        if (sInsertHelper != null) sInsertHelper.close();
        sInsertHelper = new DatabaseUtils.InsertHelper(db, "Tasks");
        // getColumnIndex gives the 1-based bind position of a column and throws
        // IllegalArgumentException if Tasks lacks that column, so a schema missing any of these
        // columns makes init fail.
        IDX_TASK_ID = sInsertHelper.getColumnIndex("Task_ID");
        IDX_TP_NAME = sInsertHelper.getColumnIndex("TP_name");
        IDX_PLAN_CHECK_DATE = sInsertHelper.getColumnIndex("Plan_Check_Date");
        IDX_STREET_NAME = sInsertHelper.getColumnIndex("Street_Name");
        IDX_HOUSE_NUM = sInsertHelper.getColumnIndex("House_Num");
        IDX_FLAT_NUM = sInsertHelper.getColumnIndex("Flat_num");
        IDX_HOUSE_TYPE_ID = sInsertHelper.getColumnIndex("HouseType_ID");
        IDX_ACCOUNT_ID = sInsertHelper.getColumnIndex("Account_ID");
        IDX_ACCOUNT_NAME = sInsertHelper.getColumnIndex("Account_Name");
        IDX_METER_TYPE_DESC = sInsertHelper.getColumnIndex("MeterType_desc");
        IDX_PREVIOUS_VALUE = sInsertHelper.getColumnIndex("Previous_Value");
        IDX_TURN_COUNT = sInsertHelper.getColumnIndex("Turn_Count");
        IDX_MIDDLE_MONTH_VALUE = sInsertHelper.getColumnIndex("Middle_Month_Value");
        IDX_METER_TYPE_NAME = sInsertHelper.getColumnIndex("MeterType_Name");
        IDX_FACTORY_NUMBER = sInsertHelper.getColumnIndex("Factory_Number");
        IDX_LEFT_DIGIT_COUNT = sInsertHelper.getColumnIndex("LeftDigit_Count");
        IDX_RIGHT_DIGIT_COUNT = sInsertHelper.getColumnIndex("RightDigit_Count");
        IDX_CHECK_DATE = sInsertHelper.getColumnIndex("Check_Date");
        IDX_CHECK_VALUE = sInsertHelper.getColumnIndex("Check_Value");
        IDX_TYPICAL_CASE_ID = sInsertHelper.getColumnIndex("TypicalCase_ID");
        IDX_PERIOD_ID = sInsertHelper.getColumnIndex("Period_ID");
        IDX_STATUS_FLAG = sInsertHelper.getColumnIndex("Status_Flag");
        IDX_CONTROLLER_ID = sInsertHelper.getColumnIndex("Controller_ID");
        IDX_SORT_NUM = sInsertHelper.getColumnIndex("Sort_Num");
        IDX_NEED_PHOTO = sInsertHelper.getColumnIndex("Need_Photo");
        IDX_NEED_GPS = sInsertHelper.getColumnIndex("Need_GPS");
        IDX_AGREEMENT_NUM = sInsertHelper.getColumnIndex("Agreement_Num");
        IDX_SERVICE_ID = sInsertHelper.getColumnIndex("Service_ID");
        IDX_METER_ID = sInsertHelper.getColumnIndex("Meter_ID");
        IDX_PHOTO_EXISTS = sInsertHelper.getColumnIndex("Photo_Exists");
        IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE = sInsertHelper.getColumnIndex("VoltageTransformerCoefficient_Value");
    }

    @Override
    public void insert(Task task) {
        // prepareForInsert clears the bindings left from the previous task, so a column skipped
        // below by a null check goes in as NULL instead of repeating the last row's value.
        sInsertHelper.prepareForInsert();

        // The cast to Integer and the unboxing select the int overload of bind; a null or
        // non-Integer id throws here.
        sInsertHelper.bind(IDX_TASK_ID, ((Integer) task.getTaskId()).intValue());
        sInsertHelper.bind(IDX_TP_NAME, task.getZoneName());
        // The plan date is stored as text produced by the shared formatter; a null date makes
        // format throw before anything is inserted.
        sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(task.getPlanCheckDate()));
        sInsertHelper.bind(IDX_STREET_NAME, task.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, task.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, task.getFlatNum());
        // Nullable fields like this one are bound only when present; otherwise the cleared binding
        // leaves the column NULL.
        if (task.getHouseTypeId() != null) sInsertHelper.bind(IDX_HOUSE_TYPE_ID, task.getHouseTypeId());
        sInsertHelper.bind(IDX_ACCOUNT_ID, task.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, task.getAccountName());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, task.getMeterTypeDesc());
        if (task.getPreviousValue() != null) sInsertHelper.bind(IDX_PREVIOUS_VALUE, task.getPreviousValue());
        sInsertHelper.bind(IDX_TURN_COUNT, task.getTurnCount());
        if (task.getMiddleMonthValue() != null) sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, task.getMiddleMonthValue());
        sInsertHelper.bind(IDX_METER_TYPE_NAME, task.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, task.getFactoryNumber());
        sInsertHelper.bind(IDX_LEFT_DIGIT_COUNT, task.getLeftDigitCount());
        sInsertHelper.bind(IDX_RIGHT_DIGIT_COUNT, task.getRightDigitCount());
        if (task.getCheckValue() != null) sInsertHelper.bind(IDX_CHECK_VALUE, task.getCheckValue());
        if (task.getTypicalCaseId() != null) sInsertHelper.bind(IDX_TYPICAL_CASE_ID, task.getTypicalCaseId());
        sInsertHelper.bind(IDX_PERIOD_ID, task.getPeriodId());
        sInsertHelper.bind(IDX_SORT_NUM, task.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, task.getNeedPhoto());
        sInsertHelper.bind(IDX_NEED_GPS, task.getNeedGPS());
        // Controller_ID comes from the application's current controller, not from the task, so a
        // current controller must be set before inserting.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        sInsertHelper.bind(IDX_AGREEMENT_NUM, task.getAgreementNum());
        sInsertHelper.bind(IDX_SERVICE_ID, task.getServiceId());
        sInsertHelper.bind(IDX_METER_ID, task.getMeterId());
        if (task.getVoltageTransCoefValue() != null) sInsertHelper.bind(IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE, task.getVoltageTransCoefValue());

        // Runs the insert with the bound values; the compiled statement stays open for the next
        // call.
        sInsertHelper.execute();
    }
}
