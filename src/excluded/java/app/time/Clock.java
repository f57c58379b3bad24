package app.time;

/** 
 * Clock interface.
 */
public interface Clock {
    /**
     * Current time as a long; unit and epoch are left to implementations.
     */
    long now();
}
