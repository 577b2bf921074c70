/*
 * Holds one notification: its text, date, a status flag and a notify controller action id, plus
 * BaseEntity's id and name. The three-argument constructor fills both id and name from the same
 * notify id, and only that constructor sets the date.
 */
package kz.norvelor.entities;

import java.util.Date;

public class AccountNotify extends BaseEntity {
    private Date mLastModifyDate;
    private String mNotify;
    private int mStatusFlag;

    private int notifyControllerActionId;

    public void setNotifyControllerActionId(int notifyControllerActionId) {
        this.notifyControllerActionId = notifyControllerActionId;
    }

    public int getNotifyControllerActionId() {
        return notifyControllerActionId;
    }

    /**
     * Values for mStatusFlag: 0 for a new notification and 1 for one already read; setStatusFlag
     * stores any int, so these are not enforced.
     */
    public class StatusFlags {

        public static final int
            NEW_NOTIFY = 0,
            READED_NOTIFY = 1;

    }

    public AccountNotify() {

    }

    public AccountNotify(String notifyID, String notifyText, Date date) {
    	this.setId(notifyID);
        this.setName(String.valueOf(notifyID));
        this.mNotify = notifyText;
        this.mLastModifyDate = date;
    }

    /**
     * Returns BaseEntity's id, which the three-argument constructor sets to the notify id; there
     * is no separate account field.
     */
    public Object getAccountId() {
        return this.getId();
    }

    public String getNotify() {
        return mNotify;
    }

    public void setNotify(String notify) {
        this.mNotify = notify;
    }

    public Date getLastModifyDate() {
        return mLastModifyDate;
    }

    public int getStatusFlag() {
        return mStatusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.mStatusFlag = statusFlag;
    }
}
