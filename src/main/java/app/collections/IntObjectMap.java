package app.collections;

import app.ui.ServerEndpoints;

/**
 * SparseArray like data structure that maps integers to Objects. Unlike a
 * normal array of Objects, there can be gaps in the indices.
 */

public final class IntObjectMap implements Cloneable {
	public static final Object TOMBSTONE = new Object();
	/**
	 * Creates a new map containing no mappings.
	 */
	public IntObjectMap() {
		int initialCapacity = preferredSize(10 * 4);
		keys = new int[initialCapacity / 4];
		values = new Object[initialCapacity / 4];
	}
    /**
     * Puts a key/value pair into the array, optimizing for the case where the key is greater than
     * all existing keys in the array.
     */
	public final void put(int key, Object value) {
		final int size;
		// Keys stay sorted ascending, so only a key above the last one may be appended. Anything
		// else, including an existing key, goes through the binary search in putInternal.
		if((size = this.size) != 0 && key <= keys[size-1]) {
			putInternal(key, value);
			return;
		}
		// Compacting tombstones first may free slots, so the arrays do not have to grow.
		if (needsGc && size >= keys.length) {
			gc();
		}
		final int pos = this.size;
		if (pos >= keys.length) {
			// Growth asks for (pos + 1) * 4 bytes. A full 13-slot map asks for 56, gets 116, and
			// moves to 29 slots.
			int n = preferredSize((pos + 1) * HEX);
			int[] nkeys = new int[n / 4];
			Object[] nvalues = new Object[n / 4];
			System.arraycopy(keys, 0, nkeys, 0, keys.length);
			System.arraycopy(values, 0, nvalues, 0, values.length);
			keys = nkeys;
			values = nvalues;
		}
		keys[pos] = key;
		values[pos] = value;
		this.size = pos + 1;
	}
	@Override
	public final IntObjectMap clone() {
		try {
			IntObjectMap clone = (IntObjectMap) super.clone();
			// Only the arrays are copied. The stored values are shared with the original.
			clone.keys = keys.clone();
			clone.values = values.clone();
			return clone;
		} catch (CloneNotSupportedException cnse) {
			throw new AssertionError(cnse);
		}
	}
	/**
	 * {@inheritDoc}
	 *
	 * <p>This implementation composes a string by iterating over its mappings. If
	 * this map contains itself as a value, the string "(this Map)"
	 * will appear in its place.
	 */
	@Override
	public final String toString() {
		if (size() <= 0) {
			return "{}";
		}
		// The buffer is sized from an estimate of 28 characters per entry. It still grows when
		// entries are longer.
		StringBuilder buffer = new StringBuilder(size * LEN);
		buffer.append('{');
		for (int i = 0; i < size; ++i) {
			if (i > 0) {
				buffer.append(", ");
			}
			// This runs only once at most, because gc clears needsGc. Size is read through size(),
			// which has already compacted.
			if (needsGc) {
				gc();
			}
			int key = keys[i];
			buffer.append(key);
			buffer.append('=');
			Object value = valueAt(i);
			// A map holding itself as a value would otherwise recurse forever.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}
	public final Object get(int key, Integer valueIfKeyNotFound) {
		int i = ServerEndpoints.binarySearch(size, key, keys);
		// Tombstoned slots count as absent even though their key is still in the array.
		if (i < 0 || values[i] == TOMBSTONE) {
			return valueIfKeyNotFound;
		}
		return values[i];
	}
	public final void putInternal(int key, Object value) {
		final int i = ServerEndpoints.binarySearch(size, key, keys);
		if (i >= 0) {
			values[i] = value;
		} else {
			int j = ~i;
			// A tombstone at the insertion point can be reused in place. The order is kept because
			// the new key sorts between its neighbours.
			if (j < size && values[j] == TOMBSTONE) {
				keys[j] = key;
				values[j] = value;
				return;
			}
			if (needsGc && size >= keys.length) {
				gc();
				// Search again because indices may have changed.
				j = ~ServerEndpoints.binarySearch(size, key, keys);
			}
			if (size >= keys.length) {
				int n = preferredSize((size + 1) * HEX);
				int[] nkeys = new int[n / 4];
				Object[] nvalues = new Object[n / 4];
				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);
				keys = nkeys;
				values = nvalues;
			}
			// Entries from j up move one slot right to keep the keys sorted. Appending at the end
			// (n == 0) shifts nothing.
			final int n = size - j;
			if (n != 0) {
				System.arraycopy(keys, j, keys, j + 1, n);
				System.arraycopy(values, j, values, j + 1, n);
			}
			keys[j] = key;
			values[j] = value;
			size++;
		}
	}
	public final int size() {
		if (needsGc) {
			gc();
		}
		return size;
	}
	public final Object valueAt(int index) {
		if (needsGc) {
			gc();
		}
		return values[index];
	}
    /**
     * Whoever stores TOMBSTONE into values must set this, or readers will see the marker as a
     * value.
     */
    public boolean needsGc = false;
    /**
     * Garbage collects the given collection by shifting down all entries and their associated key/value
     * pairs that do not map to {@link #TOMBSTONE}
     */
    public final void gc() {
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        // o counts the live entries kept so far and is always <= i. Vacated value slots are nulled
        // so they no longer hold references.
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        needsGc = false;
        size = o;
    }
    /**
     * Returns the first size of the form (1 << n) - 12 that holds {@code need}
     * bytes, or {@code need} itself if there is none.
     */
    private static int preferredSize(int need) {
        // Capacities run 4, 20, 52, 116... slots; 40 bytes gives 52, so a new map starts with 13
        // slots. Past 2^31 the shift overflows, so huge needs come back unchanged.
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }
	public int size;
	public int[] keys;
	public Object[] values;
	private static final int LEN = 28;
	private static final int HEX = 4;
}
