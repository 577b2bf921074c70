/*
 * Reads and writes rows of the Tasks table and related tables for meter-reading tasks, and builds
 * the lists that are sent out. The constructor asks the factory chosen by Settings.PROVIDER for
 * the insert helper and for the query text that getData4Send later runs. The update overloads
 * collect columns in ContentValues and all go through the protected update, which matches one
 * Task_ID. Each hasData2Send and get...4Send method opens its own cursor, copies rows into plain
 * objects and closes the cursor. Subclasses supply updateTask.
 */
package kz.norvelor.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.SendItem;
import kz.norvelor.entities.Task;
import kz.norvelor.factories.XFactories;

public abstract class TaskRepository {
	private final IInsertHelper<Task> mInsertHelper;
	/**
	 * Check_Date values written by the update overloads use this millisecond pattern, for example
	 * 2020-01-05 14:03:07.250.
	 */
	protected final static DateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	public IInsertHelper<Task> getTaskInsertHelper() {
		return this.mInsertHelper;
	}
	
	public TaskRepository(){
		// Both values come from the same provider factory, so the send query and the insert helper
		// always belong to one provider.
		setSql4Send(XFactories.GetFactory(Settings.PROVIDER).getSql4Send());
		mInsertHelper = XFactories.GetFactory(Settings.PROVIDER).createTaskInsertHelper();
	}
	
	public void addTask(Task task) {
		mInsertHelper.insert(task);
	}
	
	/**
	 * The row is kept: only Controller_ID is set to NULL. hasData2Send requires Controller_ID to
	 * be non-null, so it no longer counts such a task.
	 */
	public void deleteTask(Object taskId){
		ContentValues values = new ContentValues();
		values.putNull("Controller_ID");
		String whereClause = new StringBuilder().append(" Task_ID = ").append("? ").toString();
		RepositoryHelper.update("Tasks", values, whereClause, new String[]{String.valueOf(taskId)});
	}
	
	/**
	 * When several PhotoChecks rows share the Task_ID, the loop keeps overwriting the result, so
	 * the last row's blob is returned. With no rows, an empty array is returned, not null.
	 */
	public byte[] getPhoto(Object taskId) {
		final String sql = "select Task_ID, Photo, Status from PhotoChecks where Task_ID = ?";

		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {taskId.toString()});
		byte[] result = new byte[0];

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				result = cursor.getBlob(cursor.getColumnIndex("Photo"));
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Shared by the update methods below. taskId is turned into a string bind argument, so any
	 * object's String.valueOf form is matched against Task_ID.
	 */
	protected void update(ContentValues values, Object taskId) {
		String whereClause = new StringBuilder().append(" Task_ID = ").append("? ").toString();
		RepositoryHelper.update("Tasks", values, whereClause, new String[]{String.valueOf(taskId)});
	}
	
	/**
	 * Like most updates here, it resets Is_BillingChecked to 0 alongside the new values. checkDate
	 * must not be null, because it is formatted directly.
	 */
	public void update(int taskId, Integer typicalCaseId, Date checkDate, int statusFlag) {
		ContentValues values = new ContentValues();
		values.put("Is_BillingChecked", 0);
		values.put("TypicalCase_ID", typicalCaseId);
		values.put("Check_Date", sDateFormatter.format(checkDate));
		values.put("Status_Flag", statusFlag);
		
		this.update(values, taskId);
	}
	
	public void update(int taskId, int houseTypeId, Double checkValue, Integer typicalCaseId, Date checkDate, int statusFlag, int dataSourceId) {
		ContentValues values = new ContentValues();
		
		values.put("HouseType_ID", houseTypeId);
		values.put("Is_BillingChecked", 0);
		values.put("Check_Value", checkValue);
		values.put("TypicalCase_ID", typicalCaseId);
		values.put("Check_Date", sDateFormatter.format(checkDate));
		values.put("Status_Flag", statusFlag);
		values.put("DataSource_ID", dataSourceId);

		// Lat and Lng are stored only when GPS is enabled, a location service exists and can
		// report a position, and both coordinates are non-zero. Otherwise these columns are left
		// out of the update and keep their previous values.
		if((boolean)MyApplication.isEnabledGPS()
				&& MyApplication.locationService != null && MyApplication.locationService.canGetLocation() && MyApplication.locationService.getLatitude() != 0 && MyApplication.locationService.getLongitude() != 0){
			values.put("Lat", MyApplication.locationService.getLatitude());
			values.put("Lng", MyApplication.locationService.getLongitude());
		}

		this.update(values, taskId);
	}
	
	/**
	 * Same as the overload above, except that DataSource_ID is not written.
	 */
	public void update(int taskId, int houseTypeId, Double checkValue, Integer typicalCaseId, Date checkDate, int statusFlag) {
		ContentValues values = new ContentValues();
		
		values.put("HouseType_ID", houseTypeId);
		values.put("Check_Value", checkValue);
		values.put("Is_BillingChecked", 0);
		values.put("TypicalCase_ID", typicalCaseId);
		values.put("Check_Date", sDateFormatter.format(checkDate));
		values.put("Status_Flag", statusFlag);

		if((boolean)MyApplication.isEnabledGPS()
				&& MyApplication.locationService != null && MyApplication.locationService.canGetLocation() && MyApplication.locationService.getLatitude() != 0 && MyApplication.locationService.getLongitude() != 0){
			values.put("Lat", MyApplication.locationService.getLatitude());
			values.put("Lng", MyApplication.locationService.getLongitude());
		}

		this.update(values, taskId);
	}
	
	public void updateStatus(int taskId, int statusFlag) {
		ContentValues values = new ContentValues();
		values.put("Is_BillingChecked", 0);
		values.put("Status_Flag", statusFlag);
		
		this.update(values, taskId);
	}
	
	/**
	 * Every Tasks row of the meter is updated, not a single task. For meterId -42, both arguments
	 * become "42", so rows with Meter_ID 42 or -42 both match.
	 */
	public void updateBLEStatus(int meterId, int bleAssigned) {
		ContentValues values = new ContentValues();
		values.put("Is_BillingChecked", 0);
		values.put("BLEAssigned", bleAssigned);

		// matches the meter regardless of the sign it was stored with
		String whereClause = new StringBuilder().append(" Meter_ID = ").append("? ")
			.append("or")
			.append(" Meter_ID = ").append("-1*? ")
			.toString();
		
		RepositoryHelper.update("Tasks", values, whereClause, new String[] {Integer.toString(Math.abs(meterId)), Integer.toString(Math.abs(meterId))});
	}
	
	/**
	 * Returns 0 both for a NULL Status_Flag, through IFNULL, and for a Task_ID with no row, so
	 * callers cannot tell these two cases apart from the result.
	 */
	public int getStatus(Object taskId) {
		final String sql = "select IFNULL(Status_Flag,0) Status_Flag from Tasks where Task_ID=?";
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {String.valueOf(taskId)});
		int result = 0;
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				result = cursor.getInt(cursor.getColumnIndex("Status_Flag"));
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return result;
	}
	
	public boolean isExistTaskId(Object taskId) {
		final String sql = "select Task_ID from Tasks where Task_ID=?";
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {String.valueOf(taskId)});
		boolean result = cursor.moveToFirst();
		
		cursor.close();
		
		return result;
	}
	
	/**
	 * Unlike the other updates, this leaves Is_BillingChecked unchanged.
	 */
	public void updatePhotoExistsStatus(int taskId, int photoExists) {
		ContentValues values = new ContentValues();
		values.put("Photo_Exists", photoExists);
		
		this.update(values, taskId);
	}
	
	/**
	 * Empty until the constructor sets it from the provider factory.
	 */
	private String mSql4Send = "";
	
	private void setSql4Send(String sql4Send) {
		mSql4Send = sql4Send;
	}
	
	private String getSql4Send() {
		return mSql4Send;
	}
	
	/**
	 * A task counts when Status_Flag is 1, it has a Check_Date and a Controller_ID, and it has
	 * either a Check_Value or a TypicalCase_ID greater than 0. A TypicalCase_ID of 0 or NULL with
	 * no value does not count.
	 */
	public boolean hasData2Send() {

		final String sql = new StringBuilder().append("select count(*) from ")
			.append("Tasks ").append("where ")
			.append("Status_Flag = 1 ").append("and ")
			.append("Check_Date is not null ").append("and ")
			.append("(Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) ").append("and ")
			.append("Controller_ID is not null")
			.toString();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		 
		// An empty cursor is treated as a count of 0.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0; 
		
		cursor.close(); 
		
		return (count > 0);
	}
	
	public List<BLEData> getBLEData4Send() {
		final String sql = new StringBuilder().append("select distinct Meter_ID, Controller_ID, Factory_Number, BLEDeviceAddr, BLEMacAddr ")
			.append("from Tasks ").append("where BLEAssigned = 1")
			.toString();

		List<BLEData> bleData = new LinkedList<BLEData>();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				BLEData bl = new BLEData();

				bl.Meter_ID = cursor.getInt(cursor.getColumnIndex("Meter_ID"));
				// A NULL Controller_ID falls back to the controller currently active in the
				// application.
				bl.Controller_ID = cursor.isNull(cursor.getColumnIndex("Controller_ID")) ? MyApplication.getCurrentController().getControllerId() : cursor.getInt(cursor.getColumnIndex("Controller_ID"));
				bl.Factory_Number = cursor.isNull(cursor.getColumnIndex("Factory_Number")) ? null : cursor.getString(cursor.getColumnIndex("Factory_Number"));
				// A NULL BLEDeviceAddr becomes 0, while NULL text columns stay null.
				bl.BLEDeviceAddr = cursor.isNull(cursor.getColumnIndex("BLEDeviceAddr"))? 0 : cursor.getInt(cursor.getColumnIndex("BLEDeviceAddr"));
				bl.BLEMacAddr = cursor.isNull(cursor.getColumnIndex("BLEMacAddr")) ? null : cursor.getString(cursor.getColumnIndex("BLEMacAddr"));
				bl.Device_ID = Settings.DEVICE_ID;

				
				bleData.add(bl);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return bleData;
	}
	
	public List<AccountNotifyData> getNotifyData4Send() {
		final String sql = new StringBuilder().append("select distinct Account_ID, Notify ")
			.append("from AccountNotify ").append("where Status_Flag = 0")
			.toString();

		List<AccountNotifyData> notifyData = new LinkedList<AccountNotifyData>();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		// Read once, so every notification carries the current controller's id, whatever the
		// stored row holds.
		int controller_ID = MyApplication.getCurrentController().getControllerId();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				AccountNotifyData an = new AccountNotifyData();
				
				an.Account_ID = cursor.getInt(cursor.getColumnIndex("Account_ID"));
				an.Controller_ID = controller_ID;
				an.Notify = cursor.isNull(cursor.getColumnIndex("Notify")) ? null : cursor.getString(cursor.getColumnIndex("Notify"));

				
				notifyData.add(an);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return notifyData;
	}
	
	/**
	 * Runs the provider's query, which must return at least Task_ID, HouseType_ID, Check_Date,
	 * Check_Value, TypicalCase_ID, Controller_ID and Photo_Exists, plus Lat/Lng, DataSource_ID or
	 * TCErrorTP when the matching feature flag is on.
	 */
	public List<SendItem> getData4Send() {
		final String sql = getSql4Send();		 
		List<SendItem> sendData = new LinkedList<SendItem>();
		Cursor cursor = RepositoryHelper.executeCursor(sql, null);
		
		try {
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				SendItem si = new SendItem();
				
				si.setTaskId(cursor.getInt(cursor.getColumnIndex("Task_ID")));
				si.setHouseTypeId(cursor.getInt(cursor.getColumnIndex("HouseType_ID")));

				Date checkDate = null;

				try {
					
					// Parsed with DateUtil.FORMAT_DATE_LONG. Text that does not parse gives a null
					// check date instead of stopping the whole list.
					checkDate = DateUtil.parse(cursor.getString(cursor.getColumnIndex("Check_Date")), DateUtil.FORMAT_DATE_LONG);
				} catch (ParseException e) {
					checkDate = null;
				}
				
				si.setCheckDate(checkDate);
				
				si.setCheckValue(cursor.isNull(cursor.getColumnIndex("Check_Value")) ? null : cursor.getDouble(cursor.getColumnIndex("Check_Value")));
				// getInt returns 0 for a NULL TypicalCase_ID, so a missing case and case 0 look
				// the same.
				si.setTypicalCaseId(cursor.getInt(cursor.getColumnIndex("TypicalCase_ID")));
				si.setControllerId(cursor.isNull(cursor.getColumnIndex("Controller_ID")) ? MyApplication.getCurrentController().getControllerId() : cursor.getInt(cursor.getColumnIndex("Controller_ID")));
				si.setPhotoExists(cursor.isNull(cursor.getColumnIndex("Photo_Exists")) ? 0 : cursor.getInt(cursor.getColumnIndex("Photo_Exists")));
				
				// When a feature flag is off, its column is not read at all, so the query may omit
				// it.
				if((boolean)MyApplication.isEnabledGPS()){
					si.setLatitude(cursor.isNull(cursor.getColumnIndex("Lat")) ? null : cursor.getDouble(cursor.getColumnIndex("Lat")));
					si.setLongitude(cursor.isNull(cursor.getColumnIndex("Lng")) ? null : cursor.getDouble(cursor.getColumnIndex("Lng")));
				}
				if( (boolean)MyApplication.isEnabledBLE() ){
					// DataSource_ID is read as text and parsed as a byte. Text outside -128..127
					// throws NumberFormatException, and the finally block still closes the cursor.
					si.setDataSource_ID(cursor.isNull(cursor.getColumnIndex("DataSource_ID")) ? null : Byte.parseByte( cursor.getString(cursor.getColumnIndex("DataSource_ID")) ));
				}
				if( (boolean)MyApplication.inputTCErrorTP() ){
					si.setTCErrorTP(cursor.isNull(cursor.getColumnIndex("TCErrorTP")) ? null : cursor.getString(cursor.getColumnIndex("TCErrorTP")));
				}
				
				sendData.add(si);
				cursor.moveToNext();
			}
		}
		} finally {
			cursor.close();
		}
		
		return sendData;
	}
	
	public abstract void updateTask(Task task);
	
}
