package config;

/**
 * The build's brand and feature configuration, one static field per setting.
 */
public class AppConfig {
    // Which optional groups of environment entries the server sends (EnvSetting.decode).
    public static boolean hasStocks = true;
    public static boolean hasLosscutOptionsBase = true;
    public static boolean hasLimitDeposit = true;
    public static boolean hasLimitDayProfit = true;
    public static boolean hasNightOptionsLimit = true;
    public static boolean hasFfTddg = true;
    public static boolean hasClientEvent = true;
    public static boolean hasInvestingEvent = true;
    public static boolean hasBinaryOption = true;
    // Layout 1 leaves out the mileage and leverage entries; this build keeps them.
    public static int envLayoutType = 0;
}
