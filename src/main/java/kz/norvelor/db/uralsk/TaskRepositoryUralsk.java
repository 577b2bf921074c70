/*
 * Updates one row in Tasks from a Task entity. The task's fields are copied into ContentValues,
 * and the inherited update applies them to the row matching the task's id, with the controller id
 * taken from the current session.
 */
package kz.norvelor.db.uralsk;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

/**
 * Updates Task by Id.
 * Only Uralsk.
 * Updates most of fields.
 * */
public class TaskRepositoryUralsk  extends TaskRepository {
    @Override
    public void updateTask(Task task) {
        ContentValues cv = new ContentValues();
        cv.put("TP_name", task.getZoneName());
        // A new formatter is built on each call. Locale.US keeps the digits ASCII, and the
        // yyyy-MM-dd pattern matches the text the insert helper writes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        cv.put("Plan_Check_Date", formatter.format(task.getPlanCheckDate()));
        cv.put("Street_Name", task.getStreetName());
        cv.put("House_Num", task.getHouseNum());
        cv.put("Flat_num", task.getFlatNum());
        if (task.getHouseTypeId() != null)
            cv.put("HouseType_ID", task.getHouseTypeId());
        cv.put("Account_ID", task.getAccountId());
        cv.put("Account_Name", task.getAccountName());
        cv.put("MeterType_desc", task.getMeterTypeDesc());
        // A null or blank previous value is written as 0 rather than left out, so the update
        // always overwrites this column. Middle_Month_Value below follows the same rule.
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
        cv.put("Prec", task.getPrecision());
        // Check_Value and TypicalCase_ID are put only when present. Keys missing from
        // ContentValues are not touched by an update, so the stored values are kept.
        if (task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString()))
            cv.put("Check_Value", task.getCheckValue());
        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString()))
            cv.put("TypicalCase_ID", task.getTypicalCaseId());
        cv.put("Period_ID", task.getPeriodId());
        cv.put("Sort_Num", task.getSortNum());
        cv.put("Need_Photo", task.getNeedPhoto());
        cv.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        cv.put("Agreement_Num", task.getAgreementNum());
        cv.put("Service_ID", task.getServiceId());
        cv.put("Service_Name", task.getServiceName());
        cv.put("Meter_ID", task.getMeterId());

        // The task id chooses the row. Every key put above is written to it.
        update(cv, task.getTaskId());
    }
}
