/*
 * Runs the Cocos2d-x game screen. As task root it builds the layout, starts loading ads into its
 * containers, initialises SDKs and registers a ChannelListener with EventCenter, which onDestroy
 * unregisters. The gameEntered flag, set by onEnter, decides whether risk-value changes reach the
 * game as a "risk" event. onEnter also hides the splash layer, and onEnterMain hides the system
 * bars for full screen. Key presses and releases are logged and emitted as GameEvents before
 * normal handling, and pause and resume are reported to ZmTrace.
 */
package com.melrovio.app

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.gyf.immersionbar.BarHide
import com.bravavik.android.channel.ChannelListener
import com.bravavik.android.lifecycle.AppContext
import com.bravavik.android.log.Logger
import com.gyf.immersionbar.ImmersionBar
import com.melrovio.ad.AdManager
import com.melrovio.game.GameApp
import com.melrovio.game.GameEvent
import com.melrovio.sdk.Risk
import com.melrovio.sdk.Wx
import com.melrovio.zm.ZmTrace
import com.zm.game.mhels.R
import com.zm.sdk.launcher.events.EventCenter

import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.cocos2dx.lib.Utils

class GameActivity: Cocos2dxActivity() {

    private var gameEntered = false
    /**
     * Kept so onDestroy can unregister the same object that was registered.
     */
    private var channelListener: ChannelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this is not the task root, it finishes straight after super, so views, ads, SDKs
        // and the channel listener are never set up.
        if (!isTaskRoot) {
            finish()
            return  // 若当前 Activity 不是根 Activity, 则不进行创建
        }
        Logger.i("onCreate")
        AppContext.setMainActivity(this)
        initViews()
        initAds()
        Utils.setActivity(this)
        // Virtual buttons stay visible while GameApp.isReviewing() returns true.
        if (!GameApp.isReviewing()) {
            Utils.hideVirtualButton()
        }
        Risk.initialize()
        Wx.initialize()  // 初始化微信
        preInit()
        ImmersionBar.with(this, false).init()
        // 监听渠道号变化
        val listener: ChannelListener = object : ChannelListener {
            override fun onUpdateChannel(oldChannel: String, newChannel: String) {
                super.onUpdateChannel(oldChannel, newChannel)
                Logger.i("onUpdateChannel - $oldChannel => $newChannel")
            }

            override fun onUdiCreated(UDI: String) {
                super.onUdiCreated(UDI)
                Logger.i("onUdiCreated - $UDI")
            }

            override fun onRValueChanged(value: Float) {
                super.onRValueChanged(value)
                Logger.i("onRValueChanged - $value")
                // Before onEnter, for example while the splash is up, changes are only logged.
                if (!gameEntered) return
                GameEvent.emit("risk", 0)
            }
        }
        channelListener = listener
        EventCenter.register(listener)
    }

    /**
     * Must run before initAds, which reads adLayer and looks up ad containers in this layout.
     */
    private fun initViews() {
        setContentView(R.layout.app_activity)
        root = findViewById(R.id.root)
        gameLayer = findViewById(R.id.gameLayer)
        // mFrameLayout is a field of the Cocos2dxActivity base class; here it is set to gameLayer.
        mFrameLayout = gameLayer
        splashLayer = findViewById(R.id.splashLayer)
        // The splash shows from the start and is hidden only by onEnter.
        splashLayer.visibility = View.VISIBLE
        adLayer = findViewById(R.id.adLayer)
        antiaddictionlogo = findViewById(R.id.antiaddiction_logo)
        antiaddictionlogo.visibility = View.INVISIBLE
    }

    private fun initAds() {
        AdManager.loadBanner(
            findViewById(R.id.bannerContainerAd),
            findViewById(R.id.bannerFrameAd)
        )
        AdManager.loadDialogue(
            findViewById(R.id.containerAd),
            findViewById(R.id.frameAd)
        )
        AdManager.loadInterstitial(adLayer)
        AdManager.loadReward(adLayer)
        // The splash ad goes into the splashContainer found inside adLayer.
        AdManager.loadSplash(adLayer.findViewById(R.id.splashContainer))
    }

    override fun onCreateView(): Cocos2dxGLSurfaceView {
        val glSurfaceView = Cocos2dxGLSurfaceView(this)
        // Red, green and blue get 5, 6 and 5 bits, with no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8)
        return glSurfaceView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also runs when onCreate finished early; the listener is then null and nothing is
        // unregistered.
        channelListener?.let { EventCenter.unregister(it) }
        channelListener = null
    }

    fun onEnter() {
        Logger.i("onEnter")
        gameEntered = true // 进入游戏
        splashLayer.visibility = View.GONE
    }

    fun onEnterMain() {
        // 进入主场景后再强制全屏
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d("keydown:" + keyCode)
        // The event name carries the key code, e.g. back (4) emits "keydown:4" with the value 4.
        GameEvent.emit("keydown:" + keyCode, keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d("keyup:" + keyCode)
        GameEvent.emit("keyup:" + keyCode, keyCode)
        // The key-up event is then passed on to super.onKeyUp.
        return super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        ZmTrace.onHotPause()
    }

    override fun onResume() {
        super.onResume()
        ZmTrace.onHotResume()
    }

    /**
     * Assigned in initViews; they stay unset when onCreate leaves early, so reading them then
     * throws.
     */
    lateinit var adLayer: RelativeLayout
    lateinit var root: FrameLayout
    lateinit var splashLayer: FrameLayout
    lateinit var gameLayer: FrameLayout
    lateinit var antiaddictionlogo: ImageView
}
