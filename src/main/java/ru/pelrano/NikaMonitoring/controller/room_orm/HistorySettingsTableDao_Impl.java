/*
 * Implements HistorySettingsTableDao over a RoomDatabase with explicitly bound SQL. The
 * constructor builds one reusable statement holder per write operation: insertion, deletion and
 * update adapters that bind an entity's fields into positional parameters, plus a shared
 * delete-by-id statement. Each write method runs its statement inside a transaction that is marked
 * successful only after the statement completes, so a thrown exception rolls it back. The two
 * reads borrow a RoomSQLiteQuery, map cursor columns by name into new HistorySettingsTable
 * objects, and close the cursor and release the query in finally.
 */
package ru.pelrano.NikaMonitoring.controller.room_orm;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class HistorySettingsTableDao_Impl implements HistorySettingsTableDao {
  /**
   * Shared by every adapter and statement, and the source of the transactions in every write
   * method.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<HistorySettingsTable> __insertionAdapterOfHistorySettingsTable;

  private final EntityDeletionOrUpdateAdapter<HistorySettingsTable> __deletionAdapterOfHistorySettingsTable;

  private final EntityDeletionOrUpdateAdapter<HistorySettingsTable> __updateAdapterOfHistorySettingsTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public HistorySettingsTableDao_Impl(RoomDatabase db) {
    this.db = db;
    // Parameter order in bind must match the column list in createQuery, running from vehicleId at
    // 1 to stopPeriod at 5.
    this.__insertionAdapterOfHistorySettingsTable = new EntityInsertionAdapter<HistorySettingsTable>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes an existing row with the same vehicleId before inserting, matching
        // the REPLACE strategy on the interface.
        return "INSERT OR REPLACE INTO `history_settings`(`vehicleId`,`typePeriodRequest`,`typeTimeRequest`,`startPeriod`,`stopPeriod`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySettingsTable value) {
        // The int fields widen to long because bindLong is the only integer binder.
        stmt.bindLong(1, value.vehicleId);
        stmt.bindLong(2, value.typePeriodRequest);
        stmt.bindLong(3, value.typeTimeRequest);
        stmt.bindLong(4, value.startPeriod);
        stmt.bindLong(5, value.stopPeriod);
      }
    };
    // Deletion matches only the primary key, so the passed entity's other field values do not
    // matter.
    this.__deletionAdapterOfHistorySettingsTable = new EntityDeletionOrUpdateAdapter<HistorySettingsTable>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `history_settings` WHERE `vehicleId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySettingsTable value) {
        stmt.bindLong(1, value.vehicleId);
      }
    };
    this.__updateAdapterOfHistorySettingsTable = new EntityDeletionOrUpdateAdapter<HistorySettingsTable>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort this statement with an exception.
        return "UPDATE OR ABORT `history_settings` SET `vehicleId` = ?,`typePeriodRequest` = ?,`typeTimeRequest` = ?,`startPeriod` = ?,`stopPeriod` = ? WHERE `vehicleId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySettingsTable value) {
        stmt.bindLong(1, value.vehicleId);
        stmt.bindLong(2, value.typePeriodRequest);
        stmt.bindLong(3, value.typeTimeRequest);
        stmt.bindLong(4, value.startPeriod);
        stmt.bindLong(5, value.stopPeriod);
        // The WHERE key is the same value bound at position 1, so this update never changes a
        // row's primary key.
        stmt.bindLong(6, value.vehicleId);
      }
    };
    // Compiled once and reused across deleteById calls through acquire and release.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history_settings WHERE vehicleId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(HistorySettingsTable book) {
    db.beginTransaction();
    try {
      __insertionAdapterOfHistorySettingsTable.insert(book);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(HistorySettingsTable book) {
    db.beginTransaction();
    try {
      // Deleting an entity whose vehicleId has no row affects nothing.
      __deletionAdapterOfHistorySettingsTable.handle(book);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(HistorySettingsTable book) {
    db.beginTransaction();
    try {
      __updateAdapterOfHistorySettingsTable.handle(book);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int deleteById(long id) {
    // Acquired before the transaction and released in finally, so the statement goes back to the
    // shared holder even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Gives 0 when no row has this id and at most 1, because vehicleId is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<HistorySettingsTable> getAll() {
    final String _sql = "SELECT * FROM history_settings";
    // Takes no bound arguments, and the borrowed query goes back through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow
      // throws if the schema lacks a column.
      final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicleId");
      final int _cursorIndexOfTypePeriodRequest = _cursor.getColumnIndexOrThrow("typePeriodRequest");
      final int _cursorIndexOfTypeTimeRequest = _cursor.getColumnIndexOrThrow("typeTimeRequest");
      final int _cursorIndexOfStartPeriod = _cursor.getColumnIndexOrThrow("startPeriod");
      final int _cursorIndexOfStopPeriod = _cursor.getColumnIndexOrThrow("stopPeriod");
      // Sized to the row count, so an empty table yields an empty list and never null.
      final List<HistorySettingsTable> _result = new ArrayList<HistorySettingsTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistorySettingsTable _item;
        _item = new HistorySettingsTable();
        _item.vehicleId = _cursor.getInt(_cursorIndexOfVehicleId);
        _item.typePeriodRequest = _cursor.getInt(_cursorIndexOfTypePeriodRequest);
        _item.typeTimeRequest = _cursor.getInt(_cursorIndexOfTypeTimeRequest);
        _item.startPeriod = _cursor.getLong(_cursorIndexOfStartPeriod);
        _item.stopPeriod = _cursor.getLong(_cursorIndexOfStopPeriod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistorySettingsTable getById(long id) {
    final String _sql = "SELECT * FROM history_settings WHERE vehicleId = ?";
    // One argument slot, for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicleId");
      final int _cursorIndexOfTypePeriodRequest = _cursor.getColumnIndexOrThrow("typePeriodRequest");
      final int _cursorIndexOfTypeTimeRequest = _cursor.getColumnIndexOrThrow("typeTimeRequest");
      final int _cursorIndexOfStartPeriod = _cursor.getColumnIndexOrThrow("startPeriod");
      final int _cursorIndexOfStopPeriod = _cursor.getColumnIndexOrThrow("stopPeriod");
      final HistorySettingsTable _result;
      // Reads only the first row, and there can be at most one because vehicleId is the primary
      // key.
      if(_cursor.moveToFirst()) {
        _result = new HistorySettingsTable();
        _result.vehicleId = _cursor.getInt(_cursorIndexOfVehicleId);
        _result.typePeriodRequest = _cursor.getInt(_cursorIndexOfTypePeriodRequest);
        _result.typeTimeRequest = _cursor.getInt(_cursorIndexOfTypeTimeRequest);
        _result.startPeriod = _cursor.getLong(_cursorIndexOfStartPeriod);
        _result.stopPeriod = _cursor.getLong(_cursorIndexOfStopPeriod);
      } else {
        // A missing id yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
