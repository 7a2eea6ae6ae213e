package com.melrovio.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravavik.android.log.Logger;
import com.bravavik.android.lifecycle.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melrovio.game.GameEvent;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Wx {
  public static IWXAPI api;

  public static void initialize() {
    Logger.l("initialize - %s", "YOUR_WX_APP_ID");
    api = WXAPIFactory.createWXAPI(AppContext.INSTANCE.getApplication(), "YOUR_WX_APP_ID");
    api.registerApp("YOUR_WX_APP_ID");
  }

  public static void login(String session) {
    Logger.l("login - session(%s)", session);
    AppContext.INSTANCE.getMainActivity().runOnUiThread(() -> {
      if (!api.isWXAppInstalled()) {
        GameEvent.emit("wx:login", -100);
        return;
      }

      SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      req.state = session;
      api.sendReq(req);
    });
  }

  public static void onLogin(SendAuth.Resp resp) {
    Logger.l("onLogin - code(%s) result(%s)", resp.errCode, resp.code);
    try {
      JSONObject json = new JSONObject();
      json.put("code", resp.errCode);
      json.put("errStr", resp.errStr);
      json.put("transaction", resp.transaction);
      json.put("openId", resp.openId);
      json.put("id", resp.code);
      json.put("session", resp.state);
      json.put("authResult", resp.authResult);
      json.put("url", resp.url);
      json.put("lang", resp.lang);
      json.put("country", resp.country);
      GameEvent.emit("wx:login", json);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void shareImage(int target, String imagePath) {
    Logger.l("shareImage - scene(%d) path(%s)", target, imagePath);

    AppContext.INSTANCE.getMainActivity().runOnUiThread(() -> {
      Bitmap imgBitmap = BitmapFactory.decodeFile(imagePath);

      ByteArrayOutputStream imgBytes = new ByteArrayOutputStream();
      imgBitmap.compress(Bitmap.CompressFormat.JPEG, 50, imgBytes);

      ByteArrayOutputStream imgThumbBytes = new ByteArrayOutputStream();
      Bitmap imgThumbBitmap = Bitmap.createScaledBitmap(imgBitmap, 150, 150, true);
      imgThumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, imgThumbBytes);

      WXImageObject mediaObj = new WXImageObject();
      mediaObj.imageData = imgBytes.toByteArray();

      WXMediaMessage media = new WXMediaMessage();
      media.mediaObject = mediaObj;
      media.thumbData = imgThumbBytes.toByteArray();

      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = String.valueOf(System.currentTimeMillis());
      req.message = media;
      req.scene = target;

      api.sendReq(req);

      try {
        imgBitmap.recycle();
        imgThumbBitmap.recycle();
        imgBytes.close();
        imgThumbBytes.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }
}
