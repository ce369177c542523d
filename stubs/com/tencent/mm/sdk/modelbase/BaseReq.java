// Stand-in for the old WeChat SDK (not served here): request type passed to WXEntryActivity.onReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
