/*
 * Builds a Task from a split line that must have at least 33 fields, since indexes 2 to 32 are
 * read, and maps blank fields to defaults such as -1 for the task id, empty strings, 0 or null.
 * Nothing is caught here: a short line throws ArrayIndexOutOfBoundsException, and bad numbers or
 * dates reach the caller. This column layout carries tc1 before balance and adds tc3, a network
 * value, coordinates, a house id and a creation date.
 */
package kz.norvelor.services.iserv;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperISERV implements ITaskHelper {
	@Override
	public Task extractTask(String[] buf) throws ParseException {
		Integer taskId = (StringUtil.isNullOrWhiteSpace(buf[2]) ? -1 : Integer.parseInt(buf[2]));
		String date = (StringUtil.isNullOrWhiteSpace(buf[3]) ? "" : buf[3]);
		Date periodDate = StringUtil.isNullOrWhiteSpace(buf[4]) ? DateUtil.now() : DateUtil.parse(buf[4], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
		String agreementNum = (StringUtil.isNullOrWhiteSpace(buf[5]) ? "" : buf[5]);
		String agreementDate = (StringUtil.isNullOrWhiteSpace(buf[6]) ? "" : buf[6]);
		String apartmentNum = (StringUtil.isNullOrWhiteSpace(buf[7]) ? "" : buf[7]);
		Integer measureNum = (StringUtil.isNullOrWhiteSpace(buf[8]) ? null : Integer.parseInt(buf[8]));
		// The account id is parsed directly as a long, so a blank field gives 0.
		Long accountId = Long.parseLong(StringUtil.isNullOrWhiteSpace(buf[9]) ? "0" : (buf[9]));
		String lastname = (buf[10]);
		String firstname = (buf[11]);
		Double square = Double.parseDouble(StringUtil.isNullOrWhiteSpace(buf[12]) ? "0" : buf[12]);
		Integer registeredCount = (StringUtil.isNullOrWhiteSpace(buf[13]) ? 0 : Integer.parseInt(buf[13]));
		Double tariff = Double.parseDouble((StringUtil.isNullOrWhiteSpace(buf[14]) ? "0" : buf[14]));
		String meterTypeDesc = (buf[15]);
		String streetTypeDesc = (buf[16]);
		Integer streetFiasId = (StringUtil.isNullOrWhiteSpace(buf[17]) ? 0 : Integer.parseInt(buf[17]));
		// Here tc1 sits at index 18, ahead of balance and previous value, and the Task constructor
		// receives them in that same order.
		Integer tc1 = (StringUtil.isNullOrWhiteSpace(buf[18]) ? 0 : Integer.parseInt(buf[18]));
		Double balance = StringUtil.isNullOrWhiteSpace(buf[19]) ? null : Double.parseDouble(buf[19]);
		Integer prevCheckValue = StringUtil.isNullOrWhiteSpace(buf[20]) ? null : Integer.parseInt(buf[20]);
		Integer popCount = StringUtil.isNullOrWhiteSpace(buf[21]) ? 0 : Integer.parseInt(buf[21]);
		Integer tc2 = StringUtil.isNullOrWhiteSpace(buf[22]) ? 0 : Integer.parseInt(buf[22]);
		Integer tc3 = (StringUtil.isNullOrWhiteSpace(buf[23]) ? 0 : Integer.parseInt(buf[23]));
		String controllerFio = (buf[24]);

        // The conditional mixes the int literal 0 with a long, so a blank field gives a Long of 0.
        Long sendId = (StringUtil.isNullOrWhiteSpace(buf[25]) ? 0 : Long.parseLong(buf[25]));
		Short period = (StringUtil.isNullOrWhiteSpace(buf[26]) ? 0 : Short.valueOf(buf[26]));
		String meterFactoryNum = buf[27];

		String net = StringUtil.isNullOrWhiteSpace(buf[28]) ? "" : buf[28];

		// Blank coordinates stay null rather than 0.
		Double lat = StringUtil.isNullOrWhiteSpace(buf[29]) ? null : Double.parseDouble(buf[29]);
		Double lng = StringUtil.isNullOrWhiteSpace(buf[30]) ? null : Double.parseDouble(buf[30]);

        Long houseId = !StringUtil.isNullOrWhiteSpace(buf[31]) ? Long.parseLong(buf[31]) : 0;
		// The creation date uses the same format as the period date, but a blank value gives null
		// instead of the current date.
		Date createDate = StringUtil.isNullOrWhiteSpace(buf[32]) ? null : DateUtil.parse(buf[32], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
		// This call passes 31 arguments, including house id, network and location, so it uses a
		// different Task constructor than the 27-argument call.
		return new Task(taskId, date, periodDate, agreementNum, agreementDate,
				apartmentNum, measureNum, accountId, lastname, firstname,
				square, registeredCount, tariff, meterTypeDesc, streetTypeDesc, streetFiasId
				, tc1, balance, prevCheckValue, popCount, tc2, tc3, controllerFio, houseId, period, meterFactoryNum, sendId, net, lat, lng, createDate);
	}

}
