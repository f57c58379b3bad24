/*
 * In mode 1, loads the existing EmojiCompat instance inside a trace section named for the
 * initializer. If no instance exists, it only opens and closes the section. The no-argument
 * constructor selects mode 1. The constructor taking a CallbackHolderBase selects mode 0, and run
 * then throws NullPointerException.
 */
package app.tasks;

import android.os.Trace;

import java.lang.reflect.Method;

public final class EmojiInitializerTask implements Runnable
{
    public final int mode;
    
    public EmojiInitializerTask()
    {
        this.mode = 1;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                throw null;
            default:
                try {
                    Method traceMethod = y.TraceHelper.method;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (k0.EmojiCompat.sInstance != null) {
                        k0.EmojiCompat.get().load();
                    }
                } catch (Throwable e) {
                    // Closing the section before rethrowing keeps begin and end paired when
                    // loading fails.
                    Method traceMethod = y.TraceHelper.method;
                    Trace.endSection();
                    throw e;
                }
                // On success the section is closed after loading.
                Trace.endSection();
                return;
        }
    }
    
    public EmojiInitializerTask(final CallbackHolderBase callbackHolderBase) {
        this.mode = 0;
    }
}
