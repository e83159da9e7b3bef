package sequences;

import androidx.lifecycle.g0_2;

import java.util.Iterator;

import app.marker.ValueMapper;

public final class FilteringSequence<T> implements Sequence<T> {
    public final boolean inverted;
    public final Sequence source;
    public final ValueMapper predicate;

    public FilteringSequence(TransformingSequence transformingSequence) {
        g0_2 defaultPredicate = g0_2.p;
        this.source = transformingSequence;
        this.inverted = false;
        this.predicate = defaultPredicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
