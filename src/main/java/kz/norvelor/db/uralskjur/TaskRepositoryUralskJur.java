/*
 * Overwrites an existing Tasks row from a Task object. The task's fields are collected into
 * ContentValues and passed, with the task id, to the inherited update. Several nullable fields are
 * handled differently from the insert helper, as noted below.
 */
package kz.norvelor.db.uralskjur;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryUralskJur extends TaskRepository {

    /**
     * Controller_ID is reset to the currently selected controller, matching what the insert helper
     * writes.
     */
    @Override
    public void updateTask(Task task) {
        ContentValues cv = new ContentValues();
        cv.put("TP_name", task.getZoneName());
        // A new formatter is made on each call. Locale.US keeps the yyyy-MM-dd text in ASCII
        // digits so that strftime in the meter queries can parse it.
        cv.put("Plan_Check_Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(task.getPlanCheckDate()));
        cv.put("Street_Name", task.getStreetName());
        cv.put("House_Num", task.getHouseNum());
        cv.put("Flat_num", task.getFlatNum());
        if (task.getHouseTypeId() != null)
            cv.put("HouseType_ID", task.getHouseTypeId());
        cv.put("Account_ID", task.getAccountId());
        cv.put("Account_Name", task.getAccountName());
        cv.put("MeterType_desc", task.getMeterTypeDesc());

        // Unlike the insert helper, which leaves these columns NULL, a null or blank previous
        // value or middle month value is written as 0 here.
        if (task.getPreviousValue() == null || StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString())) {
            cv.put("Previous_Value", 0);
        } else {
            cv.put("Previous_Value", task.getPreviousValue());
        }
        cv.put("Turn_Count", task.getTurnCount());

        if (task.getMiddleMonthValue() == null || StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString())) {
            cv.put("Middle_Month_Value", 0);
        } else {
            cv.put("Middle_Month_Value", task.getMiddleMonthValue());
        }

        cv.put("MeterType_Name", task.getMeterTypeName());
        cv.put("Factory_Number", task.getFactoryNumber());
        cv.put("LeftDigit_Count", task.getLeftDigitCount());
        cv.put("RightDigit_Count", task.getRightDigitCount());

        // Check_Value and TypicalCase_ID, like HouseType_ID above, are put into cv only when
        // present and non-blank; otherwise update receives no value for those columns.
        if (task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString())) {
            cv.put("Check_Value", task.getCheckValue());
        }
        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString())) {
            cv.put("TypicalCase_ID", task.getTypicalCaseId());
        }

        cv.put("Period_ID", task.getPeriodId());
        cv.put("Sort_Num", task.getSortNum());
        cv.put("Need_Photo", task.getNeedPhoto());
        cv.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        cv.put("Agreement_Num", task.getAgreementNum());
        cv.put("Service_ID", task.getServiceId());
        cv.put("Service_Name", task.getServiceName());
        cv.put("Meter_ID", task.getMeterId());
        cv.put("MeterSeat_Name", task.getMeterSeatName());

        // Both coefficients are cleared when the task has none.
        if (task.getVoltageTransCoefValue() == null) {
            cv.putNull("VoltageTransformerCoefficient_Value");
        } else {
            cv.put("VoltageTransformerCoefficient_Value", task.getVoltageTransCoefValue());
        }
        if (task.getCurrentTransCoefValue() == null) {
            cv.putNull("CurrentTransformerCoefficient_Value");
        } else {
            cv.put("CurrentTransformerCoefficient_Value", task.getCurrentTransCoefValue());
        }


        // The task id selects the row to change, while Task_ID itself is never put into cv.
        update(cv, task.getTaskId());

    }
}
