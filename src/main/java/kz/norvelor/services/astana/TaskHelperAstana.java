/*
 * Builds a Task from one split input line, reading fields from index 2 onward and turning blank
 * fields into defaults: -1 for the task id, empty strings, 0 or null for numbers, and the current
 * date for the period date. A line too short to reach index 27 is logged and gives null instead of
 * a Task. A line that stops at index 27 gets a fixed placeholder check date. Numbers or dates that
 * do not parse are not caught here and reach the caller.
 */
package kz.norvelor.services.astana;

import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperAstana implements ITaskHelper {
    @Override
    public Task extractTask(String[] buf) throws ParseException {
        Task task = null;
        try {
            // Indexes 0 and 1 are not read by this parser.
            Integer taskId = (StringUtil.isNullOrWhiteSpace(buf[2]) ? -1 : Integer.parseInt(buf[2]));
            String date = (StringUtil.isNullOrWhiteSpace(buf[3]) ? "" : buf[3]);
            Date periodDate = StringUtil.isNullOrWhiteSpace(buf[4]) ? DateUtil.now() : DateUtil.parse(buf[4], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
            String agreementNum = (StringUtil.isNullOrWhiteSpace(buf[5]) ? "" : buf[5]);
            String agreementDate = (StringUtil.isNullOrWhiteSpace(buf[6]) ? "" : buf[6]);
            String apartmentNum = (StringUtil.isNullOrWhiteSpace(buf[7]) ? "" : buf[7]);
            Integer measureNum = (StringUtil.isNullOrWhiteSpace(buf[8]) ? null : Integer.parseInt(buf[8]));
            // The account id is parsed as an int and then widened to long, so only int-range
            // values are accepted; a blank field gives 0.
            Long accountId = (long) (StringUtil.isNullOrWhiteSpace(buf[9]) ? 0 : Integer.parseInt(buf[9]));
            // Names, descriptions, the controller name and the factory number are passed through
            // as they are, with no handling of blanks.
            String lastname = (buf[10]);
            String firstname = (buf[11]);
            Double square = Double.parseDouble(StringUtil.isNullOrWhiteSpace(buf[12]) ? "0" : buf[12]);
            Integer registeredCount = (StringUtil.isNullOrWhiteSpace(buf[13]) ? 0 : Integer.parseInt(buf[13]));
            Double tariff = Double.parseDouble((StringUtil.isNullOrWhiteSpace(buf[14]) ? "0" : buf[14]));
            String meterTypeDesc = (buf[15]);
            String streetTypeDesc = (buf[16]);
            Integer streetFiasId = (StringUtil.isNullOrWhiteSpace(buf[17]) ? 0 : Integer.parseInt(buf[17]));
            // Balance and previous check value, like the measure number, stay null when blank,
            // while the other numeric fields fall back to 0.
            Double balance = StringUtil.isNullOrWhiteSpace(buf[18]) ? null : Double.parseDouble(buf[18]);
            Integer prevCheckValue = StringUtil.isNullOrWhiteSpace(buf[19]) ? null : Integer.parseInt(buf[19]);
            Integer tc1 = StringUtil.isNullOrWhiteSpace(buf[20]) ? 0 : Integer.parseInt(buf[20]);
            Integer popCount = StringUtil.isNullOrWhiteSpace(buf[21]) ? 0 : Integer.parseInt(buf[21]);
            Integer tc2 = StringUtil.isNullOrWhiteSpace(buf[22]) ? 0 : Integer.parseInt(buf[22]);
            String controllerFio = (buf[23]);
            Integer controllerId = (StringUtil.isNullOrWhiteSpace(buf[24]) ? 0 : Integer.parseInt(buf[24]));
            Short sendId = (StringUtil.isNullOrWhiteSpace(buf[25]) ? 0 : Short.valueOf(buf[25]));
            String meterFactoryNum = buf[26];
            Integer period = (StringUtil.isNullOrWhiteSpace(buf[27]) ? 0 : Integer.parseInt(buf[27]));

            String checkDate;

            // A line with exactly 28 fields (indexes 0 to 27) has no check date column and gets
            // the fixed Russian text meaning "not specified"; when the column exists, a blank
            // value becomes an empty string.
            if (buf.length >= 29) {
                checkDate = (StringUtil.isNullOrWhiteSpace(buf[28]) ? "" : buf[28]);
            } else {
                checkDate = "не указан";
            }

            task = new Task(taskId, date, periodDate, agreementNum, agreementDate,
                    apartmentNum, measureNum, accountId, lastname, firstname,
                    square, registeredCount, tariff, meterTypeDesc, streetTypeDesc, streetFiasId
                    , balance, prevCheckValue, tc1, popCount, tc2, controllerFio, controllerId, sendId, meterFactoryNum, period, checkDate);
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index past the end of a short line is only logged and task stays null, so callers
            // must handle a null result.
            Log.e("NORVELOR", e.toString(), e);
        }
        return task;
    }

}
