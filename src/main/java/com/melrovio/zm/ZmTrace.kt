/*
 * Reports device, launch and online-tracking events to BaseReportSDK from app lifecycle hooks. The
 * l launch report goes out at most once per process, guarded by onlineL. It comes either from the
 * cold-launch hook or, five seconds after initialize, from a fallback that runs only when no
 * launch source was recorded. onHotPause stores a timestamp that onHotResume checks against a
 * 30-second threshold before reporting the o and i events. scheduleOnlineByA runs a self-rearming
 * coroutine that reports an a event every 30 minutes.
 */
package com.melrovio.zm

import android.os.Process
import com.android.sdk.report.BaseReportSDK
import com.bravavik.android.log.Logger
import com.bravavik.android.lifecycle.AppContext
import com.bravavik.android.appsupport.LaunchTracker
import com.melrovio.app.LaunchSource
import com.melrovio.app.LaunchState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import selviria.device.model.DeviceModel

/**
 * ZM 追踪
 */
internal object ZmTrace {

    /**
     * 应用热启动
     */

    private var hotTimestamp: Long = 0
    /**
     * True only after a pause has been recorded and at least hotInterval has passed. For example,
     * a pause at 100000 ms and a resume at 145000 ms gives 45000 ≥ 30000, so true; a resume at
     * 110000 ms gives false. A value of zero means no pause yet.
     */
    private val hotting: Boolean
        get() = if (hotTimestamp <= 0) false else System.currentTimeMillis() - hotTimestamp >= hotInterval

    private val hotInterval = 30 * 1000L

    /**
     * 设备#激活#每次
     * 说明 (设备创建时间 - String, 标识 - String)
     */
    private const val EVENT_NU = "nu"
    private const val EVENT_NU_NUD = "nud"

    /**
     * 在线跟踪
     */

    private const val EVENT_ON = "on"

    /**
     * 每30分钟
     * 说明 (标识 - String, 进程ID - Int, 存活时间 - Long, 内容 - String, 间隔 - Long)
     */
    private const val EVENT_ON_A = "a"
    private const val EVENT_ON_A_INTERVAL = 30 * 60 * 1000L

    /**
     * 初始化
     * 说明 (启动状态 - String)
     */
    private const val EVENT_ON_I = "i"

    /**
     * 启动时
     * 说明 (启动来源 - String, 标识 - String)
     */
    private const val EVENT_ON_L = "l"
    /**
     * Set after the first l report so that later onOnlineByL calls return early; it lives as long
     * as the object.
     */
    private var onlineL = false

    /**
     * 热启动恢复时
     * 说明 (标识 - String)
     */
    private const val EVENT_ON_O = "o"


    fun initialize() {
        onOnlineByLOnInitialize()
    }

    fun onAlive() {
        Logger.i("onAlive")

        // No activation event is sent without a usable identifier and creation time.
        if (ZmUdi.none) {
            return
        }

        val udiCreateTime = DeviceModel.getCreateTime(AppContext.application)

        // Payload order follows the nu description: creation time, then the identifier slot filled
        // with "0".
        BaseReportSDK.onOneEvent(EVENT_NU, EVENT_NU_NUD, listOf(
            udiCreateTime,
            "0"
        ))
    }

    fun onHotPause() {
        hotTimestamp = System.currentTimeMillis()
    }

    fun onHotResume() {
        // A trip to the background shorter than 30 seconds produces no events.
        if (!hotting) {
            return
        }
        onOnlineByO()
        onOnlineByI(LaunchState.Hot.value.toString())
    }

    fun onLogin(session: String) {
        BaseReportSDK.onOneEvent("smug", "user_active", listOf())
    }

    fun onOnlineByA(payload : List<String>) {
        Logger.i("onOnlineByA")
        BaseReportSDK.onBhOneEvent(
            EVENT_ON_A,
            payload
        )
    }

    fun onOnlineByI(launchState: String) {
        Logger.i("onOnlineByI")
        BaseReportSDK.onBhOneEvent(
            EVENT_ON_I,
            listOf(launchState)
        )
    }

    /**
     * 冷启动时
     */
    fun onOnlineByLOnLaunch() {
        onOnlineByL()
    }

    fun onOnlineByO() {
        Logger.i("onOnlineByO")
        BaseReportSDK.onBhOneEvent(
            EVENT_ON_O,
            listOf("1")
        )
    }

    fun onTrace(event: String, payload: List<String>) {
        Logger.i("onTrace - $event")
        BaseReportSDK.onEvent("smug", event, payload)
    }

    fun onTraceOnCore(event: String, payload: List<String>) {
        BaseReportSDK.onOneEvent("smug", event, payload)
    }

    fun scheduleOnlineByA() {
        Logger.i("scheduleOnlineByA")
        GlobalScope.launch(Dispatchers.Main) {
            // Suspends on the main dispatcher without blocking it, so the first report comes a
            // full interval after the call.
            delay(EVENT_ON_A_INTERVAL)
            // Payload follows the a description: identifier "4", the pid, milliseconds since
            // LaunchTracker.launchTime, empty content, and the 1800000 ms interval.
            onOnlineByA(
                listOf(
                    "4",
                    Process.myPid().toString(),
                    (System.currentTimeMillis() - LaunchTracker.launchTime).toString(),
                    "",
                    EVENT_ON_A_INTERVAL.toString()
                )
            )
            // Re-arms by launching a new coroutine, so reports repeat for the life of the process;
            // each outside call starts its own chain.
            scheduleOnlineByA()
        }
    }

    private fun onOnlineByL() {
        if (onlineL) {
            return
        }
        Logger.i("onOnlineByL")
        BaseReportSDK.onBhOneEvent(
            EVENT_ON_L,
            listOf(
                LaunchTracker.launchSource.value.toString(),
                "1"
            )
        )
        onlineL = true
    }

    private fun onOnlineByLOnInitialize() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(5000)
            // A source set within the first five seconds, for example by a cold launch, takes
            // precedence and this path stays silent.
            if (LaunchTracker.launchSource != LaunchSource.Unknown) {
                return@launch
            }
            // Records Zm as the source before reporting, so the l payload carries it.
            LaunchTracker.launchSource = LaunchSource.Zm
            onOnlineByL()
        }
    }
}
