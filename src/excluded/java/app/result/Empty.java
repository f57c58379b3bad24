/*
 * An empty state type that adds nothing to StateBase.
 */
package app.result;

public final class Empty extends StateBase {
}
