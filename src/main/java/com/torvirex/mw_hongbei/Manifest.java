/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.torvirex.mw_hongbei;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torvirex.mw_hongbei.permission.JPUSH_MESSAGE";
    }


}
