/*
 * Static helpers that query the running app's own package through the application context from
 * SpriteApplication: version code, resource ids by name, manifest meta-data and permission state.
 * One helper launches the system installer for an APK file. Every method catches exceptions and
 * falls back to a default (0, null or false, or simply returns) instead of throwing.
 */
package com.torvirex.mw_hongbei.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torvirex.mw_hongbei.SpriteApplication;

import java.lang.reflect.Field;

public class AppUtil {
    /**
     * When getPackageInfo fails it returns null, the NullPointerException on pi is caught, and 0
     * is returned.
     */
    public static int getVersionCode() {
        int ret = 0;
        try {
            PackageInfo pi = getPackageInfo(PackageManager.GET_CONFIGURATIONS);
            ret = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static int getIdByReflection(String type, String fieldname) {
        int ret = 0;

        try {
            Context cxt = SpriteApplication.getAppContext();
            // Loads the nested R class by name, e.g. type "drawable" gives <package>.R$drawable; a
            // missing class or field leaves the result at 0.
            Class<?> cls = Class.forName(cxt.getPackageName() + ".R$" + type);
            Field field = cls.getField(fieldname);
            // The object passed to Field.get is ignored for a static R field; the value is turned
            // into an int through its string form.
            ret = Integer.parseInt(field.get(field.getName()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void installPackage(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            Context cxt = SpriteApplication.getAppContext();

            cxt.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppMetaString(String key) {
        String ret = null;

        try {
            Context cxt = SpriteApplication.getAppContext();
            PackageManager mgr = cxt.getPackageManager();

            ApplicationInfo appinfo = mgr.getApplicationInfo(cxt.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (null != appinfo) {
                // If the manifest has no meta-data bundle this throws NullPointerException, which
                // the empty catch absorbs, so null is returned.
                ret = appinfo.metaData.getString(key);
            }
        } catch (Exception e) {}

        return ret;
    }

    public static boolean checkPerm(String perm) {
        boolean ret = false;

        try {
            Context cxt = SpriteApplication.getAppContext();
            PackageManager mgr = cxt.getPackageManager();

            // Checks the permission against this app's own package name and yields false on any
            // exception.
            ret = (mgr.checkPermission(perm, cxt.getPackageName())
                == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {}

        return ret;
    }

    public static PackageInfo getPackageInfo(int flags) {
        PackageInfo ret = null;

        try {
            Context cxt = SpriteApplication.getAppContext();
            PackageManager mgr = cxt.getPackageManager();

            ret = mgr.getPackageInfo(cxt.getPackageName(), flags);
        } catch (Exception e) {}

        return ret;
    }
}
