package com.melrovio.sdk

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.melrovio.app.GameSupport.events
import com.melrovio.app.GameSupport.scripts
import com.melrovio.app.GameSupport.startGame
import com.tencent.mm.opensdk.channel.a.a
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.ysdk.api.YSDKApi
import com.tencent.ysdk.framework.common.ePlatform
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun wxLoginWithoutWeChatInstalledReportsMinus100() {
        val activity = startGame()
        Wx.login("s1")
        assertEquals(listOf("-100"), events(activity, "wx:login"))
    }

    @Test
    fun wxAuthAnswerDeliveredToTheEntryActivityReachesTheGame() {
        val game = startGame()
        val resp = SendAuth.Resp().apply { errCode = 0; code = "auth-code"; state = "s1"; lang = "zh_CN" }
        val content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
        // These extras imitate a reply from the messaging app. The checksum comes from the
        // library's own helper a.a over the same content, SDK version and package, so the entry
        // activity accepts the reply. Changing any of those three without recomputing the checksum
        // breaks the match.
        val intent = Intent(game, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", a.a(content, 0, "com.tencent.mm"))
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
        // create() alone must both hand the reply on and finish the entry activity.
        assertTrue(entry.isFinishing)
        // single() requires exactly one login event. The reply's code becomes "id", state becomes
        // "session" and errCode becomes "code".
        val login = JSONObject(events(game, "wx:login").single())
        assertEquals("auth-code", login.getString("id"))
        assertEquals("s1", login.getString("session"))
        assertEquals(0, login.getInt("code"))
    }

    @Test
    fun ysdkLoginIsReportedExceptLoginType2() {
        val activity = startGame()
        Ysdk.login()
        val login = JSONObject(events(activity, "ysdk:login").single())
        assertEquals(0, login.getInt("code"))
        assertTrue(login.getString("id").isNotEmpty())
        // ePlatform.WX has ordinal 2, which the stub returns as getLoginType(). This is the type-2
        // login the game must not hear of, so the event count stays at 1.
        YSDKApi.login(ePlatform.WX)
        assertEquals(1, events(activity, "ysdk:login").size)
    }

    @Test
    fun antiAddictionNoticesReachTheGameAndStartStopReachTheSdk() {
        val activity = startGame()
        Ysdk.onAntiAddiction(AntiAddictRet().apply { type = 1; title = "t"; content = "c" })
        val push = scripts(activity).single { it.startsWith("\$antiAddiction.push(") }
        // The script passes its argument as a JS string literal to JSON.parse. Wrapping it as
        // {"v": ...} lets JSONObject unquote it, and the resulting text is then parsed. For
        // example, push(JSON.parse("{\"title\":\"t\"}")) gives v = {"title":"t"}.
        val json = JSONObject(JSONObject("{\"v\":" + push.substringAfter("JSON.parse(").removeSuffix("))") + "}").getString("v"))
        assertEquals("t", json.getString("title"))
        Ysdk.startAntiAddiction()
        // idle() runs the work posted to the main looper, so the flag is read only after start,
        // and later stop, has reached YSDKApi.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(YSDKApi.antiAddictGameRunning)
        Ysdk.stopAntiAddiction()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(YSDKApi.antiAddictGameRunning)
    }
}
