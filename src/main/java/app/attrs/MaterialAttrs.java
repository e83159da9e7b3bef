/*
 * Groups Android attribute resource ids by the widget they style, one public int array per group,
 * for use with styled-attribute lookups. A value read from such a lookup is found by its position
 * in the array, so reordering an array changes which attribute each index means. Every array lists
 * its ids in ascending order.
 */
package app.attrs;

public abstract class MaterialAttrs {

    public static final int[] compoundButtonAttrs = new int[]{16843247, 16843248, 16843249, 2130968969, 2130969672, 2130969673};
    public static final int[] switchAttrs = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968962, 2130968963, 2130968964, 2130968968, 2130969452, 2130969511};
    public static final int[] checkedAttrs = new int[]{2130969862};
    public static final int[] buttonTintAttrs = new int[]{16842930, 16843256, 2130969024, 2130969025, 2130969862};
    public static final int[] radioAttrs = new int[]{16842930, 16843256, 2130969024, 2130969025};
    /**
     * Text-appearance ids come first from the platform range and then from the app range, still
     * ascending, so any id added must keep that order.
     */
    public static final int[] textAppearanceAttrs = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968624, 2130968626, 2130968955, 2130968958, 2130969009, 2130969011, 2130969122, 2130969151, 2130969156, 2130969182, 2130969212, 2130969223, 2130969467, 2130969494, 2130969572, 2130969590, 2130969610, 2130969671, 2130969806, 2130969880};
    public static final int[] ratingBarAttrs = new int[]{16843239, 2130969176, 2130969468};
    public static final int[] spinnerAttrs = new int[]{16843039, 16843040, 2130969375, 2130969379};
    public static final int[] shapeAttrs = new int[]{16842994, 16843062, 2130968619, 2130969386, 2130969569, 2130969598, 2130969857};
    /**
     * chipAttrs starts from the same ids as compoundButtonAttrs and adds four more in sorted
     * position; fabAttrs holds exactly the same ids in the same order.
     */
    public static final int[] chipAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968969, 2130969672, 2130969673, 2130969680, 2130969681};
    public static final int[] fabAttrs = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130968969, 2130969672, 2130969673, 2130969680, 2130969681};

}
