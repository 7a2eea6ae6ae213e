package com.dorvalor.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravavik.android.event.EventHandler;
import com.bravavik.android.event.EventSender;
import com.bravavik.android.event.NetUtils;
import com.bravavik.android.config.ConfigManager;
import com.bravavik.android.config.PushConfig;

import java.util.List;

public class EventReceiver extends BroadcastReceiver {
  public static final String TAG = EventReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    String mAction = intent.getAction();

    final PushConfig mConfigWrapper = ConfigManager.getInstance(context).getConfig();
    // 配置为空时直接返回
    if (mConfigWrapper == null) return;

    EventHandler.getInstance().process(mConfigWrapper);

    if (NetUtils.isConnected(context)) {
      if (mConfigWrapper.getNetworkMode() == 0) {
        return;
      }
    }

    List<String> needActions = mConfigWrapper.getActions();
    if (needActions != null && needActions.size() > 0) {
      // 非监听广播直接返回
      if (!needActions.contains(mAction)) {
        return;
      }
      try {
        String requestId = intent.getStringExtra(mConfigWrapper.getRequestIdKey());
        String dataJson = intent.getStringExtra(mConfigWrapper.getDataKey());
        intent.getStringExtra(mConfigWrapper.getTriggerTypeKey());
        String channel = intent.getStringExtra(mConfigWrapper.getChannelKey());
        String action = intent.getStringExtra(mConfigWrapper.getActionKey());
        String value = intent.getStringExtra(mConfigWrapper.getValueKey());
        int scene = intent.getIntExtra(mConfigWrapper.getSceneKey(), 0);
        EventSender.request(mConfigWrapper, channel, value, action,
          new EventCallback(this, scene,
            dataJson,
            mConfigWrapper,
            channel,
            requestId));
      } catch (Throwable td) {
        td.printStackTrace();
      }
    }
  }

  /**
   * 汇报事件
   */
  private void reportEvent(Intent intent, PushConfig mConfigWrapper) {

    String requestId = intent.getStringExtra(mConfigWrapper.getRequestIdKey());
    String dataJson = intent.getStringExtra(mConfigWrapper.getDataKey());
    intent.getStringExtra(mConfigWrapper.getTriggerTypeKey());
    String channel = intent.getStringExtra(mConfigWrapper.getChannelKey());
    String action = intent.getStringExtra(mConfigWrapper.getActionKey());
    String value = intent.getStringExtra(mConfigWrapper.getValueKey());
    int scene = intent.getIntExtra(mConfigWrapper.getSceneKey(), 0);
    EventSender.request(mConfigWrapper, channel, value, action,
      new EventCallback(this, scene,
        dataJson,
        mConfigWrapper,
        channel,
        requestId));
  }
}
