/*
 * Writes Task entities as new rows of the SQLite Tasks table through one compiled insert statement
 * shared by every instance of this class. init opens a DatabaseUtils.InsertHelper on the given
 * database and resolves each column name to its parameter index once, storing the helper and the
 * indexes in static fields. insert then reuses them for each row: it binds the task's fields and
 * executes. init must therefore run before the first insert, and again whenever the database
 * changes, because the helper stays tied to the database it was built with.
 */
package kz.norvelor.db.ISERV;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

public class TaskInsertHelperISERV implements IInsertHelper<Task> {
    /**
     * Parameter positions of the Tasks columns, filled by init from the column names. Because they
     * are static, an init on any instance replaces them for all instances.
     */
    private static int
            IDX_TASK_ID,
            IDX_TP_NAME,
            IDX_PLAN_CHECK_DATE,
            IDX_STREET_NAME,
            IDX_HOUSE_NUM,
            IDX_FLAT_NUM,
            IDX_HOUSE_TYPE_ID,
            IDX_ACCOUNT_ID,
            IDX_ACCOUNT_NAME,
            IDX_METER_TYPE_DESC,
            IDX_PREVIOUS_VALUE,
            IDX_TURN_COUNT,
            IDX_MIDDLE_MONTH_VALUE,
            IDX_METER_TYPE_NAME,
            IDX_FACTORY_NUMBER,
            IDX_LEFT_DIGIT_COUNT,
            IDX_RIGHT_DIGIT_COUNT,
            IDX_CHECK_DATE,
            IDX_CHECK_VALUE,
            IDX_TYPICAL_CASE_ID,
            IDX_PERIOD_ID,
            IDX_STATUS_FLAG,
            IDX_CONTROLLER_ID,
            IDX_SORT_NUM,
            IDX_NEED_PHOTO,
            IDX_AGREEMENT_NUM,
            IDX_SERVICE_ID,
            IDX_SERVICE_NAME,
            IDX_METER_ID,
            IDX_METER_SEAT_NAME,
            IDX_PHOTO_EXISTS,
            IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE,
            IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE,
            IDX_CONSUMER_ID,
            IDX_PREVIOUS_CHECK_DATE_TIME;

    /**
     * Compiled insert for the Tasks table. It is null until the first init, so calling insert
     * before init throws a NullPointerException.
     */
    private static DatabaseUtils.InsertHelper sInsertHelper;

    /**
     * Turns Plan_Check_Date and Previous_Check_Date_Time into the text stored in those columns.
     */
    private static final DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;

    @Override
    public void init(SQLiteDatabase db) {
        // Closes the helper left by an earlier init, so its compiled statement is released before
        // a new one replaces it. This makes repeated init calls allowed.
        if (sInsertHelper != null) sInsertHelper.close();
        sInsertHelper = new DatabaseUtils.InsertHelper(db, "Tasks");
        // getColumnIndex looks each name up in the table's schema and throws
        // IllegalArgumentException for a name the table lacks. A renamed column therefore fails
        // here rather than at insert time.
        IDX_TASK_ID = sInsertHelper.getColumnIndex("Task_ID");
        IDX_TP_NAME = sInsertHelper.getColumnIndex("TP_name");
        IDX_PLAN_CHECK_DATE = sInsertHelper.getColumnIndex("Plan_Check_Date");
        IDX_STREET_NAME = sInsertHelper.getColumnIndex("Street_Name");
        IDX_HOUSE_NUM = sInsertHelper.getColumnIndex("House_Num");
        IDX_FLAT_NUM = sInsertHelper.getColumnIndex("Flat_num");
        IDX_HOUSE_TYPE_ID = sInsertHelper.getColumnIndex("HouseType_ID");
        IDX_ACCOUNT_ID = sInsertHelper.getColumnIndex("Account_ID");
        IDX_ACCOUNT_NAME = sInsertHelper.getColumnIndex("Account_Name");
        IDX_METER_TYPE_DESC = sInsertHelper.getColumnIndex("MeterType_desc");
        IDX_PREVIOUS_VALUE = sInsertHelper.getColumnIndex("Previous_Value");
        IDX_TURN_COUNT = sInsertHelper.getColumnIndex("Turn_Count");
        IDX_MIDDLE_MONTH_VALUE = sInsertHelper.getColumnIndex("Middle_Month_Value");
        IDX_METER_TYPE_NAME = sInsertHelper.getColumnIndex("MeterType_Name");
        IDX_FACTORY_NUMBER = sInsertHelper.getColumnIndex("Factory_Number");
        IDX_LEFT_DIGIT_COUNT = sInsertHelper.getColumnIndex("LeftDigit_Count");
        IDX_RIGHT_DIGIT_COUNT = sInsertHelper.getColumnIndex("RightDigit_Count");
        IDX_CHECK_DATE = sInsertHelper.getColumnIndex("Check_Date");
        IDX_CHECK_VALUE = sInsertHelper.getColumnIndex("Check_Value");
        IDX_TYPICAL_CASE_ID = sInsertHelper.getColumnIndex("TypicalCase_ID");
        IDX_PERIOD_ID = sInsertHelper.getColumnIndex("Period_ID");
        IDX_STATUS_FLAG = sInsertHelper.getColumnIndex("Status_Flag");
        IDX_CONTROLLER_ID = sInsertHelper.getColumnIndex("Controller_ID");
        IDX_SORT_NUM = sInsertHelper.getColumnIndex("Sort_Num");
        IDX_NEED_PHOTO = sInsertHelper.getColumnIndex("Need_Photo");
        IDX_AGREEMENT_NUM = sInsertHelper.getColumnIndex("Agreement_Num");
        IDX_SERVICE_ID = sInsertHelper.getColumnIndex("Service_ID");
        IDX_SERVICE_NAME = sInsertHelper.getColumnIndex("Service_Name");
        IDX_METER_ID = sInsertHelper.getColumnIndex("Meter_ID");
        IDX_METER_SEAT_NAME = sInsertHelper.getColumnIndex("MeterSeat_Name");
        IDX_PHOTO_EXISTS = sInsertHelper.getColumnIndex("Photo_Exists");
        IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE = sInsertHelper.getColumnIndex("VoltageTransformerCoefficient_Value");
        IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE = sInsertHelper.getColumnIndex("CurrentTransformerCoefficient_Value");
        IDX_CONSUMER_ID = sInsertHelper.getColumnIndex("Consumer_ID");
        IDX_PREVIOUS_CHECK_DATE_TIME = sInsertHelper.getColumnIndex("Previous_Check_Date_Time");
    }

    @Override
    public void insert(Task item) {
        // Clears the bindings left by the previous row. Every parameter left unbound below is
        // inserted as NULL, which is why nullable fields can be skipped when they are null.
        sInsertHelper.prepareForInsert();
        sInsertHelper.bind(IDX_TASK_ID, (Integer) item.getTaskId());
        sInsertHelper.bind(IDX_TP_NAME, item.getZoneName());
        sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(item.getPlanCheckDate()));
        sInsertHelper.bind(IDX_STREET_NAME, item.getStreetName());
        sInsertHelper.bind(IDX_HOUSE_NUM, item.getHouseNum());
        sInsertHelper.bind(IDX_FLAT_NUM, item.getFlatNum());
        // When the house type is null the bind is skipped, and the cleared parameter stays NULL.
        // This gives the same result as the explicit bindNull branches further down.
        if (item.getHouseTypeId() != null) sInsertHelper.bind(IDX_HOUSE_TYPE_ID, item.getHouseTypeId());
        sInsertHelper.bind(IDX_ACCOUNT_ID, item.getAccountId());
        sInsertHelper.bind(IDX_ACCOUNT_NAME, item.getAccountName());
        sInsertHelper.bind(IDX_METER_TYPE_DESC, item.getMeterTypeDesc());
        if (item.getPreviousValue() != null) sInsertHelper.bind(IDX_PREVIOUS_VALUE, item.getPreviousValue());
        sInsertHelper.bind(IDX_TURN_COUNT, item.getTurnCount());
        if (item.getMiddleMonthValue() != null) sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, item.getMiddleMonthValue());
        sInsertHelper.bind(IDX_METER_TYPE_NAME, item.getMeterTypeName());
        sInsertHelper.bind(IDX_FACTORY_NUMBER, item.getFactoryNumber());
        sInsertHelper.bind(IDX_LEFT_DIGIT_COUNT, item.getLeftDigitCount());
        sInsertHelper.bind(IDX_RIGHT_DIGIT_COUNT, item.getRightDigitCount());
        if (item.getCheckValue() != null) sInsertHelper.bind(IDX_CHECK_VALUE, item.getCheckValue());
        if (item.getTypicalCaseId() != null) sInsertHelper.bind(IDX_TYPICAL_CASE_ID, item.getTypicalCaseId());
        sInsertHelper.bind(IDX_PERIOD_ID, item.getPeriodId());
        sInsertHelper.bind(IDX_SORT_NUM, item.getSortNum());
        sInsertHelper.bind(IDX_NEED_PHOTO, item.getNeedPhoto());
        // Controller_ID is taken from MyApplication's current controller, not from the Task. Each
        // row is stamped with whichever controller is current when insert runs.
        sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
        sInsertHelper.bind(IDX_AGREEMENT_NUM, item.getAgreementNum());
        sInsertHelper.bind(IDX_CONSUMER_ID, item.getConsumerId());
        sInsertHelper.bind(IDX_SERVICE_ID, item.getServiceId());
        sInsertHelper.bind(IDX_SERVICE_NAME, item.getServiceName());
        sInsertHelper.bind(IDX_METER_ID, item.getMeterId());
        sInsertHelper.bind(IDX_METER_SEAT_NAME, item.getMeterSeatName());
        // Calling bindNull and skipping the bind both end as NULL after prepareForInsert. Either
        // form works when adding a nullable column.
        if (item.getVoltageTransCoefValue() == null)
            sInsertHelper.bindNull(IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE);
        else sInsertHelper.bind(IDX_VOLTAGE_TRANSFORMER_COEFFICIENT_VALUE, item.getVoltageTransCoefValue());

        if (item.getCurrentTransCoefValue() == null)
            sInsertHelper.bindNull(IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE);
        else sInsertHelper.bind(IDX_CURRENT_TRANSFORMER_COEFFICIENT_VALUE, item.getCurrentTransCoefValue());

        if (item.getPreviousCheckDateTime() == null)
            sInsertHelper.bindNull(IDX_PREVIOUS_CHECK_DATE_TIME);
        else sInsertHelper.bind(IDX_PREVIOUS_CHECK_DATE_TIME, sDateFormatter.format(item.getPreviousCheckDateTime()));

        // Runs the compiled insert with the values bound above; the row id it returns is
        // discarded.
        sInsertHelper.execute();
    }


}
