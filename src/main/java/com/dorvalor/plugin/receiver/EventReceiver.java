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
    String receivedAction = intent.getAction();

    final PushConfig config = ConfigManager.getInstance(context).getConfig();
    // 配置为空时直接返回
    if (config == null) return;

    EventHandler.getInstance().process(config);

    if (NetUtils.isConnected(context)) {
      if (config.getNetworkMode() == 0) {
        return;
      }
    }

    List<String> needActions = config.getActions();
    if (needActions != null && needActions.size() > 0) {
      // 非监听广播直接返回
      if (!needActions.contains(receivedAction)) {
        return;
      }
      try {
        String requestId = intent.getStringExtra(config.getRequestIdKey());
        String dataJson = intent.getStringExtra(config.getDataKey());
        intent.getStringExtra(config.getTriggerTypeKey());
        String channel = intent.getStringExtra(config.getChannelKey());
        String action = intent.getStringExtra(config.getActionKey());
        String value = intent.getStringExtra(config.getValueKey());
        int scene = intent.getIntExtra(config.getSceneKey(), 0);
        EventSender.request(config, channel, value, action,
          new EventCallback(this, scene,
            dataJson,
            config,
            channel,
            requestId));
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 汇报事件
   */
  private void reportEvent(Intent intent, PushConfig config) {

    String requestId = intent.getStringExtra(config.getRequestIdKey());
    String dataJson = intent.getStringExtra(config.getDataKey());
    intent.getStringExtra(config.getTriggerTypeKey());
    String channel = intent.getStringExtra(config.getChannelKey());
    String action = intent.getStringExtra(config.getActionKey());
    String value = intent.getStringExtra(config.getValueKey());
    int scene = intent.getIntExtra(config.getSceneKey(), 0);
    EventSender.request(config, channel, value, action,
      new EventCallback(this, scene,
        dataJson,
        config,
        channel,
        requestId));
  }
}
