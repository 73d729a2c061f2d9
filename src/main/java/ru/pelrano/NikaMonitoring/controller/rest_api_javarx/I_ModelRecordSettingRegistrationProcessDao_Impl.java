/*
 * Reads and writes rows of the setting_registration table, a key column and a result column,
 * through a RoomDatabase passed in at construction. The constructor builds one adapter or shared
 * statement per write operation, each pairing a fixed SQL string with a bind method that copies
 * entity fields into numbered placeholders. insert, delete, update and removeAllRecord run these
 * inside a transaction. getAll and getSettingByKey run their own queries and copy cursor columns
 * back into new ModelRecordSettingRegistrationProcess objects. Null strings are bound and read
 * back as SQL NULL in both directions.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class I_ModelRecordSettingRegistrationProcessDao_Impl implements I_ModelRecordSettingRegistrationProcessDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfModelRecordSettingRegistrationProcess;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfModelRecordSettingRegistrationProcess;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfModelRecordSettingRegistrationProcess;
    /**
     * Compiled once and reused: acquire hands out the statement, and release must give it back, as
     * removeAllRecord does.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveAllRecord;

    public I_ModelRecordSettingRegistrationProcessDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE lets a row that breaks a unique constraint overwrite the stored row instead
        // of failing, so when the key column is unique, inserting a key that already exists
        // replaces its result.
        this.__insertionAdapterOfModelRecordSettingRegistrationProcess = new EntityInsertionAdapter<ModelRecordSettingRegistrationProcess>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `setting_registration`(`key_field`,`result_field`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModelRecordSettingRegistrationProcess value) {
                // Placeholders are 1-based: 1 is key_field and 2 is result_field, matching the
                // column list in the query.
                if (value.key_field == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.key_field);
                }
                if (value.result_field == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.result_field);
                }
            }
        };
        this.__deletionAdapterOfModelRecordSettingRegistrationProcess = new EntityDeletionOrUpdateAdapter<ModelRecordSettingRegistrationProcess>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on key_field alone. A null key binds NULL, and since NULL =
                // NULL is not true in SQL, such a delete removes nothing.
                return "DELETE FROM `setting_registration` WHERE `key_field` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModelRecordSettingRegistrationProcess value) {
                if (value.key_field == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.key_field);
                }
            }
        };
        this.__updateAdapterOfModelRecordSettingRegistrationProcess = new EntityDeletionOrUpdateAdapter<ModelRecordSettingRegistrationProcess>(__db) {
            @Override
            public String createQuery() {
                // key_field is bound twice from the same entity, at 1 as the new value and at 3 in
                // the WHERE clause, so the key stays as it was and only result_field changes. A
                // null key matches no row.
                return "UPDATE OR REPLACE `setting_registration` SET `key_field` = ?,`result_field` = ? WHERE `key_field` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModelRecordSettingRegistrationProcess value) {
                if (value.key_field == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.key_field);
                }
                if (value.result_field == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.result_field);
                }
                if (value.key_field == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.key_field);
                }
            }
        };
        // Deletes every row; it has no placeholders, so nothing is bound before running it.
        this.__preparedStmtOfRemoveAllRecord = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM setting_registration";
                return _query;
            }
        };
    }

    @Override
    public void insert(ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfModelRecordSettingRegistrationProcess.insert(modelRecordSettingRegistrationProcess);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess) {
        __db.beginTransaction();
        try {
            // handle binds the entity's key and runs the delete, which affects zero rows when no
            // row has that key.
            __deletionAdapterOfModelRecordSettingRegistrationProcess.handle(modelRecordSettingRegistrationProcess);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess) {
        __db.beginTransaction();
        try {
            // Uses the same transaction pattern as insert; with no matching key the update changes
            // zero rows.
            __updateAdapterOfModelRecordSettingRegistrationProcess.handle(modelRecordSettingRegistrationProcess);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeAllRecord() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllRecord.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveAllRecord.release(_stmt);
        }
    }

    @Override
    public List<ModelRecordSettingRegistrationProcess> getAll() {
        final String _sql = "SELECT * FROM setting_registration";
        // The second argument is the number of bind arguments, and this query has none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name; getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column.
            final int _cursorIndexOfKeyField = _cursor.getColumnIndexOrThrow("key_field");
            final int _cursorIndexOfResultField = _cursor.getColumnIndexOrThrow("result_field");
            // Sized from the row count, so an empty table yields an empty list, never null.
            final List<ModelRecordSettingRegistrationProcess> _result = new ArrayList<ModelRecordSettingRegistrationProcess>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ModelRecordSettingRegistrationProcess _item;
                _item = new ModelRecordSettingRegistrationProcess();
                if (_cursor.isNull(_cursorIndexOfKeyField)) {
                    _item.key_field = null;
                } else {
                    _item.key_field = _cursor.getString(_cursorIndexOfKeyField);
                }
                if (_cursor.isNull(_cursorIndexOfResultField)) {
                    _item.result_field = null;
                } else {
                    _item.result_field = _cursor.getString(_cursorIndexOfResultField);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even if reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ModelRecordSettingRegistrationProcess getSettingByKey(String key) {
        // A null key binds NULL, which matches no row, so getSettingByKey(null) returns null.
        final String _sql = "select * from setting_registration where key_field = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfKeyField = _cursor.getColumnIndexOrThrow("key_field");
            final int _cursorIndexOfResultField = _cursor.getColumnIndexOrThrow("result_field");
            final ModelRecordSettingRegistrationProcess _result;
            // Only the first matching row is read. For a key with no stored row the method returns
            // null, so callers must check for it.
            if(_cursor.moveToFirst()) {
                _result = new ModelRecordSettingRegistrationProcess();
                if (_cursor.isNull(_cursorIndexOfKeyField)) {
                    _result.key_field = null;
                } else {
                    _result.key_field = _cursor.getString(_cursorIndexOfKeyField);
                }
                if (_cursor.isNull(_cursorIndexOfResultField)) {
                    _result.result_field = null;
                } else {
                    _result.result_field = _cursor.getString(_cursorIndexOfResultField);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
