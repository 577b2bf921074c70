/*
 * Supplies one concrete configuration of EgmFactory. It hands out new KREK-family repositories,
 * helpers and a photo strategy. It also returns fixed values for the storage path, server and FTP
 * connection settings, ports, the application file name and feature flags. Every factory method
 * builds a fresh object on each call. getSql4Send is the one method that assembles its result at
 * run time, adding optional columns according to flags read from MyApplication.
 */
package kz.norvelor.factories;

import android.os.Environment;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.KREK.MeterRepositoryKREK;
import kz.norvelor.db.KREK.TaskInsertHelperKREK;
import kz.norvelor.db.KREK.TaskRepositoryKREK;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.TypicalCaseRepository;
import kz.norvelor.db.helpers.IInsertHelper;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ChecksVerificationService;
import kz.norvelor.services.IRemoteService;
import kz.norvelor.services.ISendServiceHelper;
import kz.norvelor.services.ITaskHelper;
import kz.norvelor.services.KREK.PhotoStrategyKREK;
import kz.norvelor.services.KREK.SendServiceHelperKREK;
import kz.norvelor.services.KREK.TaskHelperKREK;
import kz.norvelor.services.RemoteWebApiService;

/**
 * Фабрика по работе с Кызылорда-Су
 */

public class QSJTestXFactory extends EgmFactory
{
	@Override
	public TaskRepository createTaskRepository()
	{
		return new TaskRepositoryKREK();
	}

	@Override
	public ITaskHelper createTaskHelper()
	{
		return new TaskHelperKREK();
	}

	@Override
	public MeterRepository createMeterRepository()
	{
		return new MeterRepositoryKREK();
	}

	@Override
	public ISendServiceHelper createSendServiceHelper()
	{
		return new SendServiceHelperKREK();
	}

	@Override
	public ChecksVerificationService getChecksVerificationService()
	{
		// The verification service is given the KREK photo strategy, matching the KREK
		// repositories and helpers returned above.
		return new ChecksVerificationService(new PhotoStrategyKREK());
	}

	@Override
	public TypicalCaseRepository getTypicalCaseRepository()
	{
		return new TypicalCaseRepository();
	}

	@Override
	public IInsertHelper<Task> createTaskInsertHelper()
	{
		return new TaskInsertHelperKREK();
	}

	@Override
	public String getDatabasePath()
	{
		// The path is recomputed on each call from the external storage root, so the database file
		// sits in a "database" folder there.
		return Environment.getExternalStorageDirectory().getPath() + "/database/QSJTest.sqlite";
	}

	@Override
	public String getServerName()
	{
		return "server.example";
	}

	@Override
	public String getFtpServerName()
	{
		return "server.example";
	}

	@Override
	public String getFtpServerUserName()
	{
		return "ftpuser";
	}

	@Override
	public String getFtpServerPassword()
	{
		return "<FTP_PASSWORD>";
	}

	@Override
	public String getApplicationFileName()
	{
		return "QSJTest.apk";
	}

	@Override
	public String getSql4Send()
	{
		// Each optional fragment begins with a comma so it can follow Photo_Exists directly, and
		// it is empty when its flag is off. For example, GPS and TC on with BLE off gives "...
		// Photo_Exists , Lat, Lng , TCErrorTP  from Tasks ...".
		String gpsCols = MyApplication.isEnabledGPS() ? ", Lat, Lng " : "";
		String bleCols = MyApplication.isEnabledBLE() ? ", DataSource_ID  " : "";
		String tcCols = MyApplication.inputTCErrorTP() ? ", TCErrorTP " : "";
		// A row qualifies only with Status_Flag = 1, a Check_Date, a Controller_ID, and either a
		// Check_Value or a TypicalCase_ID above zero. coalesce turns a null TypicalCase_ID into 0,
		// so such a row needs a Check_Value.
		return "select Task_ID, HouseType_ID, Check_Date, Check_Value, TypicalCase_ID, Controller_ID, Photo_Exists " +
				gpsCols + bleCols + tcCols +
				" from Tasks where Status_Flag = 1 and Check_Date is not null and " +
                "(Check_Value is not null or coalesce(TypicalCase_ID,0) > 0) and Controller_ID is not null";
	}

	@Override
	public String getServiceApi()
	{
		return "http://staging.example:7668/api/";
	}

	@Override
	public IRemoteService getRemoteService()
	{
		return new RemoteWebApiService();
	}

	@Override
	public boolean checkMobileMD5()
	{
		return false;
	}

	@Override
	public int getFtpServerPort()
	{
		return 21;
	}

	@Override
	public int getMiddleMonthValueMult()
	{
		return 3;
	}

	@Override
	public boolean isZoneByDate()
	{
		return true;
	}

	@Override
	public boolean isNotifyEditable()
	{
		return true;
	}

	@Override
	public boolean isSelfSorting()
	{
		return false;
	}

	@Override
	public int getServerPort()
	{
		return 11020;
	}

	@Override
	public boolean isThemeDark()
	{
		return true;
	}

	@Override
	public boolean isTPZone()
	{
		return true;
	}

	/**
	 * These flags are constants of this factory. getSql4Send reads the GPS, BLE and TCErrorTP
	 * flags through MyApplication rather than calling these methods.
	 */
	@Override
	public boolean isEnabledGPS()
	{
		return true;
	}

	@Override
	public boolean isEnabledBLE()
	{
		return false;
	}

	@Override
	public boolean isReCheckable()
	{
		return false;
	}

	@Override
	public boolean inputTCErrorTP()
	{
		return true;
	}

	@Override
	public boolean showMeterPrecision()
	{
		return true;
	}

	@Override
	public boolean usePhotoAPI()
	{
		return false;
	}

	@Override
	public boolean isSearchServerAgreementNum()
	{
		return true;
	}

	@Override
	public boolean isSearchAgreementNumOnlyDigits() {
		return false;
	}
}
