/*
 * Wraps a TransformingSequence as a sequence that drops null elements. The constructor fixes the
 * predicate to a null test with inverted false, and each iterator call builds a fresh mode-0
 * FilteringIterator.
 */
package sequences;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class FilteringSequence<T> implements Sequence<T> {
    public final boolean inverted;
    public final Sequence source;
    public final Function1 predicate;

    public FilteringSequence(TransformingSequence transformingSequence) {
        Function1<Object, Boolean> defaultPredicate = item -> item == null;
        this.source = transformingSequence;
        this.inverted = false;
        this.predicate = defaultPredicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
