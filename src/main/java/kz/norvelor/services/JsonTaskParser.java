/*
 * Turns one JSON object describing a task into a Task entity. A "D" (delete) entry yields a
 * minimal Task carrying only the id, the action and an optional controller action id. Any other
 * entry reads its required keys directly, so a missing key makes the call fail. Optional keys fall
 * back to defaults when absent or JSON null. The values are passed to the positional Task
 * constructor, and further optional properties are then set on the result, ending with the action
 * and a precision derived from the digit counts.
 */
package kz.norvelor.services;

import com.google.gson.JsonObject;

import java.util.Date;

import kz.norvelor.Utilities;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.entities.Task;

class JsonTaskParser {

    public static Task parseJson(JsonObject entry) {
        int taskID = entry.get("Task_ID").getAsInt();
        String action = entry.get("Action").getAsString();
        // Delete entries stop here, so none of the address, meter or reading keys below need to be
        // present in them.
        if (action.equals("D")) {
            Task task = new Task();
            task.setId(taskID);
            task.setAction(action);
            if(entry.has("ControllerAction_ID") && !entry.get("ControllerAction_ID").isJsonNull())
                task.setControllerActionId(entry.get("ControllerAction_ID").getAsInt());
            return task;
        }

        // TP_name is required for every non-delete entry and is stored as fixingDate.
        String fixingDate = entry.get("TP_name").getAsString();

        Date checkDate;
        try {
            // An absent or null Plan_Check_Date gives null, while a present but unparseable one
            // falls back to the current date through the catch below.
            checkDate = entry.has("Plan_Check_Date") && !entry.get("Plan_Check_Date").isJsonNull() ? DateUtil.parse(entry.get("Plan_Check_Date")
                    .getAsString(), "yyyy-MM-dd") : null;
        } catch (Exception ignored) {
            checkDate = DateUtil.now();
        }
        String streetName = entry.get("Street_Name").getAsString();
        String houseNum = entry.get("House_Num").getAsString();
        String flatNum = entry.get("Flat_num").getAsString();
        String meterSeatName = entry.has("MeterSeat_Name") && !entry.get("MeterSeat_Name").isJsonNull() ? entry.get("MeterSeat_Name").getAsString() : "";
        int houseTypeID = entry.has("HouseType_ID") && !entry.get("HouseType_ID").isJsonNull() ? entry.get("HouseType_ID").getAsInt() : 0;
        int accountID = entry.has("Account_ID") && !entry.get("Account_ID").isJsonNull() ? entry.get("Account_ID").getAsInt() : 0;
        String accountNum = entry.get("Account_Name").getAsString();
        String methodName = entry.get("MeterType_desc").getAsString();
        // The value is read as a string and then parsed, so both JSON numbers and numeric strings
        // are accepted; for example "125.7" gives 125.7.
        double previousValue = entry.has("Previous_Value") && !entry.get("Previous_Value").isJsonNull() ? Double.parseDouble(entry.get("Previous_Value").getAsString()) : 0;
        int turnCount = entry.has("Turn_Count") && !entry.get("Turn_Count").isJsonNull() ? entry.get("Turn_Count").getAsInt() : 0;
        // Middle_Month_Value has no has() check, so the key must exist, but a JSON null is treated
        // as 0.0.
        double endEyesValue = Double.parseDouble(!entry.get("Middle_Month_Value").isJsonNull() ? entry.get("Middle_Month_Value").getAsString() : "0.0");
        String valueTypeName = entry.get("MeterType_Name").getAsString();
        String meterNum = entry.get("Factory_Number").getAsString();

        // The register length comes from LeftDigit_Count first, then Prec, and is 8 when neither
        // is usable; for example {"Prec":6} with no LeftDigit_Count gives 6.
        int registerLength = 0;
        if (entry.has("LeftDigit_Count") && !entry.get("LeftDigit_Count").isJsonNull())
            registerLength = entry.get("LeftDigit_Count").getAsInt();
        else if (entry.has("Prec") && !entry.get("Prec").isJsonNull())
            registerLength = entry.get("Prec").getAsInt();
        else
            registerLength = 8;

        int fractLength = 0;
        if (entry.has("RightDigit_Count") && !entry.get("RightDigit_Count").isJsonNull())
            fractLength = entry.get("RightDigit_Count").getAsInt();

        // Check_Value and TypicalCase_ID must be present as keys, but they are boxed so that a
        // JSON null stays null instead of becoming 0.
        Double checkValue = !entry.get("Check_Value").isJsonNull() ? Double.parseDouble(entry.get("Check_Value").getAsString()) : null;
        Integer checkMethodId = !entry.get("TypicalCase_ID").isJsonNull() ? entry.get("TypicalCase_ID").getAsInt() : null;
        int rowsCount = entry.get("Period_ID").getAsInt();
        int orderNumber = (entry.has("Sort_Num") && !entry.get("Sort_Num").isJsonNull()) ? entry.get("Sort_Num").getAsInt() : 0;
        String fatherAccountNum = entry.get("Agreement_Num").getAsString();
        // A JSON null Need_Photo counts as 0, but the key itself must exist.
        int photoVisible = entry.get("Need_Photo").isJsonNull() ? 0 : entry.get("Need_Photo").getAsInt();
        int meterId = entry.has("Meter_ID") && !entry.get("Meter_ID").isJsonNull() ? entry.get("Meter_ID").getAsInt() : 0;
        Double voltageTransformerCoefficient = entry.has("VoltageTransformerCoefficient_Value") && !entry.get("VoltageTransformerCoefficient_Value")
                .isJsonNull() ? Double.parseDouble(entry.get("VoltageTransformerCoefficient_Value").getAsString()) : null;
        Double currentTransformerCoefficient = entry.has("CurrentTransformerCoefficient_Value") && !entry.get("CurrentTransformerCoefficient_Value")
                .isJsonNull() ? Double.parseDouble(entry.get("CurrentTransformerCoefficient_Value").getAsString()) : null;

        int taskType;
        String serviceName;
        // Service_ID takes precedence and its name is looked up through Utilities. Otherwise
        // Service_Name is mapped back to a code. With neither key, the fixed pair "ЭЭ" and 3 is
        // used.
        if(entry.has("Service_ID") && !entry.get("Service_ID").isJsonNull()) {
            taskType = entry.get("Service_ID").getAsInt();
            serviceName = Utilities.getUtilityName(taskType);
        }
        else if(entry.has("Service_Name") && !entry.get("Service_Name").isJsonNull()) {
            serviceName = entry.get("Service_Name").getAsString();
            taskType = Utilities.getUtilityCode(serviceName);
        }
        else {
            serviceName = "ЭЭ";
            taskType = 3;
        }

        String placeDescription = entry.get("Point_Name").getAsString();
        // The arguments are positional and must match the Task constructor's parameter order
        // exactly; the literal 0 fills the slot between fatherAccountNum and taskType.
        Task task = new Task(taskID, fixingDate, checkDate, streetName, houseNum, flatNum, houseTypeID, accountID, accountNum,
                methodName, previousValue, turnCount, endEyesValue, valueTypeName, meterNum, registerLength,
                fractLength, checkValue, checkMethodId, rowsCount, orderNumber, photoVisible, fatherAccountNum, 0,
                taskType, serviceName, meterId, meterSeatName, voltageTransformerCoefficient, currentTransformerCoefficient, placeDescription);

        if(entry.has("Account_Comments") && !entry.get("Account_Comments").isJsonNull())
            task.setAccountComments(entry.get("Account_Comments").getAsString());
        if(entry.has("ControllerAction_ID") && !entry.get("ControllerAction_ID").isJsonNull())
            task.setControllerActionId(entry.get("ControllerAction_ID").getAsInt());
        if(entry.has("BLEDeviceAddr") && !entry.get("BLEDeviceAddr").isJsonNull())
            task.setBLEDeviceAddr(entry.get("BLEDeviceAddr").getAsInt());
        if(entry.has("BLEMacAddr") && !entry.get("BLEMacAddr").isJsonNull())
            task.setBLEMacAddr(entry.get("BLEMacAddr").getAsString());
        if(entry.has("DataSource_ID") && !entry.get("DataSource_ID").isJsonNull())
            task.setDataSource_ID(entry.get("DataSource_ID").getAsByte());
        if(entry.has("TCErrorTP") && !entry.get("TCErrorTP").isJsonNull())
            task.setTCErrorTP(entry.get("TCErrorTP").getAsString());
        if(entry.has("Need_GPS") && !entry.get("Need_GPS").isJsonNull())
            task.setNeed_GPS(entry.get("Need_GPS").getAsInt());
        // Is_Unmount_Meter accepts either a number or a boolean: true fails getAsInt and then maps
        // to 1 through getAsBoolean. Anything that neither call can read, or an absent key, gives
        // 0.
        if(entry.has("Is_Unmount_Meter") && !entry.get("Is_Unmount_Meter").isJsonNull()) {
            try {
                task.setIsUnmountMeter(entry.get("Is_Unmount_Meter").getAsInt());
            } catch (Exception ignored) {
                try {
                    task.setIsUnmountMeter(entry.get("Is_Unmount_Meter").getAsBoolean() ? 1 : 0);
                } catch (Exception ignored2) {
                    task.setIsUnmountMeter(0);
                }
            }
        }
        else
            task.setIsUnmountMeter(0);
        // Only numeric values are accepted here; anything else, or an absent key, stores 0.
        if(entry.has("Is_BillingChecked") && !entry.get("Is_BillingChecked").isJsonNull()) {
            try {
                task.setIsBillingChecked(entry.get("Is_BillingChecked").getAsInt());
            } catch (Exception ignored) {
                task.setIsBillingChecked(0);
            }
        }
        else
            task.setIsBillingChecked(0);
        task.setAction(action);
        // Precision is the total digit count; for example LeftDigit_Count 6 and RightDigit_Count 2
        // give 8, and with no digit keys at all it is 8 + 0.
        task.setPrecision(registerLength + fractLength);
        return task;
    }

}
