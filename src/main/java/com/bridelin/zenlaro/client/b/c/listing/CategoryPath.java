/*
 * Value object naming a category by its sequence of names, with an optional numeric index;
 * equality and hashing use both. Two paths are equal only when their index matches (both null or
 * equal) and their name arrays match element by element.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public final class CategoryPath {
    public final String[] path;
    public final Integer index;

    public CategoryPath(String[] path, Integer index) {
        this.path = path;
        this.index = index;
    }

    /**
     * Without an index, hasIndex returns false, and equals only matches other paths that also have
     * no index.
     */
    public CategoryPath(String[] path) {
        this.path = path;
        this.index = null;
    }

    public final boolean hasIndex() {
        return this.index != null;
    }

    @Override
    public final int hashCode() {
        // The index seeds the hash, and a null index counts as 0. Equal paths always produce equal
        // hashes, which Hashtable keys need.
        int hash = this.index == null ? 0 : (int) this.index.longValue();
        for (int i = 0; i < this.path.length; i++) {
            hash = i * 31 + this.path[i].hashCode();
        }
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (this == obj) {
            return true;
        }
        // Fails for null and for other types. After the index check, a length mismatch returns
        // early, so the element loop never reads past either array.
        if (obj != null && (obj instanceof CategoryPath)) {
            CategoryPath other = (CategoryPath) obj;
            if (this.index == null) {
                if (other.index != null) {
                    return false;
                }
            } else if (!this.index.equals(other.index)) {
                return false;
            }
            if (this.path.length != other.path.length) {
                return false;
            }
            for (int i = 0; i < this.path.length; i++) {
                // Elements are compared with equals, so a null element in this path throws rather
                // than comparing.
                if (!this.path[i].equals(other.path[i])) {
                    return false;
                }
            }
            z = true;
        }
        return z;
    }
}
