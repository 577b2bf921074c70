package kz.norvelor.db.KREK;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.db.helpers.TableNames;
import kz.norvelor.db.helpers.TaskColumnNames;
import kz.norvelor.entities.Task;

/**
 * Updates an existing Tasks row from a Task, keyed by its task id. The local send state
 * (Status_Flag, Check_Date, Photo_Exists, Lat, Lng, BLEAssigned) is never touched.
 */
public class TaskRepositoryKREK extends TaskRepository {

    @Override
    public void updateTask(Task task) {
        ContentValues values = new ContentValues();
        values.put(TaskColumnNames.TP_NAME, task.getZoneName());
        // Locale.US keeps the digits ASCII, so strftime in the meter queries can parse the date.
        // A missing date is left out, so the stored one stays.
        if (task.getPlanCheckDate() != null)
            values.put(TaskColumnNames.PLAN_CHECK_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(task.getPlanCheckDate()));
        values.put(TaskColumnNames.STREET_NAME, task.getStreetName());
        values.put(TaskColumnNames.HOUSE_NUM, task.getHouseNum());
        values.put(TaskColumnNames.FLAT_NUM, task.getFlatNum());
        if (task.getHouseTypeId() != null)
            values.put(TaskColumnNames.HOUSE_TYPE_ID, task.getHouseTypeId());
        values.put(TaskColumnNames.ACCOUNT_ID, task.getAccountId());
        values.put(TaskColumnNames.ACCOUNT_NAME, task.getAccountName());
        values.put(TaskColumnNames.ACCOUNT_COMMENTS, task.getAccountComments());
        values.put(TaskColumnNames.METER_TYPE_DESC, task.getMeterTypeDesc());
        // A missing previous or middle-month value is stored as 0, as in the other providers.
        values.put(TaskColumnNames.PREVIOUS_VALUE, task.getPreviousValue() != null ? task.getPreviousValue() : 0);
        values.put(TaskColumnNames.TURN_COUNT, task.getTurnCount());
        values.put(TaskColumnNames.MIDDLE_MONTH_VALUE, task.getMiddleMonthValue() != null ? task.getMiddleMonthValue() : 0);
        values.put(TaskColumnNames.METER_TYPE_NAME, task.getMeterTypeName());
        values.put(TaskColumnNames.FACTORY_NUMBER, task.getFactoryNumber());
        values.put(TaskColumnNames.LEFT_DIGIT_COUNT, task.getLeftDigitCount());
        values.put(TaskColumnNames.RIGHT_DIGIT_COUNT, task.getRightDigitCount());
        // A missing reading or typical case is left out, so an update never clears a local input.
        if (task.getCheckValue() != null)
            values.put(TaskColumnNames.CHECK_VALUE, task.getCheckValue());
        if (task.getTypicalCaseId() != null)
            values.put(TaskColumnNames.TYPICAL_CASE_ID, task.getTypicalCaseId());
        values.put(TaskColumnNames.PERIOD_ID, task.getPeriodId());
        values.put(TaskColumnNames.SORT_NUM, task.getSortNum());
        values.put(TaskColumnNames.NEED_PHOTO, task.getNeedPhoto());
        values.put(TaskColumnNames.NEED_GPS, task.getNeedGPS());
        // The meter queries filter on Controller_ID, so the row is given to the current controller.
        values.put(TaskColumnNames.CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        values.put(TaskColumnNames.AGREEMENT_NUM, task.getAgreementNum());
        values.put(TaskColumnNames.SERVICE_ID, task.getServiceId());
        values.put(TaskColumnNames.SERVICE_NAME, task.getServiceName());
        values.put(TaskColumnNames.METER_ID, task.getMeterId());
        values.put(TaskColumnNames.METER_SEAT_NAME, task.getMeterSeatName());
        // Both coefficients are cleared when the task has none.
        if (task.getVoltageTransCoefValue() == null)
            values.putNull(TaskColumnNames.VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE);
        else
            values.put(TaskColumnNames.VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE, task.getVoltageTransCoefValue());
        if (task.getCurrentTransCoefValue() == null)
            values.putNull(TaskColumnNames.CURRENT_TRANSFORMER_COEFFICIENT_VALUE);
        else
            values.put(TaskColumnNames.CURRENT_TRANSFORMER_COEFFICIENT_VALUE, task.getCurrentTransCoefValue());
        values.put(TaskColumnNames.IS_UNMOUNT_METER, task.getIsUnmountMeter());
        values.put(TaskColumnNames.IS_BILLINGCHECKED, task.getIsBillingChecked());

        // The columns below may be missing from the table, and updating a missing column fails
        // with "no such column". Values that are not given are left out, so a local BLE pairing or
        // input is kept.
        if (RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.POINT_NAME))
            values.put(TaskColumnNames.POINT_NAME, task.getPointName());
        if (task.getBLEMacAddr() != null
                && RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.BLE_DEVICE_ADDR)
                && RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.BLE_MAC_ADDR)) {
            values.put(TaskColumnNames.BLE_DEVICE_ADDR, task.getBLEDeviceAddr());
            values.put(TaskColumnNames.BLE_MAC_ADDR, task.getBLEMacAddr());
        }
        if (task.getDataSource_ID() != null && RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.DATA_SOURCE_ID))
            values.put(TaskColumnNames.DATA_SOURCE_ID, task.getDataSource_ID());
        if (task.getTCErrorTP() != null && RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.TC_ERROR_TP))
            values.put(TaskColumnNames.TC_ERROR_TP, task.getTCErrorTP());
        // Clearing the street-zone backup makes the next street-zone pass take it again from the
        // new TP_name.
        if (RepositoryHelper.checkIfColumnExists(TableNames.TASKS, TaskColumnNames.STORED_TP_NAME))
            values.putNull(TaskColumnNames.STORED_TP_NAME);

        update(values, task.getTaskId());
    }
}
