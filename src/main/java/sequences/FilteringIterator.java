/*
 * Lazily pulls from one upstream iterator and yields only the elements that pass a test. The
 * constructor sets one of two modes. Mode 0 serves a FilteringSequence and keeps an element when
 * its predicate result equals the inverted flag. Mode 1 serves a TransformingSequence and yields
 * elements only while its function returns true. hasNext and next share a look-ahead state: -1
 * means nothing is fetched yet, 1 means nextItem holds the next element, and 0 means the end; both
 * call computeNext only in state -1, and next puts the state back to -1 after handing out the
 * item.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class FilteringIterator<T> implements Iterator<T>, KMappedMarker {
    public final Iterator<T> iterator;
    public int state;
    /**
     * Set to null once handed out, so the iterator keeps no reference to an element it has already
     * returned.
     */
    public T nextItem;
    public final Sequence source;
    public final int mode;

    public FilteringIterator(FilteringSequence filteringSequence) {
        this.mode = 0;
        this.source = filteringSequence;
        this.iterator = filteringSequence.source.iterator();
        this.state = -1;
    }

    public FilteringIterator(TransformingSequence transformingSequence) {
        this.mode = 1;
        this.source = transformingSequence;
        this.iterator = ((Sequence) transformingSequence.sequence).iterator();
        this.state = -1;
    }

    public final void computeNext() {
        int found;
        T next;
        int currentMode = this.mode;
        Iterator<T> it = this.iterator;
        Sequence sequence = this.source;
        switch (currentMode) {
            case 0:
                while (true) {
                    if (!it.hasNext()) {
                        found = 0;
                        break;
                    }
                    T candidate = it.next();
                    // With the sequence's default null test and inverted false, only non-null
                    // items pass, so a, null, b yields a then b.
                    if (((Boolean) ((FilteringSequence) sequence).predicate.invoke(candidate)).booleanValue() == ((FilteringSequence) sequence).inverted) {
                        this.nextItem = candidate;
                        found = 1;
                        break;
                    }
                }
                this.state = found;
                return;
            default:
                // The first false ends the iteration for good because state 0 is never reset: for
                // 1, 5, 2 with a test of less than 3, only 1 is yielded and 2 is never read.
                if (it.hasNext() && ((Boolean) ((TransformingSequence) sequence).transformer.invoke(next = it.next())).booleanValue()) {
                    this.state = 1;
                    this.nextItem = next;
                    return;
                } else {
                    this.state = 0;
                    return;
                }
        }
    }

    @Override
    public boolean hasNext() {
        int currentMode = this.mode;
        boolean result = false;
        switch (currentMode) {
            case 0:
                if (this.state == -1) {
                    computeNext();
                }
                return this.state == 1;
            default:
                if (this.state == -1) {
                    computeNext();
                }
                if (this.state == 1) {
                    result = true;
                }
                return result;
        }
    }

    @Override
    public T next() {
        switch (this.mode) {
            case 0:
                if (this.state == -1) {
                    computeNext();
                }
                // State 0 after computeNext means the upstream ran out or, in mode 1, the test
                // failed.
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                T item = this.nextItem;
                this.nextItem = null;
                this.state = -1;
                return item;
            default:
                if (this.state == -1) {
                    computeNext();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                T nextValue = this.nextItem;
                this.nextItem = null;
                this.state = -1;
                return nextValue;
        }
    }

    @Override
    public void remove() {
        int currentMode = this.mode;
        switch (currentMode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
