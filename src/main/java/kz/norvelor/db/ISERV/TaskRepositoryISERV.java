/*
 * Writes an edited Task back over its existing row in the Tasks table. updateTask copies each
 * field into ContentValues under its column name, then passes them with the task id to the
 * inherited update method. A column whose key is left out of the values keeps its stored contents,
 * while a column put as null is cleared.
 */
package kz.norvelor.db.ISERV;

import android.content.ContentValues;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.Task;

public class TaskRepositoryISERV extends TaskRepository {

    @Override
    public void updateTask(Task task) {
        ContentValues values = new ContentValues();
        values.put("TP_name", task.getZoneName());
        // Creates a new yyyy-MM-dd formatter on each call, fixed to Locale.US so the output does
        // not vary with the device locale. It is used for both date columns.
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        values.put("Plan_Check_Date", dateFormatter.format(task.getPlanCheckDate()));
        values.put("Street_Name", task.getStreetName());
        values.put("House_Num", task.getHouseNum());
        values.put("Flat_num", task.getFlatNum());
        // A null house type is left out of the values, so the stored HouseType_ID stays as it is.
        if (task.getHouseTypeId() != null) values.put("HouseType_ID", task.getHouseTypeId());
        values.put("Account_ID", task.getAccountId());
        values.put("Account_Name", task.getAccountName());
        values.put("MeterType_desc", task.getMeterTypeDesc());
        // A null or blank reading is stored as 0 rather than NULL. For example, a task with no
        // previous value gets Previous_Value 0, and Middle_Month_Value below follows the same
        // rule.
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
        // Unlike the readings above, a null or blank check value or typical case id is left out of
        // the values, so the row keeps what it already stores in these columns.
        if (task.getCheckValue() != null && !StringUtil.isNullOrWhiteSpace(task.getCheckValue().toString())) {
            values.put("Check_Value", task.getCheckValue());
        }
        if (task.getTypicalCaseId() != null && !StringUtil.isNullOrWhiteSpace(task.getTypicalCaseId().toString())) {
            values.put("TypicalCase_ID", task.getTypicalCaseId());
        }
        values.put("Period_ID", task.getPeriodId());
        values.put("Sort_Num", task.getSortNum());
        values.put("Need_Photo", task.getNeedPhoto());
        // Controller_ID is overwritten with the current controller's id, not a value held by the
        // task.
        values.put("Controller_ID", MyApplication.getCurrentController().getControllerId());
        values.put("Agreement_Num", task.getAgreementNum());
        values.put("Service_ID", task.getServiceId());
        values.put("Service_Name", task.getServiceName());
        values.put("Meter_ID", task.getMeterId());
        values.put("MeterSeat_Name", task.getMeterSeatName());
        // When these three values are absent, putNull clears their columns instead of leaving them
        // as they are.
        if (task.getPreviousCheckDateTime() == null) values.putNull("Previous_Check_Date_Time");
        else values.put("Previous_Check_Date_Time", dateFormatter.format(task.getPreviousCheckDateTime()));

        if (task.getVoltageTransCoefValue() == null) values.putNull("VoltageTransformerCoefficient_Value");
        else values.put("VoltageTransformerCoefficient_Value", task.getVoltageTransCoefValue());
        if (task.getCurrentTransCoefValue() == null) values.putNull("CurrentTransformerCoefficient_Value");
        else values.put("CurrentTransformerCoefficient_Value", task.getCurrentTransCoefValue());

        // The task id selects the row to update. Task_ID is not among the values, so this method
        // never changes it.
        update(values, task.getTaskId());
    }
}
