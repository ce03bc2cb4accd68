// Stand-in for MobSDK's Application base class (not served by any registry).
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
