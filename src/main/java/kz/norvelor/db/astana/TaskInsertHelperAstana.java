/*
 * Writes Task objects into the Tasks table through one DatabaseUtils.InsertHelper held in a static
 * field, so all instances share it. init must run first: it replaces any earlier helper with one
 * bound to the given database and looks up the bind position of each named column once. insert
 * then reuses those positions for each row. It binds the task's values plus the current controller
 * id and executes the prepared statement. Calling insert before init fails, because the helper is
 * still null.
 */
package kz.norvelor.db.astana;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

public class TaskInsertHelperAstana implements IInsertHelper<Task>{

    /**
     * Replaced on every init and shared by all instances; insert uses whichever helper the latest
     * init created.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper = null;
    private final static DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;
    /**
     * Each IDX_ field holds the bind position init looks up by column name; until init runs, all
     * of them are 0.
     */
    private static int IDX_TASK_ID=0;
    private static int IDX_TP_NAME=0;
    private static int IDX_PLAN_CHECK_DATE=0;
    private static int IDX_STREET_NAME=0;
    private static int IDX_HOUSE_NUM=0;
    private static int IDX_FLAT_NUM=0;
    private static int IDX_HOUSE_TYPE_ID=0;
    private static int IDX_ACCOUNT_ID=0;
    private static int IDX_ACCOUNT_NAME=0;
    private static int IDX_METER_TYPE_DESC=0;
    private static int IDX_PREVIOUS_VALUE=0;
    private static int IDX_TURN_COUNT=0;
    private static int IDX_MIDDLE_MONTH_VALUE=0;
    private static int IDX_METER_TYPE_NAME=0;
    private static int IDX_FACTORY_NUMBER=0;
    private static int IDX_PRECISION=0;
    private static int IDX_CHECK_DATE=0;
    private static int IDX_CHECK_VALUE=0;
    private static int IDX_TYPICAL_CASE_ID=0;
    private static int IDX_PERIOD_ID=0;
    private static int IDX_STATUS_FLAG=0;
    private static int IDX_CONTROLLER_ID=0;
    private static int IDX_SORT_NUM=0;
    private static int IDX_NEED_PHOTO=0;
    private static int IDX_AGREEMENT_NUM=0;
    private static int IDX_CONSUMER_ID=0;
    private static int IDX_SERVICE_ID=0;
    private static int IDX_SERVICE_NAME=0;
    private static int IDX_METER_ID=0;
    private static int IDX_PHOTO_EXISTS=0;
    private static int IDX_METER_SEAT_NAME=0;


    @Override
    public void init(SQLiteDatabase db) {
        // Closing the previous helper before replacing it releases its prepared statement when
        // init is called more than once.
        if (sInsertHelper != null) sInsertHelper.close();
        sInsertHelper = new DatabaseUtils.InsertHelper(db, "Tasks");

        // The names here must match the Tasks table's column names exactly, as they are the lookup
        // keys for the bind positions.
        IDX_TASK_ID=sInsertHelper.getColumnIndex("Task_ID");
        IDX_TP_NAME=sInsertHelper.getColumnIndex("TP_name");
        IDX_PLAN_CHECK_DATE=sInsertHelper.getColumnIndex("Plan_Check_Date");
        IDX_STREET_NAME=sInsertHelper.getColumnIndex("Street_Name");
        IDX_HOUSE_NUM=sInsertHelper.getColumnIndex("House_Num");
        IDX_FLAT_NUM=sInsertHelper.getColumnIndex("Flat_num");
        IDX_HOUSE_TYPE_ID=sInsertHelper.getColumnIndex("HouseType_ID");
        IDX_ACCOUNT_ID=sInsertHelper.getColumnIndex("Account_ID");
        IDX_ACCOUNT_NAME=sInsertHelper.getColumnIndex("Account_Name");
        IDX_METER_TYPE_DESC=sInsertHelper.getColumnIndex("MeterType_desc");
        IDX_PREVIOUS_VALUE=sInsertHelper.getColumnIndex("Previous_Value");
        IDX_TURN_COUNT=sInsertHelper.getColumnIndex("Turn_Count");
        IDX_MIDDLE_MONTH_VALUE=sInsertHelper.getColumnIndex("Middle_Month_Value");
        IDX_METER_TYPE_NAME=sInsertHelper.getColumnIndex("MeterType_Name");
        IDX_FACTORY_NUMBER=sInsertHelper.getColumnIndex("Factory_Number");
        IDX_PRECISION=sInsertHelper.getColumnIndex("Prec");
        IDX_CHECK_DATE=sInsertHelper.getColumnIndex("Check_Date");
        IDX_CHECK_VALUE=sInsertHelper.getColumnIndex("Check_Value");
        IDX_TYPICAL_CASE_ID=sInsertHelper.getColumnIndex("TypicalCase_ID");
        IDX_PERIOD_ID=sInsertHelper.getColumnIndex("Period_ID");
        IDX_STATUS_FLAG=sInsertHelper.getColumnIndex("Status_Flag");
        IDX_CONTROLLER_ID=sInsertHelper.getColumnIndex("Controller_ID");
        IDX_SORT_NUM=sInsertHelper.getColumnIndex("Sort_Num");
        IDX_NEED_PHOTO=sInsertHelper.getColumnIndex("Need_Photo");
        IDX_AGREEMENT_NUM=sInsertHelper.getColumnIndex("Agreement_Num");
        IDX_CONSUMER_ID=sInsertHelper.getColumnIndex("Consumer_ID");
        IDX_SERVICE_ID=sInsertHelper.getColumnIndex("Service_ID");
        IDX_SERVICE_NAME=sInsertHelper.getColumnIndex("Service_Name");
        IDX_METER_ID=sInsertHelper.getColumnIndex("Meter_ID");
        IDX_PHOTO_EXISTS=sInsertHelper.getColumnIndex("Photo_Exists");
        IDX_METER_SEAT_NAME=sInsertHelper.getColumnIndex("MeterSeat_Name");
    }

    @Override
    public void insert(Task task) {
        // prepareForInsert clears the previous row's bindings, so a column skipped below is
        // inserted as NULL instead of repeating the last task's value.
        sInsertHelper.prepareForInsert();
        // The Integer cast makes the id bind through the int overload after unboxing.
        sInsertHelper.bind(IDX_TASK_ID, (Integer) task.getTaskId());
        sInsertHelper.bind(IDX_TP_NAME, task.getZoneName());
        // The plan date is stored as text in the form of the shared YYYY_MM_DD formatter, and the
        // meter queries read it back with strftime('%s', ...).
        sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(task.getPlanCheckDate()));

        sInsertHelper.bind(IDX_STREET_NAME, task.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, task.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, task.getFlatNum());

        // Optional values are bound only when present; when one is null, its column stays NULL for
        // this row.
        if (task.getHouseTypeId()!=null)
            sInsertHelper.bind(IDX_HOUSE_TYPE_ID, task.getHouseTypeId());

        sInsertHelper.bind(IDX_ACCOUNT_ID, task.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, task.getAccountName());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, task.getMeterTypeDesc());

        if (task.getPreviousValue()!=null)
            sInsertHelper.bind(IDX_PREVIOUS_VALUE, task.getPreviousValue());

        sInsertHelper.bind(IDX_TURN_COUNT, task.getTurnCount());

        if (task.getMiddleMonthValue()!=null)
            sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, task.getMiddleMonthValue());

        sInsertHelper.bind(IDX_METER_TYPE_NAME, task.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, task.getFactoryNumber());
        sInsertHelper.bind(IDX_PRECISION, task.getPrecision());

        if (task.getCheckValue()!=null)
            sInsertHelper.bind(IDX_CHECK_VALUE, task.getCheckValue());

        if (task.getTypicalCaseId()!=null)
            sInsertHelper.bind(IDX_TYPICAL_CASE_ID, task.getTypicalCaseId());

        sInsertHelper.bind(IDX_PERIOD_ID, task.getPeriodId());

        // Controller_ID is taken from the current controller rather than from the task, so each
        // row is stored under the controller that is current when it is inserted.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        sInsertHelper.bind(IDX_SORT_NUM, task.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, task.getNeedPhoto());

        sInsertHelper.bind(IDX_AGREEMENT_NUM, task.getAgreementNum());
        sInsertHelper.bind(IDX_CONSUMER_ID, task.getConsumerId());
        sInsertHelper.bind(IDX_SERVICE_ID, task.getServiceId());
        sInsertHelper.bind(IDX_SERVICE_NAME, task.getServiceName());
        sInsertHelper.bind(IDX_METER_ID, task.getMeterId());
        sInsertHelper.bind(IDX_METER_SEAT_NAME, task.getMeterSeatName());


        // Runs the single-row insert with the bindings made since prepareForInsert.
        sInsertHelper.execute();
    }

}
