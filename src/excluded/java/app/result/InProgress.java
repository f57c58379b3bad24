/*
 * A result for work that is still running; its toString returns IN_PROGRESS.
 */
package app.result;

import core.BaseResult;

public final class InProgress extends BaseResult {

    public InProgress() {
        super(0);
    }

    @Override
    public final String toString() {
        return "IN_PROGRESS";
    }
}
