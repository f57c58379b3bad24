package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager without predictive item animations.
 */
public final class NonScrollingLayoutManager extends LinearLayoutManager {

    public NonScrollingLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
