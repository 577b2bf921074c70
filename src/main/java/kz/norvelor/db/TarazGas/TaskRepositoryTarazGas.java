/*
 * Rewrites an existing Tasks row from a Task object by collecting its fields into ContentValues
 * and passing them with the task id to update inherited from TaskRepository. The date formatter
 * comes from that base class. Unlike the insert path, a missing previous or middle-month value is
 * stored as 0 rather than NULL, and Consumer_ID is written too.
 */
package kz.norvelor.db.TarazGas;

import android.content.ContentValues;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryTarazGas extends TaskRepository {
    @Override
    public void updateTask(Task task) {
        ContentValues cv = new ContentValues();
        cv.put("TP_name", task.getZoneName());
        cv.put("Plan_Check_Date", sDateFormatter.format(task.getPlanCheckDate()));
        cv.put("Street_Name", task.getStreetName());
        cv.put("House_Num", task.getHouseNum());
        cv.put("Flat_num", task.getFlatNum());
        if (task.getHouseTypeId() != null)
            cv.put("HouseType_ID", task.getHouseTypeId());
        cv.put("Account_ID", task.getAccountId());
        cv.put("Account_Name", task.getAccountName());
        cv.put("MeterType_desc", task.getMeterTypeDesc());
        // A null previous value, or one whose text is blank, is written as 0.
        if (task.getPreviousValue() != null && !StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString()))
            cv.put("Previous_Value", task.getPreviousValue());
        else
            cv.put("Previous_Value", 0);
        cv.put("Turn_Count", task.getTurnCount());
        if (task.getMiddleMonthValue() != null && !StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString()))
            cv.put("Middle_Month_Value", task.getMiddleMonthValue());
        else
            cv.put("Middle_Month_Value", 0);
        cv.put("MeterType_Name", task.getMeterTypeName());
        cv.put("Factory_Number", task.getFactoryNumber());
        cv.put("LeftDigit_Count", task.getLeftDigitCount());
        cv.put("RightDigit_Count", task.getRightDigitCount());
        // Check_Value and TypicalCase_ID are put only when present and non-blank; otherwise those
        // keys are absent from the values handed to update.
        if (task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString()))
            cv.put("Check_Value", task.getCheckValue());
        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString()))
            cv.put("TypicalCase_ID", task.getTypicalCaseId());
        cv.put("Period_ID", task.getPeriodId());
        cv.put("Sort_Num", task.getSortNum());
        cv.put("Need_Photo", task.getNeedPhoto());
        // As with inserts, the controller id comes from MyApplication, not from the task.
        cv.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        cv.put("Agreement_Num", task.getAgreementNum());
        cv.put("Consumer_ID", task.getConsumerId());
        cv.put("Service_ID", task.getServiceId());
        cv.put("Service_Name", task.getServiceName());
        cv.put("Meter_ID", task.getMeterId());
        // Task_ID is not among the values, so it serves only to pick the row.
        update(cv, task.getTaskId());
    }
}
