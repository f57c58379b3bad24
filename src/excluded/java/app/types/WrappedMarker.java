/*
 * A final class with no members of its own that implements Describable.
 */
package app.types;

public final class WrappedMarker implements Describable {

}
