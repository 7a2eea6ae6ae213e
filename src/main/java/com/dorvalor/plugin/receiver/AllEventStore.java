package com.dorvalor.plugin.receiver;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravavik.android.model.EventRecord;

import java.util.HashSet;
import java.util.Set;

public class AllEventStore extends EventStore {
  private AllEventStore(DbHelper dbHelper) {
    super(dbHelper);
  }

  private static AllEventStore allInstance;

  public static AllEventStore getInstance(DbHelper dbHelper) {
    if (allInstance == null) {
      allInstance = new AllEventStore(dbHelper);
    }
    return allInstance;
  }

  @Override
  public synchronized long insertOrUpdate(EventRecord eventRecord) {
    if (getWritableDb() == null || eventRecord == null) {
      return -1;
    }
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("id", eventRecord.id);
      contentValues.put("value", eventRecord.value);
      contentValues.put("time", eventRecord.time);
      int updated = getWritableDb().update("il_all", contentValues, "id = ? ", new String[]{eventRecord.id});
      if (updated > 0) {
        return updated;
      }
      return getWritableDb().insert("il_all", null, contentValues);
    } catch (Exception e) {
      return -1;
    }
  }

  public synchronized Set<EventRecord> loadAllAsSet() {
    Set<EventRecord> set = null;
    Cursor cursor = null;
    try {
      cursor = getReadableDb().query("il_all", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        set = new HashSet<>();
        while (cursor.moveToNext()) {
          EventRecord eventRecord = new EventRecord();
          eventRecord.id = cursor.getString(cursor.getColumnIndex("id"));
          eventRecord.value = cursor.getString(cursor.getColumnIndex("value"));
          eventRecord.time = cursor.getLong(cursor.getColumnIndex("time"));
          set.add(eventRecord);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      return set;
    } catch (Throwable th) {
      if (cursor != null) {
        cursor.close();
      }
      return null;
    }
  }

  public synchronized long clearAll() {
    long deleted = -1;
    if (getWritableDb() == null) {
      return -1;
    }
    try {
      deleted = getWritableDb().delete("il_all", null, null);
    } catch (Throwable e) {
      deleted = -1;
    }
    return deleted;
  }

  public static final class AllEventTable {

    public static final String tableName = "il_all";
    public static final String columnId = "id";
    public static final String columnValue = "value";
    public static final String columnTime = "time";
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + "il_all" + "(" + "id" + " TEXT " + "," + "value" + " TEXT " + "," + "time" + " INTEGER" + ")";
  }
}
