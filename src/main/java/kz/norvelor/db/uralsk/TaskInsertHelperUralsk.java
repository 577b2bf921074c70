/*
 * Writes Task entities into the Tasks table through one Android DatabaseUtils.InsertHelper. The
 * helper and the column indexes are static, so every instance shares them, and init must run
 * before the first insert and again whenever the database changes. init closes any earlier helper,
 * opens a new one on the given database, and caches each column's index by name. insert then binds
 * one task's values to those indexes and executes a single row insert.
 */
package kz.norvelor.db.uralsk;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

/** @noinspection all*/
public class TaskInsertHelperUralsk implements IInsertHelper<Task> {
    /**
     * Shared by all instances. It stays null until init runs, so calling insert first throws
     * NullPointerException.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper;
    private static int IDX_TASK_ID;
    public static int IDX_CONSUMER_ID;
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
    private static int IDX_STATUS_FLAG;
    private static int IDX_TURN_COUNT;
    private static int IDX_MIDDLE_MONTH_VALUE;
    private static int IDX_METER_TYPE_NAME;
    private static int IDX_FACTORY_NUMBER;
    private static int IDX_PRECISION;
    private static int IDX_CHECK_DATE;
    private static int IDX_CHECK_VALUE;
    private static int IDX_TYPICAL_CASE_ID;
    private static int IDX_PERIOD_ID;
    private static int IDX_CONTROLLER_ID;
    private static int IDX_SORT_NUM;
    private static int IDX_NEED_PHOTO;
    private static int IDX_AGREEMENT_NUM;
    private static int IDX_SERVICE_ID;
    private static int IDX_SERVICE_NAME;
    private static int IDX_METER_ID;
    /**
     * A shared static formatter. The same instance formats every plan check date.
     */
    private static final DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;
    private static int IDX_PHOTO_EXISTS;

    @Override
    public void init(SQLiteDatabase db) {
        // Closing the old helper first releases its compiled statement before it is replaced on
        // re-init.
        if (sInsertHelper != null) sInsertHelper.close();
        sInsertHelper = new DatabaseUtils.InsertHelper(db, "Tasks");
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
        IDX_PRECISION = sInsertHelper.getColumnIndex("Prec");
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
        IDX_PHOTO_EXISTS = sInsertHelper.getColumnIndex("Photo_Exists");
    }

    @Override
    public void insert(Task entity) {
        // prepareForInsert clears earlier bindings, so any column not bound below, including any
        // skipped because a value is null, is inserted as NULL.
        sInsertHelper.prepareForInsert();
        // The cast needs getTaskId to return an Integer. Any other type throws ClassCastException,
        // and null throws NullPointerException on unboxing.
        sInsertHelper.bind(IDX_TASK_ID, (Integer) entity.getTaskId());
        sInsertHelper.bind(IDX_TP_NAME, entity.getZoneName());
        // Stored as year-month-day text, the form the meter queries feed to strftime. A null date
        // makes format throw.
        sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(entity.getPlanCheckDate()));
        sInsertHelper.bind(IDX_STREET_NAME, entity.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, entity.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, entity.getFlatNum());
        // A null house type is left unbound, so the column stays NULL.
        if (entity.getHouseTypeId() != null) {
            sInsertHelper.bind(IDX_HOUSE_TYPE_ID, entity.getHouseTypeId().intValue());
        }
        sInsertHelper.bind(IDX_ACCOUNT_ID, entity.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, entity.getAccountName());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, entity.getMeterTypeDesc());
        if (entity.getPreviousValue() != null)
            sInsertHelper.bind(IDX_PREVIOUS_VALUE, entity.getPreviousValue().doubleValue());
        // Unlike the neighbouring numeric fields this one has no null check, so the task must
        // carry a non-null turn count.
        sInsertHelper.bind(IDX_TURN_COUNT, entity.getTurnCount().intValue());
        if (entity.getMiddleMonthValue() != null)
            sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, entity.getMiddleMonthValue().doubleValue());
        sInsertHelper.bind(IDX_METER_TYPE_NAME, entity.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, entity.getFactoryNumber());
        sInsertHelper.bind(IDX_PRECISION, entity.getPrecision());
        if (entity.getCheckValue() != null)
            sInsertHelper.bind(IDX_CHECK_VALUE, entity.getCheckValue().doubleValue());
        // A null typical case leaves the column NULL, which the meter queries map to ID 0 through
        // IFNULL.
        if (entity.getTypicalCaseId() != null) {
            sInsertHelper.bind(IDX_TYPICAL_CASE_ID, entity.getTypicalCaseId().intValue());
        }
        sInsertHelper.bind(IDX_PERIOD_ID, entity.getPeriodId());
        sInsertHelper.bind(IDX_SORT_NUM, entity.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, entity.getNeedPhoto());
        // The controller comes from the current application session, not from the task, so rows
        // are stamped with whoever is logged in when the insert runs.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        sInsertHelper.bind(IDX_AGREEMENT_NUM, entity.getAgreementNum());
        sInsertHelper.bind(IDX_SERVICE_ID, entity.getServiceId());
        sInsertHelper.bind(IDX_SERVICE_NAME, entity.getServiceName());
        sInsertHelper.bind(IDX_METER_ID, entity.getMeterId());

        sInsertHelper.execute();
    }
}
