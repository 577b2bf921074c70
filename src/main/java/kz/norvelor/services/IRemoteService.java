/*
 * Contract for the server side of data exchange; DataExchangeService resolves an implementation
 * from the registry and forwards calls to it. Every method except sendErrors declares throws
 * Exception, so callers must handle failures of any kind.
 */
package kz.norvelor.services;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import kz.norvelor.core.interfaces.ICallback;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.BLEDataResult;
import kz.norvelor.entities.Controller;
import kz.norvelor.entities.SendItem;
import kz.norvelor.entities.SendItemPhoto;

public interface IRemoteService 
{
    boolean isCorrectAppVersion(String appVersion) throws Exception;

    void updateDatabaseStructure() throws Exception;

    void updateTasks(ICallback onProgress, SQLiteDatabase db) throws Exception;

    List<SendItem> sendPhoto(ICallback onProgress, byte[] content, SendItemPhoto photo) throws Exception;

    List<SendItem> sendChecks(ICallback onProgress, List<SendItem> sendItems) throws Exception;

    List<BLEDataResult> sendBLEData(ICallback onProgress, List<BLEData> bleDataList) throws Exception;

    boolean sendNotifyData(ICallback onProgress, List<AccountNotifyData> sendItems) throws Exception;

    /**
     * Declares no checked exception, so an implementation has to deal with its own failures
     * internally.
     */
    void sendErrors();

    void updateZonesInfo(ICallback onProgress) throws Exception;

    void updateZoneInfo(String zoneId) throws Exception;

    String getMD5() throws Exception;

    Controller getControllerFromServer(int controllerId) throws Exception;
}
