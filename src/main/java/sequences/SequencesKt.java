/*
 * Drains one iterator of a sequence into a new ArrayList in order; an empty sequence gives an
 * empty list, and an endless one never returns.
 */
package sequences;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.sequences.Sequence;

public abstract class SequencesKt extends SequenceUtils {
    public static final ArrayList toList(Sequence sequence) {
        ArrayList arrayList = new ArrayList();
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
