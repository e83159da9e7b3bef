/*
 * List kept in ascending liquidationDate order: every add path re-sorts with
 * ProductCodeTable.COMPARATOR. An index given to add is therefore not where the item stays.
 * Collections.sort is stable, so equal dates keep their added order.
 */
package trade.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class SortedCodeList extends ArrayList {
	
	public final boolean addSorted(final ForeignFuturesCode item) {
		final boolean ret = super.add(item);
		Collections.sort(this, ProductCodeTable.COMPARATOR);
		return ret;
	}
	
	@Override
	public final void add(int index, Object element) {
		// Single adds cast to ForeignFuturesCode, so other element types throw ClassCastException
		// before insertion.
		super.add(index, (ForeignFuturesCode)element);
		Collections.sort(this, ProductCodeTable.COMPARATOR);
	}
	
	@Override
	public final boolean add(Object object) {
		return addSorted((ForeignFuturesCode)object);
	}
	
	@Override
	public final boolean addAll(final Collection collection) {
		// Bulk adds insert first, so a wrong element type fails only in the sort, after the list
		// has changed.
		final boolean ret = super.addAll(collection);
		Collections.sort(this, ProductCodeTable.COMPARATOR);
		return ret;
	}
	
	@Override
	public final boolean addAll(final int index, final Collection collection) {
		final boolean ret = super.addAll(index, collection);
		Collections.sort(this, ProductCodeTable.COMPARATOR);
		return ret;
	}
}
