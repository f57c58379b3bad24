package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dev.soldavo.android.dnschanger.R;

/**
 * The app's popup toast. Over a shown activity it draws the text in a popup at the bottom (layout
 * toast_content_view); otherwise, and on any failure, it falls back to a plain Toast.
 * ofResource and ofText make one (from a string resource or a string), show shows it,
 * showDelayed shows it after a delay.
 */
public final class PopupToast implements Runnable {
    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public final int duration;
    public final Context context;
    public final String text;
    /**
     * Bound to the main looper, so show and showDelayed may be called from any thread while run
     * always executes on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PopupToast(int duration, Context context, String text) {
        this.duration = duration;
        this.context = context;
        this.text = text;
    }

    public static PopupToast ofResource(Context context, int resId, int duration) {
        return new PopupToast(duration, context, context.getResources().getString(resId));
    }

    public static PopupToast ofText(int duration, Context context, String text) {
        return new PopupToast(duration, context, text);
    }

    public final void show() {
        handler.post(this);
    }

    public final void showDelayed(long delayMs) {
        handler.postDelayed(this, delayMs);
    }

    @Override
    public final void run() {
        try {
            // A context that is not an Activity throws ClassCastException here, which the catch
            // turns into a plain Toast.
            Activity activity = (Activity) context;
            View rootView = activity.getWindow().getDecorView().getRootView();
            // A hidden root view cannot anchor a popup, so a plain system toast is
            // used instead.
            if (!rootView.isShown()) {
                Toast.makeText(context, text, duration).show();
            } else {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.toast_content_view, null, false);
                ((TextView) view.findViewById(R.id.toast_text_view)).setText(text);
                PopupWindow window = new PopupWindow(context);
                window.setContentView(view);
                // A null background leaves only the layout's own background drawn.
                window.setBackgroundDrawable(null);
                int dimensionPixelSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.toast_margin_vertical);
                // Bottom plus horizontal center; the y offset adds the
                // bottom system-bar inset on API 30 and later so the popup sits above
                // the navigation bar, e.g. 48 px margin plus 63 px inset gives 111.
                window.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        dimensionPixelSize + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.systemBars()).bottom
                        : 0));
                // The popup has no timeout of its own; it is dismissed after 3.5 s for LENGTH_LONG
                // and after 2 s for any other duration.
                handler.postDelayed(window::dismiss, duration == Toast.LENGTH_LONG ? 3500L : 2000L);
            }
        } catch (Exception ex) {
            // Any failure in the popup path falls back to a plain toast, so the
            // message is still shown.
            Toast.makeText(context, text, duration).show();
        }
    }
}
