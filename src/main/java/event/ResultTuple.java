package event;

import collection.EntryList;

/**
 * One product's result section of the client-event reply: the round's title, the reference index
 * and the ranked entries (ClientEventFragment.buildResultHtml draws them).
 */
public final class ResultTuple {
    public String title;
    public String referenceIndex;
    /**
     * Final and created empty: entries are added to it, and the list itself is never replaced.
     */
    public final EntryList entries = new EntryList();
}
