/*
 * Shared log prefix, "AdConstants: ", used by RewardedShowCallback's load errors.
 */
package ads;

public abstract class AdConstants {
    public static final String LOG_TAG = AdConstants.class.getSimpleName().concat(": ");
}
