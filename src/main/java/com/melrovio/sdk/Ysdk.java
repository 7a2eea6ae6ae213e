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

  public static void onLogin(UserLoginRet loginRet) {
    Logger.l("login - flag(%d)", loginRet.flag);

    // 登录类型为 2 时不通知游戏
    if (loginRet.getLoginType() == 2) return;

    try {
      JSONObject json = new JSONObject();
      json.put("code", loginRet.flag);
      json.put("id", loginRet.open_id);
      GameEvent.emit("ysdk:login", json);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void onAntiAddiction(AntiAddictRet antiAddictRet) {
    Logger.l("onAntiAddiction - type(%d) title(%s) content(%s) url(%s)",
      antiAddictRet.type, antiAddictRet.title, antiAddictRet.content, antiAddictRet.url);
    try {
      JSONObject json = new JSONObject();
      json.put("type", antiAddictRet.type);
      json.put("title", antiAddictRet.title);
      json.put("content", antiAddictRet.content);
      json.put("url", antiAddictRet.url);
      String jsonLiteral = JSONObject.quote(json.toString());
      AppContext.INSTANCE.getMainActivity().runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(String.format("$antiAddiction.push(JSON.parse(%s))", jsonLiteral)));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
