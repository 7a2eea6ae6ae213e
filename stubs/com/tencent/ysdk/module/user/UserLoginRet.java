// Stand-in for YSDK's login result (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String open_id = "";
    public int platform;

    public int getLoginType() {
        return platform;
    }
}
