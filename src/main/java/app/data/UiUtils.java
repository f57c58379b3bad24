/*
 * Static UI helpers for activities: building the always-on VPN dialog, scrolling a ScrollView to
 * an edge after a delay, moving a dialog to the bottom of the screen, enabling or disabling whole
 * layouts, and resizing parts inside a SearchView. Every helper except createAlwaysOnDialog wraps
 * its work in try/catch and logs failures through ExceptionLogger, so exceptions do not reach the
 * caller. createAlwaysOnDialog lets its exceptions pass through.
 */
package app.data;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import logging.ExceptionLogger;

import app.ui.DialogClickListener;
import billing.BaseActivity;
import dev.soldavo.android.dnschanger.R;

public abstract class UiUtils {
    public static final String LOG_TAG = UiUtils.class.getSimpleName() + ":";

    /**
     * Three cases: supported and active gives a "turn on" title with both descriptions; supported
     * and inactive gives a "turn off" title with only the first description; unsupported gives the
     * plain always-on title with description_1_2 plus description_2.
     */
    public static AlertDialog createAlwaysOnDialog(final BaseActivity baseActivity, final boolean active) {
        final boolean alwaysOnVpnSupported = VpnUtils.isAlwaysOnVpnSupported();

        String title = alwaysOnVpnSupported
                ?
                baseActivity.getString(R.string.enable_always_on_mode
                        , active
                        ? baseActivity.getString(R.string.turn_on)
                        : baseActivity.getString(R.string.turn_off)
                )
                :
                baseActivity.getString(R.string.always_on_mode);

        final StringBuilder message = new StringBuilder();
        if (alwaysOnVpnSupported) {
            // The turn on/off word is lowercased here, where it sits inside a sentence, but used
            // as is in the title.
            message.append(
                    baseActivity.getString(R.string.always_on_mode_dialog_description_1
                            , (active
                            ? baseActivity.getString(R.string.turn_on)
                            : baseActivity.getString(R.string.turn_off)).toLowerCase()
                    )
            );
        } else {
            message.append(
                    baseActivity.getString(R.string.always_on_mode_dialog_description_1_2)
            );
        }
        // The second paragraph is left out only when always-on is supported and the dialog is for
        // turning it off.
        if (active || !alwaysOnVpnSupported) {
            message.append("\n\n");
            message.append(
                    baseActivity.getString(R.string.always_on_mode_dialog_description_2));
        }

        return new AlertDialog.Builder(baseActivity)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(
                        R.string.settings
                        , new DialogClickListener(baseActivity, 2)
                )
                .setNegativeButton(
                        R.string.cancel
                        , new DismissClickListener(0)
                )
                .create();
    }

    /**
     * The delay is in milliseconds. Posting to the view's queue runs the scroll on the UI thread
     * after the delay.
     */
    public static void scrollViewTo(final ScrollView scrollView, final boolean bottom, long delay) {
        try {
            scrollView.postDelayed(new ScrollToEdgeRunnable(scrollView, bottom), delay);
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "scrollViewTo: ", e);
        }
    }

    public static void setDialogOnBottom(final AlertDialog alertDialog) {
        try {
            final Window window = alertDialog.getWindow();
            // getWindow may return null; the gravity is then left unchanged.
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "setDialogOnBottom: ", e);
        }
    }

    /**
     * Recursion only enters LinearLayout and RelativeLayout children; any other ViewGroup, such as
     * a FrameLayout, only has setEnabled called on itself and its children keep their state. Each
     * parent is set after its children.
     */
    public static void setEnabledLayout(final ViewGroup viewGroup, final boolean enabled) {
        if (viewGroup == null) return;
        try {
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof LinearLayout) {
                    setEnabledLayout((LinearLayout) view, enabled);
                } else if (view instanceof RelativeLayout) {
                    setEnabledLayout((RelativeLayout) view, enabled);
                } else {
                    view.setEnabled(enabled);
                }
            }
            viewGroup.setEnabled(enabled);
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "setEnabledLayout: ", e);
        }
    }

    public static void setupSearchView(final BaseActivity searchScreen, final SearchView searchView) {
        try {
            // The identifier is looked up by its full "android:id/..." name, so the type and
            // package arguments are null; the null checks skip views the platform layout does not
            // have.
            LinearLayout searchEditFrame = searchView
                    .findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null));
            if (searchEditFrame != null) {
                // The cast assumes LinearLayout params; any other type throws, which the catch
                // below logs.
                LinearLayout.LayoutParams searchEditFrameLayoutParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
                searchEditFrameLayoutParams.setMargins(0, 0, 0, 0);
                searchEditFrame.setLayoutParams(searchEditFrameLayoutParams);
            }
            ImageView searchImageView = searchView
                    .findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null));
            if (searchImageView != null) {
                ViewGroup.LayoutParams layoutParams = searchImageView.getLayoutParams();
                // The search button is made square, with both sides set to the search_bar_height
                // dimension in pixels.
                int dimen = searchScreen.getResources().getDimensionPixelSize(R.dimen.search_bar_height);
                layoutParams.height = dimen;
                layoutParams.width = dimen;
                searchImageView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "setupSearchView: ", e);
        }
    }
}
