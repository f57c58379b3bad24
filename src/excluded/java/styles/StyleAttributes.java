/*
 * Holds a one-element array of attribute resource IDs as a static constant.
 */
package styles;

public abstract class StyleAttributes {
    public static final int[] ATTRIBUTES = new int[] {
            2130968827
    };
}
