/*
 * Adds the Sort_House_Num and Sort_Flat_Num columns to Tasks when they are missing. It then fills
 * both keys for tasks of the current controller and period that lack them, and numbers all of that
 * controller's tasks for the period into Sort_Num by a combined address key. doInBackground runs
 * the whole job after one beginTransaction and clears the application's re-check flag only after
 * the commit. Any exception rolls the work back and returns an error result. Progress covers 0–50
 * percent over the key-filling pass and 50–100 over the numbering pass. Each padded key comes from
 * sortingUpdateHouseFlatNum, working on text cleaned by sortingClearChars.
 */
package kz.norvelor.async;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import kz.norvelor.R;
import kz.norvelor.async.core.ProgressResult;
import kz.norvelor.async.core.ProgressTrackableAsyncTask;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.db.helpers.RepositoryHelper;

public class ReCheckSortingTask extends ProgressTrackableAsyncTask {
    public ReCheckSortingTask(Resources resources) {
        super(resources);
    }

    @Override
    protected ProgressResult doInBackground(Void... params) {
        // A cancelled task returns at once, with the flag set as on the error path, and opens no
        // transaction.
        if (this.isCancelled())
            return new ProgressResult(true, "Отменено");

        ProgressResult oResult = null;
        publishProgress(getResources().getString(R.string.sort_percent_message));

        SQLiteDatabase db = RepositoryHelper.getDatabase();
        try {
            // reCheckSorting runs after beginTransaction on the database RepositoryHelper returns,
            // and the commit below happens only if it returns normally.
            db.beginTransaction();

            reCheckSorting();

            // Marking success before endTransaction commits. Once the transaction has ended, the
            // inTransaction check in the finally block finds it closed and does not end it a
            // second time.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // Cleared only after the commit, so a run that throws leaves the flag set.
            MyApplication.setIsNeed2ReCheckSorting(false);
        } catch (Exception e) {
            Log.e("NORVELOR", e.toString());
            oResult = new ProgressResult(true, getResources().getString(R.string.error_get_data) + ". " + e.getMessage());
        } finally {
            // There is an open transaction here only when an exception skipped the commit, and
            // ending it without setTransactionSuccessful rolls the changes back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        if (oResult != null)
            return oResult;
        return new ProgressResult(false);
    }

    @Override
    protected void onPostExecute(ProgressResult result) {
        super.onPostExecute(result);
    }

    /**
     * Key filling and numbering are skipped when Tasks does not exist, because the queries below
     * read that table.
     */
    private void reCheckSorting() {
        // проверка БД на соответствие новым требованиям
        if (reCheckSortingDBStructure()) {
            // сортировка домов/квартир
            sortingUpdateHouseFlatNums();
        }
    }

    /**
     * Returns false only when Tasks is missing. Otherwise it adds each sort column that is absent
     * and returns true, so a second run on an upgraded table changes nothing.
     */
    private boolean reCheckSortingDBStructure() {
        String sQuery;

        // обновление структуры БД
        if (RepositoryHelper.checkIfTableExists("Tasks")) {
            if (RepositoryHelper.checkIfColumnExists("Tasks", "Sort_House_Num") == false) {
                sQuery = "alter table Tasks add column Sort_House_Num nvarchar(30) null ";
                RepositoryHelper.executeNonQuery(sQuery);
            }

            if (RepositoryHelper.checkIfColumnExists("Tasks", "Sort_Flat_Num") == false) {
                sQuery = "alter table Tasks add column Sort_Flat_Num nvarchar(30) null ";
                RepositoryHelper.executeNonQuery(sQuery);
            }
        } else {
            return false;
        }

        return true;
    }

    private void sortingUpdateHouseFlatNums() {
        RepositoryHelper.getDatabase();

        final char[] _replaceChars = new char[]{'-', '.', '(', '/', '\\'};
        Cursor cursor = null;
        String[] params;
        String sQuery;
        boolean addServiceIdForSorting;

        // Service_ID enters the ordering key only when the column exists, because naming a missing
        // column would make the numbering query fail.
        addServiceIdForSorting = RepositoryHelper.checkIfColumnExists("Tasks", "Service_ID");
        try {
            // коррекция Sort_House_Num, Sort_Flat_Num для существующих и новых заданий
            sQuery = "select Task_ID, House_Num, Flat_num from Tasks where Controller_ID = ? and Period_ID = ? and " +
                    "(Sort_House_Num is null and House_Num is not null or Sort_Flat_Num is null and Flat_num is not null)";
            params = new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                    String.valueOf(MyApplication.getCurrentPeriod().getId())};
            // Only rows whose sort key is null while its source number is present are selected, so
            // keys already computed are not rebuilt; both keys of a selected row are rewritten.
            cursor = RepositoryHelper.executeCursor(sQuery, params);
            // moveToFirst is false on an empty result. The method then ends here, so the Sort_Num
            // pass below runs only when at least one task needed new keys.
            if (!cursor.moveToFirst() || cursor.isAfterLast())
                return;

            int nIndexColumnForId = cursor.getColumnIndex("Task_ID");
            int nIndexColumnHouseNum = cursor.getColumnIndex("House_Num");
            int nIndexColumnFlatNum = cursor.getColumnIndex("Flat_num");
            int nIndexPosition = 1;
            int nCount = cursor.getCount();
            int nIndexPercent = 0;

            while (!cursor.isAfterLast()) {
                // Integer math maps rows onto 0–50, and a message goes out only when the value
                // changes. With 3 rows the pass reports 16, 33 and 50; with 200 rows the first row
                // gives 0 and is not reported.
                int nPercent = (50 * nIndexPosition / nCount);
                if (nPercent != nIndexPercent) {
                    publishProgress(getResources().getString(R.string.sort_percent_message) + "\n" + String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(nPercent)));
                    nIndexPercent = nPercent;
                }
                nIndexPosition++;

                int nId = cursor.getInt(nIndexColumnForId);
                String sHouseNum = RepositoryHelper.getString(cursor, nIndexColumnHouseNum);
                String sFlatNum = RepositoryHelper.getString(cursor, nIndexColumnFlatNum);
                // A null or blank number gets the fixed default key from
                // sortingUpdateHouseFlatNum.
                sHouseNum = sortingUpdateHouseFlatNum(sHouseNum, _replaceChars);
                sFlatNum = sortingUpdateHouseFlatNum(sFlatNum, _replaceChars);
                ContentValues updateValues = new ContentValues();
                updateValues.put("Sort_House_Num", sHouseNum);
                updateValues.put("Sort_Flat_Num", sFlatNum);
                params = new String[]{String.valueOf(nId)};
                RepositoryHelper.update("Tasks", updateValues, " Task_ID = ? ", params);
                cursor.moveToNext();
            }

            // The first cursor is closed before the variable is reused. If anything throws, the
            // finally block closes whichever cursor is still open.
            cursor.close();

            // назначение Sort_Num заданиям
            sQuery = "select Task_ID from   Tasks t where Controller_ID = ? and Period_ID = ? order by " +
                    "  ifnull(t.Street_Name, '') || t.Sort_House_Num || t.Sort_Flat_Num " +
                    (addServiceIdForSorting ? " || ifnull(cast(t.Service_ID as nvarchar(5)), '') " : "") +
                    "    || ifnull(cast(t.Account_ID as nvarchar(20)), '') || ifnull(t.MeterType_desc, '') || cast(t.Task_ID as nvarchar(20))";
            params = new String[]{String.valueOf(MyApplication.getCurrentController().getControllerId()),
                    String.valueOf(MyApplication.getCurrentPeriod().getId())};
            // Rows are ordered by one concatenated string of street, house key, flat key, optional
            // service, account, meter type and Task_ID, so Task_ID's text breaks ties between
            // otherwise equal keys.
            cursor = RepositoryHelper.executeCursor(sQuery, params);
            if (!cursor.moveToFirst() || cursor.isAfterLast())
                return;

            nIndexColumnForId = cursor.getColumnIndex("Task_ID");
            nIndexPosition = 1;
            nCount = cursor.getCount();
            nIndexPercent = 0;

            while (!cursor.isAfterLast()) {
                // Same 0–50 scale as the first pass, shown as 50–100 by adding 50.
                int nPercent = (50 * nIndexPosition / nCount);
                if (nPercent != nIndexPercent) {
                    publishProgress(getResources().getString(R.string.sort_percent_message) + "\n" + String.format(MyApplication.getInstance().getResources().getString(R.string.complete_percent), String.valueOf(nPercent + 50)));
                    nIndexPercent = nPercent;
                }
                nIndexPosition++;

                int nID = cursor.getInt(nIndexColumnForId);

                ContentValues updateValues = new ContentValues();
                // nIndexPosition was already advanced above, so the numbers written rise by one
                // per row in the query's order.
                updateValues.put("Sort_Num", nIndexPosition);
                params = new String[]{String.valueOf(nID)};
                RepositoryHelper.update("Tasks", updateValues, " Task_ID = ? ", params);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

        }
    }

    /**
     * Blank or null input returns 15 zeros followed by 15 spaces. Otherwise the cleaned text gets
     * 20 leading zeros and n trailing spaces, and only the last 31 characters are kept, which
     * trims zeros from the front.
     */
    private String sortingUpdateHouseFlatNum(String s, char[] replaceChars) {
        final int STEP_COUNT = 20;
        if (StringUtil.isNullOrWhiteSpace(s))
            return StringUtil.repeat("0", STEP_COUNT - 5) + StringUtil.repeat(" ", STEP_COUNT - 5);

        s = StringUtil.repeat("0", STEP_COUNT) + sortingClearChars(s, replaceChars);

        // s.substring(20) is the cleaned input again. For "12" its length is 2, so n starts at 15
        // - 2 = 13.
        int n = STEP_COUNT - 5 - sortingClearChars(s.substring(20), replaceChars).length();
        // The appended "A" gives a digit at the very end a non-digit after it, so the pattern can
        // also match there; whatever regExIndex returns for that pattern is added to n.
        n = n + StringUtil.regExIndex("[0-9][^0-9]", sortingClearChars(s.substring(20), replaceChars) + "A", 0);
        // For long values n can be zero or negative, and then no spaces are added.
        if (n > 0)
            s += StringUtil.repeat(" ", n);

        // оставляем последние 31 символ
        if (s.length() > 31)
            s = s.substring(s.length() - 31);

        return s;
    }

    /**
     * Keeps, in their original order, only characters from replaceChars or matching a Latin or
     * Cyrillic letter or a digit. "12 (a)" becomes "12(a" because the space and ')' are not
     * listed.
     */
    private String sortingClearChars(String value, char[] replaceChars) {
        String CHARS = "[0-9a-zA-Zа-яА-Я]";

        String result = "";
        int nLen = value.length();
        for (int i = 0; i < nLen; i++) {
            char ch = value.charAt(i);
            if (StringUtil.isThereChar(ch, replaceChars) || StringUtil.regExIndex(CHARS, String.valueOf(ch), 0) >= 0)
                result += String.valueOf(ch);
        }
        return result;
    }
}
