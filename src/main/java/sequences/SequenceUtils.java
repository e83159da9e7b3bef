/*
 * Static helpers that build sequences and turn lists of pairs into maps. asSequence wraps an
 * iterator so it can be iterated only once. generateSequence gives the empty sequence for a null
 * seed and a kind-2 TransformingSequence otherwise. Both map builders choose an empty, singleton
 * or LinkedHashMap result by size.
 */
package sequences;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import kotlin.sequences.ConstrainedOnceSequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public abstract class SequenceUtils {
    public static final Sequence asSequence(Iterator it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        Sequence iteratorSequence = () -> it;
        Sequence sequence = iteratorSequence;
        // The lambda is never a ConstrainedOnceSequence, so the wrap always happens; a second
        // iterator call then fails instead of returning the already consumed iterator.
        return sequence instanceof ConstrainedOnceSequence ? sequence : new ConstrainedOnceSequence(iteratorSequence);
    }

    public static final Sequence generateSequence(Object seed, Function1 nextFunction) {
        return seed == null ? EmptySequence.INSTANCE : new TransformingSequence(() -> seed, nextFunction);
    }

    public static final Map toMap(ArrayList arrayList) {
        Map map = MapsKt.emptyMap();
        int size = arrayList.size();
        if (size == 0) {
            return map;
        }
        // Two or more pairs go into an insertion-ordered map, where a repeated key keeps its later
        // value; for example, (a,1),(a,2) maps a to 2.
        if (size != 1) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(arrayList.size()));
            putAllPairs(arrayList, linkedHashMap);
            return linkedHashMap;
        }
        Pair pair = (Pair) arrayList.get(0);
        Intrinsics.checkNotNullParameter(pair, "pair");
        Map singletonMap = Collections.singletonMap(pair.getFirst(), pair.getSecond());
        Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    public static final Map toReadOnlyMap(LinkedHashMap linkedHashMap) {
        Intrinsics.checkNotNullParameter(linkedHashMap, "<this>");
        int size = linkedHashMap.size();
        if (size == 0) {
            return MapsKt.emptyMap();
        }
        return size != 1 ? new LinkedHashMap(linkedHashMap) : MapsKt.toSingletonMap(linkedHashMap);
    }

    public static final void putAllPairs(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
    }
}
