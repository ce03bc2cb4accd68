/*
 * Activity with no code of its own; all behavior comes from AlipayHandlerActivity.
 */
package com.renlerix.narrator.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
