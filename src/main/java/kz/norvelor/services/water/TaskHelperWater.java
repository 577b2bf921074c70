/*
 * Builds a Task from an already split incoming record, reading fields by fixed position from index
 * 2 to 26, so the array needs at least 27 elements. Blank fields mostly fall back to defaults: -1
 * for the task id, 0 for the numeric fields, empty text, the current time for the date, or null
 * for the house type and two nullable values. Fields 10, 11, 15, 16, 23 and 25 are passed through
 * unchecked, and field 26 must hold a valid short.
 */
package kz.norvelor.services.water;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperWater implements ITaskHelper {

    /**
     * Формирование задания из полей полученной строки
     */
    @Override
    public Task extractTask(String[] elements) throws ParseException {
        int taskId;
        int caseId;
        int photoExists;
        int stageId;
        int autoNumber;
        int taskState;
        long controllerId;
        long tasksInPackage;
        short isLiquidator;
        double checkValue;
        double coefficient;
        Double value18;
        taskId = StringUtil.isNullOrWhiteSpace(elements[2]) ? -1 : Integer.parseInt(elements[2]);
        String text3 = StringUtil.isNullOrWhiteSpace(elements[3]) ? "" : elements[3];
        // A blank date falls back to now; a non-blank one is parsed with the short caption format,
        // so a mismatched date raises ParseException to the caller.
        Date taskDate = StringUtil.isNullOrWhiteSpace(elements[4]) ? DateUtil.now() :
                DateUtil.parse(elements[4], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
        String text5 = StringUtil.isNullOrWhiteSpace(elements[5]) ? "" : elements[5];
        String text6 = StringUtil.isNullOrWhiteSpace(elements[6]) ? "" : elements[6];
        String text7 = StringUtil.isNullOrWhiteSpace(elements[7]) ? "" : elements[7];
        Integer houseTypeId = !StringUtil.isNullOrWhiteSpace(elements[8]) ? Integer.parseInt(elements[8]) : null;
        controllerId = StringUtil.isNullOrWhiteSpace(elements[9]) ? 0 : Long.parseLong(elements[9]);
        String text10 = elements[10];
        String text11 = elements[11];
        checkValue = StringUtil.isNullOrWhiteSpace(elements[12]) ? 0.0D : Double.parseDouble(elements[12]);
        caseId = StringUtil.isNullOrWhiteSpace(elements[13]) ? 0 : Integer.parseInt(elements[13]);
        coefficient = !StringUtil.isNullOrWhiteSpace(elements[14]) ? Double.parseDouble(elements[14]) : 0.0D;
        String text15 = elements[15];
        String text16 = elements[16];
        photoExists = StringUtil.isNullOrWhiteSpace(elements[17]) ? 0 : Integer.parseInt(elements[17]);
        value18 = !StringUtil.isNullOrWhiteSpace(elements[18]) ? Double.parseDouble(elements[18]) : null;
        Integer value19 = !StringUtil.isNullOrWhiteSpace(elements[19]) ? Integer.parseInt(elements[19]) : null;

        stageId = StringUtil.isNullOrWhiteSpace(elements[20]) ? 0 : Integer.parseInt(elements[20]);
        autoNumber = StringUtil.isNullOrWhiteSpace(elements[21]) ? 0 : Integer.parseInt(elements[21]);
        taskState = StringUtil.isNullOrWhiteSpace(elements[22]) ? 0 : Integer.parseInt(elements[22]);
        String text23 = elements[23];
        // defaultValue (0) goes into the constructor slot after text23, while the parsed
        // tasksInPackage is passed later, after text25; the two are separate arguments.
        long defaultValue = 0L;
        tasksInPackage = !StringUtil.isNullOrWhiteSpace(elements[24]) ? Long.parseLong(elements[24]) : defaultValue;
        String text25 = elements[25];
        isLiquidator = Short.parseShort(elements[26]);
        // Argument order differs from field order: isLiquidator precedes text25, and the final
        // argument is always an empty string.
        return new Task(taskId, text3, taskDate, text5, text6, text7, houseTypeId, controllerId, text10, text11, checkValue,
                caseId, coefficient, text15, text16, photoExists, value18, value19, stageId, autoNumber,
                taskState, text23, defaultValue, isLiquidator, text25, tasksInPackage, "");
    }
}
