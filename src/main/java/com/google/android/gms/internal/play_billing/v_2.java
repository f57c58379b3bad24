package com.google.android.gms.internal.play_billing;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dev.soldavo.android.dnschanger.R;

/**
 * The app's own popup toast under the short name a shrinker gave it; it is not part of Play
 * Billing. Over a shown activity it draws the text in a popup at the bottom (layout
 * toast_content_view); otherwise, and on any failure, it falls back to a plain Toast.
 * f and e make one (from a string resource or a string), h shows it, g shows it after a delay.
 */
public final class v_2 implements Runnable {
    /** Duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public final int a;
    public final Object b;
    public final Object c;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public v_2(int duration, Context context, String text) {
        this.a = duration;
        this.b = context;
        this.c = text;
    }

    public static v_2 f(Context context, int resId, int duration) {
        return new v_2(duration, context, context.getResources().getString(resId));
    }

    public static v_2 e(int duration, Context context, String text) {
        return new v_2(duration, context, text);
    }

    public final void h() {
        handler.post(this);
    }

    public final void g(long delayMs) {
        handler.postDelayed(this, delayMs);
    }

    @Override
    public final void run() {
        v_2 toast = this;
        try {
            Activity activity = (Activity) (Context) toast.b;
            View rootView = activity.getWindow().getDecorView().getRootView();
            // A hidden root view cannot anchor a popup, so a plain system toast is
            // used instead.
            if (!rootView.isShown()) {
                Toast.makeText((Context) toast.b, (String) toast.c, toast.a).show();
            } else {
                View view = LayoutInflater.from((Context) toast.b)
                        .inflate(R.layout.toast_content_view, null, false);
                ((TextView) view.findViewById(R.id.toast_text_view)).setText((String) toast.c);
                Context context = (Context) toast.b;
                PopupWindow window = new PopupWindow(context);
                window.setContentView(view);
                window.setBackgroundDrawable(null);
                int dimensionPixelSize = ((Context) toast.b).getResources()
                        .getDimensionPixelSize(R.dimen.toast_margin_vertical);
                // Gravity 81 is bottom plus horizontal center; the y offset adds the
                // bottom system-bar inset on API 30 and later so the popup sits above
                // the navigation bar, e.g. 48 px margin plus 63 px inset gives 111.
                window.showAtLocation(rootView, 81, 0,
                        dimensionPixelSize + (Build.VERSION.SDK_INT >= 30
                        ? activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.systemBars()).bottom
                        : 0));
                handler.postDelayed(window::dismiss, toast.a == 1 ? 3500L : 2000L);
            }
        } catch (Exception ex) {
            // Any failure in the popup path falls back to a plain toast, so the
            // message is still shown.
            Toast.makeText((Context) toast.b, (String) toast.c, toast.a).show();
        }
    }
}
