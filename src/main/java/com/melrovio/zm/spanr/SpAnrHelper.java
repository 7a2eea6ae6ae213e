package com.melrovio.zm.spanr;

import android.os.Build;

import com.bravavik.android.log.Logger;

import java.lang.reflect.Field;

public class SpAnrHelper {
  private static final String TAG = "spanr-SpAnrHelper";
  private static final HHandlerCallBack activityThreadHCallBack = new HHandlerCallBack();

  /**
   * 通过反射将 ActivityThread 中 mH 的 mCallback 替换为 activityThreadHCallBack
   */
  private static void hackH(HookConfig hookInfo) throws Exception {
    Class<?> activityThreadClazz = Class.forName(hookInfo.activityThreadClass);
    Field currentThreadField = activityThreadClazz.getDeclaredField(hookInfo.currentThreadField);
    currentThreadField.setAccessible(true);
    Object activityThreadObject = currentThreadField.get(null);
    Field mHField = activityThreadClazz.getDeclaredField(hookInfo.handlerField);
    mHField.setAccessible(true);
    Object mHObject = mHField.get(activityThreadObject);
    Class<?> handlerClazz = mHObject.getClass().getSuperclass();
    Field callbackField = handlerClazz.getDeclaredField(hookInfo.callbackField);
    callbackField.setAccessible(true);
    callbackField.get(mHObject);
    callbackField.set(mHObject, activityThreadHCallBack);
  }

  /**
   * 仅在 Android 7.1 (API 25) 及以下执行，替换 ActivityThread 的 H 回调以清除 SP 等待锁
   */
  public static void tryToClearSPWaitLock() {
    if (Build.VERSION.SDK_INT > 25) {
      return;
    }
    try {
      hackH(new HookConfig());
    } catch (Exception e) {
      Logger.e("class=%s msg=%s", e.getClass().getName(), e.getMessage());
    }
  }

  public static class HookConfig {
    public String activityThreadClass; //ActivityThread类名
    public String currentThreadField;  //ActivityThread中代表当前ActivityThread的成员变量名
    public String handlerField;        //ActivityThread中类型为H的实例名mH
    public String callbackField;       //H中用于处理消息的mCallback
    private HookConfig() {
      activityThreadClass = "android.app.ActivityThread";
      currentThreadField = "sCurrentActivityThread";
      handlerField = "mH";
      callbackField = "mCallback";
    }
  }
}
