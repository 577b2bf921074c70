/*
 * A generic contract: init receives the SQLiteDatabase, and insert takes one item of type T.
 */
package kz.norvelor.db.helpers;

import android.database.sqlite.SQLiteDatabase;

public interface IInsertHelper<T> {
	void init(SQLiteDatabase database);
	void insert(T item);
}
