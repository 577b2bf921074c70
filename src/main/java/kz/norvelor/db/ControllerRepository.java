/*
 * Reads and writes rows of the Controllers table by Controller_ID. It also fetches a controller
 * from the remote service kept in the application registry. addController leaves out the tracking
 * numbers, which updateController then writes.
 */
package kz.norvelor.db;

import android.content.ContentValues;
import android.database.Cursor;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.Controller;
import kz.norvelor.services.IRemoteService;

public class ControllerRepository {
    /**
     * Returns null when no row matches or when any exception is thrown while querying. Only the
     * first matching row is read.
     */
    public static Controller getController(int controllerId) {
        Controller controller = null;
        try {
            String selection = " Controller_ID = ? ";
            // These four columns are the only ones copied into the Controller.
            Cursor c = RepositoryHelper.executeCursor("Controllers", new String[] { "Controller_ID", "Controller_Name", "Last_Tracking_Number", "Last_Notify_Tracking_Number" }, selection, new String[] { String.valueOf(controllerId) }, null, null, null);
            Controller result = null;
            if (c.moveToFirst()) {
                result = new Controller();
                result.setControllerId(c.getInt(c.getColumnIndex("Controller_ID")));
                result.setName(c.getString(c.getColumnIndex("Controller_Name")));
                result.setLastTrackingNumber(c.getInt(c.getColumnIndex("Last_Tracking_Number")));
                result.setLastNotifyTrackingNumber(c.getInt(c.getColumnIndex("Last_Notify_Tracking_Number")));
            }
            c.close();
            controller = result;
        } catch (Exception ex) { }
        return controller;
    }

    public static void addController(Controller controller) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Controller_ID", controller.getControllerId());
        initialValues.put("Controller_Name", controller.getName());
        RepositoryHelper.insert("Controllers", initialValues);
    }

    public static void updateController(Controller controller) {
        ContentValues args = new ContentValues();
        args.put("Controller_Name", controller.getName());
        args.put("Last_Tracking_Number", controller.getLastTrackingNumber());
        args.put("Last_Notify_Tracking_Number", controller.getLastNotifyTrackingNumber());
        String where = " Controller_ID = ? ";
        // Controller_ID is only the match key here; the id itself is never changed.
        RepositoryHelper.update("Controllers", args, where, new String[] { String.valueOf(controller.getControllerId()) });
    }

    public static Controller getControllerFromServer(int controllerId) throws Exception {
        // The service is looked up by the string key "IRemoteService" and cast. Any exception from
        // the remote call propagates to the caller.
        IRemoteService service = (IRemoteService) MyApplication.Registry.get("IRemoteService");
        return service.getControllerFromServer(controllerId);
    }
}
