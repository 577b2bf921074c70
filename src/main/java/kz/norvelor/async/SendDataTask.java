/*
 * Runs one data-exchange session in the background. It uploads BLE data, photos, notify data and
 * check items, then updates the database structure, downloads new tasks and, when online, checks
 * the app version. BLE, notify and check items go in packets of at most PACKET_SIZE, while photos
 * go one per request. The first step that throws stops the session and becomes an error result,
 * but steps that already finished keep their effects. Progress strings are stored and fanned out
 * to every registered IProgressTracker, which also receives the final result in onPostExecute
 * before the tracker list is set to null.
 */
package kz.norvelor.async;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.activities.SearchServerAccountActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.async.core.IProgressTracker;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.ProgressTrackableAsyncTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.exceptions.DataNotSentException;
import kz.norvelor.core.interfaces.ICallback;
import kz.norvelor.core.utils.BitmapUtil;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.AccountNotifyRepository;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.AccountNotify;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.BLEDataResult;
import kz.norvelor.entities.SendItem;
import kz.norvelor.entities.SendItemPhoto;
import kz.norvelor.services.DataExchangeService;
import kz.norvelor.services.SendService;
import kz.norvelor.services.photocheck.PhotoCheckService;
import kz.norvelor.services.request.RequestHelper;

public class SendDataTask extends ProgressTrackableAsyncTask implements ICallback {
    /**
     * Null once the task has finished or been cancelled; setProgressTracker relies on that to hand
     * over a stored result at once.
     */
    private List<IProgressTracker> _progressTrackerList = new LinkedList<>();
    /**
     * True re-sends every photo of the current period; false sends only those getPhoto4Send
     * returns.
     */
    private final Boolean mResendAllPhoto;
    /**
     * Largest number of items per BLE, notify or check request.
     */
    private final int PACKET_SIZE = 100;

    public SendDataTask(Resources resources, boolean resendAllPhoto) {
        super(resources);
        mResendAllPhoto = resendAllPhoto;
    }

    @Override
    protected ProgressResult doInBackground(Void... params) {
        if (this.isCancelled())
            return new ProgressResult(true, getResources().getString(R.string.canceled));

        publishProgress(getResources().getString(R.string.please_wait));
        // While SearchServerAccountActivity.from_SearchServerAccount is set, the begin/end
        // messages and several step messages are not published.
        if(!SearchServerAccountActivity.from_SearchServerAccount)
        publishProgress(getResources().getString(R.string.data_exchange_session_begin));
        // sendData and the steps after it run whatever ServerSearchAccount holds, while the BLE,
        // notify and photo uploads depend on it. isSendChecksBeforePhoto decides whether photos go
        // before or after sendData. The structure update always runs before getNewData.
        try {
            if (MyApplication.isEnabledBLE() && MyApplication.ServerSearchAccount == "") {
                sendBLEData();
            }
            if (MyApplication.isSendChecksBeforePhoto() == false && MyApplication.ServerSearchAccount == "") {
                sendPhoto();
            }
            if (MyApplication.ServerSearchAccount == "") {
                sendNotifyData();
            }
            sendData();
            if (MyApplication.isSendChecksBeforePhoto() && MyApplication.ServerSearchAccount == "") {
                sendPhoto();
            }
            updateDatabaseVersion();
            getNewData();
            if(RequestHelper.isOnline(MyApplication.getInstance())){
                boolean isCorrectAppVersion = true;
                try{
                    isCorrectAppVersion = DataExchangeService.isCorrectAppVersion(StartActivity.getAppVersion());
                }catch (Exception e){
                    // при ошибке проверки версия считается корректной
                }
                if (!isCorrectAppVersion) {
                    // The update flag and message are set only when the check reports a wrong
                    // version, and only while online.
                    AppRepositoryHelper.setIsNeed2Update(1);
                    publishProgress(getResources().getString(R.string.new_version_found));
                }
            }
        } catch (Exception e) {
            // The failing step has already published its own error and rethrown. Here the session
            // error, the exception text and its message are added, and the result is flagged.
            publishProgress(getResources().getString(R.string.error_data_exchange_session));
            publishProgress(e.toString());
            publishProgress(e.getMessage());
            return new ProgressResult(true, getResources().getString(R.string.error_data_exchange_session) + " " + e.getMessage());
        }
        if(!SearchServerAccountActivity.from_SearchServerAccount)
        publishProgress(getResources().getString(R.string.data_exchange_session_end));
        return new ProgressResult(false);
    }

    private void getNewData() throws Exception {
        // The database is handed to updateTasks. If it leaves a transaction open, the finally
        // block ends it without setTransactionSuccessful, which rolls that work back.
        SQLiteDatabase db = RepositoryHelper.getDatabase();
        try {
            if(!SearchServerAccountActivity.from_SearchServerAccount)
            publishProgress(getResources().getString(R.string.get_data));
            DataExchangeService.updateTasks(this, db);
        } catch (Exception e) {
            publishProgress(getResources().getString(R.string.error_get_data));
            throw e;
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    private void updateDatabaseVersion() throws Exception {
        try {
            if(!SearchServerAccountActivity.from_SearchServerAccount)
            publishProgress(getResources().getString(R.string.refresh_database_structure));
            DataExchangeService.updateDatabaseStructure();
        } catch (Exception e) {
            // The error is published and rethrown, so doInBackground ends the session before
            // getNewData runs.
            publishProgress(getResources().getString(R.string.error_update_database_structure));
            throw e;
        }
    }

    private void sendPhoto() throws Exception {
        String successMsgFormat;

        List<SendItemPhoto> sendItemPhotoList;
        if(mResendAllPhoto)
            sendItemPhotoList = ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).getAllPhotoForCurrentPeriod();
        else
            sendItemPhotoList = ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).getPhoto4Send();
        // With no photos there is no send_photo message and no request.
        if(sendItemPhotoList.size() == 0) {
            return;
        }
        publishProgress(getResources().getString(R.string.send_photo));
        try {
            for (SendItemPhoto sendItem : sendItemPhotoList) {
                // Each photo is loaded by task id, converted to bytes and sent as its own request.
                Bitmap bm = ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).getPhoto(sendItem.getTaskId());
                byte[] photo = BitmapUtil.bitmapToByteArray(bm);
                List<SendItem> sendResult = DataExchangeService.sendPhoto(this, photo, sendItem);
                // Agreement A1 with meter type cold gives A1(cold) in the success message.
                String accountNumText = sendItem.getAgreementNum() + String.format("(%s)", sendItem.getMeterTypeDesc());
                // No reply (null: the server was not reached) or an empty one aborts the whole
                // session. Photos sent before it keep their updated status.
                if (sendResult == null || sendResult.size() == 0)
                    throw new DataNotSentException();
                // A status is stored for every item the server returns for this photo.
                for (SendItem si : sendResult) {
                    ((PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).updatePhotoStatus(si.getTaskId(), si.getStatus());
                }
                successMsgFormat = getResources().getString(R.string.send_photo_success);
                publishProgress(String.format(successMsgFormat, accountNumText));

            }
        } catch (Exception e) {
            // Any failure, including DataNotSentException, publishes the error and is rethrown,
            // which ends the session.
            publishProgress(getResources().getString(R.string.error_send_photo));
            throw e;
        }
    }

    private void sendNotifyData() throws Exception {
        int iPosCount;
        int iCompletePockets;
        String selectCountMsg, successMsg;
        List<AccountNotifyData> sendItemList, sendBucket;

        publishProgress(getResources().getString(R.string.notify_data_selection));
        sendItemList = ((SendService) MyApplication.Registry.get("SendService")).getNotifyData4Send();
        if (sendItemList.size() == 0) {
            if(!SearchServerAccountActivity.from_SearchServerAccount)
            publishProgress(getResources().getString(R.string.no_data_to_send));
            return;
        }
        try {
            selectCountMsg = getResources().getString(R.string.select_count);
            publishProgress(String.format(selectCountMsg, sendItemList.size()));
            sendBucket = new LinkedList<>();

            // A packet goes out when it reaches PACKET_SIZE items or at the last item, so 250
            // items go as 100, 100 and 50.
            int counter = 0;
            for (int index = 0; index < sendItemList.size(); index++) {
                sendBucket.add(sendItemList.get(index));

                counter++;

                if (counter == PACKET_SIZE || (index == sendItemList.size() - 1)) {
                    boolean sendResult = DataExchangeService.sendNotifyData(this, sendBucket);
                    // A false reply ends notify sending without an exception. Later packets and
                    // the success message are skipped, and the session carries on with sendData.
                    if (!sendResult)
                        return;
                    // Each account in the accepted packet is recorded with status flag 1 and the
                    // current time. This must happen before sendBucket is cleared below.
                    for (AccountNotifyData item : sendBucket) {
                        AccountNotify accountNotify = new AccountNotify(
                                String.valueOf(item.Account_ID),
                                item.Notify,
                                DateUtil.now());
                        accountNotify.setStatusFlag(1);
                        AccountNotifyRepository.upsertAccountNotify(accountNotify);
                    }
                    sendBucket.clear();
                    counter = 0;

                    // A percentage is reported after every packet but the last: 250 items give 40
                    // after index 99 and 80 after index 199. The value 100 is reported once after
                    // the loop.
                    iPosCount = index + 1;
                    if (iPosCount != sendItemList.size() && index < sendItemList.size()) {
                        iCompletePockets = iPosCount * 100 / sendItemList.size();
                        callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(iCompletePockets)));
                    }
                }
            }
            callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(100)));
        } catch (Exception e) {
            publishProgress(getResources().getString(R.string.error_send_data));
            throw e;
        }
        successMsg = getResources().getString(R.string.notify_data_exchange_success);
        publishProgress(successMsg);
    }

    private void sendBLEData() throws Exception {
        int iPosCount, iCompletePockets;
        String selectCountMsg, sendingMsg, successMsg;
        List<BLEData> sendItemList, sendBucket;

        publishProgress(getResources().getString(R.string.ble_data_selection));
        sendItemList = ((SendService) MyApplication.Registry.get("SendService")).getBLEData4Send();
        if (sendItemList.size() == 0) {
            if(!SearchServerAccountActivity.from_SearchServerAccount)
            publishProgress(getResources().getString(R.string.no_data_to_send));
            return;
        }
        try {
            selectCountMsg = getResources().getString(R.string.select_count);
            publishProgress(String.format(selectCountMsg, sendItemList.size()));
            sendingMsg = getResources().getString(R.string.sending_on_server);
            publishProgress(sendingMsg);
            sendBucket = new LinkedList<>();
            List<BLEDataResult> sendResult;

            int counter = 0;
            for (int i = 0; i < sendItemList.size(); i++) {
                sendBucket.add(sendItemList.get(i));

                counter++;

                if (counter == PACKET_SIZE || (i == sendItemList.size() - 1)) {
                    // The bucket is cleared right after the request; sendResult keeps what the
                    // server returned.
                    sendResult = DataExchangeService.sendBLEData(this, sendBucket);
                    sendBucket.clear();
                    // An empty reply aborts with DataNotSentException, and packets sent earlier
                    // stay marked.
                    if (sendResult.size() == 0)
                        throw new DataNotSentException();

                    // Only the items the server returned are marked as sent.
                    SendService.markBLESended(sendResult);

                    counter = 0;

                    iPosCount = i + 1;
                    if (iPosCount != sendItemList.size() && i < sendItemList.size()) {
                        iCompletePockets = iPosCount * 100 / sendItemList.size();
                        callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(iCompletePockets)));
                    }
                }
            }
            callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(100)));
        } catch (Exception e) {
            publishProgress(getResources().getString(R.string.error_send_data));
            throw e;
        }
        successMsg = getResources().getString(R.string.ble_data_exchange_success);
        publishProgress(successMsg);
    }

    private void sendData() throws Exception {
        int iPosCount;
        int iCompletePockets;
        String selectCountMsg, sendingMsg, successMsg;
        List<SendItem> sendItemList, sendBucket;

        if(!SearchServerAccountActivity.from_SearchServerAccount)
        publishProgress(getResources().getString(R.string.data_selection));
        sendItemList = ((SendService) MyApplication.Registry.get("SendService")).getData4Send();
        if (sendItemList.size() == 0) {
            if(!SearchServerAccountActivity.from_SearchServerAccount)
            publishProgress(getResources().getString(R.string.no_data_to_send));
            return;
        }
        try {
            selectCountMsg = getResources().getString(R.string.select_count);
            publishProgress(String.format(selectCountMsg, sendItemList.size()));
            sendingMsg = getResources().getString(R.string.sending_on_server);
            publishProgress(sendingMsg);
            sendBucket = new LinkedList<>();
            List<SendItem> sendResult;

            int counter = 0;
            for (int index = 0; index < sendItemList.size(); index++) {
                sendBucket.add(sendItemList.get(index));

                counter++;

                if (counter == PACKET_SIZE || (index == sendItemList.size() - 1)) {
                    sendResult = DataExchangeService.sendChecks(this, sendBucket);
                    sendBucket.clear();
                    // A null or empty reply throws, and packets sent earlier stay marked as sent.
                    if (sendResult == null || sendResult.size() == 0)
                        throw new DataNotSentException();

                    SendService.markSended(sendResult, Boolean.TRUE);

                    counter = 0;

                    iPosCount = index + 1;
                    if (iPosCount != sendItemList.size() && index < sendItemList.size()) {
                        iCompletePockets = iPosCount * 100 / sendItemList.size();
                        callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(iCompletePockets)));
                    }
                }
            }
            callback(String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(100)));
        } catch (Exception e) {
            publishProgress(getResources().getString(R.string.error_send_data));
            throw e;
        }
        successMsg = getResources().getString(R.string.data_exchange_success);
        publishProgress(successMsg);
    }

    @Override
    public void setProgressTracker(IProgressTracker progressTracker) {
        // A null tracker is ignored.
        if (progressTracker == null)
            return;

        // After completion or cancellation the tracker is not stored. It gets the stored result at
        // once, or nothing if no result exists.
        if (_progressTrackerList == null) {
            if (getProgressResult() != null)
                progressTracker.onComplete(getProgressResult());
            return;
        }

        // Once a result exists, every stored tracker, not only the new one, receives onComplete
        // again.
        _progressTrackerList.add(progressTracker);

        if (_progressTrackerList != null)
            for (IProgressTracker it : _progressTrackerList)
                if (getProgressResult() != null)
                    it.onComplete(getProgressResult());
    }

    @Override
    protected void onCancelled() {
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute. Clearing the list
        // here stops further progress delivery and sends later registrations down the null-list
        // path in setProgressTracker.
        _progressTrackerList = null;
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is used, since each publishProgress call in this class passes one
        // string.
        setProgressMessage(values[0]);

        if (_progressTrackerList != null)
            for (IProgressTracker it : _progressTrackerList)
                it.onProgress(getProgressMessage());
    }

    @Override
    protected void onPostExecute(ProgressResult result) {
        // The result is stored before trackers are notified and before the list is dropped, so
        // trackers registering later still get it through setProgressTracker.
        setProgressResult(result);

        if (_progressTrackerList != null)
            for (IProgressTracker taskStateListener : _progressTrackerList)
                taskStateListener.onComplete(getProgressResult());

        _progressTrackerList = null;
    }
}
