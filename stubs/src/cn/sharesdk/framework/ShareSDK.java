// Stand-in for the ShareSDK share service, which no registry here serves. Sharing is handed on to
// Android's own share chooser by OnekeyShare, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
