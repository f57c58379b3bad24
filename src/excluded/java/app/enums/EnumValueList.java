/*
 * Exposes an array of enum constants as a list whose lookups rely on each constant sitting at the
 * index equal to its ordinal. contains, indexOf and lastIndexOf check only the one slot at the
 * element's ordinal, by identity, instead of scanning. lastIndexOf reuses indexOf because a
 * constant can match only its own slot.
 */
package app.enums;

import com.google.android.gms.internal.play_billing.v1_2;

import java.io.Serializable;

import collections.BaseList;

/**
 * Read-only list over an array of enum constants, looked up by ordinal.
 */
public final class EnumValueList extends BaseList implements EnumSetMarker, Serializable {

    /**
     * Must hold constants in ordinal order, as values() returns them; otherwise contains and
     * indexOf report present elements as missing.
     */
    public final Enum[] elements;

    public EnumValueList(Enum[] entries) {
        super(0);
        this.elements = entries;
    }

    @Override
    public final int getSize() {
        return elements.length;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        } else {
            Enum enumElement = (Enum) element;
            int ordinal = enumElement.ordinal();
            // Example: with 3 constants, an element of ordinal 5 from another enum gives null, and
            // one of ordinal 1 matches only if it is the same object as elements[1].
            Object found = ordinal >= 0 && ordinal < elements.length ? elements[ordinal] : null;
            return found == enumElement;
        }
    }

    @Override
    public final Object get(int index) {
        Enum[] entries = elements;
        int length = entries.length;
        if (0 <= index && index < length) {
            return entries[index];
        } else {
            // v1_2.f builds the message from the index, the size and the two labels.
            throw new IndexOutOfBoundsException(v1_2.f(index, length, "index: ", ", size: "));
        }
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        } else {
            Enum enumElement = (Enum) element;
            int ordinal = enumElement.ordinal();
            int index;
            if (ordinal >= 0) {
                Enum[] entries = elements;
                if (ordinal < entries.length) {
                    index = ordinal;
                    if (entries[ordinal] == enumElement) {
                        return index;
                    }
                }
            }

            index = -1;
            return index;
        }
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        } else {
            Enum enumElement = (Enum) element;
            return this.indexOf(enumElement);
        }
    }
}
