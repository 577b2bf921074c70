/*
 * Overwrites an existing Tasks row with the fields of a Task, building a ContentValues and passing
 * it to the inherited update keyed by the task id. Null handling differs from the insert helper:
 * Previous_Value and Middle_Month_Value fall back to 0, Check_Value and TypicalCase_ID are left
 * out so the stored values stay, and a missing coefficient clears its column.
 */
package kz.norvelor.db.Energoservis;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryEnergoservis extends TaskRepository {

    @Override
    public void updateTask(Task task) {

        ContentValues values = new ContentValues();
        values.put("TP_name", task.getZoneName());
        // A new Locale.US formatter per call writes the date as yyyy-MM-dd with ASCII digits
        // whatever the device locale; a null plan date throws here.
        values.put("Plan_Check_Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(task.getPlanCheckDate()));
        values.put("Street_Name", task.getStreetName());
        values.put("House_Num", task.getHouseNum());
        values.put("Flat_num", task.getFlatNum());
        if (task.getHouseTypeId() != null) values.put("HouseType_ID", task.getHouseTypeId());
        values.put("Account_ID", task.getAccountId());
        values.put("Account_Name", task.getAccountName());
        values.put("MeterType_desc", task.getMeterTypeDesc());
        // A null value, or one whose text is blank, is written as 0; for example a task with no
        // previous reading stores Previous_Value = 0.
        if (task.getPreviousValue() != null && !StringUtil.isNullOrWhiteSpace(task.getPreviousValue().toString())) {
            values.put("Previous_Value", task.getPreviousValue());
        } else {
            values.put("Previous_Value", 0);
        }
        values.put("Turn_Count", task.getTurnCount());
        if(task.getMiddleMonthValue() != null && !StringUtil.isNullOrWhiteSpace(task.getMiddleMonthValue().toString())) {
            values.put("Middle_Month_Value", task.getMiddleMonthValue());
        } else {
            values.put("Middle_Month_Value", 0);
        }
        values.put("MeterType_Name", task.getMeterTypeName());
        values.put("Factory_Number", task.getFactoryNumber());
        values.put("LeftDigit_Count", task.getLeftDigitCount());
        values.put("RightDigit_Count", task.getRightDigitCount());
        // Leaving these keys out of the values means the update does not touch those columns, so a
        // blank check value keeps whatever is already stored.
        if(task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString())) {
            values.put("Check_Value", task.getCheckValue());
        }
        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString())) {
            values.put("TypicalCase_ID", task.getTypicalCaseId());
        }
        values.put("Period_ID", task.getPeriodId());
        values.put("Sort_Num", task.getSortNum());
        values.put("Need_Photo", task.getNeedPhoto());
        values.put("Need_GPS", task.getNeedGPS());
        values.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        values.put("Agreement_Num", task.getAgreementNum());
        values.put("Service_ID", task.getServiceId());
        values.put("Meter_ID", task.getMeterId());
        // putNull makes the update actively clear the stored coefficient when the task has none.
        if (task.getVoltageTransCoefValue() == null){
            values.putNull("VoltageTransformerCoefficient_Value");
        } else {
            values.put("VoltageTransformerCoefficient_Value", task.getVoltageTransCoefValue());
        }
        update(values, task.getTaskId());
    }
}
