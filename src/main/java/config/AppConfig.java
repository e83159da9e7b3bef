package config;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.ErrorLogger;

import trade.data.TradeApi;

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

    // The code this build looks for in the server list, and the brand the list names for it
    // (this package's own brand until the list says otherwise).
    public static final String appCode = "DAOLMINI";
    public static String brandCode = "daolmini";
    // The program id sent in the handshakes.
    public static final String clientId = appCode;

    // Intro, login and sign-up screens.
    public static boolean hideCompanyName = false;
    public static boolean hideCompanyLogo = false;
    public static boolean showRegister = true;
    // Brand sign-up pages (app.notice.Config slots); off, so Register opens JoinActivity.
    public static boolean useBrandA = false;
    public static boolean useBrandB = false;
    public static boolean recommenderRequired = false;

    // The trade session (SessionManager) beside the push connection: it logs in after the push
    // login, carries the quotes and orders, and is stopped with the other tasks.
    public static boolean tradeSessionEnabled = true;

    // Drawer menu and header of the main screen.
    public static boolean clientEventVisible = true;
    public static boolean investingEventEnabled = true;
    public static boolean subInfoEnabled = true;
    public static boolean subInfoForced = false;

    // Settings and lists.
    public static boolean mileageEnabled = true;
    public static boolean overnightFeature = true;
    public static boolean overnightAllowed = true;
    public static boolean orderAlertSound = false;
    public static boolean limitDateRange = true;
    public static boolean adjustedVolumeEnabled = true;
    public static boolean extendedStats = true;
    // 1 shows the exchange rate on the order panel, any other value the leverage ratio.
    public static int marketMode = 0;

    // Product choice and the order ladder.
    public static boolean optionsEnabled = true;
    public static boolean foreignDisabled = false;
    public static boolean foreignOptionsEnabled = true;
    public static boolean showRemaining = true;
    // Current requests name the product by its string code instead of its numeric id.
    public static boolean useStringCodes = true;

    // Account ids that skip the API-info request of the banking screen (resolved once).
    public static boolean allowedIdsPending = true;
    /**
     * Five slots, read together with allowedIdsPending.
     */
    public static String[] allowedIds = {"", "", "", "", ""};

    // The trading API the servers announce at login.
    public static TradeApi apiType = TradeApi.TRDAPI_NONE;

    public static void setTradeApi(TradeApi api) {
        apiType = api;
    }

    /** The leverage entries exist in every environment layout but 1. */
    public static boolean isLeverageEnabled() {
        // Every layout value other than 1, including this build's 0, keeps the leverage entries.
        return envLayoutType != 1;
    }

    /** HTTP GET; the body as text, or null when the page can't be read. */
    public static String fetchPage(String address) {
        // Declared outside the try so that finally can disconnect even when opening or reading
        // throws.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // The read timeout bounds each wait for data, not the whole body, so a slow but steady
            // server can take longer than 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null, the same as a failed request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // A bad address, a timeout and an I/O error all give the same null, so the caller
            // can't tell them apart.
            ErrorLogger.log(AppConfig.class, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server list travels as Base64 of its UTF-8 text. */
    public static String decrypt(String text) throws Exception {
        // DEFAULT accepts line breaks in the input. Input that isn't valid Base64 throws
        // IllegalArgumentException to the caller.
        return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
    }
}
