package sequences;

import androidx.lifecycle.g0_2;
import androidx.lifecycle.h0_2;

import lambdas.IteratorSequence;

import base.BaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tuples.Pair;

import collections.EmptyMap;

public abstract class SequenceUtils extends BaseView {
    public static final Sequence asSequence(Iterator it) {
        BaseView.checkParameterNotNull(it, "<this>");
        IteratorSequence iteratorSequence = new IteratorSequence(3, it);
        Sequence sequence = iteratorSequence;
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(iteratorSequence);
    }

    public static final Sequence generateSequence(Object obj, g0_2 nextFunction) {
        return obj == null ? EmptySequence.INSTANCE : new TransformingSequence(new h0_2(2, obj), nextFunction);
    }

    public static final Map toMap(ArrayList arrayList) {
        Map map = EmptyMap.INSTANCE;
        int size = arrayList.size();
        if (size == 0) {
            return map;
        }
        if (size != 1) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(BaseView.mapCapacity(arrayList.size()));
            putAllPairs(arrayList, linkedHashMap);
            return linkedHashMap;
        }
        Pair pair = (Pair) arrayList.get(0);
        BaseView.checkParameterNotNull(pair, "pair");
        Map singletonMap = Collections.singletonMap(pair.first, pair.second);
        BaseView.checkValueNotNull(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    public static final Map toReadOnlyMap(LinkedHashMap linkedHashMap) {
        BaseView.checkParameterNotNull(linkedHashMap, "<this>");
        int size = linkedHashMap.size();
        if (size == 0) {
            return EmptyMap.INSTANCE;
        }
        return size != 1 ? new LinkedHashMap(linkedHashMap) : BaseView.toSingletonMap(linkedHashMap);
    }

    public static final void putAllPairs(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            linkedHashMap.put(pair.first, pair.second);
        }
    }
}
