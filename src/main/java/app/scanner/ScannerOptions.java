/*
 * Holds a barcode-format bitmask and an executor in final fields, built through the nested
 * Builder, with equals and hashCode comparing both fields so equal settings compare equal.
 */
package app.scanner;

import java.util.concurrent.Executor;

import com.google.android.gms.common.internal.Objects;

public class ScannerOptions {
    private final int formats;
    private final Executor executor;

    ScannerOptions(int formats, Executor executor) {
        this.formats = formats;
        this.executor = executor;
    }

    public final int getFormats() {
        return formats;
    }

    public final Executor getExecutor() {
        return executor;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScannerOptions)) {
            return false;
        }
        ScannerOptions scannerOptions = (ScannerOptions) obj;
        // Objects.equal treats two null executors as equal.
        return formats == scannerOptions.formats && Objects.equal(executor, scannerOptions.executor);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return Objects.hashCode(formats, executor);
    }

    public static class Builder {
        private Executor executor;
        private int formats = 0;

        public ScannerOptions build() {
            return new ScannerOptions(formats, executor);
        }

        /**
         * Each call replaces the mask with format and then ORs in the extra values, e.g.
         * setFormats(1, 2, 4) gives 7; without any call the mask stays 0.
         */
        public Builder setFormats(int format, int... moreFormats) {
            formats = format;
            if (moreFormats != null) {
                for (int i : moreFormats) {
                    formats |= i;
                }
            }
            return this;
        }
    }
}
