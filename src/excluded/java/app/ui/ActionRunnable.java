/*
 * Runs one of three actions on target when posted, with kind choosing the action and arg supplying
 * the int it needs.
 */
package app.ui;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.ArrayList;
import java.util.List;

/**
 * The library cases of app.ui.ActionRunnable (the app's kinds 0 and 1 stay in src/main/java):
 * 2 an unidentified callback, 3 EmojiCompat's init-callback dispatch, default WorkManager's
 * SystemForegroundService notification cancel.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final int arg;
    public final Object target;

    public ActionRunnable(Object target,int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Copies the callback list so later changes by the caller do not alter this dispatch; the
     * throwable is not stored.
     */
    public ActionRunnable(List cbs, int state, Throwable throwable) {
        this.kind = 3;
        m3.a_2.h(cbs, "initCallbacks cannot be null");
        this.target = new ArrayList(cbs);
        this.arg = state;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                ((g3.i_2) target).f(this.arg);
                return;

            case 3:
                ArrayList list = (ArrayList)this.target;
                int len = list.size();
                int state = this.arg;
                int i = 0;
                // Only state 1 calls a() on each callback; any other state walks the list,
                // touching each element's class and calling nothing on it.
                if (state != 1) {
                    while (i < len) {
                        ((k0.i_2) list.get(i)).getClass();
                        i = i + 1;
                    }
                } else {
                    while (i < len) {
                        ((k0.i_2) list.get(i)).a();
                        i = i + 1;
                    }
                }
                return;

            // Every kind other than 2 and 3 lands here, so target must then be a
            // SystemForegroundService.
            default:
                ((SystemForegroundService)target).g.cancel(this.arg);
        }
    }
}
