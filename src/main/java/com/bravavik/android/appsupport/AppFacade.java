/*
 * Static entry points that route app-wide calls through the application and main activity held by
 * AppContext.INSTANCE: identifier lookups, enter hooks, version lookup, URL opening, saving images
 * to the gallery, preferences and upgrade checks. The user id stored by login, cleared by logout
 * and read by getUserId is the only state this class keeps itself. Methods that reach the main
 * activity need it to be registered in AppContext before they are called. ProtocolStore keeps its
 * flags in the preferences returned by getPrefs.
 */
package com.bravavik.android.appsupport;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bravavik.android.log.Logger;
import com.bravavik.android.lifecycle.AppContext;
import com.tencent.bugly.beta.Beta;
import com.melrovio.sdk.TalkingData;
import com.melrovio.zm.ZmQid;
import com.melrovio.zm.ZmUdi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import magic.oaid.MagicOAID;

import selviria.device.Device;

public class AppFacade {
    /**
     * Starts empty, and logout resets it to an empty string rather than null, so getUserId returns
     * null only if login was given null.
     */
    private static String userId = "";

    public static String getQid() {
        return ZmQid.INSTANCE.getValue();
    }

    public static String getUdi(){
        return ZmUdi.INSTANCE.getValue();
    }

    /**
     * The activity's onEnter runs before TalkingData is initialized, so the main activity must
     * already be set when this is called.
     */
    public static void onEnter2(){
        Logger.log("enter");
        AppContext.INSTANCE.getMainActivity().onEnter();
        TalkingData.initialize();
    }

    public static void onEnterMain2(){
        Logger.log("enterMain");
        AppContext.INSTANCE.getMainActivity().onEnterMain();
    }

    public static void onExit(){
        Logger.log("exit");
    }

    public static FragmentManager getFragmentManager(){
        return AppContext.INSTANCE.getMainActivity().getSupportFragmentManager();
    }

    /**
     * Looks up this app's own package with flags 0; if the lookup throws NameNotFoundException,
     * the trace is printed and an empty string is returned.
     */
    public static String getVersionName () {
        PackageManager packageManager = AppContext.INSTANCE.getApplication().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.INSTANCE.getApplication().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getImei(){
        return Device.getIMEI();
    }

    /**
     * Wraps the single IMEI in a one-element list, but a null or empty IMEI gives null rather than
     * an empty list, so callers must check for null.
     */
    public static List<String> getImeiList(){
            String deviceId = getImei();
            if(deviceId == null || deviceId.isEmpty())  {
                return null;
            }
            List<String> list = new ArrayList<>();
            list.add(deviceId);
            return list;
    }

    public static void login(String userId){
        Logger.log("login - %s", userId);
        AppFacade.userId = userId;
    }

    public static void logout(){
        Logger.log("logout");
        AppFacade.userId = "";
    }

    public static String getOaid(){
        return MagicOAID.get(AppContext.INSTANCE.getApplication());
    }

    /**
     * The parsed URI is sent as an ACTION_VIEW intent from the main activity, so the system
     * chooses which app opens it.
     */
    public static void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        AppContext.INSTANCE.getMainActivity().startActivity(intent);
    }

    /**
     * The permission request is asynchronous, so the file is written before the user can answer.
     * The decoded image is written back over the same path as PNG at quality 100; a file that
     * fails to decode is left as it is and not saved.
     */
    public static void saveImageToGallery(String path, String title) {
        Logger.log("saveTextureToLocal :", path);
        requestStoragePermission();
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            Logger.log(String.format("save error :%s", path));
            return;
        }
        // The steps below run whether or not the decoded image was written back successfully,
        // since an IOException is only logged.
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            /*获取图片压缩后的数据流 参数1：压缩的数据格式 参数2：压缩质量范围1~100 参数3：数据流*/
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            /*刷新数据流*/
            fos.flush();
            Logger.log(String.format("save success :%s", path));
        } catch (IOException e) {
            Logger.log(String.format("save error :%s", e.toString()));
            e.printStackTrace();
        }
        // insertImage adds the file to the system image store under the given title with a null
        // description; a FileNotFoundException is only printed.
        try {
            /*保存图片到系统中*/
            MediaStore.Images.Media.insertImage(AppContext.INSTANCE.getApplication().getApplicationContext().getContentResolver(), file.getAbsolutePath(), title, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        /*发送广播通知系统图库更新数据*/
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        AppContext.INSTANCE.getApplication().getApplicationContext().sendBroadcast(scannerIntent);
    }

    /**
     * Each call asks for the same "app" preferences file in private mode, so every caller sees the
     * same stored values.
     */
    public static SharedPreferences getPrefs() {
        return AppContext.INSTANCE.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        return userId;
    }

    public static void checkUpgrade() {
        Logger.log("upgrade");
        Beta.checkUpgrade(false, false);
    }

    /**
     * A request is made only when WRITE_EXTERNAL_STORAGE is not yet granted, with request code 0;
     * the answer comes later to the main activity, and this method returns at once.
     */
    public static void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(AppContext.INSTANCE.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppContext.INSTANCE.getMainActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
