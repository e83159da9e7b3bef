/*
 * Maps each element of the owner's wrapped sequence through the owner's function as it is read.
 * hasNext and next pass straight to one upstream iterator created in the constructor, so each
 * instance walks the source once, and removal is rejected.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class TransformingIterator<T, R> implements Iterator<R>, KMappedMarker {
    public final TransformingSequence owner;
    public final Iterator iterator;

    public TransformingIterator(TransformingSequence owner) {
        this.owner = owner;
        this.iterator = ((Sequence) owner.sequence).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final R next() {
        return (R) this.owner.transformer.invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
