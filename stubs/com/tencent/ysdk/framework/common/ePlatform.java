// Stand-in for YSDK's sign-in platforms (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX, Guest
}
