/*
 * Supplies a Bitmap for a view, given a Context.
 */
package com.torvirex.mw_hongbei.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SpriteImage {
  Bitmap getBitmap( Context context );
}
