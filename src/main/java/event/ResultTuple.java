package event;

import collection.EntryList;

/**
 * One product's result section of the client-event reply: first is the round's title, second
 * the reference index, third the ranked entries (ClientEventFragment.buildResultHtml draws them).
 */
public final class ResultTuple {
    public String first;
    public String second;
    public final EntryList third = new EntryList();
}
