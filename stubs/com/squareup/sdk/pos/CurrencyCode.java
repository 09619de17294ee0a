// Stand-in for the Square Point of Sale SDK's currency codes (not served).
package com.squareup.sdk.pos;

public enum CurrencyCode {
    AUD, CAD, EUR, GBP, JPY, USD
}
