/*
 * Concrete Room database behind AppRegisterProcessDatabase: it builds the SQLite open helper at
 * schema version 2, creating two data tables plus Room's master table, and after a migration
 * checks that both tables still have exactly the expected columns, throwing otherwise. Each DAO is
 * created lazily on first request with double-checked locking on a volatile field, so one database
 * instance hands out one DAO of each kind. The invalidation tracker watches both tables so Room
 * can report changes to them. clearAllTables empties both tables in one transaction, then
 * checkpoints and compacts the file.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTableDao;
import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTableDao_Impl;

@SuppressWarnings("unchecked")
public class AppRegisterProcessDatabase_Impl extends AppRegisterProcessDatabase {
  /**
   * volatile so a DAO written inside the synchronized block is seen by threads taking the unlocked
   * fast path.
   */
  private volatile I_ModelRecordSettingRegistrationProcessDao _iModelRecordSettingRegistrationProcessDao;

  private volatile HistorySettingsTableDao _historySettingsTableDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is the schema version; the two strings after the delegate are
    // identity values that RoomOpenHelper checks against what the file records when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // setting_registration is keyed by key_field, so it holds one row per key;
        // history_settings is keyed by vehicleId, one row per vehicle.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting_registration` (`key_field` TEXT NOT NULL, `result_field` TEXT, PRIMARY KEY(`key_field`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_settings` (`vehicleId` INTEGER NOT NULL, `typePeriodRequest` INTEGER NOT NULL, `typeTimeRequest` INTEGER NOT NULL, `startPeriod` INTEGER NOT NULL, `stopPeriod` INTEGER NOT NULL, PRIMARY KEY(`vehicleId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity in Room's master table so a later open can tell whether the
        // file matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1fd6ed6abf8ae2662834aac982353517\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the two data tables only; Room's master table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `setting_registration`");
        _db.execSQL("DROP TABLE IF EXISTS `history_settings`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks registered on the builder once the file has been created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the callbacks run, so callbacks
        // see a fully opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table is read back with TableInfo.read and compared with the expected layout:
        // column name, type, not-null flag and primary-key position must all match, with no
        // foreign keys or indices. Example: if stopPeriod in history_settings were nullable,
        // equals fails and opening throws with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsSettingRegistration = new HashMap<String, TableInfo.Column>(2);
        _columnsSettingRegistration.put("key_field", new TableInfo.Column("key_field", "TEXT", true, 1));
        _columnsSettingRegistration.put("result_field", new TableInfo.Column("result_field", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingRegistration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingRegistration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingRegistration = new TableInfo("setting_registration", _columnsSettingRegistration, _foreignKeysSettingRegistration, _indicesSettingRegistration);
        final TableInfo _existingSettingRegistration = TableInfo.read(_db, "setting_registration");
        if (! _infoSettingRegistration.equals(_existingSettingRegistration)) {
          throw new IllegalStateException("Migration didn't properly handle setting_registration(ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess).\n"
                  + " Expected:\n" + _infoSettingRegistration + "\n"
                  + " Found:\n" + _existingSettingRegistration);
        }
        final HashMap<String, TableInfo.Column> _columnsHistorySettings = new HashMap<String, TableInfo.Column>(5);
        _columnsHistorySettings.put("vehicleId", new TableInfo.Column("vehicleId", "INTEGER", true, 1));
        _columnsHistorySettings.put("typePeriodRequest", new TableInfo.Column("typePeriodRequest", "INTEGER", true, 0));
        _columnsHistorySettings.put("typeTimeRequest", new TableInfo.Column("typeTimeRequest", "INTEGER", true, 0));
        _columnsHistorySettings.put("startPeriod", new TableInfo.Column("startPeriod", "INTEGER", true, 0));
        _columnsHistorySettings.put("stopPeriod", new TableInfo.Column("stopPeriod", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistorySettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistorySettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistorySettings = new TableInfo("history_settings", _columnsHistorySettings, _foreignKeysHistorySettings, _indicesHistorySettings);
        final TableInfo _existingHistorySettings = TableInfo.read(_db, "history_settings");
        if (! _infoHistorySettings.equals(_existingHistorySettings)) {
          throw new IllegalStateException("Migration didn't properly handle history_settings(ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTable).\n"
                  + " Expected:\n" + _infoHistorySettings + "\n"
                  + " Found:\n" + _existingHistorySettings);
        }
      }
    }, "1fd6ed6abf8ae2662834aac982353517", "5f7b630a050d0270cbf7d479440ec1a8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are listed so that a change to either table can be reported.
    return new InvalidationTracker(this, "setting_registration","history_settings");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `setting_registration`");
      _db.execSQL("DELETE FROM `history_settings`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run in finally, even if a DELETE failed; VACUUM is skipped while
      // an outer transaction is still open, since SQLite cannot VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public I_ModelRecordSettingRegistrationProcessDao modelRecordSettingRegistrationProcessDao() {
    // Fast path without locking; the null check is repeated inside the lock so two threads racing
    // here still build one DAO.
    if (_iModelRecordSettingRegistrationProcessDao != null) {
      return _iModelRecordSettingRegistrationProcessDao;
    } else {
      synchronized(this) {
        if(_iModelRecordSettingRegistrationProcessDao == null) {
          _iModelRecordSettingRegistrationProcessDao = new I_ModelRecordSettingRegistrationProcessDao_Impl(this);
        }
        return _iModelRecordSettingRegistrationProcessDao;
      }
    }
  }

  @Override
  public HistorySettingsTableDao historySettingsTableDao() {
    if (_historySettingsTableDao != null) {
      return _historySettingsTableDao;
    } else {
      synchronized(this) {
        if(_historySettingsTableDao == null) {
          _historySettingsTableDao = new HistorySettingsTableDao_Impl(this);
        }
        return _historySettingsTableDao;
      }
    }
  }
}
