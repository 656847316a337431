// Stand-in for the Tencent XG push SDK (written from its callers).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
