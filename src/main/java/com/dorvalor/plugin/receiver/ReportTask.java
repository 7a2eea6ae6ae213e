package com.dorvalor.plugin.receiver;

import com.bravavik.android.model.ReportData;
import com.bravavik.android.upload.EventUploader;

import java.util.Iterator;

import org.json.JSONObject;

public final class ReportTask implements Runnable {
    public final EventCallback parent;
    public final ReportData data;

    public ReportTask(EventCallback parent, ReportData data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            JSONObject report = new JSONObject(this.parent.dataJson);
            ReportData result = this.data;
            JSONObject extra;
            if (result != null && (extra = result.extra) != null) {
                Iterator<String> keys = extra.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    report.put(key, extra.optString(key));
                }

                report.put("setting_id", this.parent.config.getSettingId());
            } else if (this.parent.scene != 18 && this.parent.scene != 19 && this.parent.scene != 20) {
                return;
            }

            EventUploader.getInstance().upload(this.parent.channel, new JSONObject(this.parent.requestId), report);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
