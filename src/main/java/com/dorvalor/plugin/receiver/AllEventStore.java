package com.dorvalor.plugin.receiver;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravavik.android.model.EventRecord;

import java.util.HashSet;
import java.util.Set;

public class AllEventStore extends EventStore {
  private static final String TAG2 = "b$d";

  private AllEventStore(DbHelper dbHelper) {
    super(dbHelper);
  }

  private static AllEventStore allInstance;

  public static AllEventStore getInstance2(DbHelper dbHelper) {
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
    Cursor query = null;
    try {
      query = getReadableDb().query("il_all", null, null, null, null, null, null);
      if (query != null && query.getCount() > 0) {
        Set<EventRecord> set2 = new HashSet<>();
        while (query.moveToNext()) {
          EventRecord eventRecord = new EventRecord();
          eventRecord.id = query.getString(query.getColumnIndex("id"));
          eventRecord.value = query.getString(query.getColumnIndex("value"));
          eventRecord.time = query.getLong(query.getColumnIndex("time"));
          set2.add(eventRecord);
        }
        set = set2;
      }
      if (query != null) {
        query.close();
      }
      return set;
    } catch (Throwable th) {
      if (query != null) {
        query.close();
      }
      return null;
    }
  }

  public synchronized long clearAll() {
    long j = -1;
    if (getWritableDb() == null) {
      return -1;
    }
    try {
      j = getWritableDb().delete("il_all", null, null);
    } catch (Throwable e) {
      j = -1;
    }
    return j;
  }

  public static final class AllEventTable {

    public static final String tableName = "il_all";
    public static final String columnId = "id";
    public static final String columnValue = "value";
    public static final String columnTime = "time";
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + "il_all" + "(" + "id" + " TEXT " + "," + "value" + " TEXT " + "," + "time" + " INTEGER" + ")";
  }
}
