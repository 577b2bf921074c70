/*
 * Builds a Task from one split, trimmed input record by reading fields 2 through 27 by position;
 * fields 0 and 1 are not read. Each blank field falls back to a default as it is parsed: -1 for
 * the task id, the current time for the check date, an empty string, zero or null. The values then
 * go into the Task constructor in its positional order.
 */
package kz.norvelor.services.AERC;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

/**
 * Holds no state, so each call depends only on the array it is given.
 */
public class TaskHelperAtyrau implements ITaskHelper {

    /**
     * The array needs at least 28 elements, or an ArrayIndexOutOfBoundsException is thrown.
     * Non-blank numeric text that does not parse raises NumberFormatException, including a field
     * 25 value outside the short range. The field 4 date is parsed with the short caption format,
     * where ParseException can arise. Fields 10, 11, 15, 16, 23 and 26 are passed on without a
     * blank check, so empty text reaches the Task as given.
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
        Double checkValue = StringUtil.isNullOrWhiteSpace(trimmedFields[18]) ? null : Double.parseDouble(trimmedFields[18]);
        //19
        Integer controllerId = StringUtil.isNullOrWhiteSpace(trimmedFields[19]) ? null : Integer.parseInt(trimmedFields[19]);
        //20
        int utilityId = StringUtil.isNullOrWhiteSpace(trimmedFields[20]) ? 0 : Integer.parseInt(trimmedFields[20]);
        //21
        int houseTypeId = StringUtil.isNullOrWhiteSpace(trimmedFields[21]) ? 0 : Integer.parseInt(trimmedFields[21]);
        //22
        int controlGroup = StringUtil.isNullOrWhiteSpace(trimmedFields[22]) ? 0 : Integer.parseInt(trimmedFields[22]);
        //23
        String checking_notes = trimmedFields[23];
        //24
        int houseCnt = StringUtil.isNullOrWhiteSpace(trimmedFields[24]) ? 0 : Integer.parseInt(trimmedFields[24]);
        //25
        short needPhoto = StringUtil.isNullOrWhiteSpace(trimmedFields[25]) ? 0 : Short.valueOf(trimmedFields[25]);
        //26
        String typical_notes = trimmedFields[26];
        //27
        int priority = StringUtil.isNullOrWhiteSpace(trimmedFields[27]) ? 0 : Integer.parseInt(trimmedFields[27]);

        // A blank housekind, check value or controller stays null rather than 0, which keeps "not
        // given" apart from a real zero. meterTypeId is widened to long, and the last argument is
        // an empty string for every record. Arguments are positional, so any change to the
        // constructor's parameter order must be mirrored here.
        Task task = new Task(taskId,
                captionId,
                checkDate,
                locality,
                street,
                house,
                housekindId,
                (long) meterTypeId,
                factoryNum,
                modelName,
                multFactor,
                checkPeriod,
                initValue,
                startDate,
                endDate,
                status,
                checkValue,
                controllerId,
                utilityId,
                houseTypeId,
                controlGroup,
                checking_notes,
                houseCnt,
                needPhoto, typical_notes, priority, "");

        return task;
    }
}
