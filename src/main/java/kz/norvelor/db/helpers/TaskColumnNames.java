/*
 * Holds string constants that spell out database column names, one per field, so SQL text can name
 * each column from one place. Several share their text with constants in the other column-name
 * classes: TASK_ID, ACCOUNT_ID, CONTROLLER_ID, TYPICAL_CASE_ID, NEED_PHOTO and PERIOD_ID. A value
 * changed here must be changed there too to keep them matching.
 */
package kz.norvelor.db.helpers;

public class TaskColumnNames {
	public final static String TASK_ID = "Task_ID";
	public final static String ACCOUNT_NAME = "Account_Name";
	public final static String ACCOUNT_ID = "Account_ID";
	public final static String METER_ID = "Meter_ID";
	/**
	 * Spelled "TP_name", while TpColumnNames.TP_Name is "Tp_Name"; SQLite matches column names
	 * without regard to case.
	 */
	public final static String TP_NAME = "TP_name";
	public final static String ACCOUNT_COMMENTS = "Account_Comments";
	public final static String IS_UNMOUNT_METER = "Is_Unmount_Meter";
	public final static String CHECK_VALUE = "Check_Value";
	public final static String CHECK_DATE = "Check_Date";
	public final static String STATUS_FLAG = "Status_Flag";
	public final static String TYPICAL_CASE_ID = "TypicalCase_ID";
	public final static String STREET_NAME = "Street_Name";
	public final static String HOUSE_TYPE_NAME = "HouseType_Name";
	public final static String HOUSE_TYPE_ID = "HouseType_ID";
	public final static String HOUSE_NUM = "House_Num";
	public final static String FLAT_NUM = "Flat_num";
	public final static String SORT_NUM = "Sort_Num";
	public final static String SORT_HOUSE_NUM = "Sort_House_Num";
	public final static String SORT_FLAT_NUM = "Sort_Flat_Num";
	public final static String CONSUMER_ID = "Consumer_ID";
	public final static String SERVICE_NAME = "Service_Name";
	public final static String SERVICE_ID = "Service_ID";
	public final static String METER_SEAT_NAME = "MeterSeat_Name";
	public final static String METER_TYPE_NAME = "MeterType_Name";
	public final static String MIDDLE_MONTH_VALUE = "Middle_Month_Value";
	public final static String PREVIOUS_CHECK_DATE_TIME = "Previous_Check_Date_Time";
	public final static String CONTROLLER_ID = "Controller_ID";
	public final static String PREVIOUS_VALUE = "Previous_Value";
	public final static String TURN_COUNT = "Turn_Count";
	public final static String VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE = "VoltageTransformerCoefficient_Value";
	public final static String CURRENT_TRANSFORMER_COEFFICIENT_VALUE = "CurrentTransformerCoefficient_Value";
	public final static String DATA_SOURCE_ID = "DataSource_ID";
	/**
	 * The constant names differ from their text: LATITUDE is "Lat" and LONGITUDE is "Lng", the
	 * same text as PhotoChecksColumnNames.LAT and LNG.
	 */
	public final static String LATITUDE = "Lat";
	public final static String LONGITUDE = "Lng";
	public final static String LEFT_DIGIT_COUNT = "LeftDigit_Count";
	public final static String RIGHT_DIGIT_COUNT = "RightDigit_Count";
	public final static String NEED_PHOTO = "Need_Photo";
	public final static String NEED_GPS = "Need_GPS";
	public final static String CONTROLLER_ACTION_ID = "ControllerAction_ID";
	public final static String ACTION = "Action";
	public final static String POINT_NAME = "Point_Name";
	public final static String METER_TYPE_DESC = "MeterType_desc";
	/**
	 * PRECISION names the column "Prec".
	 */
	public final static String PRECISION = "Prec";
	public final static String FACTORY_NUMBER = "Factory_Number";
	public final static String STORED_TP_NAME = "Stored_TP_Name";
	public final static String PLAN_CHECK_DATE = "Plan_Check_Date";
	public final static String PERIOD_ID = "Period_ID";
	public final static String IS_BILLINGCHECKED = "Is_BillingChecked";
	public final static String AGREEMENT_NUM = "Agreement_Num";
	public final static String BLE_ASSIGNED = "BLEAssigned";
	public final static String BLE_DEVICE_ADDR = "BLEDeviceAddr";
	public final static String BLE_MAC_ADDR = "BLEMacAddr";
	public final static String PHOTO_EXISTS = "Photo_Exists";
	public final static String TC_ERROR_TP = "TCErrorTP";
}
