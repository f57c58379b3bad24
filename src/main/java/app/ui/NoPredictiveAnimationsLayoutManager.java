/*
 * A vertical LinearLayoutManager that reports no support for predictive item animations.
 * RecyclerView then skips the pre-layout pass used to animate items moving in and out.
 */
package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager without predictive item animations.
 */
public final class NoPredictiveAnimationsLayoutManager extends LinearLayoutManager {

    public NoPredictiveAnimationsLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
