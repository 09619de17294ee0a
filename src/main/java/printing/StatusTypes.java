package printing;

/**
 * What a print job does with the document, which document a printer job is for, and the reason
 * stored with a printer status row (by its name()).
 */
public final class StatusTypes {
    private StatusTypes() {
    }

    public enum PrintMode {
        Nothing,
        Display,
        ArchiveAndShow
    }

    public enum PrinterStatus {
        UNDEFINED,
        DEMO,
        PICKUP,
        SALES_SUMMARY,
        SEV_INVOICE,
        SEV_USER_REPPORT,
        VAD
    }

    public enum PrinterStatusType {
        UNDEFINED
    }
}
