// Stand-in for ShareSDK's Alipay share-result entry screen (not served by any registry). Alipay is
// not here to send a result, so the screen closes at once.
package cn.sharesdk.alipay.utils;

import android.app.Activity;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
