/*
 * Loads the period with the highest Period_ID from the Periods table. If the table is empty, a
 * blank Period is returned instead of null.
 */
package kz.norvelor.db;

import android.database.Cursor;

import java.util.Date;

import kz.norvelor.db.helpers.RepositoryHelper;
import kz.norvelor.entities.Period;

public class PeriodRepository {
    public static Period getLastPeriod() {
        Period result = new Period();
        // strftime('%s') gives seconds since the epoch, and multiplying by 1000 gives the
        // milliseconds java.util.Date expects. Descending order makes the first row the newest
        // period.
        String sql = "select Period_ID, Period_Name, (strftime('%s', Date_Begin) * 1000) AS Date_Begin, (strftime('%s', Date_End) * 1000) AS Date_End from Periods order by Period_ID desc";
        Cursor cursor = RepositoryHelper.executeCursor(sql, null);

        if (cursor.moveToFirst()) {
            result = new Period();
            result.setId(cursor.getInt(cursor.getColumnIndex("Period_ID")));
            result.setName(cursor.getString(cursor.getColumnIndex("Period_Name")));
            long t = cursor.getLong(cursor.getColumnIndex("Date_Begin"));
            result.setDateBegin(new Date(t));
            t = cursor.getLong(cursor.getColumnIndex("Date_End"));
            result.setDateEnd(new Date(t));
        }
        cursor.close();
        return result;
    }
}
