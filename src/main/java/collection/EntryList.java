package collection;

import java.util.ArrayList;

import model.EventEntry;

/**
 * The ranked entries of a client-event result section, best first.
 */
public class EntryList extends ArrayList<EventEntry> {
}
