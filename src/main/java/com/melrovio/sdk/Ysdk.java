package com.melrovio.sdk;

import com.bravavik.android.log.Logger;
import com.bravavik.android.lifecycle.AppContext;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.melrovio.game.GameEvent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Ysdk {
  private static Boolean initialized = false;

  public static void initialize() {
    if (initialized) return;

    Logger.l("initialize");
    initialized = true;

    YSDKApi.init();

    YSDKApi.setUserListener(new UserListener() {
      @Override
      public void OnLoginNotify(UserLoginRet userLoginRet) {
        Logger.l("OnLoginNotify");
        Ysdk.onLogin(userLoginRet);
      }

      @Override
      public void OnRelationNotify(UserRelationRet userRelationRet) {
        Logger.l("OnRelationNotify");
      }

      @Override
      public void OnWakeupNotify(WakeupRet wakeupRet) {
        Logger.l("OnWakeupNotify");
      }
    });

    YSDKApi.setAntiAddictListener(new AntiAddictListener() {
      @Override
      public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
        Logger.l("onLoginLimitNotify");
        Ysdk.onAntiAddiction(antiAddictRet);
      }

      @Override
      public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
        Logger.l("onTimeLimitNotify");
        Ysdk.onAntiAddiction(antiAddictRet);
      }
    });
  }

  public static void login() {
    Logger.l("login");
    initialize();
    YSDKApi.login(ePlatform.Guest);
  }

  public static void startAntiAddiction() {
    Logger.l("startAntiAddiction");
    AppContext.INSTANCE.getMainActivity().runOnUiThread(YSDKApi::setAntiAddictGameStart);
  }

  public static void stopAntiAddiction() {
    Logger.l("stopAntiAddiction");
    AppContext.INSTANCE.getMainActivity().runOnUiThread(YSDKApi::setAntiAddictGameEnd);
  }

  public static void onLogin(UserLoginRet mLoginRet) {
    Logger.l("login - flag(%d)", mLoginRet.flag);

    // 登录类型为 2 时不通知游戏
    if (mLoginRet.getLoginType() == 2) return;

    try {
      JSONObject mJsonObject = new JSONObject();
      mJsonObject.put("code", mLoginRet.flag);
      mJsonObject.put("id", mLoginRet.open_id);
      GameEvent.emit("ysdk:login", mJsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void onAntiAddiction(AntiAddictRet mAntiAddictRet) {
    Logger.l("onAntiAddiction - type(%d) title(%s) content(%s) url(%s)",
      mAntiAddictRet.type, mAntiAddictRet.title, mAntiAddictRet.content, mAntiAddictRet.url);
    try {
      JSONObject mJsonObject = new JSONObject();
      mJsonObject.put("type", mAntiAddictRet.type);
      mJsonObject.put("title", mAntiAddictRet.title);
      mJsonObject.put("content", mAntiAddictRet.content);
      mJsonObject.put("url", mAntiAddictRet.url);
      String mJsonLiteral = JSONObject.quote(mJsonObject.toString());
      AppContext.INSTANCE.getMainActivity().runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(String.format("$antiAddiction.push(JSON.parse(%s))", mJsonLiteral)));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
