/*
 * Holds the main SQLite database handle as static state and offers thin wrappers over it for
 * queries, statements, inserts, updates and deletes. The handle stays null until changeInstance
 * runs, so each wrapper must be called after it. Unlike AppRepositoryHelper, the wrappers do not
 * catch errors: SQL failures reach the caller. Also kept here are the "DBVersion" option in the
 * Options table, table and column existence checks, and a null-aware string read.
 */
package kz.norvelor.db.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import kz.norvelor.Settings;

public class RepositoryHelper {

    /**
     * close() does not reset this field, so it still points at the closed database until
     * changeInstance opens a new one.
     */
    private static SQLiteDatabase sDatabase;

    /**
     * Does nothing when no database was ever opened.
     */
    public static void close(){
        if (sDatabase != null) {
            sDatabase.close();
            System.gc();
        }
    }

    /**
     * Closes the previous handle before opening the one at Settings.DATABASE_PATH; the path must
     * contain a slash so its folder can be created first.
     */
    public static void changeInstance(){
        close();

        File db_folder = new File(Settings.DATABASE_PATH.substring(0, Settings.DATABASE_PATH.lastIndexOf("/")));
        if (!db_folder.exists()) {
            db_folder.mkdirs();
        }

        sDatabase = SQLiteDatabase.openOrCreateDatabase(Settings.DATABASE_PATH, null);
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor executeCursor(String strQuery, String[] args) {
        return sDatabase.rawQuery(strQuery, args);
    }

    /**
     * A null for group, having or order leaves that clause out of the query.
     */
    public static Cursor executeCursor(String table, String[] columns,
                                       String where, String[] args, String group, String having,
                                       String order) {
        return sDatabase.query(table, columns, where, args, group, having,
                order);
    }

    public static void executeNonQuery(String strQuery) {
        sDatabase.execSQL(strQuery);
    }

    public static void executeNonQuery(String strQuery, Object[] args) {
        sDatabase.execSQL(strQuery, args);
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure instead of throwing, and this wrapper does not
     * return that value.
     */
    public static void insert(String table, ContentValues initialValues) {
        sDatabase.insert(table, null, initialValues);
    }

    public static void update(String table, ContentValues values,
                              String whereClause, String[] whereArgs) {
        sDatabase.update(table, values, whereClause, whereArgs);
    }

    public static void delete(String table, String whereClause, String[] whereArgs) {
        sDatabase.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the stored "DBVersion" text, or null when there is no row or the read throws.
     */
    public static String getDbVersion(){
        Cursor cursor = null;
        String result;
        try {

            final String strQuery = "select " + OptionsColumnNames.OPTION_VALUE + " from " + TableNames.Options + " where " + OptionsColumnNames.OPTION_NAME + " = 'DBVersion'";

            cursor = RepositoryHelper.executeCursor(strQuery, null);

            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OptionsColumnNames.OPTION_VALUE));
                cursor.close();
            } else {
                result = null;
            }

        } catch (Throwable t) {
            result = null;
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();


        return result;
    }

    /**
     * Inserts the row the first time and updates it afterwards; a null version is stored as the
     * text "null".
     */
    public static void setDbVersion(String version){

        if (getDbVersion() == null) {
            executeNonQuery("insert into " + TableNames.Options + "(" + OptionsColumnNames.OPTION_NAME + ", " + OptionsColumnNames.OPTION_VALUE + ") values('DBVersion', ?)", new Object[]{String.valueOf(version)});
        } else {
            executeNonQuery("update " + TableNames.Options + " set " + OptionsColumnNames.OPTION_VALUE + " = ? where " + OptionsColumnNames.OPTION_NAME + " = 'DBVersion'", new Object[]{String.valueOf(version)});
        }
    }

    /**
     * sqlite_master holds one row per table, index, view and trigger, all carrying their table's
     * tbl_name, so distinct collapses them to one row. A view with that name also gives true, and
     * any exception gives false.
     */
    public static boolean checkIfTableExists(String name){
        boolean result = false;
        Cursor cursor = null;

        try {

            String query = "select distinct tbl_name from sqlite_master where tbl_name = ?";
            cursor = executeCursor(query, new String[]{name});

            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                String tbl_name = cursor.getString(cursor.getColumnIndex("tbl_name"));
                result = tbl_name.toUpperCase().equals(name.toUpperCase());
            }

        } catch (Exception e) {
            // any failure means the table is treated as missing
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    public static boolean checkIfColumnExists(String tableName, String columnName) {
        boolean isExist = false;

        Cursor res = null;
        try {
            res = executeCursor("PRAGMA table_info(" + tableName + ")", null);
            int nameColumnIndex = res.getColumnIndexOrThrow("name");
            while (res.moveToNext()) {
                String name = res.getString(nameColumnIndex);
                if (name.equals(columnName)) {
                    isExist = true;
                    break;
                }
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }

        return isExist;
    }

    /**
     * Gives null for an SQL NULL value rather than relying on what cursor.getString returns for
     * it.
     */
    public static String getString(Cursor cursor, int columnIndex){
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }
}
