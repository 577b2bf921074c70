/*
 * Shared string constants grouped into regions: request parameter keys, field names, JSON property
 * names and one user-facing connection error message in Russian. The class holds no state and no
 * logic; every member is a public static final String that other code refers to instead of
 * repeating the literal.
 */
package kz.norvelor.core;

public class Consts {
    //region Params
    public static final String rr_Param_Period_ID = "Period_ID";
    /**
     * Only the key name is fixed here; how several IDs are packed into its value is left to the
     * code that sets it.
     */
    public static final String rr_Param_Service_IDs = "Service_IDs";
    public static final String rr_Param_Controller_ID = "Controller_ID";
    //endregion

    //region Fields
    public static final String rr_Field_Street_Name = "Street_Name";
    public static final String rr_Field_TP_name = "TP_name";
    public static final String rr_Field_TypicalCase_Count = "TypicalCase_Count";
    public static final String rr_Field_Plan_Check_Count = "Plan_Check_Count";
    public static final String rr_Field_Check_Count = "Check_Count";
    public static final String rr_Field_Plan_Account_Count = "Plan_Account_Count";
    public static final String g_Field_Is_Bad_Check = "Is_Bad_Check";
    //endregion

    //region Json Names
    public static final String rr_Json_Message = "Message";
    public static final String rr_Json_Error = "Error";
    public static final String rr_Json_Data = "Data";
    //endregion

    //region Message
    public static final String rr_Message_No_Connections = "Ошибка подключения к мобильным данным или WI-FI";
    //endregion
}
