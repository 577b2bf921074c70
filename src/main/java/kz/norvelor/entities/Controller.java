/*
 * Holds one controller's id plus the tracking numbers, action id ranges and search-agreement
 * message kept for it. The id is stored twice, in BaseEntity's mId and in controllerId;
 * setControllerId writes both, while BaseEntity's setId writes only mId, which getControllerId
 * falls back to.
 */
package kz.norvelor.entities;

public class Controller extends BaseEntity {
    /**
     * Defaults to false and changes only through setNew.
     */
    private boolean mIsNew;
    private int mLastNotifyTrackingNumber;

    /**
     * Package-private copy of the id; getControllerId treats zero as unset and then reads mId
     * instead.
     */
    int controllerId;

    private int mLastTrackingNumber;

    private String searchAgreementMessage;
    /**
     * Current and minimum action ids are plain stored values; this class keeps no relation between
     * each current id and its minimum.
     */
    private int controllerAction_ID;
    private int minControllerAction_ID;

    private int notifyControllerAction_ID;
    private int minNotifyControllerAction_ID;


    public void setControllerId(int controllerId) {
        this.mId = controllerId;
        this.controllerId = controllerId;
    }

    /**
     * Returns controllerId unless it is zero and mId is set; then it casts mId to Integer, keeping
     * 0 if the cast throws. Example: mId 7 as an Integer gives 7, while mId "7" as a String gives
     * 0.
     */
    public int getControllerId() {
        if(this.controllerId == 0 && this.mId != null) {
            int newId = 0;
            try {
                newId = (Integer) this.mId;
            }catch (Exception e) {

            }
            return newId;
        }
        return this.controllerId;
    }

    public void setLastTrackingNumber(int lastTrackingNumber) {
        this.mLastTrackingNumber = lastTrackingNumber;
    }

    public int getLastTrackingNumber() {
        return  mLastTrackingNumber;
    }

    public void setLastNotifyTrackingNumber(int lastNotifyTrackingNumber) {
        this.mLastNotifyTrackingNumber = lastNotifyTrackingNumber;
    }

    public int getLastNotifyTrackingNumber() {
        return  mLastNotifyTrackingNumber;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setNew(boolean value) {
        this.mIsNew = value;
    }

    public void setControllerAction_ID(int value) {
        this.controllerAction_ID = value;
    }

    public int getControllerAction_ID() {
        return this.controllerAction_ID;
    }

    public void setMinControllerAction_ID(int value) {
        this.minControllerAction_ID = value;
    }

    public int getMinControllerAction_ID() {
        return this.minControllerAction_ID;
    }

    public void setNotifyControllerAction_ID(int value) {
        this.notifyControllerAction_ID = value;
    }

    public int getNotifyControllerAction_ID() {
        return this.notifyControllerAction_ID;
    }

    public void setMinNotifyControllerAction_ID(int value) {
        this.minNotifyControllerAction_ID = value;
    }

    public int getMinNotifyControllerAction_ID() {
        return this.minNotifyControllerAction_ID;
    }

    public void setSearchAgreementMessage(String value) {
        this.searchAgreementMessage = value;
    }

    public String getSearchAgreementMessage() {
        return this.searchAgreementMessage;
    }
}
