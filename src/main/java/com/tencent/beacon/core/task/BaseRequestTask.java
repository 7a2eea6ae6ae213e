/*
 * Base for tasks that build a RequestPackage for one app id and report the outcome through
 * onFinish and an optional ResultCallback. Subclasses supply both abstract methods, while this
 * class holds the context, type, key, result code and request key. The result code and request key
 * getters are synchronized on the task. getStrategyConfig lets a subclass read the per-app
 * configuration.
 */
package com.tencent.beacon.core.task;

import android.content.Context;

import com.tencent.beacon.core.log.Logger;
import com.tencent.beacon.core.protocol.common.RequestPackage;
import com.tencent.beacon.core.strategy.StrategyManager;

public abstract class BaseRequestTask {
    public final int appId;
    public ResultCallback callback;
    public Context context;
    public String key;
    public String requestKey;
    public int resultCode;
    public final int type;

    public abstract RequestPackage buildRequestPackage();

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public abstract void onFinish(boolean success);

    public BaseRequestTask(Context context, int appId, int type, String key, ResultCallback callback) {
        this.context = context;
        this.type = type;
        this.appId = appId;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Leaves callback null, so code that uses it has to check for null first.
     */
    public BaseRequestTask(Context context, int appId, int type, String key) {
        this.context = context;
        this.type = type;
        this.appId = appId;
        this.key = key;
    }

    /**
     * Only logs here.
     */
    public void onEncodeFailed() {
        Logger.i("[db] encode failed, clear db data");
    }

    public synchronized int getResultCode() {
        return this.resultCode;
    }

    public int getType() {
        return this.type;
    }

    public synchronized String getRequestKey() {
        return this.requestKey;
    }

    /**
     * Looks up the config for this appId through the StrategyManager instance obtained from the
     * stored context.
     */
    public String getStrategyConfig() {
        return StrategyManager.getInstance(this.context).getConfig(this.appId);
    }
}
