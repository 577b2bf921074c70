/*
 * init builds a DatabaseUtils.InsertHelper on the Tasks table and caches the position of every
 * column. insert then clears the previous bindings, binds one Task's fields to those positions and
 * executes a single row. Required positions come straight from getColumnIndex, so if the table
 * lacks any of them init throws IllegalArgumentException. The five optional ones go through
 * getOptionalColumnIndex, and insert skips them when they resolved to -1. A null value ends up as
 * NULL either through an explicit bindNull or by leaving the column unbound after
 * prepareForInsert. The controller column is filled from the application's current controller, not
 * from the Task.
 */
package kz.norvelor.db.KREK;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.db.helpers.TableNames;
import kz.norvelor.db.helpers.TaskColumnNames;
import kz.norvelor.entities.Task;

/**
 * Inserts tasks through one prepared insert on the Tasks table. All state is static, so init must
 * run before the first insert, and instances made later by refreshing the factory reuse it.
 */
public class TaskInsertHelperKREK implements IInsertHelper<Task> {

    /**
     * Set and replaced only by init; insert dereferences it directly, so insert called before any
     * init throws NullPointerException.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper;
    /**
     * Column positions within sInsertHelper's insert statement. Each init resets them from the
     * helper it has just built, so they always describe the table that init last opened.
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
    private static int IDX_ACCOUNT_COMMENTS;
    private static int IDX_METER_TYPE_DESC;

    private static int IDX_PREVIOUS_VALUE;
    private static int IDX_TURN_COUNT;
    private static int IDX_MIDDLE_MONTH_VALUE;
    private static int IDX_METER_TYPE_NAME;
    private static int IDX_FACTORY_NUMBER;

    private static int IDX_LEFT_DIGIT_COUNT;
    private static int IDX_RIGHT_DIGIT_COUNT;
    private static int IDX_CHECK_VALUE;
    private static int IDX_TYPICAL_CASE_ID;
    private static int IDX_PERIOD_ID;

    /**
     * insert takes this value from MyApplication.getCurrentController(), so that call must return
     * a controller whenever a task is inserted; a null there throws NullPointerException before
     * execute.
     */
    private static int IDX_CONTROLLER_ID;
    private static int IDX_SORT_NUM;
    private static int IDX_NEED_PHOTO;
    private static int IDX_NEED_GPS;

    private static int IDX_AGREEMENT_NUM;
    private static int IDX_SERVICE_ID;
    private static int IDX_SERVICE_NAME;
    private static int IDX_METER_ID;
    private static int IDX_METER_SEAT_NAME;

    /**
     * Along with the plan check date, these two columns get an explicit bindNull for a null value
     * instead of being left unbound.
     */
    private static int IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE;
    private static int IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE;

    private static int IDX_IS_UNMOUNT_METER;
    private static int IDX_IS_BILLING_CHECKED;

    // Optional columns; -1 when the table has no such column.
    private static int IDX_POINT_NAME;
    private static int IDX_BLE_DEVICE_ADDR;
    private static int IDX_BLE_MAC_ADDR;
    private static int IDX_DATA_SOURCE_ID;
    private static int IDX_TC_ERROR_TP;

    /**
     * One DateFormat instance shared by every insert on every helper instance; it produces the
     * yyyy-MM-dd text bound to the plan check date.
     */
    private static final DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;

    @Override
    public void init(SQLiteDatabase db) {
        // Closing the previous helper first keeps a repeated init, for example on a newly opened
        // database, from leaving the old helper open; from then on inserts go only through the new
        // one.
        if (sInsertHelper != null) sInsertHelper.close();
        // InsertHelper reads the table's column list from this database, so the positions below
        // match whatever schema the table has at this moment.
        sInsertHelper = new DatabaseUtils.InsertHelper(db, TableNames.TASKS);
        IDX_TASK_ID = sInsertHelper.getColumnIndex(TaskColumnNames.TASK_ID);
        IDX_TP_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.TP_NAME);
        IDX_PLAN_CHECK_DATE = sInsertHelper.getColumnIndex(TaskColumnNames.PLAN_CHECK_DATE);
        IDX_STREET_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.STREET_NAME);
        IDX_HOUSE_NUM = sInsertHelper.getColumnIndex(TaskColumnNames.HOUSE_NUM);

        IDX_FLAT_NUM = sInsertHelper.getColumnIndex(TaskColumnNames.FLAT_NUM);
        IDX_HOUSE_TYPE_ID = sInsertHelper.getColumnIndex(TaskColumnNames.HOUSE_TYPE_ID);
        IDX_ACCOUNT_ID = sInsertHelper.getColumnIndex(TaskColumnNames.ACCOUNT_ID);
        IDX_ACCOUNT_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.ACCOUNT_NAME);
        IDX_ACCOUNT_COMMENTS = sInsertHelper.getColumnIndex(TaskColumnNames.ACCOUNT_COMMENTS);
        IDX_METER_TYPE_DESC = sInsertHelper.getColumnIndex(TaskColumnNames.METER_TYPE_DESC);

        IDX_PREVIOUS_VALUE = sInsertHelper.getColumnIndex(TaskColumnNames.PREVIOUS_VALUE);
        IDX_TURN_COUNT = sInsertHelper.getColumnIndex(TaskColumnNames.TURN_COUNT);
        IDX_MIDDLE_MONTH_VALUE = sInsertHelper.getColumnIndex(TaskColumnNames.MIDDLE_MONTH_VALUE);
        IDX_METER_TYPE_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.METER_TYPE_NAME);
        IDX_FACTORY_NUMBER = sInsertHelper.getColumnIndex(TaskColumnNames.FACTORY_NUMBER);

        IDX_LEFT_DIGIT_COUNT = sInsertHelper.getColumnIndex(TaskColumnNames.LEFT_DIGIT_COUNT);
        IDX_RIGHT_DIGIT_COUNT = sInsertHelper.getColumnIndex(TaskColumnNames.RIGHT_DIGIT_COUNT);
        IDX_CHECK_VALUE = sInsertHelper.getColumnIndex(TaskColumnNames.CHECK_VALUE);
        IDX_TYPICAL_CASE_ID = sInsertHelper.getColumnIndex(TaskColumnNames.TYPICAL_CASE_ID);
        IDX_PERIOD_ID = sInsertHelper.getColumnIndex(TaskColumnNames.PERIOD_ID);

        IDX_CONTROLLER_ID = sInsertHelper.getColumnIndex(TaskColumnNames.CONTROLLER_ID);
        IDX_SORT_NUM = sInsertHelper.getColumnIndex(TaskColumnNames.SORT_NUM);
        IDX_NEED_PHOTO = sInsertHelper.getColumnIndex(TaskColumnNames.NEED_PHOTO);
        IDX_NEED_GPS = sInsertHelper.getColumnIndex(TaskColumnNames.NEED_GPS);

        IDX_AGREEMENT_NUM = sInsertHelper.getColumnIndex(TaskColumnNames.AGREEMENT_NUM);
        IDX_SERVICE_ID = sInsertHelper.getColumnIndex(TaskColumnNames.SERVICE_ID);
        IDX_SERVICE_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.SERVICE_NAME);
        IDX_METER_ID = sInsertHelper.getColumnIndex(TaskColumnNames.METER_ID);
        IDX_METER_SEAT_NAME = sInsertHelper.getColumnIndex(TaskColumnNames.METER_SEAT_NAME);

        IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE = sInsertHelper.getColumnIndex(TaskColumnNames.VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE);
        IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE = sInsertHelper.getColumnIndex(TaskColumnNames.CURRENT_TRANSFORMER_COEFFICIENT_VALUE);

        IDX_IS_UNMOUNT_METER = sInsertHelper.getColumnIndex(TaskColumnNames.IS_UNMOUNT_METER);
        IDX_IS_BILLING_CHECKED = sInsertHelper.getColumnIndex(TaskColumnNames.IS_BILLINGCHECKED);

        // Unlike the lookups above, these five never throw. insert checks each one for >= 0 before
        // binding, so the same code works against tables with or without these columns.
        IDX_POINT_NAME = getOptionalColumnIndex(TaskColumnNames.POINT_NAME);
        IDX_BLE_DEVICE_ADDR = getOptionalColumnIndex(TaskColumnNames.BLE_DEVICE_ADDR);
        IDX_BLE_MAC_ADDR = getOptionalColumnIndex(TaskColumnNames.BLE_MAC_ADDR);
        IDX_DATA_SOURCE_ID = getOptionalColumnIndex(TaskColumnNames.DATA_SOURCE_ID);
        IDX_TC_ERROR_TP = getOptionalColumnIndex(TaskColumnNames.TC_ERROR_TP);
    }

    /**
     * getColumnIndex throws IllegalArgumentException for a column the table lacks; that gives -1
     * here.
     */
    private static int getOptionalColumnIndex(String columnName) {
        try {
            return sInsertHelper.getColumnIndex(columnName);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * Fills and executes one row per call. It reuses the shared statement, so two threads calling
     * insert at once would mix their bindings.
     */
    @Override
    public void insert(Task task) {
        // This clears the previous task's bindings, so any column skipped below is inserted as
        // NULL. That is wanted for Status_Flag, Check_Date, Photo_Exists, Lat, Lng and BLEAssigned.
        sInsertHelper.prepareForInsert();

        // A negative id marks a draft or bad check.
        sInsertHelper.bind(IDX_TASK_ID, (Integer) task.getTaskId());
        // The task's zone name is what goes into the TP_NAME column.
        sInsertHelper.bind(IDX_TP_NAME, task.getZoneName());
        // Stored as yyyy-MM-dd text, which strftime in the meter queries parses.
        if (task.getPlanCheckDate() == null) {
            sInsertHelper.bindNull(IDX_PLAN_CHECK_DATE);
        } else {
            sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(task.getPlanCheckDate()));
        }

        sInsertHelper.bind(IDX_STREET_NAME, task.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, task.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, task.getFlatNum());

        // Nullable fields are bound only when set: house type, previous value, middle month value,
        // check value and typical case id. Left unbound, each becomes NULL because
        // prepareForInsert cleared the bindings.
        if (task.getHouseTypeId() != null) {
            sInsertHelper.bind(IDX_HOUSE_TYPE_ID, task.getHouseTypeId());
        }

        sInsertHelper.bind(IDX_ACCOUNT_ID, task.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, task.getAccountName());
        sInsertHelper.bind(IDX_ACCOUNT_COMMENTS, task.getAccountComments());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, task.getMeterTypeDesc());

        if (task.getPreviousValue() != null) {
            sInsertHelper.bind(IDX_PREVIOUS_VALUE, task.getPreviousValue());
        }

        sInsertHelper.bind(IDX_TURN_COUNT, task.getTurnCount());

        if (task.getMiddleMonthValue() != null) {
            sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, task.getMiddleMonthValue());
        }

        sInsertHelper.bind(IDX_METER_TYPE_NAME, task.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, task.getFactoryNumber());

        // The point name is bound only when the table has that column. Otherwise the value is
        // dropped with no error.
        if (IDX_POINT_NAME >= 0) {
            sInsertHelper.bind(IDX_POINT_NAME, task.getPointName());
        }

        sInsertHelper.bind(IDX_LEFT_DIGIT_COUNT, task.getLeftDigitCount());
        sInsertHelper.bind(IDX_RIGHT_DIGIT_COUNT, task.getRightDigitCount());

        if (task.getCheckValue() != null) {
            sInsertHelper.bind(IDX_CHECK_VALUE, task.getCheckValue());
        }

        if (task.getTypicalCaseId() != null) {
            sInsertHelper.bind(IDX_TYPICAL_CASE_ID, task.getTypicalCaseId());
        }

        sInsertHelper.bind(IDX_PERIOD_ID, task.getPeriodId());
        sInsertHelper.bind(IDX_SORT_NUM, task.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, task.getNeedPhoto());
        sInsertHelper.bind(IDX_NEED_GPS, task.getNeedGPS());

        // Controller_ID comes from the current controller, not from the task. The meter queries
        // filter on it.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());

        // Agreement number, service and meter identity are bound as the task holds them, with no
        // null check.
        sInsertHelper.bind(IDX_AGREEMENT_NUM, task.getAgreementNum());
        sInsertHelper.bind(IDX_SERVICE_ID, task.getServiceId());
        sInsertHelper.bind(IDX_SERVICE_NAME, task.getServiceName());
        sInsertHelper.bind(IDX_METER_ID, task.getMeterId());
        sInsertHelper.bind(IDX_METER_SEAT_NAME, task.getMeterSeatName());

        // Bound explicitly, so the column gets NULL even though the statement's bindings were
        // already cleared; the two branches give the same result as binding a null would.
        if (task.getVoltageTransCoefValue() == null) {
            sInsertHelper.bindNull(IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE);
        } else {
            sInsertHelper.bind(IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE, task.getVoltageTransCoefValue());
        }
        if (task.getCurrentTransCoefValue() == null) {
            sInsertHelper.bindNull(IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE);
        } else {
            sInsertHelper.bind(IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE, task.getCurrentTransCoefValue());
        }

        sInsertHelper.bind(IDX_IS_UNMOUNT_METER, task.getIsUnmountMeter());
        sInsertHelper.bind(IDX_IS_BILLING_CHECKED, task.getIsBillingChecked());

        // The device address means something only together with the MAC address.
        if (IDX_BLE_DEVICE_ADDR >= 0 && IDX_BLE_MAC_ADDR >= 0) {
            // The MAC address decides both columns. A task with a device address but no MAC stores
            // NULL in both, and a task with a MAC stores the device address as given, even a null
            // one.
            if (task.getBLEMacAddr() == null) {
                sInsertHelper.bindNull(IDX_BLE_DEVICE_ADDR);
                sInsertHelper.bindNull(IDX_BLE_MAC_ADDR);
            } else {
                sInsertHelper.bind(IDX_BLE_DEVICE_ADDR, task.getBLEDeviceAddr());
                sInsertHelper.bind(IDX_BLE_MAC_ADDR, task.getBLEMacAddr());
            }
        }
        // Both checks must pass: a missing column or a null data source id leaves the column NULL.
        // The TC error column below follows the same rule.
        if (IDX_DATA_SOURCE_ID >= 0 && task.getDataSource_ID() != null) {
            sInsertHelper.bind(IDX_DATA_SOURCE_ID, task.getDataSource_ID());
        }
        if (IDX_TC_ERROR_TP >= 0 && task.getTCErrorTP() != null) {
            sInsertHelper.bind(IDX_TC_ERROR_TP, task.getTCErrorTP());
        }

        // Runs the prepared insert with the bindings made above. The row id that execute returns
        // is not passed back, since insert is void.
        sInsertHelper.execute();
    }
}
