/*
 * Builds a Task from one split, trimmed input record. Fields 2 through 29 are required, and fields
 * 32 to 38 are optional and are read only when the record is long enough. Each blank field falls
 * back to a default as it is parsed. The base values go through the Task constructor, and the
 * optional extras are then applied through setters; one of these is also gated by the
 * application's TP error input setting.
 */
package kz.norvelor.services.KREK;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperKREK implements ITaskHelper {

    /**
     * The array needs at least 30 elements. Non-numeric text raises NumberFormatException, and the
     * field 4 date uses the short caption format, where ParseException can arise. Fields 10, 11,
     * 15, 16 and 23 are taken as given without a blank check, while a blank field 26 becomes an
     * empty string.
     */
    @Override
    public Task extractTask(String[] trimmedFields) throws ParseException {
        //2
        int taskId = StringUtil.isNullOrWhiteSpace(trimmedFields[2]) ? -1 : Integer.parseInt(trimmedFields[2]);
        //3
        String captionId = StringUtil.isNullOrWhiteSpace(trimmedFields[3]) ? "" : trimmedFields[3];
        //4
        Date checkDate = StringUtil.isNullOrWhiteSpace(trimmedFields[4]) ? DateUtil.now() : DateUtil.parse(trimmedFields[4], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
        //5
        String locality = StringUtil.isNullOrWhiteSpace(trimmedFields[5]) ? "" : trimmedFields[5];
        //6
        String street = StringUtil.isNullOrWhiteSpace(trimmedFields[6]) ? "" : trimmedFields[6];
        //7
        String house = StringUtil.isNullOrWhiteSpace(trimmedFields[7]) ? "" : trimmedFields[7];
        //8
        Integer housekindId = StringUtil.isNullOrWhiteSpace(trimmedFields[8]) ? null : Integer.parseInt(trimmedFields[8]);
        //9
        Integer meterTypeId = StringUtil.isNullOrWhiteSpace(trimmedFields[9]) ? 0 : Integer.parseInt(trimmedFields[9]);
        //10
        String factoryNum = trimmedFields[10];
        //11
        String modelName = trimmedFields[11];
        //12
        double multFactor = StringUtil.isNullOrWhiteSpace(trimmedFields[12]) ? 0 : Double.parseDouble(trimmedFields[12]);
        //13
        int checkPeriod = StringUtil.isNullOrWhiteSpace(trimmedFields[13]) ? 0 : Integer.parseInt(trimmedFields[13]);
        //14
        double initValue = StringUtil.isNullOrWhiteSpace(trimmedFields[14]) ? 0 : Double.parseDouble(trimmedFields[14]);
        //15
        String startDate = trimmedFields[15];
        //16
        String endDate = trimmedFields[16];
        //17
        int status = StringUtil.isNullOrWhiteSpace(trimmedFields[17]) ? 0 : Integer.parseInt(trimmedFields[17]);
        //18
        int meterID = StringUtil.isNullOrWhiteSpace(trimmedFields[18]) ? 0 : Integer.parseInt(trimmedFields[18]);
        //19
        Double checkValue = StringUtil.isNullOrWhiteSpace(trimmedFields[19]) ? null : Double.parseDouble(trimmedFields[19]);
        //20
        Integer controllerId = StringUtil.isNullOrWhiteSpace(trimmedFields[20]) ? null : Integer.parseInt(trimmedFields[20]);
        //21
        int houseTypeId = StringUtil.isNullOrWhiteSpace(trimmedFields[21]) ? 0 : Integer.parseInt(trimmedFields[21]);
        //22
        int controlGroup = StringUtil.isNullOrWhiteSpace(trimmedFields[22]) ? 0 : Integer.parseInt(trimmedFields[22]);
        //23
        String checking_notes = trimmedFields[23];
        //24
        int houseCnt = StringUtil.isNullOrWhiteSpace(trimmedFields[24]) ? 0 : Integer.parseInt(trimmedFields[24]);
        //25
        int tariffSystemID = StringUtil.isNullOrWhiteSpace(trimmedFields[25]) ? 0 : Integer.parseInt(trimmedFields[25]);
        //26
        String typical_notes = StringUtil.isNullOrWhiteSpace(trimmedFields[26]) ? "" : trimmedFields[26];
        //27
        Double latitude =  StringUtil.isNullOrWhiteSpace(trimmedFields[27]) ? null : Double.parseDouble(trimmedFields[27]);
        //28
        Double longitude = StringUtil.isNullOrWhiteSpace(trimmedFields[28]) ? null : Double.parseDouble(trimmedFields[28]);
        //29
        int TPInflationSystem_ID = StringUtil.isNullOrWhiteSpace(trimmedFields[29]) ? 0 : Integer.parseInt(trimmedFields[29]);

        // The constructor is positional, so a change in its parameter order must be matched here.
        // Besides the parsed values it passes the constants 0, 3 and "ЭЭ" for every record.
        Task task = new Task(taskId, captionId, checkDate, locality, street, house, housekindId,
                (long) meterTypeId, factoryNum, modelName, multFactor, checkPeriod, initValue,
                startDate, endDate, status, meterID, checkValue, controllerId, houseTypeId, controlGroup, houseCnt,
                checking_notes, 0, 3, "ЭЭ", tariffSystemID, typical_notes, latitude, longitude, TPInflationSystem_ID);

        //Если пришла переменная, что можно не устанавливать прибор учёта
        if(trimmedFields.length >= 33){
            // This method reads neither index 30 nor 31. The unmount flag needs at least 33
            // elements, and a blank value means 0.
            task.setIsUnmountMeter( StringUtil.isNullOrWhiteSpace(trimmedFields[32]) ? 0 : Integer.parseInt(trimmedFields[32]));
        }

        //Если пришли переменнные для BL сопряжения
        if(trimmedFields.length >= 35){
            // Both BLE values need at least 35 elements. A blank device address becomes 0, while
            // the MAC text at index 34 is stored as given, even when empty.
            task.setBLEDeviceAddr( StringUtil.isNullOrWhiteSpace(trimmedFields[33]) ? 0 : Integer.parseInt(trimmedFields[33]));
            task.setBLEMacAddr(trimmedFields[34]);
        }
        //Если пришла переменная ошибки ТП
        if(MyApplication.inputTCErrorTP() && trimmedFields.length >= 36){
            // Index 35 is stored only while the TP error input is on; with the setting off, the
            // value is ignored even if present.
            task.setTCErrorTP(trimmedFields[35]);
        }
        // Источник данных, по умолчанию 1
        if(trimmedFields.length >= 37){
            // A blank data source falls back to 1, and a value outside -128..127 makes
            // Byte.parseByte throw NumberFormatException. With fewer than 37 elements the setter
            // is not called at all.
            byte currentDataSourceID = StringUtil.isNullOrWhiteSpace(trimmedFields[36]) ? (byte) 1: Byte.parseByte(trimmedFields[36]);
            task.setDataSource_ID(currentDataSourceID);
        }

        // Признак проверки в биллинге
        if(trimmedFields.length >= 39){
            // Needs at least 39 elements. Index 37 is skipped, and a blank billing check mark
            // becomes 0.
            task.setIsBillingChecked( StringUtil.isNullOrWhiteSpace(trimmedFields[38]) ? 0 : Integer.parseInt(trimmedFields[38]));
        }

        return task;
    }
}
