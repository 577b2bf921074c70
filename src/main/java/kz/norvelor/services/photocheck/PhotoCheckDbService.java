/*
 * Keeps check photos as blobs in the PhotoChecks table, keyed by Task_ID. Insert and update both
 * set Status 1 (waiting to send). When GPS is enabled and the location service reports non-zero
 * latitude and longitude, the current coordinates are written to the same row in a second update.
 * updatePhotoImage reads back the row's IsFolderLoad flag, so it expects insertPhotoImage to have
 * created the row first. The send queue is read by joining PhotoChecks with Tasks on Status 1, and
 * hasPhoto treats any status other than 0 as a stored photo.
 */
package kz.norvelor.services.photocheck;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;
import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.SendItemPhoto;

public class PhotoCheckDbService extends PhotoCheckService {
	public PhotoCheckDbService() {
	}
	
	@Override
	public Bitmap getPhoto(Object taskId) {
		TaskRepository repository = (TaskRepository) MyApplication.Registry.get("TaskRepository");
		// An empty array from the repository means no stored photo and gives null.
		byte[] content = repository.getPhoto(taskId);
		if (content.length > 0) {
			return BitmapFactory.decodeStream(new ByteArrayInputStream(content));
		}
		return null;
	}

	@Override
	public void delete(Object taskId) {
		// Deletes the whole row for the task, including its status and coordinates, not just the
		// image.
		RepositoryHelper.delete("PhotoChecks", " Task_ID = ? ", new String[]{taskId.toString()});
	}
	
	@Override
	public void updatePhotoImage(Object taskId, byte[] photoImage) throws Exception {
		ContentValues values = new ContentValues();
		values.put("Photo", photoImage);
		values.put("Status", 1); //waitForSend
		// Reads the existing row's IsFolderLoad flag and keeps it, so a row for this task must
		// already exist.
		Cursor cursor = RepositoryHelper.executeCursor("SELECT isfolderload FROM PhotoChecks WHERE task_id=?", new String[] {String.valueOf(taskId)});
		cursor.moveToFirst();
		// Only a stored 1 is kept as 1; any other stored value is written back as 0.
		if (cursor.getInt(0) == 1) {
			values.put("IsFolderLoad", 1);
		}
		else {
			values.put("IsFolderLoad", 0);
		}
		cursor.close();
		RepositoryHelper.update("PhotoChecks", values, " Task_ID = ? ", new String[]{taskId.toString()});
		
		// Coordinates are written only when GPS is enabled and both values are non-zero; otherwise
		// any Lat/Lng already on the row stay as they were.
		if (MyApplication.isEnabledGPS()) {
			if (MyApplication.locationService != null
					&& MyApplication.locationService.canGetLocation()
					&& MyApplication.locationService.getLatitude() != 0.0
					&& MyApplication.locationService.getLongitude() != 0.0) {
				ContentValues latlngValues = new ContentValues();
				latlngValues.put("Lat", MyApplication.locationService.getLatitude());
				latlngValues.put("Lng", MyApplication.locationService.getLongitude());
				
				RepositoryHelper.update("PhotoChecks", latlngValues, " Task_ID = ? ", new String[]{taskId.toString()});
			}
		}
	}

	@Override
	public void insertPhotoImage(Object taskId, byte[] photoImage) throws Exception {
		ContentValues values = new ContentValues();
		values.put("Task_ID", taskId.toString());
		values.put("Photo", photoImage);
		values.put("Status", 1); //waitForSend
		// PHOTO_SOURCE is not declared in this class and comes from the superclass; it sets the
		// IsFolderLoad flag on a new row.
		if(PHOTO_SOURCE) {
			values.put("IsFolderLoad", 1);
		}
		else {
			values.put("IsFolderLoad", 0);
		}
		RepositoryHelper.insert("PhotoChecks", values);

		if (MyApplication.isEnabledGPS()) {
			if (MyApplication.locationService != null
					&& MyApplication.locationService.canGetLocation() 
					&& MyApplication.locationService.getLatitude() != 0.0 
					&& MyApplication.locationService.getLongitude() != 0.0) {
				ContentValues latlngValues = new ContentValues();
				latlngValues.put("Lat", MyApplication.locationService.getLatitude() );
				latlngValues.put("Lng", MyApplication.locationService.getLongitude() );
				
				// This update matches on Task_ID, so it reaches every row that carries this task
				// id.
				RepositoryHelper.update("PhotoChecks", latlngValues, " Task_ID = ? ", new String[]{taskId.toString()});
			}
		}
	}
	
	@Override
	public void updatePhotoStatus(Object taskId, int status) {
		ContentValues values = new ContentValues();
		values.put("Status", status);
		// Sets whatever status the caller passes; insert and update use 1, and hasPhoto treats 0
		// as no photo.
		RepositoryHelper.update("PhotoChecks", values, " Task_ID = ? ", new String[]{taskId.toString()});
	}

	@Override
	public boolean hasPhoto(Object taskId) {
		boolean result = false;
		// Any row whose status is not 0 counts, including rows that have moved past status 1.
		String sql = "select 1 from PhotoChecks where Task_ID = ? and Status != ?";
		
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {taskId.toString(), String.valueOf(0)});
		if (cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		
		return result;
	}
	
	@Override
	public boolean hasPhoto2Send() {
		int result = 0;
		// The inner join with Tasks means a photo whose task row is missing is not counted as
		// waiting.
		String sql = "select count(*) count from Tasks t " +
				"join PhotoChecks pc on pc.Task_ID = t.Task_ID where pc.Status = ?";
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {String.valueOf(1)});
				
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		
		return result > 0;
	}
	
	@Override
	public List<SendItemPhoto> getPhoto4Send() {
		List<SendItemPhoto> result = new LinkedList<SendItemPhoto>();
		
		// Lat and Lng are selected only when GPS is enabled, and they are read back under the same
		// check, so the two checks must stay in step.
		String sql = "select t.Task_ID, t.Account_ID, t.Agreement_Num, t.MeterType_desc"
				+ (MyApplication.isEnabledGPS() ? ", pc.Lat,pc.Lng" : "")
				+ " from Tasks t"
				+ " join PhotoChecks pc on pc.Task_ID = t.Task_ID"
				+ " where pc.Status = ?";
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {String.valueOf(1)});
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				SendItemPhoto item = new SendItemPhoto();
				item.setTaskId(cursor.getInt(cursor.getColumnIndex("Task_ID")));
				// Account_ID is read with getInt, so it is taken as an int-range value.
				item.setAccountId(cursor.getInt(cursor.getColumnIndex("Account_ID")));
				item.setAgreementNum(cursor.getString(cursor.getColumnIndex("Agreement_Num")));
				item.setMeterTypeDesc(cursor.getString(cursor.getColumnIndex("MeterType_desc")));
				if (MyApplication.isEnabledGPS()) {
					item.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));
					item.setLongitude(cursor.getDouble(cursor.getColumnIndex("Lng")));
				}
				result.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return result;
	}

	@Override
	public List<SendItemPhoto> getAllPhotoForCurrentPeriod() {
		List<SendItemPhoto> result = new LinkedList<SendItemPhoto>();

		// Uses the same columns as getPhoto4Send but filters by the task's period instead of photo
		// status, so photos of every status in the period are returned.
		String sql = "select t.Task_ID, t.Account_ID, t.Agreement_Num, t.MeterType_desc"
				+ (MyApplication.isEnabledGPS() ? ", pc.Lat,pc.Lng" : "")
				+ " from Tasks t"
				+ " join PhotoChecks pc on pc.Task_ID = t.Task_ID"
				+ " where t.Period_ID = ?";
		// A current period must be set, because its id is bound here as a string parameter.
		Cursor cursor = RepositoryHelper.executeCursor(sql, new String[] {MyApplication.getCurrentPeriod().getId().toString()});

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				SendItemPhoto item = new SendItemPhoto();
				item.setTaskId(cursor.getInt(cursor.getColumnIndex("Task_ID")));
				item.setAccountId(cursor.getInt(cursor.getColumnIndex("Account_ID")));
				item.setAgreementNum(cursor.getString(cursor.getColumnIndex("Agreement_Num")));
				item.setMeterTypeDesc(cursor.getString(cursor.getColumnIndex("MeterType_desc")));
				if (MyApplication.isEnabledGPS()) {
					item.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));
					item.setLongitude(cursor.getDouble(cursor.getColumnIndex("Lng")));
				}
				result.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return result;
	}
}
