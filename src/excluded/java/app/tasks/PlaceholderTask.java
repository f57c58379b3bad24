/*
 * Empty subclass of ClientTask that adds no members.
 */
package app.tasks;

public final class PlaceholderTask extends f3.ClientTask {}
