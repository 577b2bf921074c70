/*
 * Exchanges JSON with the remote web API and mirrors the results into the local SQLite database
 * and MyApplication's static state. The version check records server time in MyApplication and
 * SharedPreferences, and the schema update runs server-supplied SQL scripts in order and remembers
 * the last one applied. updateTasks reads the controller's latest action ids from the server, then
 * pages task actions and account notifications from the current controller's tracking numbers up
 * to those ids, each page in one transaction on the given database. The send methods serialize
 * collected checks, photos, notifications and BLE readings and turn the server's per-item answers
 * into result objects. Most failures are written as ErrorLog rows and rethrown as plain exceptions
 * with only the message, and sendErrors later posts those rows and deletes each one the server
 * answered.
 */
package kz.norvelor.services;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.core.exceptions.ControllerNotFoundException;
import kz.norvelor.core.exceptions.DataNotSentException;
import kz.norvelor.core.exceptions.NonUniqueBLEMacAddrException;
import kz.norvelor.core.interfaces.ICallback;
import kz.norvelor.core.utils.BitmapUtil;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.AccountNotifyRepository;
import kz.norvelor.db.ControllerRepository;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.db.ZoneRepository;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.AccountNotify;
import kz.norvelor.entities.AccountNotifyData;
import kz.norvelor.entities.BLEData;
import kz.norvelor.entities.BLEDataResult;
import kz.norvelor.entities.CollectedData;
import kz.norvelor.entities.CollectedPhoto;
import kz.norvelor.entities.Controller;
import kz.norvelor.entities.ErrorLog;
import kz.norvelor.entities.SendItem;
import kz.norvelor.entities.SendItemPhoto;
import kz.norvelor.entities.Task;
import kz.norvelor.entities.Zone;
import kz.norvelor.services.request.BasicAuthWebRequest;
import kz.norvelor.services.request.SimpleWebRequest;

/**
 * Holds no per-instance state besides the page size: every method reads and writes MyApplication
 * statics, Settings and the repositories directly.
 */
public class RemoteWebApiService implements IRemoteService {
    /**
     * Maximum rows asked for per request in the task and notification loops; each loop turn
     * fetches one page and moves the tracking number to the last row of that page.
     */
    private final int PAGE_SIZE = 100;

    /**
     * Returns whether appVersion matches the server's "Version" ignoring case; when the server
     * answers null or JSON null the result stays true and no server time is recorded.
     */
    public boolean isCorrectAppVersion(String appVersion) throws Exception {
        boolean result = true;
        // Cleared first so that a failed request or an answer without SrvTime leaves no stale
        // server time behind.
        MyApplication.ServerTime = null;
        MyApplication.ServerTimeGot = 0;
        // elapsedRealtime is monotonic and is not affected by changes to the device clock, so the
        // request duration and the stored ServerTimeGot refer to the same clock.
        final long lStartTime = SystemClock.elapsedRealtime();

        JsonElement jsonResult;
        try {
            jsonResult = SimpleWebRequest.executeGetJson(Settings.SERVICE_API + "Version/Get?apiVersion=" + String.valueOf(android.os.Build.VERSION.SDK_INT));
        } catch (Exception e) {
            e.printStackTrace(); Log.e("NORVELOR", e.toString(), e);
            // The caller receives a plain Exception carrying only the message of the network
            // error.
            throw new Exception(e.getMessage());
        }

        if (jsonResult != null && !jsonResult.isJsonNull()) {
            JsonObject jsonObject = jsonResult.getAsJsonObject();
            result = appVersion.equalsIgnoreCase(jsonObject.get("Version").getAsString());
            final long lEndTime = SystemClock.elapsedRealtime();

            // Integer division truncates to whole minutes: 359999 ms gives 5 and the time is kept,
            // 360000 ms gives 6 and SrvTime is ignored, so a slow round-trip does not record a
            // time that is too far off.
            long minutes = (lEndTime - lStartTime) / 1000 / 60;
            if (minutes <= 5 && jsonObject.has("SrvTime")) {
                try {
                    MyApplication.ServerTime = DateUtil.parse(jsonObject.get("SrvTime").getAsString(), DateUtil.FORMAT_DATE_LONG);
                    MyApplication.ServerTimeGot = lEndTime;

                    // Persisted so the pair survives a restart; apply() writes asynchronously and
                    // does not report failure.
                    final SharedPreferences.Editor editor = MyApplication.settings.edit();
                    editor.putString("ServerTime", jsonObject.get("SrvTime").getAsString());
                    editor.putLong("ServerTimeGot", lEndTime);
                    editor.apply();
                } catch (Exception e) {
                    // A SrvTime that cannot be parsed fails the whole call even though the version
                    // was already compared.
                    throw new Exception("Error at getting Version from server : " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Applies server SQL scripts newer than the stored database version in the order given,
     * storing the Id of the last script that succeeded; a missing version is sent as "0".
     */
    public void updateDatabaseStructure() throws Exception {
        String currentVersion = RepositoryHelper.getDbVersion();

        try {
            String newVersion = currentVersion;
            if (newVersion == null)
                newVersion = "0";

            JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "SQL?lastSQL=" + newVersion);
            // A null answer means there is nothing to apply, and the stored version stays
            // unchanged.
            if (jsonResult == null)
                return;

            JsonArray jArrSQL = jsonResult.getAsJsonArray();
            if (jArrSQL.size() == 0)
                return;

            for (int i = 0; i < jArrSQL.size(); i++) {
                try {
                    // The Id is read only after its SQL ran, so newVersion always names the last
                    // script that succeeded. Example: stored "12", server sends 13, 14, 15 and 14
                    // fails; "13" is stored and the next call asks for lastSQL=13, so 14 is
                    // retried.
                    RepositoryHelper.executeNonQuery(jArrSQL.get(i).getAsJsonObject().get("Sql").getAsString());
                    newVersion = jArrSQL.get(i).getAsJsonObject().get("Id").getAsString();
                } catch (Exception e) {
                    e.printStackTrace(); Log.e("NORVELOR", "Error in Sql4Android. ", e);
                    ErrorLog errorItem = new ErrorLog();
                    errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
                    errorItem.StackTrace = e.getMessage();
                    errorItem.Cause = "updateDatabaseStructure: Error in Sql4Android";

                    AppRepositoryHelper.insertErrorLog(errorItem);
                    // Nothing is written when the very first script fails, because newVersion
                    // still equals the stored version.
                    if (!newVersion.equals(currentVersion))
                        RepositoryHelper.setDbVersion(newVersion);
                    // This exception is caught again by the outer catch, which writes a second
                    // ErrorLog with the broader cause before rethrowing.
                    throw new Exception("Error in Sql4Android. " + e.getMessage());
                }
            }

            if (!newVersion.equals(currentVersion)) {
                RepositoryHelper.setDbVersion(newVersion);

                // Any applied schema change flags that task sorting must be checked again.
                if (!MyApplication.isNeed2ReCheckSorting()) {
                    MyApplication.setIsNeed2ReCheckSorting(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); Log.e("NORVELOR", e.toString(), e);
            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = e.getMessage();
            errorItem.Cause = "updateDatabaseStructure";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Asks the server for the controller header, filtered by the search account, factory number
     * and route-check flag held in MyApplication. The returned Controller carries the server's
     * latest and minimum action ids, not the local tracking numbers.
     */
    public Controller getControllerFromServer(int controllerId) throws Exception {
        Controller result = null;

        final JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "controller?"
                + "Id=" + controllerId
                + "&" + "agreementNum=" + URLEncoder.encode(String.valueOf(MyApplication.ServerSearchAccount), "UTF-8")
                + "&" + "factory_number=" + URLEncoder.encode(String.valueOf(MyApplication.ServerSearchFactoryNumber), "UTF-8")
                + "&" + "is_route_check=" + MyApplication.IsRouteCheck
        );

        if (jsonResult != null && !jsonResult.isJsonNull()) {
            final JsonObject jsonObject;
            jsonObject = jsonResult.getAsJsonObject();
            // A Controller_Id of 0 is the server's not-found answer and becomes
            // ControllerNotFoundException; a null answer instead raises a generic exception about
            // a possible lost connection.
            if (jsonObject.get("Controller_Id").getAsInt() == 0) {
                throw new ControllerNotFoundException();
            } else {
                result = new Controller();
                result.setControllerId(jsonObject.get("Controller_Id").getAsInt());
                result.setName(jsonObject.get("Controller_Name").getAsString());
                result.setControllerAction_ID(jsonObject.get("ControllerAction_ID").getAsInt());
                result.setNotifyControllerAction_ID(jsonObject.get("NotifyControllerAction_ID").getAsInt());
                result.setMinControllerAction_ID(jsonObject.get("MinControllerAction_ID").getAsInt());
                result.setMinNotifyControllerAction_ID(jsonObject.get("MinNotifyControllerAction_ID").getAsInt());
                result.setSearchAgreementMessage(jsonObject.get("SearchAgreementMessage").getAsString());
            }
        } else {
            throw new Exception("Возможен обрыв соединения!");
        }

        return result;
    }

    /**
     * Downloads task changes and then notification changes since the controller's tracking
     * numbers, and finally zone info when that feature is on. A null server answer inside a loop
     * sends a message to the callback and returns without throwing, so the later stages are
     * skipped.
     */
    public void updateTasks(final ICallback callback, SQLiteDatabase db) throws Exception {
        try {
            int iCompletedRows = 0;

            Controller currentController = MyApplication.getCurrentController();
            Controller newController = getControllerFromServer(MyApplication.getCurrentController().getControllerId());
            if (MyApplication.ServerSearchAccount != "") {                  //если в результ. запроса есть лицевой счет
                MyApplication.ServerSearchAccountMessage = newController.getSearchAgreementMessage();   //сохр в глоб. переем
                newController.setSearchAgreementMessage("");                                            //очистили
            }

            // Both local tracking numbers already equal the server's latest ids, so there is
            // nothing to download; zone info is skipped too.
            if (newController.getControllerAction_ID() == currentController.getLastTrackingNumber() && newController.getNotifyControllerAction_ID() == currentController.getLastNotifyTrackingNumber()) {
                return;
            }

            // Rows below the server's minimum are no longer served, so the start jumps forward.
            // Example: local 40, minimum 100, latest 350 gives 250 rows, fetched as pages of 100,
            // 100 and 50.
            if (currentController.getLastTrackingNumber() < newController.getMinControllerAction_ID())
                currentController.setLastTrackingNumber(newController.getMinControllerAction_ID());

            if (currentController.getLastNotifyTrackingNumber() < newController.getMinNotifyControllerAction_ID())
                currentController.setLastNotifyTrackingNumber(newController.getMinNotifyControllerAction_ID());

            // Computed after the clamp and used only for the progress percentage.
            int iRowsToComplate = newController.getControllerAction_ID() - currentController.getLastTrackingNumber();
            // Each request sends the current tracking number as lastControllerActionId, so the
            // tracking number written at the end of a page is where the next page starts.
            while (MyApplication.getCurrentController().getLastTrackingNumber() < newController.getControllerAction_ID()) {
                final JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "KpkActions?"
                        + "controllerId=" + MyApplication.getCurrentController().getControllerId()
                        + "&" + "lastControllerActionId=" + MyApplication.getCurrentController().getLastTrackingNumber()
                        + "&" + "iPageSize=" + String.valueOf(PAGE_SIZE)
                );

                if (jsonResult != null && !jsonResult.isJsonNull()) {
                    final JsonArray jsonArray = jsonResult.getAsJsonArray();

                    if (jsonArray != null && jsonArray.size() > 0) {
                        // The whole page runs in one transaction on db and is committed only after
                        // every row is handled; the outer catch ends an open transaction without
                        // marking it successful, so a failing page is rolled back.
                        db.beginTransaction();

                        for (int i = 0; i < jsonArray.size(); i++) {
                            final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            Task task = JsonTaskParser.parseJson(jsonObject);

                            // Insert and update both upsert and flag a sorting recheck, "D"
                            // deletes by task id, and any other action code is skipped but still
                            // counted and can still advance the tracking number.
                            switch (task.getAction()) {
                                case "I":
                                    final TaskService taskService = (TaskService) MyApplication.Registry.get("TaskService");
                                    taskService.upsertTask(task);
                                    if (!MyApplication.isNeed2ReCheckSorting()) {
                                        MyApplication.setIsNeed2ReCheckSorting(true);
                                    }
                                    break;
                                case "U":
                                    final TaskService taskService2 = (TaskService) MyApplication.Registry.get("TaskService");
                                    taskService2.upsertTask(task);

                                    if (!MyApplication.isNeed2ReCheckSorting()) {
                                        MyApplication.setIsNeed2ReCheckSorting(true);
                                    }
                                    break;
                                case "D":
                                    final TaskRepository taskRepository = (TaskRepository) MyApplication.Registry.get("TaskRepository");
                                    taskRepository.deleteTask(task.getTaskId());
                                    break;
                            }

                            // The tracking number moves to the last row's action id once per page,
                            // together with the saved controller, inside the same transaction.
                            if (i == jsonArray.size() - 1) {
                                MyApplication.getCurrentController().setLastTrackingNumber(task.getControllerActionId());
                                ControllerRepository.updateController(MyApplication.getCurrentController());
                            }

                            iCompletedRows++;
                        }

                        db.setTransactionSuccessful();
                        db.endTransaction();

                        // Example: 250 rows to load, after two pages 200 are done and 80 percent
                        // is reported; no message is sent for the page that reaches the total.
                        if (callback != null && iCompletedRows < iRowsToComplate) {
                            final String text = String.format("Загрузка маршрута. \n" + MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(iCompletedRows * 100/iRowsToComplate));
                            callback.callback(text); //загрузка добавлений актов произошло корректно
                        }
                    } else {
                        // An empty page ends the loop even if the tracking number is still below
                        // the server's latest id, which keeps the loop from spinning forever.
                        break;
                    }
                } else {
                    callback.callback("Ошибка связи или ошибка на сервере, повторите попытку!");
                    return;
                }
            }

            iCompletedRows = 0;
            // Notifications follow the same paging, transaction and tracking scheme as the tasks,
            // with their own counter and percentage.
            iRowsToComplate = newController.getNotifyControllerAction_ID() - currentController.getLastNotifyTrackingNumber();
            while (MyApplication.getCurrentController().getLastNotifyTrackingNumber() < newController.getNotifyControllerAction_ID()) {
                final JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "KpkAccountNotify?"
                        + "controllerId=" + MyApplication.getCurrentController().getControllerId()
                        + "&" + "lastNotifyControllerActionId=" + MyApplication.getCurrentController().getLastNotifyTrackingNumber()
                        + "&" + "iPageSize=" + String.valueOf(PAGE_SIZE)
                );

                if (jsonResult != null && !jsonResult.isJsonNull()) {
                    final JsonArray jsonArray = jsonResult.getAsJsonArray();

                    if (jsonArray != null && jsonArray.size() > 0) {
                        db.beginTransaction();

                        for (int i = 0; i < jsonArray.size(); i++) {
                            final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            AccountNotify notification = JsonNotificationParser.parseJson(jsonObject);

                            // Notify text that is empty after trimming means the notification was
                            // withdrawn, so the stored row with that id is deleted instead of
                            // upserted.
                            if (TextUtils.isEmpty(notification.getNotify().trim())) {
                                AccountNotifyRepository.delete(notification.getId().toString());
                            } else {
                                AccountNotifyRepository.upsertAccountNotify(notification);
                            }

                            if (i == jsonArray.size() - 1) {
                                MyApplication.getCurrentController().setLastNotifyTrackingNumber(notification.getNotifyControllerActionId());
                                ControllerRepository.updateController(MyApplication.getCurrentController());
                            }

                            iCompletedRows++;
                        }

                        db.setTransactionSuccessful();
                        db.endTransaction();

                        if (callback != null && iCompletedRows < iRowsToComplate) {
                            final String text = String.format("Загрузка уведомлений.\n " + MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(iCompletedRows * 100/iRowsToComplate));
                            callback.callback(text);
                        }
                    } else {
                        break;
                    }
                } else {
                    callback.callback("Ошибка связи или ошибка на сервере, повторите попытку!");
                    return;
                }
            }

            // Reached only when both loops finished without a null answer.
            if (MyApplication.useZoneInfo()) {
                updateZonesInfo(callback);
            }
        } catch (Exception ex) {
            // Ends a page transaction left open by the failure without marking it successful, so
            // its writes are rolled back before the error is logged and rethrown.
            if (db.inTransaction()) {
                db.endTransaction();
            }

            ex.printStackTrace(); Log.e("NORVELOR", ex.toString(), ex);
            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = ex.getMessage();
            errorItem.Cause = "updateTasks";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(ex.getMessage());
        }
    }

    @Override
    public void updateZonesInfo(ICallback callback) throws Exception {
        callback.callback("Загрузка информации по зонам");
        List<Zone> zones = ZoneRepository.getZoneList2Update();
        for (int i = 0;i < zones.size();++i) {
            updateZoneInfo(zones.get(i).getName());
            String text = "Загрузка информации по зонам.\n " + MyApplication.getInstance().getResources().getString(R.string.complete_percent);
            callback.callback(String.format(text , String.valueOf(((i + 1) * 100) / zones.size())));
        }
        callback.callback("Загрузка информации по зонам. Завершено");
    }

    @Override
    public void updateZoneInfo(final String zoneName) throws Exception {
        final String strControllerName = URLEncoder.encode(zoneName, "UTF-8");
        final JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "Tp?" + "TP_Name=" + strControllerName);
        if (jsonResult != null && !jsonResult.isJsonNull()) {
            JsonObject jsonObject = jsonResult.getAsJsonObject();
            if (jsonObject != null && !jsonObject.isJsonNull()) {
                Zone zone = new Zone();
                zone.setName(jsonObject.get("TP_Name").getAsString());
                if (jsonObject.get("Image") != null && !jsonObject.get("Image").isJsonNull()) {
                    // Decoding uses Base64.DEFAULT; text that is not valid Base64 throws and stops
                    // this zone's update as well as the zone loop in updateZonesInfo.
                    zone.setImage(android.util.Base64.decode(jsonObject.get("Image").getAsString(), Base64.DEFAULT));
                }
                zone.setPeriodId((Integer)MyApplication.getCurrentPeriod().getId());
                ZoneRepository.upsertZone(zone);
            }
        }
    }


    /**
     * Uploads one photo with its task, account, device and controller ids and returns a one-item
     * list with the task's status, or null when the server gives no answer.
     */
    public List<SendItem> sendPhoto(ICallback callback, byte[] imageAsBytes, SendItemPhoto sendItemPhoto) throws Exception {
        final List<SendItem> result = new LinkedList<>();
        try{
            final CollectedPhoto collectedPhoto = new CollectedPhoto();

            collectedPhoto.Task_ID = sendItemPhoto.getTaskId();
            collectedPhoto.Device_ID = Settings.DEVICE_ID;
            collectedPhoto.Account_ID = sendItemPhoto.getAccountId();
            collectedPhoto.Controller_ID = MyApplication.getCurrentController().getControllerId();
            collectedPhoto.Photo = BitmapUtil.byteArrayToUnsigned(imageAsBytes);

            // A PhotoChecks row must exist for the task: with an empty cursor, reading column 0
            // fails and the error goes through the catch below. The finally block closes the
            // cursor on both paths.
            Cursor cursor = RepositoryHelper.executeCursor("SELECT isfolderload FROM PhotoChecks WHERE task_id=?", new String[] { String.valueOf(sendItemPhoto.getTaskId()) });
            try {
                cursor.moveToFirst();
                sendItemPhoto.setIsFolderLoad(cursor.getInt(0));
            } finally {
                cursor.close();
            }
            collectedPhoto.IsFolderLoad = sendItemPhoto.getIsFolderLoad();

            // With GPS off, Lat and Lng keep their defaults in the sent JSON.
            if (MyApplication.isEnabledGPS()) {
                collectedPhoto.Lat = sendItemPhoto.getLatitude();
                collectedPhoto.Lng = sendItemPhoto.getLongitude();
            }

            // serializeNulls makes unset reference fields appear as explicit JSON nulls instead of
            // being left out of the body.
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Gson gson = builder.create();
            String jsonPhoto = gson.toJson(collectedPhoto);

            final JsonElement jsonResult = BasicAuthWebRequest.executePostJson(Settings.SERVICE_API + "CollectedPhoto", jsonPhoto);

            //обработка ошибок
            if (jsonResult != null && !jsonResult.isJsonNull()) {
                final JsonObject jsonObject = jsonResult.getAsJsonObject();

                SendItem sItem = new SendItem();
                sItem.setTaskId(jsonObject.get("Task_ID").getAsInt());
                // A true Result maps to status 2 and false to status 1; the same mapping is used
                // for checks in sendChecks.
                sItem.setStatus(jsonObject.get("Result").getAsBoolean() ? 2 : 1);
                result.add(sItem);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace(); Log.e("NORVELOR", ex.toString(), ex);

            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = ex.getMessage();
            errorItem.Cause = "sendPhoto";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(ex.getMessage());
        }

        return result;
    }

    /**
     * Posts all notification records in one request. Returns true when the server reports Result
     * true and false after a callback message when it gives no answer; Result false raises
     * DataNotSentException, which the catch logs and rethrows as a plain Exception.
     */
    public boolean sendNotifyData(ICallback callback, List<AccountNotifyData> notifyDataList) throws Exception {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        final String todayData = gson.toJson(notifyDataList);
        try {
            final JsonElement jsonResult = BasicAuthWebRequest.executePostJson(Settings.SERVICE_API + "KpkAccountNotify", todayData);
            if (jsonResult != null && !jsonResult.isJsonNull()) {
                final JsonObject jsonObject = jsonResult.getAsJsonObject();
                if (jsonObject.get("Result").getAsBoolean() != true) {
                    throw new DataNotSentException();
                }
                return true;
            }
            else {
                callback.callback("Ошибка связи или ошибка на сервере, повторите попытку!");
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(); Log.e("NORVELOR", ex.toString(), ex);

            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = ex.getMessage();
            errorItem.Cause = "sendNotifyData";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Posts all BLE readings at once and returns one result per answered meter, or null after a
     * callback message when there is no answer. A single error or non-unique MAC in any element
     * aborts the whole call, and results gathered before it are discarded.
     */
    public List<BLEDataResult> sendBLEData(ICallback callback, List<BLEData> dataList) throws Exception {
        List<BLEDataResult> result = new LinkedList<>();

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        final String toSend = gson.toJson(dataList);
        try {
            final JsonElement jsonResult = BasicAuthWebRequest.executePostJson(Settings.SERVICE_API + "BLEData", toSend);
            if (jsonResult != null && !jsonResult.isJsonNull()) {
                final JsonArray jsonArray = jsonResult.getAsJsonArray();
                for(int i = 0;i < jsonArray.size(); ++i) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                    BLEDataResult dataResult = new BLEDataResult();
                    dataResult.Meter_ID = jsonObject.get("Meter_ID").getAsInt();
                    // Each element must contain these keys, because get returns null for a missing
                    // key; only a JSON null value is tolerated.
                    if (!jsonObject.get("NonUnique_Meter_ID").isJsonNull()) {
                        dataResult.NonUnique_Meter_ID = jsonObject.get("NonUnique_Meter_ID").getAsInt();
                    }
                    if (!jsonObject.get("NonUnique_Factory_Number").isJsonNull()) {
                        dataResult.NonUnique_Factory_Number = jsonObject.get("NonUnique_Factory_Number").getAsString();
                    }

                    // Runs before the checks below so that NonUniqueBLEMacAddrException can name
                    // the sent factory number and MAC address.
                    fillBLEInfo(dataList, dataResult);

                    if (jsonObject.get("HasError").getAsBoolean() != false) {
                        throw new DataNotSentException();
                    }

                    if (dataResult.NonUnique_Meter_ID != null) {
                        throw new NonUniqueBLEMacAddrException(dataResult.Factory_Number, dataResult.BLEMacAddr, dataResult.NonUnique_Factory_Number);
                    }
                    result.add(dataResult);
                }
            } else {
                callback.callback("Ошибка связи или ошибка на сервере, повторите попытку!");
                return null;
            }

            return result;
        } catch (Exception ex) {
            ex.printStackTrace(); Log.e("NORVELOR", ex.toString(), ex);

            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = ex.getMessage();
            errorItem.Cause = "sendBLEData";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Copies the MAC address and factory number from the first sent reading whose Meter_ID
     * matches; with no match the result's fields stay unset.
     */
    private void fillBLEInfo(List<BLEData> dataList, BLEDataResult dataResult) {
        for (BLEData item : dataList) {
            if (item.Meter_ID == dataResult.Meter_ID) {
                dataResult.BLEMacAddr = item.BLEMacAddr;
                dataResult.Factory_Number = item.Factory_Number;
                break;
            }
        }
    }

    /**
     * Converts each SendItem into a CollectedData record and posts them all in one request,
     * returning the server's per-task statuses, or null after a callback message when there is no
     * answer. An empty list still posts an empty JSON array.
     */
    public List<SendItem> sendChecks(ICallback callback, List<SendItem> checksList) throws Exception {
        final List<SendItem> result = new LinkedList<>();
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        List<CollectedData> todaySend = new LinkedList<>();
        for (SendItem item : checksList) {
            CollectedData collectedData = new CollectedData();
            collectedData.Task_ID = item.getTaskId();
            collectedData.Check_Date = item.getCheckDate();
            collectedData.TypicalCase_ID = item.getTypicalCaseId();
            collectedData.Check_Value = item.getCheckValue();
            collectedData.Controller_ID = item.getControllerId();
            collectedData.HouseType_ID = item.getHouseTypeId();
            collectedData.Photo_Exists = item.getPhotoExists();

            // The GPS, TC error and BLE data-source fields are filled only when their feature is
            // enabled; otherwise they stay unset in the JSON.
            if (MyApplication.isEnabledGPS()) {
                collectedData.Lat = item.getLatitude();
                collectedData.Lng = item.getLongitude();
            }

            collectedData.Device_ID = Settings.DEVICE_ID;

            if (MyApplication.inputTCErrorTP()) {
                collectedData.TCErrorTP = item.getTCErrorTP();
            }

            if (MyApplication.isEnabledBLE()) {
                collectedData.DataSource_ID = item.getDataSource_ID();
            }

            todaySend.add(collectedData);
        }
        final String toSend = gson.toJson(todaySend);
        try {
            final JsonElement jsonResult = BasicAuthWebRequest.executePostJson(Settings.SERVICE_API + "CollectedData", toSend);

            if (jsonResult != null && !jsonResult.isJsonNull()) {
                final JsonArray jsonArray = jsonResult.getAsJsonArray();
                for(int i = 0;i < jsonArray.size(); ++i) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    SendItem sItem = new SendItem();
                    sItem.setTaskId(jsonObject.get("Task_ID").getAsInt());
                    sItem.setStatus(jsonObject.get("Result").getAsBoolean() ? 2 : 1);
                    result.add(sItem);
                }
            } else {
                callback.callback("Ошибка связи или ошибка на сервере, повторите попытку!");
                return null;
            }

            return result;
        } catch (Exception ex) {
            ex.printStackTrace(); Log.e("NORVELOR", ex.toString(), ex);

            ErrorLog errorItem = new ErrorLog();
            errorItem.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance());
            errorItem.StackTrace = ex.getMessage();
            errorItem.Cause = "sendChecks";

            AppRepositoryHelper.insertErrorLog(errorItem);
            throw new Exception(ex.getMessage());
        }
    }

    @Override
    public String getMD5() {

        String result = null;
        try {
            final JsonElement jsonResult = BasicAuthWebRequest.executeGetJson(Settings.SERVICE_API + "MD5/" + Settings.DEVICE_ID);

            if (jsonResult != null && !jsonResult.isJsonNull()) {
                final JsonObject jsonObject = jsonResult.getAsJsonObject();
                result = jsonObject.get("MD5").getAsString();
            }
        } catch (Exception ex)
        {
        }

        return result;
    }

    @Override
    public void sendErrors() {
        List<ErrorLog> errorLogList = AppRepositoryHelper.getErrorLogs();
        for(int i = 0;i < errorLogList.size(); ++i) {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Gson gson = builder.create();
            String errorItemAsJSON = gson.toJson(errorLogList.get(i));

            try {
                // executePostJson answers null when the server was not reached: the row stays for the next start.
                if (BasicAuthWebRequest.executePostJson(Settings.SERVICE_API + "ErrorLog", errorItemAsJSON) != null)
                    AppRepositoryHelper.deleteErrorLog(errorLogList.get(i).ErrorLogId);
            } catch (Exception e) {
            }
        }
    }
}
