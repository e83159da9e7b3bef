package model;

/**
 * The brand settings the server sends with its environment (login banner, home page, theme),
 * the keys of ValueTypeRegistry.
 */
public enum ValueType {
    /**
     * Only the names are defined here; no wire code is attached to them.
     */
    BCFG_LOGIN_BANNER_ENABLE,
    BCFG_LOGIN_BANNER_STRING,
    BCFG_LOGIN_BANNER_COLOR,
    BCFG_HOME_PAGE,
    BCFG_CLIENT_THEME_TYPE
}
