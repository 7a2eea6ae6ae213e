// Stand-in for YSDK's API (YSDK, a sign-in service, is not part of this build): a login on a
// platform succeeds with one open id per platform, kept for the process; anti-addiction only
// records whether the game is running.
package com.tencent.ysdk.api;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static UserListener userListener;
    private static AntiAddictListener antiAddictListener;
    public static boolean antiAddictGameRunning;
    private static final String[] openIds = new String[ePlatform.values().length];

    public static void init() {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void login(ePlatform platform) {
        if (openIds[platform.ordinal()] == null) openIds[platform.ordinal()] = UUID.randomUUID().toString();
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform.ordinal();
        ret.open_id = openIds[platform.ordinal()];
        if (userListener != null) userListener.OnLoginNotify(ret);
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameRunning = true;
    }

    public static void setAntiAddictGameEnd() {
        antiAddictGameRunning = false;
    }
}
