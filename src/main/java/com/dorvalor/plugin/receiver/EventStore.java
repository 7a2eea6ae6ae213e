package com.dorvalor.plugin.receiver;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravavik.android.model.EventRecord;

import java.util.HashMap;
import java.util.Map;

public class EventStore extends BaseStore<EventRecord> {
  private static final String TAG = "b$f";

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
  public final boolean exists(String str) {
    Cursor query = getReadableDb().query("il", new String[]{"id"}, "id = ? ", new String[]{str}, null, null, null);
    if (query == null || query.getCount() <= 0) {
      if (query != null) {
        query.close();
      }
      return false;
    }
    query.close();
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
    long j = -1;
    if (getWritableDb() != null && eventRecord != null) {
      try {
        j = (long) getWritableDb().delete("il", "id= ?", new String[]{eventRecord.id});
      } catch (Throwable e) {
        j = -1;
      }
    }
    return j;
  }

  public synchronized Map<String, EventRecord> loadAllAsMap() {
    Map<String, EventRecord> map = null;
    Cursor query = null;
    try {
      query = getReadableDb().query("il", null, null, null, null, null, null);
      if (query != null && query.getCount() > 0) {
        Map<String, EventRecord> rt = new HashMap<>();
        while (query.moveToNext()) {
          EventRecord objectFromCursor = new EventRecord();
          objectFromCursor.id = query.getString(query.getColumnIndex("id"));
          objectFromCursor.value = query.getString(query.getColumnIndex("value"));
          objectFromCursor.time = query.getLong(query.getColumnIndex("time"));
          rt.put(objectFromCursor.id, objectFromCursor);
        }
        map = rt;
      }
      if (query != null) {
        query.close();
      }
      return map;
    } catch (Throwable th) {
      if (query != null) {
        query.close();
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
