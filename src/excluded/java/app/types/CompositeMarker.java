/*
 * A final class with no members, typed as both Identifiable and Persistable.
 */
package app.types;

public final class CompositeMarker implements Identifiable, Persistable {

}
