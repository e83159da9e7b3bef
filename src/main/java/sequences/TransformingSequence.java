/*
 * Selects its iteration by kind: 0 yields source elements while the function returns true, 1 maps
 * each source element through the function, and 2, set by the seed constructor, generates values
 * from a seed. The sequence field holds a Sequence for kinds 0 and 1 but a Function0 seed for kind
 * 2.
 */
package sequences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final int kind;
    public final Object sequence;
    public final Function1 transformer;

    public TransformingSequence(Sequence sequence, Function1 valueMapper, int kind) {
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

    public TransformingSequence(Function0 seedFunction, Function1 nextFunction) {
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
                // The seed is produced anew for each iterator.
                return kotlin.sequences.SequencesKt.generateSequence(((Function0) this.sequence).invoke(), this.transformer).iterator();
        }
    }
}
