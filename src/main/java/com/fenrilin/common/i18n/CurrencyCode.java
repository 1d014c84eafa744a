package com.fenrilin.common.i18n;

/**
 * ISO 4217 currency codes.
 */
public enum CurrencyCode {
    AUD, CAD, CHF, CNY, CZK, DKK, EUR, GBP, HUF, JPY, NOK, PLN, RUB, SEK, USD;

    /**
     * The ISO 4217 code, as java.util.Currency.getInstance takes it.
     */
    public String getName() {
        // Same as name(), so constants must keep the exact ISO spelling.
        return name();
    }
}
