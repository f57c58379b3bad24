package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager whose z0 override always returns false.
 */
public final class NonScrollingLayoutManager extends LinearLayoutManager {

    @Override
    public final boolean z0() {
        return false;
    }
}
