package com.bravavik.android

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Binder
import android.os.Parcel
import com.bravavik.android.lifecycle.AppPreferences
import com.bravavik.android.openid.OpenIdInterface
import com.bravavik.android.system.getBatteryLevel
import com.bravavik.android.system.requestManualSync
import com.bravavik.android.utils.ResourceUtils
import com.tencent.yybsdk.apkpatch.task.NamedThreadFactory
import com.zm.game.mhels.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import talmevio.SamsungDeviceIdInterface
import talmevio.ZuiDeviceIdInterface

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Only the name "asked" resolves; any other name throws, so the app_activity lookup below
     * shows that a failing resolver falls back to lookup by name.
     */
    class Resolver(private val id: Int) {
        fun getResId(context: Context, type: String, name: String): Int = if (name == "asked") id else error("no")
    }

    /**
     * ResourceUtils.resolver is shared static state, so it is reset after every test to keep a
     * resolver from leaking into later lookups.
     */
    @After
    fun clearResolver() { ResourceUtils.resolver = null }

    @Test
    fun resourcesResolveByNameResolverFirstThenLowerCase() {
        assertEquals(R.layout.app_protocol, ResourceUtils.getResId(context, "layout", "app_protocol"))
        // "Root_View" has no exact match and is found as root_view, after the name is lower-cased.
        assertEquals(R.id.root_view, ResourceUtils.getResId(context, "id", "Root_View"))
        assertEquals(R.drawable.abc_ic_ab_back_material, ResourceUtils.getImageResId(context, "abc_ic_ab_back_material"))
        assertEquals(0, ResourceUtils.getImageResId(context, "no_such_image"))
        // A null context gives 0 rather than throwing.
        assertEquals(0, ResourceUtils.getResId(null, "layout", "app_protocol"))
        // From here on, the resolver is asked before the name lookup.
        ResourceUtils.resolver = Resolver(7)
        assertEquals(7, ResourceUtils.getResId(context, "layout", "asked"))
        assertEquals(R.layout.app_activity, ResourceUtils.getResId(context, "layout", "app_activity"))
    }

    @Test
    fun manualSyncIsExpeditedAndBatteryComesFromTheStickyBroadcast() {
        val account = Account("player", "com.zm")
        requestManualSync(account, "com.zm.sync")
        val extras = ShadowContentResolver.getStatus(account, "com.zm.sync").syncExtras
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL))
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED))

        // With no sticky ACTION_BATTERY_CHANGED broadcast yet, the level reads -1.
        assertEquals(-1, getBatteryLevel(context))
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57))
        assertEquals(57, getBatteryLevel(context))
    }

    @Test
    fun deviceIdProxiesAndStubsAgree() {
        val samsung = object : SamsungDeviceIdInterface.SamsungDeviceIdStub() {
            override fun getOaid(packageName: String) = "oaid:$packageName"
            override fun getVaid(packageName: String) = "vaid:$packageName"
            override fun getUdid() = "udid"
            override fun asBinder() = this
        }
        val samsungProxy = SamsungDeviceIdInterface.SamsungDeviceIdStub.SamsungDeviceIdProxy(samsung)
        assertEquals("oaid:p", samsungProxy.getOaid("p"))
        assertEquals("vaid:p", samsungProxy.getVaid("p"))
        assertEquals("udid", samsungProxy.udid)

        val zui = object : ZuiDeviceIdInterface.ZuiDeviceIdStub() {
            override fun getOaid(packageName: String) = "oaid:$packageName"
            override fun getVaid(packageName: String) = "vaid:$packageName"
            override fun getSerial() = "serial"
            override fun getUdid() = "udid"
            override fun asBinder() = this
            override fun isSupported() = true
        }
        val zuiProxy = ZuiDeviceIdInterface.ZuiDeviceIdStub.ZuiDeviceIdProxy(zui)
        assertEquals(listOf("oaid:p", "vaid:p", "serial", "udid"), listOf(zuiProxy.getOaid("p"), zuiProxy.getVaid("p"), zuiProxy.serial, zuiProxy.udid))
        assertTrue(zuiProxy.isSupported)

        val openId = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel, flags: Int): Boolean {
                // The proxy writes the interface token first, then the three strings in argument
                // order, so the reply echoes the transaction code and the arguments as they
                // arrived.
                data.enforceInterface("com.heytap.openid.IOpenID")
                reply.writeNoException()
                reply.writeString("$code:${data.readString()}:${data.readString()}:${data.readString()}")
                return true
            }
        }
        val proxy = OpenIdInterface.Stub.asInterface(openId) as OpenIdInterface.Stub.Proxy
        // getOpenId goes out as transaction code 1.
        assertEquals("1:pkg:token:OUID", proxy.getOpenId("pkg", "token", "OUID"))
    }

    @Test
    fun poolThreadsAreNamed() {
        val factory = NamedThreadFactory("patch")
        val first = factory.newThread {}.name
        // Names carry the given prefix, a pool number, and a per-factory thread count that starts
        // at 1.
        assertTrue(first, Regex("pool-patch\\d+-thread-1").matches(first))
        // A second thread from the same factory differs only in its trailing count, 1 becoming 2.
        assertEquals(first.removeSuffix("1") + "2", factory.newThread {}.name)
    }

    @Test
    fun preferencesKeepFlagsAndObjects() {
        // A flag that was never set reads false.
        assertFalse(AppPreferences.hasFlag(AppPreferences.USER_PROTOCOL_KEY))
        AppPreferences.setFlag(AppPreferences.USER_PROTOCOL_KEY)
        assertTrue(AppPreferences.hasFlag(AppPreferences.USER_PROTOCOL_KEY))
        AppPreferences.setObject("pair", listOf(1, 2))
        // The list comes back with Doubles, not Ints, because getObject rebuilds it from the
        // stored text.
        assertEquals(listOf(1.0, 2.0), AppPreferences.getObject("pair", List::class.java))
        AppPreferences.putString("broken", "{")
        // Text that does not parse gives null instead of an exception.
        assertNull(AppPreferences.getObject("broken", Map::class.java))
        AppPreferences.putLong("n", 9)
        assertEquals(9L, AppPreferences.getLong("n"))
    }
}
