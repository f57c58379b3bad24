/*
 * Gives an IBinder the INativeCustomTemplateAd descriptor through the d_2 base constructor and
 * declares no methods of its own.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.play_billing.d_2;

public final class NativeCustomTemplateAdProxy extends d_2 implements IInterface {
  public NativeCustomTemplateAdProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd", 1);
  }
}
