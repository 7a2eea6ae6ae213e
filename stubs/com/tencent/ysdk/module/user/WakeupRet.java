// Stand-in for YSDK's WakeupRet (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
