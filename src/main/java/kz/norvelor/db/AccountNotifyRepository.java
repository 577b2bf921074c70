/*
 * Keeps one note row per account in the AccountNotify table, keyed by Account_ID. The upserts call
 * exists() and then either update or insert. needType decides the Status_Flag written (0 or 1)
 * and, on update, whether the stored date is replaced with the current time. Reads never return
 * null: a missing row yields an entity with an empty note.
 */
package kz.norvelor.db;

import android.content.ContentValues;
import android.database.Cursor;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.AccountNotify;

public class AccountNotifyRepository {
    public static void delete(String accountId) {
        RepositoryHelper.executeNonQuery("delete from AccountNotify where Account_ID = ?", new String[] { accountId });
    }

    private static void addAccountNotify(AccountNotify notify, boolean needType) {
        ContentValues cv = new ContentValues();
        cv.put("Account_ID", notify.getAccountId().toString());
        cv.put("Notify", notify.getNotify());
        cv.put("Last_Modify_Date", notify.getLastModifyDate().toString());
        // Flags as in updateAccountNotify: 0 for a note typed on the device, so the next exchange sends it.
        cv.put("Status_Flag", needType ? 0 : 1);
        RepositoryHelper.insert("AccountNotify", cv);
    }

    private static void updateAccountNotify(AccountNotify notify, boolean needType) {
        ContentValues cv = new ContentValues();
        cv.put("Notify", notify.getNotify());

        String date = notify.getLastModifyDate().toString();
        if (needType) {
            cv.put("Status_Flag", 0);
            // Only a device-side edit gets a fresh timestamp; otherwise the entity's own
            // Last_Modify_Date is stored unchanged.
            date = DateUtil.now().toString();
        } else {
            cv.put("Status_Flag", 1);
        }

        cv.put("Last_Modify_Date", date);
        RepositoryHelper.update("AccountNotify", cv, " Account_ID = ? ", new String[] { notify.getAccountId().toString() });
    }

    /**
     * Writes the flag's toString() text to Status_Flag on every row of the account.
     */
    public static void updateAccountNotifyStatus(int accountID, AccountNotify.StatusFlags statusFlag) {
        ContentValues cv = new ContentValues();
        cv.put("Status_Flag", statusFlag.toString());
        RepositoryHelper.update("AccountNotify", cv, " Account_ID = ? ", new String[] { String.valueOf(accountID) });
    }

    /**
     * Same as upsertAccountNotify(accountNotify, false): flag 1 is written and the entity's own
     * date is kept.
     */
    public static void upsertAccountNotify(AccountNotify accountNotify) {
        if (exists(accountNotify.getAccountId())) {
            updateAccountNotify(accountNotify, false);
            return;
        }
        addAccountNotify(accountNotify, false);
    }

    public static void upsertAccountNotify(AccountNotify accountNotify, boolean needType) {
        if (exists(accountNotify.getAccountId())) {
            updateAccountNotify(accountNotify, needType);
            return;
        }
        addAccountNotify(accountNotify, needType);
    }

    public static AccountNotify getAccountNotify(String accountId) {
        AccountNotify accountNotify = null;
        Cursor c = RepositoryHelper.executeCursor("select * from AccountNotify where Account_ID = ?", new String[] { accountId });
        if (c.moveToFirst()) {
            if (!c.isAfterLast()) {
                // Only the note text is read. The returned entity's date is always the current
                // time, not the stored Last_Modify_Date.
                accountNotify = new AccountNotify(accountId, c.getString(c.getColumnIndex("Notify")), DateUtil.now());
            }
        }
        c.close();

        if (accountNotify == null) {
            return new AccountNotify(accountId, "", DateUtil.now());
        }

        return accountNotify;
    }

    private static boolean exists(Object accountId) {
        boolean exists = false;
        // String.valueOf turns the id into the same text that add and update store through
        // toString().
        Cursor c = RepositoryHelper.executeCursor("select 1 from AccountNotify where Account_ID = ?", new String[]{ String.valueOf(accountId) });
        if (c.moveToFirst()) {
            exists = !c.isAfterLast();
        }
        c.close();
        return exists;
    }
}
