/*
 * Rewrites an existing Tasks row from a Task by putting its fields into ContentValues and passing
 * them, with the task id, to the inherited update. Task_ID itself is not among the values.
 * Controller_ID is replaced with the current controller's id from MyApplication.
 */
package kz.norvelor.db.atyrau;

import android.content.ContentValues;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryAtyrau extends TaskRepository {

    @Override
    public void updateTask(Task task) {
        ContentValues cv = new ContentValues();
        cv.put("TP_name", task.getZoneName());
        // sDateFormatter is inherited from TaskRepository, and Plan_Check_Date is stored as the
        // text it produces.
        cv.put("Plan_Check_Date", sDateFormatter.format(task.getPlanCheckDate()));
        cv.put("Street_Name", task.getStreetName());
        cv.put("House_Num", task.getHouseNum());
        cv.put("Flat_num", task.getFlatNum());
        // When the house type is null the key is left out, so the stored HouseType_ID keeps its
        // current value and is not cleared.
        if(task.getHouseTypeId() != null)
            cv.put("HouseType_ID", task.getHouseTypeId());
        cv.put("Account_ID", task.getAccountId());
        cv.put("Account_Name", task.getAccountName());
        cv.put("MeterType_desc", task.getMeterTypeDesc());
        // A reading that is null, or whose text StringUtil.isNullOrWhiteSpace reports as blank, is
        // written as 0 and is not left unchanged.
        if(task.getPreviousValue() != null && !StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString()))
            cv.put("Previous_Value", task.getPreviousValue());
        else
            cv.put("Previous_Value", 0);
        cv.put("Turn_Count", task.getTurnCount());
        if(task.getMiddleMonthValue() != null && !StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString()))
            cv.put("Middle_Month_Value", task.getMiddleMonthValue());
        else
            cv.put("Middle_Month_Value", 0);
        cv.put("MeterType_Name", task.getMeterTypeName());
        cv.put("Factory_Number", task.getFactoryNumber());
        cv.put("Prec", task.getPrecision());
        // Check_Value and TypicalCase_ID are left out when absent, so this update never clears a
        // recorded check value or typical case.
        if(task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString()))
            cv.put("Check_Value", task.getCheckValue());
        if(task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString()))
            cv.put("TypicalCase_ID", task.getTypicalCaseId());
        cv.put("Period_ID", task.getPeriodId());
        cv.put("Sort_Num", task.getSortNum());
        cv.put("Need_Photo", task.getNeedPhoto());
        cv.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        cv.put("Agreement_Num", task.getAgreementNum());
        cv.put("Consumer_ID", task.getConsumerId());
        cv.put("Service_ID", task.getServiceId());
        cv.put("Service_Name", task.getServiceName());
        cv.put("Meter_ID", task.getMeterId());

        update(cv, task.getTaskId());
    }
}
