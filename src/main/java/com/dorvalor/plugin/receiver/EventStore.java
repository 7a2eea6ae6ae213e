package com.dorvalor.plugin.receiver;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravavik.android.model.EventRecord;

import java.util.HashMap;
import java.util.Map;

public class EventStore extends BaseStore<EventRecord> {
  private static EventStore instance;
  public EventStore(DbHelper dbHelper) {
    super(dbHelper);
  }

  public static EventStore getInstance(DbHelper dbHelper) {
    if (instance == null) {
      instance = new EventStore(dbHelper);
    }
    return instance;
  }

  @Override
  public final boolean exists(String id) {
    Cursor cursor = getReadableDb().query("il", new String[]{"id"}, "id = ? ", new String[]{id}, null, null, null);
    if (cursor == null || cursor.getCount() <= 0) {
      if (cursor != null) {
        cursor.close();
      }
      return false;
    }
    cursor.close();
    return true;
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
      if (exists(eventRecord.id)) {
        return getWritableDb().update("il", contentValues, "id = ? ", new String[]{eventRecord.id});
      }
      return getWritableDb().insert("il", null, contentValues);
    } catch (Exception e) {
      return -1;
    }
  }


  @Override
  public final synchronized long delete(EventRecord eventRecord) {
    long deleted = -1;
    if (getWritableDb() != null && eventRecord != null) {
      try {
        deleted = getWritableDb().delete("il", "id= ?", new String[]{eventRecord.id});
      } catch (Throwable e) {
        deleted = -1;
      }
    }
    return deleted;
  }

  public synchronized Map<String, EventRecord> loadAllAsMap() {
    Map<String, EventRecord> map = null;
    Cursor cursor = null;
    try {
      cursor = getReadableDb().query("il", null, null, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        map = new HashMap<>();
        while (cursor.moveToNext()) {
          EventRecord eventRecord = new EventRecord();
          eventRecord.id = cursor.getString(cursor.getColumnIndex("id"));
          eventRecord.value = cursor.getString(cursor.getColumnIndex("value"));
          eventRecord.time = cursor.getLong(cursor.getColumnIndex("time"));
          map.put(eventRecord.id, eventRecord);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      return map;
    } catch (Throwable th) {
      if (cursor != null) {
        cursor.close();
      }
      return null;
    }
  }

  public static final class EventTable {

    public static final String tableName = "il";
    public static final String columnId = "id";
    public static final String columnValue = "value";
    public static final String columnTime = "time";
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + "il" + "(" + "id" + " TEXT " + "," + "value" + " TEXT " + "," + "time" + " INTEGER" + ")";
  }
}
