/*
 * The existence of a file is the only status kept: writes create or replace the file, status 2
 * removes it, and the send queue is whatever files remain in the folder. Task details for the
 * queue come from the Tasks table, looked up by the ids taken from the file names. Unlike the
 * database store, no coordinates or folder-load flag are kept.
 */
package kz.norvelor.services.photocheck;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import kz.norvelor.core.OnlyExt;
import kz.norvelor.core.utils.FileUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.SendItemPhoto;

// Stores check photos as "<taskId>.jpg" files in the app's photo folder.
public class PhotoCheckDiskService extends PhotoCheckService {
	public PhotoCheckDiskService() {
		// Creating the folder up front means the listFiles calls later have a directory to list.
		File photoFolder = new File("/data/data/kz.norvelor/databases/photo");
		if (!photoFolder.exists()) {
			photoFolder.mkdirs();
		}
	}
	
	@Override
	public Bitmap getPhoto(Object taskId) {
		String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId + ".jpg");
		Bitmap bitmap = null;
		
		File photoFile = new File(photoFileName);
		// A missing file gives null, and so does a file that BitmapFactory cannot decode.
		if (photoFile.exists()) {
			bitmap = BitmapFactory.decodeFile(photoFileName);
		}
		
		return bitmap;
	}

	@Override
	public void delete(Object taskId) {
		String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId.toString() + ".jpg");
		FileUtil.delete(photoFileName);
	}
	
	@Override
	public void updatePhotoImage(Object taskId, byte[] photoImage) throws Exception {
		String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId.toString() + ".jpg");

		File oldFile = new File(photoFileName);
		// Deleting first means the saved file holds only the new bytes, whatever FileUtil.save
		// does with an existing file.
		if (oldFile.exists()) {
			oldFile.delete();
		}
		FileUtil.save(photoImage, photoFileName);
	}

	@Override
	public void insertPhotoImage(Object taskId, byte[] photoImage) throws Exception {
		String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId.toString() + ".jpg");
		// Insert writes to the same path as update but skips the prior delete.
		FileUtil.save(photoImage, photoFileName);
	}

	@Override
	public void updatePhotoStatus(Object taskId, int status) {
		// a sent photo is no longer kept on disk
		if (status == 2) {
			String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId.toString() + ".jpg");

			File oldFile = new File(photoFileName);
			if (oldFile.exists()) {
				oldFile.delete();
			}
		}
	}

	@Override
	public boolean hasPhoto(Object taskId) {
		String photoFileName = FileUtil.combine("/data/data/kz.norvelor/databases/photo", taskId.toString() + ".jpg");
		File oldFile = new File(photoFileName);
		return oldFile.exists();
	}

	@Override
	public boolean hasPhoto2Send() {
		File path = new File("/data/data/kz.norvelor/databases/photo");
		// Counts any file that passes the OnlyExt("jpg") filter, even one whose name is not a task
		// id; getPhoto4Send is where such files are removed.
		File[] fileList = path.listFiles(new OnlyExt("jpg"));
		return fileList.length > 0;
	}

	@Override
	public List<SendItemPhoto> getPhoto4Send() {
		File path = new File("/data/data/kz.norvelor/databases/photo");
		File[] fileList = path.listFiles(new OnlyExt("jpg"));
		
		// The list starts with 0 so the IN clause stays valid even when no file qualifies; e.g.
		// files 15.jpg and 27.jpg give "0,15,27".
		String tasks = "0";
		for (File file : fileList) {
			try {
				String fileName = FileUtil.getFileNameWithoutExtension(file);
				// The parse only checks the name; a name that is not an integer throws, and the
				// file is deleted instead of being queued.
				Integer.valueOf(fileName);
				tasks += "," + fileName;
			}
			catch (Exception e) {
				file.delete(); //remove suspicious file
			}
		}
		
		List<SendItemPhoto> result = new LinkedList<SendItemPhoto>();
		// Ids go straight into the SQL text only after each one has parsed as an integer. Rows
		// come back ordered by Task_ID, and files with no matching task are left out of the list.
		Cursor cursor = RepositoryHelper.executeCursor("select Task_ID, Account_ID, Agreement_Num, MeterType_desc from Tasks"
				+ " where Task_ID in (" + tasks + ") order by Task_ID", null);
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				SendItemPhoto item = new SendItemPhoto();
				item.setTaskId(cursor.getInt(cursor.getColumnIndex("Task_ID")));
				item.setAccountId(cursor.getInt(cursor.getColumnIndex("Account_ID")));
				item.setAgreementNum(cursor.getString(cursor.getColumnIndex("Agreement_Num")));
				item.setMeterTypeDesc(cursor.getString(cursor.getColumnIndex("MeterType_desc")));
				result.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return result;
	}

	@Override
	public List<SendItemPhoto> getAllPhotoForCurrentPeriod() {
		// Returns null rather than an empty list, so callers working with this store must handle
		// null.
		return null;
	}
}
