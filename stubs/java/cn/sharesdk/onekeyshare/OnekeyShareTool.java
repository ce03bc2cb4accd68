// Stand-in for the one-key share helper of ShareSDK (not served by any registry); the app only
// creates it and hands it to its presenters.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShareTool {
    public OnekeyShareTool(Context context) {
    }
}
