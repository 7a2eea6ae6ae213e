package com.dorvalor.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravavik.android.task.TaskQueue;

public class ConfigReceiver extends BroadcastReceiver {
  public static final String TAG = ConfigReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      String action = intent.getStringExtra(intent.getAction());
      String data = intent.getStringExtra("data");
      String[] deniedInstalledPkgArray = intent.getStringArrayExtra(
        "denied");
      int area = intent.getIntExtra("area", 0);

      if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(data)) {
        TaskQueue.getInstance().setArea(area);
        TaskQueue.getInstance().setDeniedPackages(deniedInstalledPkgArray);
        TaskQueue.getInstance().setAction(action);
        TaskQueue.getInstance().setData(data);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
