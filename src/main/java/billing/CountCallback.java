package billing;

/** Told how many consume requests a purchase query issued (or how many purchases it counted). */
public interface CountCallback {
    /**
     * The callers here pass zero or more: either a counter that starts at 0 or the sum of two such
     * counts.
     */
    void onCompleted(int count);
}
