/*
 * Static facade for server exchange: each remote operation looks up the IRemoteService registered
 * under "IRemoteService" in MyApplication.Registry at call time and forwards its arguments and
 * result unchanged, so callers never hold an implementation themselves. Application updates bypass
 * that service and fetch a file over FTP using connection values from Settings.
 */
package kz.norvelor.services;

import android.database.sqlite.SQLiteDatabase;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.net.ftp.WriteMode;

import java.io.File;
import java.util.List;

import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.interfaces.ICallback;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.BLEDataResult;
import kz.norvelor.entities.SendItem;
import kz.norvelor.entities.SendItemPhoto;

public class DataExchangeService {

    /**
     * The lookup is repeated in every method rather than cached, so whatever is registered at the
     * moment of the call is used; a wrong type under that key fails the cast, and a null lookup
     * throws NullPointerException on the call.
     */
    public static boolean isCorrectAppVersion(String appVersion) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.isCorrectAppVersion(appVersion);
    }

    public static void updateDatabaseStructure() throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        rs.updateDatabaseStructure();
    }

    public static void updateTasks(ICallback onProgress, SQLiteDatabase db) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        rs.updateTasks(onProgress, db);
    }

    public static List<SendItem> sendPhoto(ICallback onProgress, byte[] content, SendItemPhoto photo) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.sendPhoto(onProgress, content, photo);
    }

    public static List<SendItem> sendChecks(ICallback onProgress, List<SendItem> sendItems) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.sendChecks(onProgress, sendItems);
    }

    public static List<BLEDataResult> sendBLEData(ICallback onProgress, List<BLEData> bleDataList) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.sendBLEData(onProgress, bleDataList);
    }

    public static boolean sendNotifyData(ICallback onProgress, List<AccountNotifyData> sendItems) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.sendNotifyData(onProgress, sendItems);
    }

    public static void updateZonesInfo(ICallback onProgress) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        rs.updateZonesInfo(onProgress);
    }

    public static void updateZoneInfo(String zoneId) throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        rs.updateZoneInfo(zoneId);
    }

    public static String getMD5() throws Exception {
        IRemoteService rs = (IRemoteService) MyApplication.Registry.get("IRemoteService");

        return rs.getMD5();
    }

    /**
     * Deletes the local copy first, so after a failed download the previous file is gone rather
     * than kept; File.delete just returns false when nothing exists there.
     */
    public static void updateApplication() throws Exception {
        new File("/data/data/kz.norvelor/databases//" + Settings.APP_FILENAME).delete();
        auxUpdateApplication();
    }

    private static void auxUpdateApplication() throws Exception {
        FileTransferClient ftp = new FileTransferClient();

        ftp.setRemoteHost(Settings.UPDATE_FTP_SERVER_NAME);
        ftp.setRemotePort(Settings.UPDATE_FTP_SERVER_PORT);

        ftp.setUserName(Settings.UPDATE_FTP_SERVER_USERNAME);
        ftp.setPassword(Settings.UPDATE_FTP_SERVER_PASSWORD);

        // Passive mode has the client open the data connection, which tends to work through NAT
        // and firewalls.
        ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

        ftp.connect();
        try {
            ftp.directoryNameList();
            // Writes the remote file over whatever is at the local databases path; the finally
            // block closes the session even when the download throws.
            ftp.downloadFile("/data/data/kz.norvelor/databases//" + Settings.APP_FILENAME, Settings.APP_FILENAME, WriteMode.OVERWRITE);
        } finally {
            ftp.disconnect();
        }
    }
}
