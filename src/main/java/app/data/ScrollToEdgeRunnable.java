package app.data;

import android.view.View;
import android.widget.ScrollView;

/** Scrolls the view to its bottom (bottom true) or to its top; UiUtils.scrollViewTo posts it. */
public final class ScrollToEdgeRunnable implements Runnable {
    public final ScrollView scrollView;
    public final boolean bottom;

    public ScrollToEdgeRunnable(ScrollView scrollView, boolean bottom) {
        this.scrollView = scrollView;
        this.bottom = bottom;
    }

    @Override
    public final void run() {
        // FOCUS_DOWN scrolls to the bottom and FOCUS_UP to the top; fullScroll also moves focus to
        // the edge child.
        scrollView.fullScroll(bottom ? View.FOCUS_DOWN : View.FOCUS_UP);
    }
}
