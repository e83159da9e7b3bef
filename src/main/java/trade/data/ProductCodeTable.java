/*
 * Central lookup table for product codes. productLists holds one CodeMap per product type at
 * ProductType.toIndex. Other maps hold codes by code, name and id, plus keyed and secondary
 * KeyedList groups and named CodeGroups. findByCode fills codesByCode lazily on first use, either
 * from foreign futures named by groups or by sharing the foreign futures map itself.
 */
package trade.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class ProductCodeTable {

    /**
     * PRODUCT_COUNT.toIndex() is 5, so productLists gets CodeMaps at indexes 0 to 4,
     * PRODUCT_FUTURES through PRODUCT_CRYPTO_CURRENCY. PRODUCT_NONE (-1) has none.
     */
    public ProductCodeTable() {
        final ProductType ptCount = ProductType.PRODUCT_COUNT;

        productLists = new ArrayList(ptCount.toIndex());
        codesByCode = new CodeMap();
        allByCode = new CodeMap();
        allByName = new CodeMap();
        codesById = new SparseArray();
        keyedGroups = new ArrayList();
        secondaryGroups = new ArrayList();
        groupsByName = new GroupMap();
        marketNames = new String[]{
            "CLO", "GLD", "URO", "SNP",
            "HSI", "CNA", "NAD", "USTN10",
            "JPY", "BRP", "CDO", "ADO",
            "NKD", "NAG", "SIV", "CPR",
            "DOW", "CRN", "SYB", "WHT",
            "FESX", "SNX", "FDAX", "SIN"
        };
        pending = new ArrayList(100);

        {
            for (int i = 0; i < ptCount.toIndex(); i++) {
                productLists.add(new CodeMap());
            }
        }
    }

    /**
     * Linear scan for the first entry matching both ids, returning its codes list or null.
     */
    public final ArrayList findKeyedList(final int marketId, final int productId) {
        for (final Object ko : this.keyedGroups) {
            final KeyedList k = (KeyedList) ko;
            if ((marketId == k.marketId) && (productId == k.productId)) {
                return k.codes;
            }
        }
        return null;
    }

    /**
     * Same scan as findKeyedList, but over secondaryGroups.
     */
    public final ArrayList findSecondaryList(final int marketId, final int productId) {
        for (final Object ko : this.secondaryGroups) {
            final KeyedList k = (KeyedList) ko;
            if ((marketId == k.marketId) && (productId == k.productId)) {
                return k.codes;
            }
        }
        return null;
    }

    /**
     * A null or empty code returns null without a lookup. Otherwise the code is a direct key
     * lookup in the foreign futures map.
     */
    public final ProductCode findForeignFuture(final String code) {
        if ((code != null) && (code.length() != 0)) {
            final ProductType type = ProductType.PRODUCT_FOREIGN_FUTURES;
            final ProductCode ret = (ProductCode) ((CodeMap) productLists.get(type.toIndex())).get(code);
            return ret;
        }
        return null;
    }

    /**
     * Negative ids, including codeId's default -1, return null.
     */
    public final ProductCode findById(final int id) {
        if ((codesById == null) || (id < 0)) {
            return null;
        }
        return (ProductCode) codesById.get(id);
    }

    public final ProductCode findByCode(final String internalCode) {
        if ((internalCode != null) && (internalCode.length() != 0)) {
            // An empty map triggers the fill on every call, so an empty source is retried each
            // time.
            if (codesByCode.size() == 0) {
                // Each group name is looked up as a foreign futures key, and found codes are
                // stored under their own code.
                if (groupsByName.size() > 0) {
                    for (final Object go : groupsByName.values()) {
                        final CodeGroup group = (CodeGroup) go;
                        final ProductCode code = findForeignFuture(group.groupName);
                        if (code != null) {
                            codesByCode.put(code.code, code);
                        }
                    }
                } else {
                    final ProductType type = ProductType.PRODUCT_FOREIGN_FUTURES;
                    // Assigns the same map object, so later changes to either one show in both.
                    codesByCode = (CodeMap) productLists.get(type.toIndex());
                }
            }
            // Matches on internalCode by linear scan, not on the map key.
            for (final Object o : codesByCode.values()) {
                final ProductCode code = (ProductCode) o;
                if (internalCode.equals(code.internalCode)) {
                    return code;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first futures code in CodeMap insertion order, or null when there is none.
     */
    public final ProductCode findFirstFuture() {
        final ProductType type = ProductType.PRODUCT_FUTURES;
        final CodeMap map = (CodeMap) productLists.get(type.toIndex());
        if ((map != null) && (map.isEmpty() == false)) {
            for (final Object po : map.values()) {
                final ProductCode code = (ProductCode) po;
                return code;
            }
        }
        return null;
    }

    /**
     * Not final because findByCode may swap in the foreign futures map.
     */
    public CodeMap codesByCode;
    public final CodeMap allByCode;
    public final CodeMap allByName;

    public final ArrayList productLists;

    public final GroupMap groupsByName;
    public final SparseArray codesById;

    public final ArrayList<KeyedList> keyedGroups;
    public final ArrayList<KeyedList> secondaryGroups;

    public final ArrayList pending;
    public final ArrayList<CodeMarketPair> selectionList = new ArrayList<>();
    public final String[] marketNames;

    /**
     * Orders foreign futures by ascending liquidationDate, for SortedCodeList.
     */
    public static final Comparator<ForeignFuturesCode> COMPARATOR = Comparator.comparingInt(code -> code.liquidationDate);
}
