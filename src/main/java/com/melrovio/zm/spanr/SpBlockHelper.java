package com.melrovio.zm.spanr;

import android.os.Build;

import com.bravavik.android.log.Logger;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpBlockHelper {
  private static final String TAG = "spanr-SpBlockHelper";
  private static boolean init = false;
  private static String FIELD_NAME_LESS_THAN_25 = "sPendingWorkFinishers";
  private static String FIELD_NAME_LESS_THAN_30 = "sFinishers";
  private static ConcurrentLinkedQueue<Runnable> sPendingWorkFinishers;
  private static LinkedList<Runnable> sFinishers;
  private static final String CLASS_QUEUED_WORK = "android.app.QueuedWork";

  private static void bindPendingWorkFinishers() {
    try {
      final Class<?> clazz = Class.forName(CLASS_QUEUED_WORK);
      if (Build.VERSION.SDK_INT <= 25) {
        Field stateField = clazz.getDeclaredField(FIELD_NAME_LESS_THAN_25);
        stateField.setAccessible(true);
        sPendingWorkFinishers = (ConcurrentLinkedQueue<Runnable>) stateField.get(null);
      } else if (Build.VERSION.SDK_INT <= 30) {
        Field stateField = clazz.getDeclaredField(FIELD_NAME_LESS_THAN_30);
        stateField.setAccessible(true);
        sFinishers = (LinkedList<Runnable>) stateField.get(null);
      }
    } catch (Exception e) {
      Logger.e("class=%s msg=%s", e.getClass().getName(), e.getMessage());
    }
  }

  /**
   * 通过反射清空 QueuedWork 中等待执行的 finisher 队列 (Android 11 / API 30 及以下)
   */
  public static void clearQueuedWorkLock(String from) {
    if (!init) {
      bindPendingWorkFinishers();
      init = true;
    }

    if (null != sFinishers) {
      sFinishers.clear();
    }

    if (null != sPendingWorkFinishers) {
      sPendingWorkFinishers.clear();
    }
  }
}
