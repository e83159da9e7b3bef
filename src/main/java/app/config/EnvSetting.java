/*
 * Names every environment setting the program knows as an enum constant, with ENV_COUNT last, and
 * converts an integer index received from elsewhere into one of those constants. Ordinal order is
 * the contract: decode hard-codes block sizes (28, 18, 10, 7, 5, 2 and 1 entries) that match the
 * current declaration order, so inserting, removing or moving a constant shifts ordinals and
 * silently changes what decode returns. decode reads the static feature flags and layout type on
 * AppConfig at each call, so those must hold their final values before any index is decoded.
 * getAll hands back the same constants as a freshly built array in declaration order.
 */
package app.config;

import app.common.EnumFromIntException;
import config.AppConfig;

/**
 * Constants are grouped by what they configure, and several groups repeat one pattern per market,
 * so a new constant belongs at the end of its group only if decode's offsets are updated to match.
 */
public enum EnvSetting {
    ENV_SEND_WAIT_TIME,
    ENV_LOGIN_FAIL_ALLOW_LIMIT_COUNT,
    ENV_TRADING_MODE,

    /**
     * These five per-market entries follow the order futures, options, night futures, night
     * options, foreign futures, and the groups starting at 18, 24 and 30 repeat it; ordinals here
     * run 3 to 7.
     */
    ENV_REAL_ORDER_HOGA_FUTURES,
    ENV_REAL_ORDER_HOGA_OPTIONS,
    ENV_REAL_ORDER_HOGA_NIGHT_FUTURES,
    ENV_REAL_ORDER_HOGA_NIGHT_OPTIONS,
    ENV_REAL_ORDER_HOGA_FOREIGN_FUTURES,

    ENV_CONTRACT_SENSITIVITY_FUTURES,
    ENV_CONTRACT_SENSITIVITY_OPTIONS,
    ENV_CONTRACT_SENSITIVITY_NIGHT_FUTURES,
    ENV_CONTRACT_SENSITIVITY_NIGHT_OPTIONS,
    ENV_CONTRACT_SENSITIVITY_FOREIGN_FUTURES,

    ENV_VIRT_ORD_CANCEL_MODE_FUTURES,
    ENV_VIRT_ORD_CANCEL_MODE_OPTIONS,
    ENV_VIRT_ORD_CANCEL_MODE_NIGHT_FUTURES,
    ENV_VIRT_ORD_CANCEL_MODE_NIGHT_OPTIONS,
    ENV_VIRT_ORD_CANCEL_MODE_FOREIGN_FUTURES,

    ENV_VIRT_ORD_CANCEL_DELAY_FUTURES,
    ENV_VIRT_ORD_CANCEL_DELAY_OPTIONS,
    ENV_VIRT_ORD_CANCEL_DELAY_NIGHT_FUTURES,
    ENV_VIRT_ORD_CANCEL_DELAY_NIGHT_OPTIONS,
    ENV_VIRT_ORD_CANCEL_DELAY_FOREIGN_FUTURES,

    /**
     * Ordinal 23; the market-time entries through the last Hang Seng time occupy ordinals 23 to
     * 45.
     */
    ENV_MARKET_TIME_FUTURES_BUY_ON_OPENING_BEFORE_MINUTES,
    ENV_MARKET_TIME_FUTURES_OPTIONS_START,
    ENV_MARKET_TIME_FUTURES_OPTIONS_END,
    ENV_MARKET_TIME_FUTURES_OPTIONS_START_EXP,
    ENV_MARKET_TIME_FUTURES_OPTIONS_END_EXP,

    ENV_MARKET_TIME_OPTIONS_START,
    ENV_MARKET_TIME_OPTIONS_END,

    ENV_MARKET_TIME_NIGHT_FUTURES_START,
    ENV_MARKET_TIME_NIGHT_FUTURES_END,
    ENV_MARKET_TIME_NIGHT_OPTIONS_START,
    ENV_MARKET_TIME_NIGHT_OPTIONS_END,

    ENV_MARKET_TIME_FOREIGN_FUTURES_START,
    ENV_MARKET_TIME_FOREIGN_FUTURES_END,

    ENV_MARKET_TIME_CHINA_A50_START,
    ENV_MARKET_TIME_CHINA_A50_BREAK_START,
    ENV_MARKET_TIME_CHINA_A50_BREAK_END,
    ENV_MARKET_TIME_CHINA_A50_END,
    ENV_MARKET_TIME_HANGSENG_START,
    ENV_MARKET_TIME_HANGSENG_BREAK_START,
    ENV_MARKET_TIME_HANGSENG_BREAK_END,
    ENV_MARKET_TIME_HANGSENG_BREAK_START2,
    ENV_MARKET_TIME_HANGSENG_BREAK_END2,
    ENV_MARKET_TIME_HANGSENG_END,

    /**
     * The six market-holiday flags take ordinals 46 to 51, in the order futures/options, night
     * futures, night options, foreign futures, China A50, Hang Seng.
     */
    ENV_MARKET_HOLIDAY_FUTURES_OPTIONS,
    ENV_MARKET_HOLIDAY_NIGHT_FUTURES,
    ENV_MARKET_HOLIDAY_NIGHT_OPTIONS,
    ENV_MARKET_HOLIDAY_FOREIGN_FUTURES,
    ENV_MARKET_HOLIDAY_CHINA_A50,
    ENV_MARKET_HOLIDAY_HANGSENG,

    ENV_IS_FUTURES_EXPIRATION_DAY,
    ENV_IS_OPTIONS_EXPIRATION_DAY,

    ENV_BANK,
    ENV_BANK_ACCOUNT,
    ENV_BANK_OWNER,

    ENV_FEE_FUTURES,
    ENV_FEE_OPTIONS,

    ENV_FEE_NIGHT_FUTURES,
    ENV_FEE_NIGHT_OPTIONS,

    ENV_FEE_FOREIGN_FUTURES,

    ENV_FEE_FUTURES2,
    ENV_FEE_NIGHT_FUTURES2,
    ENV_FEE_NIGHT_OPTIONS2,

    ENV_FEE_FOREIGN_FUTURES2,

    /**
     * First of the stock entries, ordinal 66; ordinals 66 to 93 form the 28-entry block that
     * decode skips when AppConfig.hasStocks is false.
     */
    ENV_REAL_ORDER_HOGA_STOCKS,
    ENV_CONTRACT_SENSITIVITY_STOCKS,
    ENV_VIRT_ORD_CANCEL_MODE_STOCKS,
    ENV_VIRT_ORD_CANCEL_DELAY_STOCKS,

    ENV_MARKET_TIME_STOCKS_BUY_ON_OPENING_BEFORE_MINUTES,
    ENV_MARKET_TIME_STOCKS_START,
    ENV_MARKET_TIME_STOCKS_END,
    ENV_MARKET_HOLIDAY_STOCKS,

    ENV_FEE_STOCKS,
    ENV_STOCKS_SHORT_SELLING_FEE,
    ENV_STOCKS_TRADE_TAX,
    ENV_STOCKS_DEAL_FEE,
    ENV_STOCKS_LOSSCUT_FEE,
    ENV_STOCKS_CLOSE_LIQUIDATION_FEE,

    ENV_STOCKS_ENABLE_SHORT_SELLING,
    ENV_STOCKS_CREDIT_LINE,
    ENV_STOCKS_ORDER_LIMIT,
    ENV_STOCKS_LOSSCUT_RATE,
    ENV_STOCKS_OVERNIGHT_DAY,
    ENV_ENABLE_OVERNIGHT_STOCKS,

    ENV_STOCKS_RATE_LIMIT_GREATER,
    ENV_STOCKS_RATE_LIMIT_LESS,
    ENV_STOCKS_LIQUIDATION_RATE_LIMIT_GREATER,
    ENV_STOCKS_LIQUIDATION_RATE_LIMIT_LESS,
    ENV_STOCKS_PRICE_LIMIT_GREATER,
    ENV_STOCKS_PRICE_LIMIT_LESS,
    ENV_STOCKS_PREV_VOLUME_LIMIT_LESS,
    ENV_STOCKS_DISABLES,

    /**
     * First of the crypto-currency entries, ordinal 94; ordinals 94 to 111 form the 18-entry block
     * that decode steps over with no flag check.
     */
    ENV_REAL_ORDER_HOGA_CRYPTO_CURRENCY,
    ENV_CONTRACT_SENSITIVITY_CRYPTO_CURRENCY,
    ENV_MARKET_HOLIDAY_CRYPTO_CURRENCY,
    ENV_ENABLE_OVERNIGHT_CRYPTO_CURRENCY,
    ENV_MARKET_TIME_CRYPTO_CURRENCY_START,
    ENV_MARKET_TIME_CRYPTO_CURRENCY_END,
    ENV_VIRT_ORD_CANCEL_MODE_CRYPTO_CURRENCY,
    ENV_VIRT_ORD_CANCEL_DELAY_CRYPTO_CURRENCY,
    ENV_MARKET_PERIOD_HOLIDAY_CRYPTO_CURRENCY,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_CRYPTO_CURRENCY,
    ENV_MARKET_PERIOD_HOLIDAY_END_CRYPTO_CURRENCY,
    ENV_FEE_CRYPTO_CURRENCY,
    ENV_CRYPTO_CURRENCY_DEPOSIT_RATE,
    ENV_CRYPTO_CURRENCY_LOSSCUT_RATE,
    ENV_CRYPTO_CURRENCY_OVERNIGHT_DEPOSIT_RATE,
    ENV_CRYPTO_CURRENCY_ENABLE_SHORT_SELLING,
    ENV_OVERNIGHT_DEPOSIT_CRYPTO_CURRENCY,
    ENV_DEPOSIT_PER_CRYPTO_CURRENCY,

    /**
     * Ordinal 112, the first constant decode can reach after stepping past the crypto block.
     */
    ENV_ORDER_LEVEL_FUTURES,
    ENV_ORDER_LEVEL_OPTIONS,
    ENV_ORDER_LEVEL_FOREIGH_FUTURES,
    ENV_ORDER_LEVEL_NIGHT_FUTURES,
    ENV_ORDER_LEVEL_NIGHT_OPTIONS,
    ENV_ORDER_LEVEL_STOCKS,
    ENV_ORDER_LEVEL_CRYPTO_CURRENCY,

    ENV_OPEN_DEPOSIT,

    ENV_MAX_CONTRACT_FUTURES,
    ENV_MAX_CONTRACT_OPTIONS_BUY,
    ENV_MAX_CONTRACT_OPTIONS_SELL,
    ENV_MAX_CONTRACT_FOREIGN_FUTURES,

    ENV_LOSSCUT_FUTURES,
    ENV_LOSSCUT_OPTIONS,
    /**
     * Ordinal 126, the single entry decode skips when AppConfig.hasLosscutOptionsBase is false.
     */
    ENV_LOSSCUT_OPTIONS_BASE,
    ENV_LOSSCUT_FOREIGN_FUTURES,
    ENV_LOSSCUT_STOCKS,

    ENV_ENABLE_OVERNIGHT_FUTURES,
    ENV_ENABLE_OVERNIGHT_OPTIONS_BUY,
    ENV_ENABLE_OVERNIGHT_OPTIONS_SELL,
    ENV_ENABLE_OVERNIGHT_FOREIGN_FUTURES,

    ENV_OVERNIGHT_DEPOSIT_FUTURES,
    ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES,

    ENV_MAX_OPTIONS_OFFER_PRICE,
    ENV_MIN_OPTIONS_OFFER_PRICE,

    ENV_SUB_SERVER_ACTIVATE,

    ENV_DEPOSIT_PER_FUTURES,
    ENV_DEPOSIT_PER_OPTIONS,
    ENV_DEPOSIT_PER_FOREGIN_FUTURES,

    ENV_UNIT_VOLUME_FUTURES,
    ENV_UNIT_VOLUME_OPTIONS_BUY,
    ENV_UNIT_VOLUME_OPTIONS_SELL,
    ENV_UNIT_VOLUME_FOREIGN_FUTURES,

    /**
     * Ordinal 145, the single entry decode skips when AppConfig.envLayoutType is 1.
     */
    ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT,

    /**
     * The foreign-futures fee entries take ordinals 146 to 169; decode's reordering for the non-1
     * layout only touches the five commodity slots 157 to 161 below.
     */
    ENV_FEE_FF_EURO,
    ENV_FEE_FF_JP_YEN,
    ENV_FEE_FF_BR_POUND,
    ENV_FEE_FF_AUS_DOL,
    ENV_FEE_FF_CAN_DOL,
    ENV_FEE_FF_SP500,
    ENV_FEE_FF_NASDAQ,
    ENV_FEE_FF_CHINA_A50,
    ENV_FEE_FF_HANGSENG,
    ENV_FEE_FF_NIKKEI,
    ENV_FEE_FF_DOW,
    /**
     * Ordinals 157 to 161 run crude oil, natural gas, gold, silver, copper here; when
     * envLayoutType is not 1, decode maps incoming positions 157 to 161 onto silver, copper, crude
     * oil, natural gas, gold in that order.
     */
    ENV_FEE_FF_CRUDE_OIL,
    ENV_FEE_FF_NATURAL_GAS,
    ENV_FEE_FF_GOLD,
    ENV_FEE_FF_SILVER,
    ENV_FEE_FF_COPPER,
    ENV_FEE_FF_CORN,
    ENV_FEE_FF_SOYBEAN,
    ENV_FEE_FF_WHEAT,
    ENV_FEE_FF_US_T_NOTE_10_YR,
    ENV_FEE_FF_EURO_STOXX_50,
    ENV_FEE_FF_NIKKEI_255_INDEX,
    ENV_FEE_FF_DAX_FUTURES,
    ENV_FEE_FF_CNX_NIFTY_INDEX,

    /**
     * Ordinal 170; this entry and the eight real-order switches after it (170 to 179) are the 10
     * entries decode skips when envLayoutType is not 1.
     */
    ENV_ENABLE_REAL_ACCOUNT_AUTO_SYNC,
    ENV_REAL_ACCOUNT_AUTO_SYNC_PERIOD,

    ENV_ENABLE_REAL_ORDER_FUTURES,
    ENV_ENABLE_REAL_ORDER_OPTIONS,
    ENV_ENABLE_REAL_ORDER_NIGHT_FUTURES,
    ENV_ENABLE_REAL_ORDER_NIGHT_OPTIONS,
    ENV_ENABLE_REAL_ORDER_FOREIGN_FUTURES,
    ENV_ENABLE_REAL_ORDER_STOCKS,
    ENV_ENABLE_REAL_ORDER_CHINA_A50,
    ENV_ENABLE_REAL_ORDER_HANGSENG,

    /**
     * Ordinal 180; this entry through ENV_ENABLE_LEVERAGE (180 to 186) is the 7-entry block decode
     * skips when envLayoutType is 1.
     */
    ENV_MILEAGE_APPLY_TYPE, // 거래 마일리지 적용
    ENV_MILEAGE_RATE, // 거래 마일리지 적용율
    ENV_NEW_CLIENT_LEVERAGE,
    ENV_CLIENT_ENABLE_CHANGE_LEVERAGE,
    ENV_FUTURES_TICK_VALUE,
    ENV_FOREIGN_FUTURES_TICK_VALUE,
    ENV_ENABLE_LEVERAGE,

    ENV_ORDER_PANEL_INCLUDE_TESTER, // tester product order
    ENV_TESTER_ENABLE_REAL_ORDER,
    ENV_CANCEL_ORDER_FOR_FAKE,

    ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE,
    ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE_PRICE,
    ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE_VOLUME,
    ENV_EMPTY_HOGA_ORDER_NOTIFY,
    ENV_FOREIGN_FUTURES_EXPIRE_DAY,

    ENV_DONGSI_HOGA_REAL_ORDER_FOR_FAKE,
    ENV_DONGSI_HOGA_REAL_ORDER_CANCEL_DELAY_SEC,

    /**
     * Ordinals 197, 198 and 200 here are the deposit limit, daily profit limit and night options
     * limit, each skipped by decode when its own AppConfig flag is false; ordinal 199 between them
     * is never skipped.
     */
    ENV_LIMIT_DEPOSIT,
    ENV_LIMIT_DAY_PROFIT,
    ENV_DEPOSIT_CONSOLATION_MATCH,
    ENV_NIGHT_OPTIONS_LIMIT,
    ENV_ILBAN_ORDER_FAIL_ALARM,

    // market holiday period
    ENV_MARKET_PERIOD_HOLIDAY_FO,
    ENV_MARKET_PERIOD_HOLIDAY_NF,
    ENV_MARKET_PERIOD_HOLIDAY_NO,
    ENV_MARKET_PERIOD_HOLIDAY_FF,
    ENV_MARKET_PERIOD_HOLIDAY_CHINA_A50,
    ENV_MARKET_PERIOD_HOLIDAY_HANGSENG,
    ENV_MARKET_PERIOD_HOLIDAY_STOCKS,

    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_FO,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_NF,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_NO,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_FF,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_CHINA_A50,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_HANGSENG,
    ENV_MARKET_PERIOD_HOLIDAY_BEGIN_STOCKS,

    ENV_MARKET_PERIOD_HOLIDAY_END_FO,
    ENV_MARKET_PERIOD_HOLIDAY_END_NF,
    ENV_MARKET_PERIOD_HOLIDAY_END_NO,
    ENV_MARKET_PERIOD_HOLIDAY_END_FF,
    ENV_MARKET_PERIOD_HOLIDAY_END_CHINA_A50,
    ENV_MARKET_PERIOD_HOLIDAY_END_HANGSENG,
    ENV_MARKET_PERIOD_HOLIDAY_END_STOCKS,

    ENV_LAST_INIT_TIME, // 마지막 초기화 발생 시간

    ENV_EXPIRE_DAY_AUTO_NOTICE, // 종목 만기 자동 알림
    ENV_DISABLE_EMPTY_HOGA_ORDER,

    ENV_ALARM_WINNING_RATE,
    ENV_ALARM_WINNING_RATE_TRADING_COUNT,
    ENV_ALARM_WINNING_RATE_LIMIT,
    ENV_ALARM_WINNING_RATE_PROFIT_REALIZED,

    ENV_EXCHAGE_BASE_DAY,
    ENV_EXCHAGE_USDKRW,
    ENV_EXCHAGE_HKDKRW,

    ENV_LOGIN_BANNER_ENABLE,
    ENV_LOGIN_BANNER_STRING,
    ENV_LOGIN_BANNER_COLOR,

    ENV_MAIN_BANNER_ENABLE,
    ENV_MAIN_BANNER_STRING,
    ENV_MAIN_BANNER_COLOR,

    ENV_MAIN_BANNER2_ENABLE,
    ENV_MAIN_BANNER2_STRING,
    ENV_MAIN_BANNER2_COLOR,

    ENV_JOIN_PAGE,
    ENV_REMOTE_PAGE,
    ENV_HOME_PAGE,

    // auto change dist server on deposit amount
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT_AMOUNT,
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT,

    // auto change dist server on deposit amount
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_AMOUNT, // 기준 예치 금액
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2, // 기준 예치 금액 도달시 자동 변경 설정 여부
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_TRADING_DAYS, // 예치 금액 충족 조건 후 거래일 조건
    ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_SERVER, // 자동 변경 서버

    // auto change dist server on withdraw all
    ENV_DIST_SVR_AUTO_CHANGE_ON_WITHDRAW_ALL, // 전액 출금 시 자동 변경 설정 여부

    ENV_PRODUCT_QUERY_READY_TIME,
    ENV_PRODUCT_QUERY_LIMIT_PER_MIN,

    ENV_CLIENT_THEME_TYPE,
    /**
     * Ordinal 255; this entry through ENV_FF_TDDG_ACT (255 to 261) is the 7-entry block decode
     * skips when AppConfig.hasFfTddg is false.
     */
    ENV_ENABLE_FF_TDDG,
    ENV_TIME_FF_TDDG_B,
    ENV_TIME_FF_TDDG_E,
    ENV_FF_TDDG_VOL,
    ENV_FF_TDDG_TICK,
    ENV_FF_TDDG_SECOND,
    ENV_FF_TDDG_ACT,
    ENV_WARNING_TICK_DDIGI,
    ENV_WARNING_DUPLICATE_IP, // IP 중복사용 차단
    ENV_WARNING_VPN_CONNECT, // VPN 사용 차단
    ENV_WARNING_DUPLICATE_COMPANY, // 업체중복 차단
    ENV_WARNING_CLIENT_LOSSCUT,
    ENV_FIXED_FOREIGN_FUTURES_CODES,
    ENV_DEFAULT_DEPOSIT_ACCOUNT_ID,
    ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM,
    ENV_DEPOSIT_ACCOUNT_CHANGE_MSG,

    ENV_FORCE_CANCEL_TDDG_CODES,

    ENV_FIX_FF_FEE, //해외선물 수수료 고정
    ENV_FIX_EACH_FF_FEE, //해외선물 상품 수수료 고정
    ENV_ACTIVE_FOREIGN_FUTRES_INTERNAL_CODES,

    ENV_EXCEPT_PROCESSES,
    ENV_MANAGER_HOOKING_EXCEPT_PROCESSES,
    ENV_MANAGER_WATCHING_PROCESSES,
    ENV_FORBIDDEN_REMOTE_PROCESSES,

    ENV_MARKET_TIME_ALARM,

    /**
     * Ordinals 280 and 281 form the 2-entry block decode skips when AppConfig.hasClientEvent is
     * false.
     */
    ENV_CLIENT_EVENT_INFO,
    ENV_CLIENT_EVENT_TIMES,

    ENV_CLIENT_RATINGS,

    /**
     * Ordinals 283 to 287 form the 5-entry block decode skips when AppConfig.hasInvestingEvent is
     * false.
     */
    ENV_INVESTING_EVENT_ACTIVE,
    ENV_INVESTING_EVENT_BEGIN,
    ENV_INVESTING_EVENT_END,
    ENV_INVESTING_EVENT_BALANCE,
    ENV_INVESTING_EVENT_INFO,

    ENV_SERVER_TIME,
    /**
     * Ordinal 289, the single entry decode skips when AppConfig.hasBinaryOption is false.
     */
    ENV_BINARY_OPTION,

    ENV_FF_SYSTEM_TIME, // 해외선물 점검 시간

    ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES,
    ENV_RESERVE_FOREIGN_FUTURES_INTERNAL_CODES,

    ENV_EXPIRE_DAY_AUTO_NOTICE_LAST,

    /**
     * Ordinal 294, so values() has 295 elements; decode's bounds check admits 294, meaning an
     * index that lands here decodes to ENV_COUNT itself rather than failing.
     */
    ENV_COUNT;

    /**
     * Builds a new array on each call listing the constants in declaration order and ending with
     * ENV_COUNT; a constant added to the enum also has to be added here at the matching position,
     * or callers iterating this array will not see it.
     */
    public static EnvSetting[] getAll() {
        return new EnvSetting[] {
                ENV_SEND_WAIT_TIME,
                ENV_LOGIN_FAIL_ALLOW_LIMIT_COUNT,
                ENV_TRADING_MODE,

                ENV_REAL_ORDER_HOGA_FUTURES,
                ENV_REAL_ORDER_HOGA_OPTIONS,
                ENV_REAL_ORDER_HOGA_NIGHT_FUTURES,
                ENV_REAL_ORDER_HOGA_NIGHT_OPTIONS,
                ENV_REAL_ORDER_HOGA_FOREIGN_FUTURES,

                ENV_CONTRACT_SENSITIVITY_FUTURES,
                ENV_CONTRACT_SENSITIVITY_OPTIONS,
                ENV_CONTRACT_SENSITIVITY_NIGHT_FUTURES,
                ENV_CONTRACT_SENSITIVITY_NIGHT_OPTIONS,
                ENV_CONTRACT_SENSITIVITY_FOREIGN_FUTURES,

                ENV_VIRT_ORD_CANCEL_MODE_FUTURES,
                ENV_VIRT_ORD_CANCEL_MODE_OPTIONS,
                ENV_VIRT_ORD_CANCEL_MODE_NIGHT_FUTURES,
                ENV_VIRT_ORD_CANCEL_MODE_NIGHT_OPTIONS,
                ENV_VIRT_ORD_CANCEL_MODE_FOREIGN_FUTURES,

                ENV_VIRT_ORD_CANCEL_DELAY_FUTURES,
                ENV_VIRT_ORD_CANCEL_DELAY_OPTIONS,
                ENV_VIRT_ORD_CANCEL_DELAY_NIGHT_FUTURES,
                ENV_VIRT_ORD_CANCEL_DELAY_NIGHT_OPTIONS,
                ENV_VIRT_ORD_CANCEL_DELAY_FOREIGN_FUTURES,

                ENV_MARKET_TIME_FUTURES_BUY_ON_OPENING_BEFORE_MINUTES,
                ENV_MARKET_TIME_FUTURES_OPTIONS_START,
                ENV_MARKET_TIME_FUTURES_OPTIONS_END,
                ENV_MARKET_TIME_FUTURES_OPTIONS_START_EXP,
                ENV_MARKET_TIME_FUTURES_OPTIONS_END_EXP,

                ENV_MARKET_TIME_OPTIONS_START,
                ENV_MARKET_TIME_OPTIONS_END,

                ENV_MARKET_TIME_NIGHT_FUTURES_START,
                ENV_MARKET_TIME_NIGHT_FUTURES_END,
                ENV_MARKET_TIME_NIGHT_OPTIONS_START,
                ENV_MARKET_TIME_NIGHT_OPTIONS_END,

                ENV_MARKET_TIME_FOREIGN_FUTURES_START,
                ENV_MARKET_TIME_FOREIGN_FUTURES_END,

                ENV_MARKET_TIME_CHINA_A50_START,
                ENV_MARKET_TIME_CHINA_A50_BREAK_START,
                ENV_MARKET_TIME_CHINA_A50_BREAK_END,
                ENV_MARKET_TIME_CHINA_A50_END,
                ENV_MARKET_TIME_HANGSENG_START,
                ENV_MARKET_TIME_HANGSENG_BREAK_START,
                ENV_MARKET_TIME_HANGSENG_BREAK_END,
                ENV_MARKET_TIME_HANGSENG_BREAK_START2,
                ENV_MARKET_TIME_HANGSENG_BREAK_END2,
                ENV_MARKET_TIME_HANGSENG_END,

                ENV_MARKET_HOLIDAY_FUTURES_OPTIONS,
                ENV_MARKET_HOLIDAY_NIGHT_FUTURES,
                ENV_MARKET_HOLIDAY_NIGHT_OPTIONS,
                ENV_MARKET_HOLIDAY_FOREIGN_FUTURES,
                ENV_MARKET_HOLIDAY_CHINA_A50,
                ENV_MARKET_HOLIDAY_HANGSENG,

                ENV_IS_FUTURES_EXPIRATION_DAY,
                ENV_IS_OPTIONS_EXPIRATION_DAY,

                ENV_BANK,
                ENV_BANK_ACCOUNT,
                ENV_BANK_OWNER,

                ENV_FEE_FUTURES,
                ENV_FEE_OPTIONS,

                ENV_FEE_NIGHT_FUTURES,
                ENV_FEE_NIGHT_OPTIONS,

                ENV_FEE_FOREIGN_FUTURES,

                ENV_FEE_FUTURES2,
                ENV_FEE_NIGHT_FUTURES2,
                ENV_FEE_NIGHT_OPTIONS2,

                ENV_FEE_FOREIGN_FUTURES2,

                ENV_REAL_ORDER_HOGA_STOCKS,
                ENV_CONTRACT_SENSITIVITY_STOCKS,
                ENV_VIRT_ORD_CANCEL_MODE_STOCKS,
                ENV_VIRT_ORD_CANCEL_DELAY_STOCKS,

                ENV_MARKET_TIME_STOCKS_BUY_ON_OPENING_BEFORE_MINUTES,
                ENV_MARKET_TIME_STOCKS_START,
                ENV_MARKET_TIME_STOCKS_END,
                ENV_MARKET_HOLIDAY_STOCKS,

                ENV_FEE_STOCKS,
                ENV_STOCKS_SHORT_SELLING_FEE,
                ENV_STOCKS_TRADE_TAX,
                ENV_STOCKS_DEAL_FEE,
                ENV_STOCKS_LOSSCUT_FEE,
                ENV_STOCKS_CLOSE_LIQUIDATION_FEE,

                ENV_STOCKS_ENABLE_SHORT_SELLING,
                ENV_STOCKS_CREDIT_LINE,
                ENV_STOCKS_ORDER_LIMIT,
                ENV_STOCKS_LOSSCUT_RATE,
                ENV_STOCKS_OVERNIGHT_DAY,
                ENV_ENABLE_OVERNIGHT_STOCKS,

                ENV_STOCKS_RATE_LIMIT_GREATER,
                ENV_STOCKS_RATE_LIMIT_LESS,
                ENV_STOCKS_LIQUIDATION_RATE_LIMIT_GREATER,
                ENV_STOCKS_LIQUIDATION_RATE_LIMIT_LESS,
                ENV_STOCKS_PRICE_LIMIT_GREATER,
                ENV_STOCKS_PRICE_LIMIT_LESS,
                ENV_STOCKS_PREV_VOLUME_LIMIT_LESS,
                ENV_STOCKS_DISABLES,

                ENV_REAL_ORDER_HOGA_CRYPTO_CURRENCY,
                ENV_CONTRACT_SENSITIVITY_CRYPTO_CURRENCY,
                ENV_MARKET_HOLIDAY_CRYPTO_CURRENCY,
                ENV_ENABLE_OVERNIGHT_CRYPTO_CURRENCY,
                ENV_MARKET_TIME_CRYPTO_CURRENCY_START,
                ENV_MARKET_TIME_CRYPTO_CURRENCY_END,
                ENV_VIRT_ORD_CANCEL_MODE_CRYPTO_CURRENCY,
                ENV_VIRT_ORD_CANCEL_DELAY_CRYPTO_CURRENCY,
                ENV_MARKET_PERIOD_HOLIDAY_CRYPTO_CURRENCY,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_CRYPTO_CURRENCY,
                ENV_MARKET_PERIOD_HOLIDAY_END_CRYPTO_CURRENCY,
                ENV_FEE_CRYPTO_CURRENCY,
                ENV_CRYPTO_CURRENCY_DEPOSIT_RATE,
                ENV_CRYPTO_CURRENCY_LOSSCUT_RATE,
                ENV_CRYPTO_CURRENCY_OVERNIGHT_DEPOSIT_RATE,
                ENV_CRYPTO_CURRENCY_ENABLE_SHORT_SELLING,
                ENV_OVERNIGHT_DEPOSIT_CRYPTO_CURRENCY,
                ENV_DEPOSIT_PER_CRYPTO_CURRENCY,

                ENV_ORDER_LEVEL_FUTURES,
                ENV_ORDER_LEVEL_OPTIONS,
                ENV_ORDER_LEVEL_FOREIGH_FUTURES,
                ENV_ORDER_LEVEL_NIGHT_FUTURES,
                ENV_ORDER_LEVEL_NIGHT_OPTIONS,
                ENV_ORDER_LEVEL_STOCKS,
                ENV_ORDER_LEVEL_CRYPTO_CURRENCY,

                ENV_OPEN_DEPOSIT,

                ENV_MAX_CONTRACT_FUTURES,
                ENV_MAX_CONTRACT_OPTIONS_BUY,
                ENV_MAX_CONTRACT_OPTIONS_SELL,
                ENV_MAX_CONTRACT_FOREIGN_FUTURES,

                ENV_LOSSCUT_FUTURES,
                ENV_LOSSCUT_OPTIONS,
                ENV_LOSSCUT_OPTIONS_BASE,
                ENV_LOSSCUT_FOREIGN_FUTURES,
                ENV_LOSSCUT_STOCKS,

                ENV_ENABLE_OVERNIGHT_FUTURES,
                ENV_ENABLE_OVERNIGHT_OPTIONS_BUY,
                ENV_ENABLE_OVERNIGHT_OPTIONS_SELL,
                ENV_ENABLE_OVERNIGHT_FOREIGN_FUTURES,

                ENV_OVERNIGHT_DEPOSIT_FUTURES,
                ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES,

                ENV_MAX_OPTIONS_OFFER_PRICE,
                ENV_MIN_OPTIONS_OFFER_PRICE,

                ENV_SUB_SERVER_ACTIVATE,

                ENV_DEPOSIT_PER_FUTURES,
                ENV_DEPOSIT_PER_OPTIONS,
                ENV_DEPOSIT_PER_FOREGIN_FUTURES,

                ENV_UNIT_VOLUME_FUTURES,
                ENV_UNIT_VOLUME_OPTIONS_BUY,
                ENV_UNIT_VOLUME_OPTIONS_SELL,
                ENV_UNIT_VOLUME_FOREIGN_FUTURES,

                ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT,

                ENV_FEE_FF_EURO,
                ENV_FEE_FF_JP_YEN,
                ENV_FEE_FF_BR_POUND,
                ENV_FEE_FF_AUS_DOL,
                ENV_FEE_FF_CAN_DOL,
                ENV_FEE_FF_SP500,
                ENV_FEE_FF_NASDAQ,
                ENV_FEE_FF_CHINA_A50,
                ENV_FEE_FF_HANGSENG,
                ENV_FEE_FF_NIKKEI,
                ENV_FEE_FF_DOW,
                ENV_FEE_FF_CRUDE_OIL,
                ENV_FEE_FF_NATURAL_GAS,
                ENV_FEE_FF_GOLD,
                ENV_FEE_FF_SILVER,
                ENV_FEE_FF_COPPER,
                ENV_FEE_FF_CORN,
                ENV_FEE_FF_SOYBEAN,
                ENV_FEE_FF_WHEAT,
                ENV_FEE_FF_US_T_NOTE_10_YR,
                ENV_FEE_FF_EURO_STOXX_50,
                ENV_FEE_FF_NIKKEI_255_INDEX,
                ENV_FEE_FF_DAX_FUTURES,
                ENV_FEE_FF_CNX_NIFTY_INDEX,

                ENV_ENABLE_REAL_ACCOUNT_AUTO_SYNC,
                ENV_REAL_ACCOUNT_AUTO_SYNC_PERIOD,

                ENV_ENABLE_REAL_ORDER_FUTURES,
                ENV_ENABLE_REAL_ORDER_OPTIONS,
                ENV_ENABLE_REAL_ORDER_NIGHT_FUTURES,
                ENV_ENABLE_REAL_ORDER_NIGHT_OPTIONS,
                ENV_ENABLE_REAL_ORDER_FOREIGN_FUTURES,
                ENV_ENABLE_REAL_ORDER_STOCKS,
                ENV_ENABLE_REAL_ORDER_CHINA_A50,
                ENV_ENABLE_REAL_ORDER_HANGSENG,

                ENV_MILEAGE_APPLY_TYPE, // 거래 마일리지 적용
                ENV_MILEAGE_RATE, // 거래 마일리지 적용율
                ENV_NEW_CLIENT_LEVERAGE,
                ENV_CLIENT_ENABLE_CHANGE_LEVERAGE,
                ENV_FUTURES_TICK_VALUE,
                ENV_FOREIGN_FUTURES_TICK_VALUE,
                ENV_ENABLE_LEVERAGE,

                ENV_ORDER_PANEL_INCLUDE_TESTER, // tester product order
                ENV_TESTER_ENABLE_REAL_ORDER,
                ENV_CANCEL_ORDER_FOR_FAKE,

                ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE,
                ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE_PRICE,
                ENV_OPTIONS_N_GREATER_EMPTY_HOGA_ORDER_DISABLE_VOLUME,
                ENV_EMPTY_HOGA_ORDER_NOTIFY,
                ENV_FOREIGN_FUTURES_EXPIRE_DAY,

                ENV_DONGSI_HOGA_REAL_ORDER_FOR_FAKE,
                ENV_DONGSI_HOGA_REAL_ORDER_CANCEL_DELAY_SEC,

                ENV_LIMIT_DEPOSIT,
                ENV_LIMIT_DAY_PROFIT,
                ENV_DEPOSIT_CONSOLATION_MATCH,
                ENV_NIGHT_OPTIONS_LIMIT,
                ENV_ILBAN_ORDER_FAIL_ALARM,

                // market holiday period
                ENV_MARKET_PERIOD_HOLIDAY_FO,
                ENV_MARKET_PERIOD_HOLIDAY_NF,
                ENV_MARKET_PERIOD_HOLIDAY_NO,
                ENV_MARKET_PERIOD_HOLIDAY_FF,
                ENV_MARKET_PERIOD_HOLIDAY_CHINA_A50,
                ENV_MARKET_PERIOD_HOLIDAY_HANGSENG,
                ENV_MARKET_PERIOD_HOLIDAY_STOCKS,

                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_FO,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_NF,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_NO,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_FF,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_CHINA_A50,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_HANGSENG,
                ENV_MARKET_PERIOD_HOLIDAY_BEGIN_STOCKS,

                ENV_MARKET_PERIOD_HOLIDAY_END_FO,
                ENV_MARKET_PERIOD_HOLIDAY_END_NF,
                ENV_MARKET_PERIOD_HOLIDAY_END_NO,
                ENV_MARKET_PERIOD_HOLIDAY_END_FF,
                ENV_MARKET_PERIOD_HOLIDAY_END_CHINA_A50,
                ENV_MARKET_PERIOD_HOLIDAY_END_HANGSENG,
                ENV_MARKET_PERIOD_HOLIDAY_END_STOCKS,

                ENV_LAST_INIT_TIME, // 마지막 초기화 발생 시간

                ENV_EXPIRE_DAY_AUTO_NOTICE, // 종목 만기 자동 알림
                ENV_DISABLE_EMPTY_HOGA_ORDER,

                ENV_ALARM_WINNING_RATE,
                ENV_ALARM_WINNING_RATE_TRADING_COUNT,
                ENV_ALARM_WINNING_RATE_LIMIT,
                ENV_ALARM_WINNING_RATE_PROFIT_REALIZED,

                ENV_EXCHAGE_BASE_DAY,
                ENV_EXCHAGE_USDKRW,
                ENV_EXCHAGE_HKDKRW,

                ENV_LOGIN_BANNER_ENABLE,
                ENV_LOGIN_BANNER_STRING,
                ENV_LOGIN_BANNER_COLOR,

                ENV_MAIN_BANNER_ENABLE,
                ENV_MAIN_BANNER_STRING,
                ENV_MAIN_BANNER_COLOR,

                ENV_MAIN_BANNER2_ENABLE,
                ENV_MAIN_BANNER2_STRING,
                ENV_MAIN_BANNER2_COLOR,

                ENV_JOIN_PAGE,
                ENV_REMOTE_PAGE,
                ENV_HOME_PAGE,

                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT_AMOUNT,
                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT,

                // auto change dist server on deposit amount
                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_AMOUNT, // 기준 예치 금액
                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2, // 기준 예치 금액 도달시 자동 변경 설정 여부
                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_TRADING_DAYS, // 예치 금액 충족 조건 후 거래일 조건
                ENV_DIST_SVR_AUTO_CHANGE_ON_DEPOSIT2_SERVER, // 자동 변경 서버
                ENV_DIST_SVR_AUTO_CHANGE_ON_WITHDRAW_ALL, // 전액 출금 시 자동 변경 설정 여부

                ENV_PRODUCT_QUERY_READY_TIME,
                ENV_PRODUCT_QUERY_LIMIT_PER_MIN,

                ENV_CLIENT_THEME_TYPE,
                ENV_ENABLE_FF_TDDG,
                ENV_TIME_FF_TDDG_B,
                ENV_TIME_FF_TDDG_E,
                ENV_FF_TDDG_VOL,
                ENV_FF_TDDG_TICK,
                ENV_FF_TDDG_SECOND,
                ENV_FF_TDDG_ACT,
                ENV_WARNING_TICK_DDIGI,
                ENV_WARNING_DUPLICATE_IP,
                ENV_WARNING_VPN_CONNECT,
                ENV_WARNING_DUPLICATE_COMPANY,
                ENV_WARNING_CLIENT_LOSSCUT,
                ENV_FIXED_FOREIGN_FUTURES_CODES,
                ENV_DEFAULT_DEPOSIT_ACCOUNT_ID,
                ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM,
                ENV_DEPOSIT_ACCOUNT_CHANGE_MSG,

                ENV_FORCE_CANCEL_TDDG_CODES,

                ENV_FIX_FF_FEE,
                ENV_FIX_EACH_FF_FEE,
                ENV_ACTIVE_FOREIGN_FUTRES_INTERNAL_CODES,
                ENV_EXCEPT_PROCESSES,
                ENV_MANAGER_HOOKING_EXCEPT_PROCESSES,
                ENV_MANAGER_WATCHING_PROCESSES,
                ENV_FORBIDDEN_REMOTE_PROCESSES,

                ENV_MARKET_TIME_ALARM,

                ENV_CLIENT_EVENT_INFO,
                ENV_CLIENT_EVENT_TIMES,

                ENV_CLIENT_RATINGS,

                ENV_INVESTING_EVENT_ACTIVE,
                ENV_INVESTING_EVENT_BEGIN,
                ENV_INVESTING_EVENT_END,
                ENV_INVESTING_EVENT_BALANCE,
                ENV_INVESTING_EVENT_INFO,

                ENV_SERVER_TIME,
                ENV_BINARY_OPTION,

                ENV_FF_SYSTEM_TIME,

                ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES,
                ENV_RESERVE_FOREIGN_FUTURES_INTERNAL_CODES,

                ENV_EXPIRE_DAY_AUTO_NOTICE_LAST,

                ENV_COUNT
        };
    }

    // Maps a received index onto this enum's ordinals, skipping the groups of
    // entries that the configured feature flags leave out.
    public static EnvSetting decode(int number) throws EnumFromIntException {
        // Works on a copy so the exception can still report the caller's original number; every
        // step below only adds to value or swaps it within the fee range, never subtracts.
        int value = number;
        // Each check compares the already-shifted value, and the checks run in ascending ordinal
        // order, so every skipped block pushes later indices past it cumulatively. Example with
        // hasStocks false: 66 becomes 94 here, then 112 at the next step, giving
        // ENV_ORDER_LEVEL_FUTURES.
        if (!AppConfig.hasStocks && value >= ENV_REAL_ORDER_HOGA_STOCKS.ordinal())
            value += 28;
        // Not gated by any flag, so any value at or past 94 jumps 18 places and the crypto
        // constants at 94 to 111 are never produced. Example with hasStocks true: 100 becomes 118,
        // ENV_ORDER_LEVEL_CRYPTO_CURRENCY.
        if (value >= ENV_REAL_ORDER_HOGA_CRYPTO_CURRENCY.ordinal())
            value += 18;
        // Moves any value at or past 126 up by one so ENV_LOSSCUT_OPTIONS_BASE is stepped over; a
        // value landing exactly on 126 ends up at 127, ENV_LOSSCUT_FOREIGN_FUTURES.
        if (!AppConfig.hasLosscutOptionsBase && value >= ENV_LOSSCUT_OPTIONS_BASE.ordinal())
            value++;
        // Layout type 1 and every other value lead to different block skips, so a type outside the
        // expected values falls into the else branch.
        boolean isRecommandCnt = (AppConfig.envLayoutType == 1);
        if (isRecommandCnt) {
            // The mileage-exchange amount at 145 is skipped before the 180 check runs, so a value
            // of 179 becomes 180 here and then 187 on the next line.
            if (value >= ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT.ordinal())
                value++;
            // Steps over the seven mileage and leverage entries 180 to 186; example: 170 stays
            // below 145's shift threshold only if under 145, so 170 is already past it and becomes
            // 171, which is under 180 and is returned as ENV_REAL_ACCOUNT_AUTO_SYNC_PERIOD.
            if (value >= ENV_MILEAGE_APPLY_TYPE.ordinal())
                value += 7;
        } else {
            // Only values inside the foreign-futures fee range are remapped; each branch sets
            // value directly, so exactly one mapping applies and no chaining occurs between
            // branches.
            if (value <= ENV_FEE_FF_CNX_NIFTY_INDEX.ordinal()) {
                // Example: an incoming 159, the gold slot, becomes 157 and decodes to
                // ENV_FEE_FF_CRUDE_OIL, while an incoming 157 becomes 160 and decodes to
                // ENV_FEE_FF_SILVER.
                if (value == ENV_FEE_FF_GOLD.ordinal())
                    value = ENV_FEE_FF_CRUDE_OIL.ordinal();
                else if (value == ENV_FEE_FF_SILVER.ordinal())
                    value = ENV_FEE_FF_NATURAL_GAS.ordinal();
                else if (value == ENV_FEE_FF_COPPER.ordinal())
                    value = ENV_FEE_FF_GOLD.ordinal();
                else if (value == ENV_FEE_FF_CRUDE_OIL.ordinal())
                    value = ENV_FEE_FF_SILVER.ordinal();
                else if (value == ENV_FEE_FF_NATURAL_GAS.ordinal())
                    value = ENV_FEE_FF_COPPER.ordinal();
            }
            // Skips the 10 entries 170 to 179 in this layout while the mileage block stays
            // reachable. Example with all flags true and layout 0: incoming 152 becomes 170 at the
            // crypto step, then 180 here, ENV_MILEAGE_APPLY_TYPE.
            if (value >= ENV_ENABLE_REAL_ACCOUNT_AUTO_SYNC.ordinal())
                value += 10;
        }
        // Example with hasLimitDeposit and hasLimitDayProfit both false: 197 becomes 198 here and
        // 199 on the next check, landing on ENV_DEPOSIT_CONSOLATION_MATCH.
        if (!AppConfig.hasLimitDeposit && value >= ENV_LIMIT_DEPOSIT.ordinal())
            value++;
        if (!AppConfig.hasLimitDayProfit && value >= ENV_LIMIT_DAY_PROFIT.ordinal())
            value++;
        // Skips ordinal 200 so a value reaching it lands on ENV_ILBAN_ORDER_FAIL_ALARM at 201.
        if (!AppConfig.hasNightOptionsLimit && value >= ENV_NIGHT_OPTIONS_LIMIT.ordinal())
            value++;
        // Skips the seven entries 255 to 261; a value of 255 becomes 262, ENV_WARNING_TICK_DDIGI.
        if (!AppConfig.hasFfTddg && value >= ENV_ENABLE_FF_TDDG.ordinal())
            value += 7;
        // Skips 280 and 281; a value of 280 becomes 282, ENV_CLIENT_RATINGS.
        if (!AppConfig.hasClientEvent && value >= ENV_CLIENT_EVENT_INFO.ordinal())
            value += 2;
        // Skips 283 to 287; a value of 283 becomes 288, ENV_SERVER_TIME.
        if (!AppConfig.hasInvestingEvent && value >= ENV_INVESTING_EVENT_ACTIVE.ordinal())
            value += 5;
        // Skips 289; a value of 289 becomes 290, ENV_FF_SYSTEM_TIME.
        if (!AppConfig.hasBinaryOption && value >= ENV_BINARY_OPTION.ordinal())
            value++;

        // Since value is only ever increased or swapped within the fee range, it can fall below
        // zero only for a negative input; the upper bound catches indices pushed past ENV_COUNT by
        // the accumulated shifts.
        if (value < 0 || value >= EnvSetting.values().length)
            throw new EnumFromIntException("calculated index = " + value, number);

        // Indexes the values() array, whose order matches declaration order, so the returned
        // constant's ordinal equals the adjusted value.
        return EnvSetting.values()[value];
    }
};
