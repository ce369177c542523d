// Stand-in for the old WeChat SDK (not served here): response type passed to WXEntryActivity.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
