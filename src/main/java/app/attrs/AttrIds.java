package app.attrs;

/**
 * Holds one styleable attribute id as a one-element array, in the form styleable lookups take.
 */
public abstract class AttrIds
{
    // Styleable attribute resource ids
    public static final int[] attrIds = {
        2130969004
    };
}
