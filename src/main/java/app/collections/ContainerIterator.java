/*
 * Walks one of three sources with a single shared index: IntObjectMap values, ViewGroup children
 * or an Object array, chosen by the type code. hasNext and next cast source according to type, so
 * the code passed in must match the source's class. Only the ViewGroup form supports remove.
 */
package app.collections;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the values of an {@link IntObjectMap}, the children of a
 * {@link ViewGroup} or the elements of an array, depending on its type.
 */
public final class ContainerIterator implements Iterator, KMappedMarker {
    private static final int ITERATE_NUM_COLLECTION = 0;
    private static final int ITERATE_VIEW_GROUP = 1;
    private static final int ITERATE_ARRAY = 2;

    public final int type;
    public final Object source;
    /**
     * Position of the next element, which next advances after reading it.
     */
    public int index;

    public ContainerIterator(Object[] array) {
        this.type = ITERATE_ARRAY;
        this.source = array;
    }

    /**
     * An iteratorType of 0 selects the map and 1 the ViewGroup; any other value is treated as an
     * array.
     */
    public ContainerIterator(int iteratorType, Object source) {
        this.type = iteratorType;
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        switch (type) {
            default:
                return index < ((Object[]) source).length;

            case ITERATE_NUM_COLLECTION:
                return index < ((IntObjectMap) source).size();

            case ITERATE_VIEW_GROUP:
                return index < ((ViewGroup) source).getChildCount();
        }
    }
    @Override
    public final Object next() {
        switch (type) {
            default:
                try {
                    // On an out-of-range read the increment is undone, so a failed next leaves
                    // index where it was.
                    return ((Object[]) source)[index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    --index;
                    throw new NoSuchElementException(e.getMessage());
                }

            case ITERATE_NUM_COLLECTION:
                // valueAt compacts the map first when it has pending tombstones, so the index
                // counts live entries only.
                return ((IntObjectMap) source).valueAt(index++);

            case ITERATE_VIEW_GROUP:
                View item = ((ViewGroup) source).getChildAt(index++);
                // getChildAt returns null past the last child, and that case becomes
                // IndexOutOfBoundsException.
                if (item == null) {
                    throw new IndexOutOfBoundsException();
                }
                return item;
        }
    }
    @Override
    public final void remove() {
        switch (type) {
            case ITERATE_VIEW_GROUP:
                ((ViewGroup) source).removeViewAt(--index);
                break;

            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
