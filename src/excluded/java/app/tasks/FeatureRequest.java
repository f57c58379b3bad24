/*
 * Holds a CallbackTask, a feature id and a listener in final fields and has no behavior of its
 * own.
 */
package app.tasks;

public final class FeatureRequest
{
    public final CallbackTask api;
    public final int featureId;
    public final j3.Callback listener;
    
    public FeatureRequest(final CallbackTask api, final int featureId, final j3.Callback listener) {
        this.api = api;
        this.featureId = featureId;
        this.listener = listener;
    }
}
