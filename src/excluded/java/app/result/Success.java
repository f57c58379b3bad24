/*
 * A result for work that succeeded; its toString returns SUCCESS.
 */
package app.result;

import core.BaseResult;

public final class Success extends BaseResult {

    public Success() {
        super(0);
    }

    @Override
    public final String toString() {
        return "SUCCESS";
    }
}
