package app.notice;

/**
 * Brand names of the builds made from this code. This build is the "daolmini" brand; the sign-up
 * slots name the partner brands whose sign-up page is opened instead of JoinActivity.
 */
public final class Config {
    public static final String brandName = "daolmini";
    /**
     * brandAlias and serviceBrand are brandName with "_m" and "_s" added.
     */
    public static final String brandAlias = "daolmini_m";
    public static final String partnerBrand = "brilaria";
    public static final String serviceBrand = "daolmini_s";
    public static final String siteName = "daolmini_web";

    // Codes of the brands whose drawer header shows the account's sub-information.
    public static final String mainBrandCode = "brilaria";
    /**
     * subBrandCode is mainBrandCode with the same "_s" suffix.
     */
    public static final String subBrandCode = "brilaria_s";

    /**
     * Each slot's value is its own name in lower case with an underscore, e.g. brandB10 is
     * "brand_b10".
     */
    public static final String brandA1 = "brand_a1";
    public static final String brandA2 = "brand_a2";
    public static final String brandA3 = "brand_a3";
    public static final String brandA4 = "brand_a4";
    public static final String brandA5 = "brand_a5";
    public static final String brandA6 = "brand_a6";
    public static final String brandA7 = "brand_a7";
    public static final String brandA8 = "brand_a8";
    public static final String brandA9 = "brand_a9";
    public static final String brandA10 = "brand_a10";
    public static final String brandB1 = "brand_b1";
    public static final String brandB2 = "brand_b2";
    public static final String brandB3 = "brand_b3";
    public static final String brandB4 = "brand_b4";
    public static final String brandB5 = "brand_b5";
    public static final String brandB6 = "brand_b6";
    public static final String brandB7 = "brand_b7";
    public static final String brandB8 = "brand_b8";
    public static final String brandB9 = "brand_b9";
    public static final String brandB10 = "brand_b10";
}
