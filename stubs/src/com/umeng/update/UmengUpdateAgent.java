// Stand-in for the Umeng update service SDK, which no registry here serves. There is no newer
// build of the app to offer, so a check finds nothing and shows nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "stand-in: no newer version of " + context.getPackageName());
    }
}
