// Stand-in for YSDK's user listener (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet userLoginRet);

    void OnRelationNotify(UserRelationRet userRelationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
