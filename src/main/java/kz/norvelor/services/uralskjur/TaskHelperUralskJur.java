/*
 * Builds a Task from one split record, reading positions 2 through 28 in a fixed order and
 * skipping 0 and 1. After index 17 its layout differs from TaskHelperUralsk: room count comes
 * before square and floor, cycle comes before comment, and status, priority, registration number,
 * last value and need limit follow. Blank fields fall back to -1 for the id and to the current
 * time for the date. House type, square, floor, last value and need limit become null, and other
 * numbers become 0. The constructor also gets the constants 0 and 3 and a fixed string literal.
 */
package kz.norvelor.services.uralskjur;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperUralskJur implements ITaskHelper {

    @Override
    public Task extractTask(String[] arTask) throws ParseException {
        // Input needs at least 29 elements, since indexes up to 28 are read.
        int i = 2;
        // Non-integer text throws NumberFormatException here and in each later numeric parse.
        int iTaskId = StringUtil.isNullOrWhiteSpace(arTask[i]) ? -1 : Integer.parseInt(arTask[i]);
        i++; // 3
        String sAddress = StringUtil.isNullOrWhiteSpace(arTask[i]) ? "" : arTask[i];
        i++; // 4
        // A blank date becomes the current time; otherwise the text is parsed with
        // DateUtil.FORMAT_DATE_SHORT_2_CAPTION.
        Date dCheckDate = StringUtil.isNullOrWhiteSpace(arTask[i]) ? DateUtil.now() : DateUtil.parse(arTask[i], DateUtil.FORMAT_DATE_SHORT_2_CAPTION);
        i++; // 5
        String sStreet = StringUtil.isNullOrWhiteSpace(arTask[i]) ? "" : arTask[i];
        i++; // 6
        String sHouse = StringUtil.isNullOrWhiteSpace(arTask[i]) ? "" : arTask[i];
        i++; // 7
        String sApartment = StringUtil.isNullOrWhiteSpace(arTask[i]) ? "" : arTask[i];
        i++; // 8
        Integer iHouseTypeId = StringUtil.isNullOrWhiteSpace(arTask[i]) ? null : Integer.parseInt(arTask[i]);
        i++; // 9
        int iControllerId = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 10
        // Owner name and phone are taken raw, without the blank check.
        String sOwnerName = arTask[i];
        i++; // 11
        String sOwnerPhone = arTask[i];
        i++; // 12
        double dCheckValue = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Double.parseDouble(arTask[i]);
        i++; // 13
        int iTypicalCaseId = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 14
        double dPreviousValue = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0.0 : Double.parseDouble(arTask[i]);
        i++; // 15
        String sMeterSerial = arTask[i];
        i++; // 16
        String sMeterModel = arTask[i];
        i++; // 17
        int iTariffGroup = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 18
        int iRoomCount = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 19
        // Boxed so that a blank square stays null rather than becoming 0.0.
        Double dSquare = StringUtil.isNullOrWhiteSpace(arTask[i]) ? null : Double.parseDouble(arTask[i]);
        i++; // 20
        Integer iFloor = StringUtil.isNullOrWhiteSpace(arTask[i]) ? null : Integer.parseInt(arTask[i]);
        i++; // 21
        int iEnterNumber = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 22
        int iCycle = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 23
        String sComment = arTask[i];
        i++; // 24
        // Status is read from the record, and a blank value means 0.
        int iStatus = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 25
        int iPriority = StringUtil.isNullOrWhiteSpace(arTask[i]) ? 0 : Integer.parseInt(arTask[i]);
        i++; // 26
        // Unlike the owner fields, a blank registration number is normalized to an empty string.
        String sRegistrationNumber = StringUtil.isNullOrWhiteSpace(arTask[i]) ? "" : arTask[i];
        i++; // 27
        Double dLastValue = StringUtil.isNullOrWhiteSpace(arTask[i]) ? null : Double.parseDouble(arTask[i]);
        i++; // 28
        // Last value and need limit stay null when blank, which keeps a missing value distinct
        // from a zero reading.
        Double dNeedLimit = StringUtil.isNullOrWhiteSpace(arTask[i]) ? null : Double.parseDouble(arTask[i]);

        // Создание объекта Task
        return new Task(
                iTaskId,
                sAddress,
                dCheckDate,
                sStreet,
                sHouse,
                sApartment,
                iHouseTypeId,
                iControllerId,
                sOwnerName,
                sOwnerPhone,
                dCheckValue,
                iTypicalCaseId,
                dPreviousValue,
                sMeterSerial,
                sMeterModel,
                iTariffGroup,
                iRoomCount,
                dSquare,
                iFloor,
                iEnterNumber,
                iCycle,
                iStatus,
                sComment,
                0,
                3,
                "\u042d\u042d",
                iPriority,
                sRegistrationNumber,
                dLastValue,
                dNeedLimit
        );
    }
}
