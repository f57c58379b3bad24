/*
 * An ArrayList of strings under its own type name, adding nothing.
 */
package ads;

import java.util.ArrayList;

public final class StringList extends ArrayList<String> {
}
