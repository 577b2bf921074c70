/*
 * Writes Task objects as new rows of the Tasks table through one DatabaseUtils.InsertHelper kept
 * in static fields, so every instance shares the helper and the column indexes. init must run
 * against the open database before any insert: it closes the previous helper, creates a new one
 * for Tasks and looks up each column's index by name. insert then resets the bindings, binds the
 * task's fields, leaving nullable numbers unbound when absent, and executes one INSERT.
 * Controller_ID comes from the current session, not from the task.
 */
package kz.norvelor.db.almatygasjur;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

public class TaskInsertHelperAlmatyGasJur implements IInsertHelper<Task> {
    /**
     * Replaced on each init; calling insert before the first init throws NullPointerException
     * here.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper;
    /**
     * Column positions filled by init; they belong to the helper created in that same init and are
     * only valid with it.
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
    public static int IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE;
    public static int IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE;
    private static int IDX_CHECK_VALUE;
    private static int IDX_TYPICAL_CASE_ID;
    private static int IDX_PERIOD_ID;
    private static int IDX_STATUS_FLAG;
    private static int IDX_CONTROLLER_ID;
    private static int IDX_SORT_NUM;
    private static int IDX_NEED_PHOTO;
    private static int IDX_AGREEMENT_NUM;
    private static int IDX_SERVICE_ID;
    private static int IDX_SERVICE_NAME;
    public static int IDX_CONSUMER_ID;
    private static int IDX_METER_ID;
    private static int IDX_METER_SEAT_NAME;
    private static int IDX_PHOTO_EXISTS;
    private static final DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;

    @Override
    public void init(SQLiteDatabase sqLiteDatabase) {
        // Closing the old helper frees its prepared statement before the reference is overwritten,
        // so repeated init calls do not leave open statements behind.
        if (sInsertHelper != null) sInsertHelper.close();
        sInsertHelper = new DatabaseUtils.InsertHelper(sqLiteDatabase, "Tasks");
        IDX_TASK_ID = sInsertHelper.getColumnIndex("Task_ID");
        IDX_TP_NAME = sInsertHelper.getColumnIndex("TP_name");
        IDX_PLAN_CHECK_DATE = sInsertHelper.getColumnIndex("Plan_Check_Date");
        IDX_STREET_NAME = sInsertHelper.getColumnIndex("Street_Name");
        IDX_HOUSE_NUM = sInsertHelper.getColumnIndex("House_Num");
        // Looked up as 'Flat_num', the same spelling the meter queries and updateTask use for this
        // column.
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
        IDX_AGREEMENT_NUM = sInsertHelper.getColumnIndex("Agreement_Num");
        IDX_SERVICE_ID = sInsertHelper.getColumnIndex("Service_ID");
        IDX_SERVICE_NAME = sInsertHelper.getColumnIndex("Service_Name");
        IDX_METER_ID = sInsertHelper.getColumnIndex("Meter_ID");
        IDX_METER_SEAT_NAME = sInsertHelper.getColumnIndex("MeterSeat_Name");
        IDX_PHOTO_EXISTS = sInsertHelper.getColumnIndex("Photo_Exists");
    }

    @Override
    public void insert(Task task) {
        // prepareForInsert clears the previous task's bindings, so any column skipped below is
        // stored as NULL instead of keeping the earlier row's value.
        sInsertHelper.prepareForInsert();
        // getTaskId is cast to Integer, so a task id of any other type throws ClassCastException.
        sInsertHelper.bind(IDX_TASK_ID, ((Integer) task.getTaskId()).intValue());
        sInsertHelper.bind(IDX_TP_NAME, task.getZoneName());
        // The date is stored as text, which the meter queries later pass to strftime, so the
        // format must remain one that strftime can parse.
        sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(task.getPlanCheckDate()));
        sInsertHelper.bind(IDX_STREET_NAME, task.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, task.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, task.getFlatNum());
        // Nullable numbers such as HouseType_ID, Previous_Value, Middle_Month_Value, Check_Value
        // and TypicalCase_ID are bound only when present; otherwise the column stays NULL.
        if (task.getHouseTypeId() != null) {
            sInsertHelper.bind(IDX_HOUSE_TYPE_ID, task.getHouseTypeId().intValue());
        }
        sInsertHelper.bind(IDX_ACCOUNT_ID, task.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, task.getAccountName());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, task.getMeterTypeDesc());
        if (task.getPreviousValue() != null) {
            sInsertHelper.bind(IDX_PREVIOUS_VALUE, task.getPreviousValue().doubleValue());
        }
        // Turn count is unboxed with no null check, unlike the guarded fields, so every task must
        // carry one or the insert throws NullPointerException.
        sInsertHelper.bind(IDX_TURN_COUNT, task.getTurnCount().intValue());
        if (task.getMiddleMonthValue()!= null) {
            sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, task.getMiddleMonthValue().doubleValue());
        }
        sInsertHelper.bind(IDX_METER_TYPE_NAME, task.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, task.getFactoryNumber());
        sInsertHelper.bind(IDX_LEFT_DIGIT_COUNT, task.getLeftDigitCount());
        sInsertHelper.bind(IDX_RIGHT_DIGIT_COUNT, task.getRightDigitCount());
        if (task.getCheckValue() != null) {
            sInsertHelper.bind(IDX_CHECK_VALUE, task.getCheckValue().doubleValue());
        }
        if (task.getTypicalCaseId() != null) {
            sInsertHelper.bind(IDX_TYPICAL_CASE_ID, task.getTypicalCaseId().intValue());
        }
        sInsertHelper.bind(IDX_PERIOD_ID, task.getPeriodId());
        sInsertHelper.bind(IDX_SORT_NUM, task.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, task.getNeedPhoto());
        // Taken from the current session, so each inserted row belongs to the logged-in controller
        // and matches the Controller_ID filter the meter list queries apply.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        sInsertHelper.bind(IDX_AGREEMENT_NUM, task.getAgreementNum());
        sInsertHelper.bind(IDX_SERVICE_ID, task.getServiceId());
        sInsertHelper.bind(IDX_SERVICE_NAME, task.getServiceName());
        sInsertHelper.bind(IDX_METER_ID, task.getMeterId());
        sInsertHelper.bind(IDX_METER_SEAT_NAME,  task.getMeterSeatName());

        // Writes the row; the row id that execute returns, -1 on failure, is not checked.
        sInsertHelper.execute();
    }
}
