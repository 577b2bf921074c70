/*
 * Writes Task objects as new rows of the Tasks table through Android's DatabaseUtils.InsertHelper,
 * which reuses one compiled insert statement. init must run before insert: it opens the helper on
 * the given database and caches each column index. The helper and the indexes are static, so every
 * instance shares them, and the latest init decides which database and which column positions are
 * used. Controller_ID is taken from the current controller in MyApplication, not from the Task.
 */
package kz.norvelor.db.almatygas;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;

import kz.norvelor.Utilities;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;

public class TaskInsertHelperAlmatyGas implements IInsertHelper<Task> {
	/**
	 * Turns plan dates into the text stored in Plan_Check_Date. DateFormat is not thread-safe, and
	 * this one instance is shared by all callers.
	 */
	private static final DateFormat sDateFormatter = Utilities.YYYY_MM_DD_DATE_FORMATTER;
	/**
	 * Null until the first init, and replaced by each later init; insert relies on init having run
	 * first.
	 */
	private static DatabaseUtils.InsertHelper sInsertHelper;

	/**
	 * Column positions resolved by init. They are valid only for the Tasks table layout seen by
	 * the current sInsertHelper.
	 */
	private static int IDX_TASK_ID;
	private static int IDX_TP_NAME;
	private static int IDX_PLAN_CHECK_DATE;
	private static int IDX_STREET_NAME;
	private static int IDX_HOUSE_NUM;
	private static int IDX_FLAT_NUM;
	private static int IDX_HOUSE_TYPE_ID;
	private static int IDX_ACCOUNT_ID;
	private static int IDX_ACCOUNT_NAME;
	private static int IDX_METER_TYPE_DESC;
	private static int IDX_PREVIOUS_VALUE;
	private static int IDX_TURN_COUNT;
	private static int IDX_MIDDLE_MONTH_VALUE;
	private static int IDX_METER_TYPE_NAME;
	private static int IDX_FACTORY_NUMBER;
	private static int IDX_PRECISION;
	private static int IDX_CHECK_DATE;
	private static int IDX_CHECK_VALUE;
	private static int IDX_TYPICAL_CASE_ID;
	private static int IDX_PERIOD_ID;
	private static int IDX_STATUS_FLAG;
	private static int IDX_CONTROLLER_ID;
	private static int IDX_SORT_NUM;
	private static int IDX_NEED_PHOTO;
	private static int IDX_AGREEMENT_NUM;
	private static int IDX_CONSUMER_ID;
	private static int IDX_SERVICE_ID;
	private static int IDX_SERVICE_NAME;
	private static int IDX_METER_ID;
	private static int IDX_PHOTO_EXISTS;

	@Override
	public void init(SQLiteDatabase db) {
		// Closes the earlier helper before replacing it, so its compiled statement is released
		// when init is called again.
		if (sInsertHelper != null) sInsertHelper.close();
		sInsertHelper = new DatabaseUtils.InsertHelper(db, "Tasks");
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
		IDX_PRECISION = sInsertHelper.getColumnIndex("Prec");
		IDX_CHECK_DATE = sInsertHelper.getColumnIndex("Check_Date");
		IDX_CHECK_VALUE = sInsertHelper.getColumnIndex("Check_Value");
		IDX_TYPICAL_CASE_ID = sInsertHelper.getColumnIndex("TypicalCase_ID");
		IDX_PERIOD_ID = sInsertHelper.getColumnIndex("Period_ID");
		IDX_STATUS_FLAG = sInsertHelper.getColumnIndex("Status_Flag");
		IDX_CONTROLLER_ID = sInsertHelper.getColumnIndex("Controller_ID");
		IDX_SORT_NUM = sInsertHelper.getColumnIndex("Sort_Num");
		IDX_NEED_PHOTO = sInsertHelper.getColumnIndex("Need_Photo");
		IDX_AGREEMENT_NUM = sInsertHelper.getColumnIndex("Agreement_Num");
		IDX_CONSUMER_ID = sInsertHelper.getColumnIndex("Consumer_ID");
		IDX_SERVICE_ID = sInsertHelper.getColumnIndex("Service_ID");
		IDX_SERVICE_NAME = sInsertHelper.getColumnIndex("Service_Name");
		IDX_METER_ID = sInsertHelper.getColumnIndex("Meter_ID");
		IDX_PHOTO_EXISTS = sInsertHelper.getColumnIndex("Photo_Exists");
	}

	@Override
	public void insert(Task task) {
		// Starts a new row. Any column left unbound in this call is inserted as NULL, which is how
		// the null checks below store missing values.
		sInsertHelper.prepareForInsert();
		// getTaskId() is cast to Integer, so a task id of any other type throws ClassCastException
		// here.
		sInsertHelper.bind(IDX_TASK_ID, ((Integer) task.getTaskId()).intValue());
		sInsertHelper.bind(IDX_TP_NAME, task.getZoneName());
		// The stored text must be a form SQLite date functions can read, because the meter queries
		// pass this column to strftime('%s', ...). A null plan date makes the formatter throw.
		sInsertHelper.bind(IDX_PLAN_CHECK_DATE, sDateFormatter.format(task.getPlanCheckDate()));
		sInsertHelper.bind(IDX_STREET_NAME, task.getStreetName());
		sInsertHelper.bind(IDX_HOUSE_NUM, task.getHouseNum());
		sInsertHelper.bind(IDX_FLAT_NUM, task.getFlatNum());
		// Nullable numeric fields are bound only when present; otherwise the column stays NULL.
		if (task.getHouseTypeId() != null) {
			sInsertHelper.bind(IDX_HOUSE_TYPE_ID, task.getHouseTypeId().intValue());
		}
		sInsertHelper.bind(IDX_ACCOUNT_ID, task.getAccountId());
		sInsertHelper.bind(IDX_ACCOUNT_NAME, task.getAccountName());
		sInsertHelper.bind(IDX_METER_TYPE_DESC, task.getMeterTypeDesc());
		if (task.getPreviousValue() != null) {
			sInsertHelper.bind(IDX_PREVIOUS_VALUE, task.getPreviousValue().doubleValue());
		}
		// Not guarded like the fields around it: a null turn count throws NullPointerException
		// before execute, and the row is not written.
		sInsertHelper.bind(IDX_TURN_COUNT, task.getTurnCount().intValue());
		if (task.getMiddleMonthValue() != null) {
			sInsertHelper.bind(IDX_MIDDLE_MONTH_VALUE, task.getMiddleMonthValue().doubleValue());
		}
		sInsertHelper.bind(IDX_METER_TYPE_NAME, task.getMeterTypeName());
		sInsertHelper.bind(IDX_FACTORY_NUMBER, task.getFactoryNumber());
		sInsertHelper.bind(IDX_PRECISION, task.getPrecision());
		if (task.getCheckValue() != null) {
			sInsertHelper.bind(IDX_CHECK_VALUE, task.getCheckValue().doubleValue());
		}

		if (task.getTypicalCaseId() != null) {
			sInsertHelper.bind(IDX_TYPICAL_CASE_ID, task.getTypicalCaseId().intValue());
		}
		sInsertHelper.bind(IDX_PERIOD_ID, task.getPeriodId());
		sInsertHelper.bind(IDX_SORT_NUM, task.getSortNum());
		sInsertHelper.bind(IDX_NEED_PHOTO, task.getNeedPhoto());
		// The row is stamped with whichever controller is current at insert time. This is the
		// value the meter queries filter on.
		sInsertHelper.bind(IDX_CONTROLLER_ID, MyApplication.getCurrentController().getControllerId());
		sInsertHelper.bind(IDX_AGREEMENT_NUM, task.getAgreementNum());
		sInsertHelper.bind(IDX_CONSUMER_ID, task.getConsumerId());
		sInsertHelper.bind(IDX_SERVICE_ID, task.getServiceId());
		sInsertHelper.bind(IDX_SERVICE_NAME, task.getServiceName());
		sInsertHelper.bind(IDX_METER_ID, task.getMeterId());

		// Runs the insert with the values bound since prepareForInsert.
		sInsertHelper.execute();
	}
}
