// Stand-in for YSDK's UserRelationRet (YSDK, a sign-in service, is not part of this build).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
