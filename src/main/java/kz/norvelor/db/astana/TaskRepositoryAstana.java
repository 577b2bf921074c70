/*
 * Rewrites the stored row of an existing task from a Task object, keyed by its task id, through
 * the inherited update method. It uses the Tasks column names of the insert path. Missing readings
 * are treated differently per column: some are reset to 0, and others leave the stored value
 * untouched.
 */
package kz.norvelor.db.astana;

import android.content.ContentValues;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryAstana extends TaskRepository {

    @Override
    public void updateTask(Task task){

        ContentValues values = new ContentValues();
        values.put("TP_name", task.getZoneName());
        values.put("Plan_Check_Date", sDateFormatter.format(task.getPlanCheckDate()));
        values.put("Street_Name", task.getStreetName());
        values.put("House_Num", task.getHouseNum());
        values.put("Flat_num", task.getFlatNum());

        if (task.getHouseTypeId()!=null)
            values.put("HouseType_ID", task.getHouseTypeId());

        values.put("Account_ID", task.getAccountId());
        values.put("Account_Name", task.getAccountName());
        values.put("MeterType_desc", task.getMeterTypeDesc());
        // A null or whitespace-only previous value is written as 0 rather than NULL: a blank value
        // stores 0, while 12.5 stores 12.5. Middle_Month_Value below follows the same rule.
        if (task.getPreviousValue()!=null && !StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString()))
            values.put("Previous_Value", task.getPreviousValue());
        else
            values.put("Previous_Value", 0);

        values.put("Turn_Count", task.getTurnCount());

        if (task.getMiddleMonthValue()!=null && !StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString()))
            values.put("Middle_Month_Value", task.getMiddleMonthValue());
        else
            values.put("Middle_Month_Value", 0);

        values.put("MeterType_Name", task.getMeterTypeName());
        values.put("Factory_Number", task.getFactoryNumber());
        values.put("Prec", task.getPrecision());

        // A blank check value or typical case id is left out of values, so its stored column keeps
        // its current content instead of being reset.
        if (task.getCheckValue()!=null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString()))
            values.put("Check_Value", task.getCheckValue());

        if (task.getTypicalCaseId()!=null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString()))
            values.put("TypicalCase_ID", task.getTypicalCaseId());

        values.put("Period_ID", task.getPeriodId());

        // Controller_ID is overwritten with the current controller's id on each update.
        values.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        values.put("Sort_Num", task.getSortNum());
        values.put("Need_Photo", task.getNeedPhoto());

        values.put("Agreement_Num", task.getAgreementNum());
        values.put("Consumer_ID", task.getConsumerId());
        values.put("Service_ID", task.getServiceId());
        values.put("Service_Name", task.getServiceName());
        values.put("Meter_ID", task.getMeterId());
        // Task_ID is not put into values; it only selects the row for the inherited update.
        update(values, task.getTaskId());
    }
}
