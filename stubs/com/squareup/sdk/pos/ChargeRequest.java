// Stand-in for the Square Point of Sale SDK's charge request (not served): holds what the app
// asks to charge; only the members the app calls.
package com.squareup.sdk.pos;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ChargeRequest {
    public final int totalAmount;
    public final CurrencyCode currencyCode;
    public final String requestMetadata;
    public final Set<TenderType> tenderTypes;
    public final long autoReturnMillis;
    public final String locationId;

    private ChargeRequest(Builder builder) {
        totalAmount = builder.totalAmount;
        currencyCode = builder.currencyCode;
        requestMetadata = builder.requestMetadata;
        tenderTypes = builder.tenderTypes;
        autoReturnMillis = builder.autoReturnMillis;
        locationId = builder.locationId;
    }

    public enum TenderType {
        CARD, CARD_ON_FILE, CASH, OTHER
    }

    /**
     * This stub has only four error codes, fewer than the Point of Sale SDK's ErrorCode.
     */
    public enum ErrorCode {
        TRANSACTION_CANCELED, TRANSACTION_ALREADY_IN_PROGRESS, NO_NETWORK, UNSUPPORTED_API_VERSION
    }

    public static final class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;
        private String requestMetadata;
        private Set<TenderType> tenderTypes = EnumSet.allOf(TenderType.class);
        private long autoReturnMillis;
        private String locationId;

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        public Builder requestMetadata(String requestMetadata) {
            this.requestMetadata = requestMetadata;
            return this;
        }

        public Builder restrictTendersTo(Collection<TenderType> tenderTypes) {
            this.tenderTypes = EnumSet.copyOf(tenderTypes);
            return this;
        }

        public Builder autoReturn(long timeout, TimeUnit unit) {
            this.autoReturnMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder enforceBusinessLocation(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }

    public static final class Success {
        public final String clientTransactionId;
        public final String serverTransactionId;
        public final String requestMetadata;

        public Success(String clientTransactionId, String serverTransactionId, String requestMetadata) {
            this.clientTransactionId = clientTransactionId;
            this.serverTransactionId = serverTransactionId;
            this.requestMetadata = requestMetadata;
        }
    }

    public static final class Error {
        public final ErrorCode code;
        public final String debugDescription;

        public Error(ErrorCode code, String debugDescription) {
            this.code = code;
            this.debugDescription = debugDescription;
        }
    }
}
