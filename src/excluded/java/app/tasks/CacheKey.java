/*
 * Immutable map key built from a KeyType and a name. The hash is computed once in the constructor
 * from both fields and the shared Defaults.INSTANCE, and equals compares key and name, so equal
 * keys always share a hash.
 */
package app.tasks;

import java.util.Arrays;

import api.KeyType;
import common.Defaults;
import common.ObjectsUtil;

public final class CacheKey {
    public final int hash;

    public final KeyType key;
    public final String name;

    public CacheKey(final KeyType key, final String name) {
        this.key = key;
        this.name = name;
        // Arrays.hashCode hashes null elements as 0, so a null key or name is allowed here.
        this.hash = Arrays.hashCode(new Object[]{key, Defaults.INSTANCE, name});
    }

    @Override
    public final boolean equals(Object src) {
        if (src == null) return false;
        if (src == this) return true;
        if (!(src instanceof CacheKey)) return false;
        CacheKey dst = (CacheKey) src;
        return ObjectsUtil.equal(key, dst.key)
                && (ObjectsUtil.equal(Defaults.INSTANCE, Defaults.INSTANCE)) && ObjectsUtil.equal(name, dst.name);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
