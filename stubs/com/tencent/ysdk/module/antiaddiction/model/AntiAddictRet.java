// Stand-in for YSDK's anti-addiction notice (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int type;
    public String title = "";
    public String content = "";
    public String url = "";
}
