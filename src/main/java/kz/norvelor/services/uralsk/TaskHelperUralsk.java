/*
 * Builds a Task from one record already split into string fields, reading positions 2 through 26
 * in a fixed order and ignoring positions 0 and 1. Blank numeric or date fields fall back to
 * defaults: -1 for the task id, the current time for the date, null for house type, square and
 * floor, and 0 for other numbers. Owner name, phone, meter serial and model, comment and
 * registration number are passed through unchanged. The constructor also receives a literal 0 and
 * a trailing empty string that no field supplies.
 */
package kz.norvelor.services.uralsk;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperUralsk implements ITaskHelper {

    public TaskHelperUralsk() {
    }

    @Override
    public Task extractTask(final String[] splitting) throws ParseException {
        // The array must hold at least 27 elements; shorter input fails with
        // ArrayIndexOutOfBoundsException at the first missing index.
        int i = 2;
        // A non-blank value that is not an integer throws NumberFormatException here and in every
        // later numeric parse; -1 marks a blank id.
        int iTaskId = StringUtil.isNullOrWhiteSpace(splitting[i]) ? -1 : Integer.parseInt(splitting[i]);
        i++; // 3
        String sAddress = StringUtil.isNullOrWhiteSpace(splitting[i]) ? "" : splitting[i];
        i++; // 4
        // A blank date becomes the current time; otherwise the text is parsed with
        // DateUtil.FORMAT_DATE_SHORT_2_CAPTION.
        Date dCheckDate = StringUtil.isNullOrWhiteSpace(splitting[i]) ? DateUtil.now() : DateUtil.parse(splitting[i], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
        i++; // 5
        String sStreet = StringUtil.isNullOrWhiteSpace(splitting[i]) ? "" : splitting[i];
        i++; // 6
        String sHouse = StringUtil.isNullOrWhiteSpace(splitting[i]) ? "" : splitting[i];
        i++; // 7
        String sApartment = StringUtil.isNullOrWhiteSpace(splitting[i]) ? "" : splitting[i];
        i++; // 8
        // Boxed so that a blank house type stays null rather than becoming 0.
        Integer iHouseTypeId = StringUtil.isNullOrWhiteSpace(splitting[i]) ? null : Integer.parseInt(splitting[i]);
        i++; // 9
        int controllerId = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 10
        // Not blank-checked, so whitespace text is kept as read.
        String sOwnerName = splitting[i];
        i++; // 11
        String sOwnerPhone = splitting[i];
        i++; // 12
        double dCheckValue = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Double.parseDouble(splitting[i]);
        i++; // 13
        int iTypicalCaseId = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 14
        double dPreviousValue = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0.0 : Double.parseDouble(splitting[i]);
        i++; // 15
        String sMeterSerial = splitting[i];
        i++; // 16
        String sMeterModel = splitting[i];
        i++; // 17
        int iTariffGroup = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 18
        Double dSquare = StringUtil.isNullOrWhiteSpace(splitting[i]) ? null : Double.parseDouble(splitting[i]);
        i++; // 19
        Integer iFloor = StringUtil.isNullOrWhiteSpace(splitting[i]) ? null : Integer.parseInt(splitting[i]);
        i++; // 20
        int iRoomCount = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 21
        int iEnterNumber = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 22
        // The comment is read before the cycle here but is passed to the constructor after it.
        String sComment = splitting[i];
        i++; // 23
        int iCycle = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);
        i++; // 24
        // Parsed as a short, so values outside -32768..32767 throw.
        short iPayType = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Short.parseShort(splitting[i]);

        i++; // 25
        String sRegistrationNumber = splitting[i];
        i++; // 26 // приоритет
        int iPriority = StringUtil.isNullOrWhiteSpace(splitting[i]) ? 0 : Integer.parseInt(splitting[i]);

        // Создание объекта Task
        return new Task(
                iTaskId,
                sAddress,
                dCheckDate,
                sStreet,
                sHouse,
                sApartment,
                iHouseTypeId,
                controllerId,
                sOwnerName,
                sOwnerPhone,
                dCheckValue,
                iTypicalCaseId,
                dPreviousValue,
                sMeterSerial,
                sMeterModel,
                iTariffGroup,
                dSquare,
                iFloor,
                iRoomCount,
                iEnterNumber,
                iCycle,
                sComment,
                0,
                iPayType,
                sRegistrationNumber,
                iPriority,
                "");

    }
}
