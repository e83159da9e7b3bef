package sequences;

import androidx.lifecycle.g0_2;
import androidx.lifecycle.h0_2;

import java.util.Iterator;

import app.marker.ValueMapper;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final int kind;
    public final Object sequence;
    public final ValueMapper transformer;

    public TransformingSequence(Sequence sequence, ValueMapper valueMapper, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.sequence = sequence;
                this.transformer = valueMapper;
                return;
            default:
                this.sequence = sequence;
                this.transformer = valueMapper;
                return;
        }
    }

    public TransformingSequence(h0_2 seedFunction, g0_2 nextFunction) {
        this.kind = 2;
        this.sequence = seedFunction;
        this.transformer = nextFunction;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new FilteringIterator(this);
            case 1:
                return new TransformingIterator(this);
            default:
                return new GeneratorIterator(this);
        }
    }
}
