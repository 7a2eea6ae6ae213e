package com.dorvalor.plugin.receiver;

import com.bravavik.android.event.EventSender;
import com.bravavik.android.model.ReportData;
import com.bravavik.android.config.PushConfig;
import com.bravavik.android.task.TaskQueue;

public final class EventCallback implements EventSender.Listener {
    public final EventReceiver receiver;
    public final int scene;
    public final String dataJson;
    public final PushConfig config;
    public final String channel;
    public final String requestId;

    public EventCallback(EventReceiver receiver, int scene, String dataJson, PushConfig config, String channel, String requestId) {
        this.receiver = receiver;
        this.scene = scene;
        this.dataJson = dataJson;
        this.config = config;
        this.channel = channel;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(ReportData data) {
        if (data != null || scene == 18 || scene == 19 || scene == 20) {
            TaskQueue.getInstance().execute(new ReportTask(this, data));
        }
    }
}
