/*
 * Takes a one-time snapshot of an AdSource's image, URI, scale, orientation and rotation in the
 * constructor. Each remote read has its own try block, so one failing call logs its
 * RemoteException and leaves only that field at its fallback. The fallbacks are a null drawable, a
 * null URI, a scale of 1.0, and -1 for orientation and rotation.
 */
package ads.binder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import logging.Logger;
import wrapper.ImageWrapper;
import wrapper.WrapperUtils;

public final class NativeAdImage {
  public final AdSource ad;
  public final Drawable image;
  public final Uri imageUri;
  public final double scale;
  public final int orientation;
  public final int rotation;

  public NativeAdImage(AdSource value) {
    ad = value;
    Drawable drawable = null;
    try {
      final ImageWrapper wrapper = ad.getImage();
      if (wrapper != null) {
        // A null image wrapper is not unwrapped and leaves image null.
        drawable = (Drawable) WrapperUtils.unwrap(wrapper);
      }
    } catch (RemoteException e) {
      Logger.error("", e);
    }
    image = drawable;

    Uri uri = null;
    try {
      uri = ad.getUri();
    } catch (RemoteException e) {
      Logger.error("", e);
    }
    imageUri = uri;

    double ds = 1.0;
    try {
      ds = ad.getScale();
    } catch (RemoteException e) {
      Logger.error("", e);
    }
    scale = ds;

    int o = -1;
    try {
      o = ad.getOrientation();
    } catch (RemoteException e) {
      Logger.error("", e);
    }
    orientation = o;

    int r = -1;
    try {
      r = ad.getRotation();
    } catch (RemoteException e) {
      Logger.error("", e);
    }
    rotation = r;
  }
}
