package billing;

/**
 * One half of the pending count: index 0 stores the in-app answer, 1 the subscription answer;
 * once both are in, the caller gets their sum.
 */
public final class QueryStep implements CountCallback {
    public final BillingManager manager;
    public final CountCallback caller;
    public final int index;

    public QueryStep(BillingManager manager, CountCallback caller, int index) {
        this.manager = manager;
        this.caller = caller;
        this.index = index;
    }

    @Override
    public void onCompleted(int count) {
        if (index == 0) {
            manager.inappPendingCount = count;
        } else {
            manager.subsPendingCount = count;
        }
        // The sum is sent only when both halves are zero or more, so a half not yet answered must
        // hold a negative value for this to wait.
        if (manager.inappPendingCount >= 0 && manager.subsPendingCount >= 0) {
            caller.onCompleted(manager.inappPendingCount + manager.subsPendingCount);
        }
    }
}
