/*
 * Rewrites an existing Tasks row from a Task: updateTask copies the task's fields into
 * ContentValues under the column names the insert helper uses and passes them with the task id to
 * the update method inherited from TaskRepository.
 */
package kz.norvelor.db.almatygasjur;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryAlmatyGasJur extends TaskRepository {
    @Override
    public void updateTask(Task task) {
        ContentValues values = new ContentValues();

        values.put("TP_name", task.getZoneName());
        // A new formatter is built on each call with Locale.US, so digits are always ASCII and the
        // text stays parseable by strftime in the meter queries.
        values.put("Plan_Check_Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(task.getPlanCheckDate()));
        values.put("Street_Name", task.getStreetName());
        values.put("House_Num", task.getHouseNum());
        values.put("Flat_num", task.getFlatNum());
        if (task.getHouseTypeId() != null) {
            values.put("HouseType_ID", task.getHouseTypeId());
        }
        // Account_ID, and Meter_ID below, are put as Long values.
        values.put("Account_ID", Long.valueOf(task.getAccountId()));
        values.put("Account_Name", task.getAccountName());
        values.put("MeterType_desc", task.getMeterTypeDesc());

        // A null or blank previous value is written as 0, so after an update this column is never
        // NULL; Middle_Month_Value below follows the same rule.
        if (task.getPreviousValue() != null && !StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString())) {
            values.put("Previous_Value", task.getPreviousValue());
        } else {
            values.put("Previous_Value", 0);
        }

        values.put("Turn_Count", task.getTurnCount());

        if (task.getMiddleMonthValue() != null && !StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString())) {
            values.put("Middle_Month_Value", task.getMiddleMonthValue());
        } else {
            values.put("Middle_Month_Value", 0);
        }

        values.put("MeterType_Name", task.getMeterTypeName());
        values.put("Factory_Number", task.getFactoryNumber());
        values.put("LeftDigit_Count", task.getLeftDigitCount());
        values.put("RightDigit_Count", task.getRightDigitCount());

        // When absent, Check_Value and TypicalCase_ID are left out of values entirely, so the
        // update keeps their stored values instead of clearing them.
        if (task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString())) {
            values.put("Check_Value", task.getCheckValue());
        }

        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString())) {
            values.put("TypicalCase_ID", task.getTypicalCaseId());
        }

        values.put("Period_ID", task.getPeriodId());
        values.put("Sort_Num", task.getSortNum());
        values.put("Need_Photo", task.getNeedPhoto());
        // As on insert, the controller comes from the current session, so an update also moves the
        // row to the logged-in controller.
        values.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        values.put("Agreement_Num", task.getAgreementNum());
        values.put("Service_ID", task.getServiceId());
        values.put("Service_Name", task.getServiceName());
        values.put("Meter_ID", Long.valueOf(task.getMeterId()));

        // Status_Flag, Check_Date and Photo_Exists are never put into values, so this update
        // leaves them as they are.
        update(values, task.getTaskId());
    }
}
