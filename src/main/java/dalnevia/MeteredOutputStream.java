/*
 * Adds each write's byte count to the metric's request size and, on close, records the request end
 * time with timer.c() before closing the inner stream. Any IOException from close, flush or a
 * write sets the response end time, goes to NetworkMetricUtils.reportError and is rethrown.
 */
package dalnevia;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.OutputStream;

import metrics.NetworkMetricBuilder;

/**
 * An implementation of {@link OutputStream} that wraps an existing {@link OutputStream} instance and updates a
 * {@link NetworkMetricBuilder} instance as the data is written into it.
 *
 * It records the network payload size sent for a HTTP request.
 *
 */
public final class MeteredOutputStream extends OutputStream {

    private final OutputStream outputStream;
    private final Timer timer;
    NetworkMetricBuilder metric;
    /**
     * -1 means nothing has been written yet; close then leaves the request size unset.
     */
    long bytesWritten = -1;

    public MeteredOutputStream(final OutputStream outputStream, final NetworkMetricBuilder metric, Timer timer) {
        this.outputStream = outputStream;
        this.metric = metric;
        this.timer = timer;
    }

    @Override
    public void close() throws IOException {
        if (bytesWritten != -1) {
            metric.setRequestBytes(bytesWritten);
        }
        // Set before the inner close, so the request end time is recorded even when that close
        // throws.
        metric.setRequestEndTime(timer.c());
        try {
            outputStream.close();
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            outputStream.flush();
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void write(final int oneByte) throws IOException {
        try {
            outputStream.write(oneByte);
            // The first write turns -1 into 0 before adding; writes of 1 byte and then 10 bytes
            // give counts of 1 and 11.
            if (bytesWritten == -1) {
                bytesWritten = 0;
            }
            bytesWritten += 1;
            metric.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void write(final byte[] buffer) throws IOException {
        try {
            outputStream.write(buffer);
            if (bytesWritten == -1) {
                bytesWritten = 0;
            }
            // Adds the full array length.
            bytesWritten += buffer.length;
            metric.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws IOException {
        try {
            outputStream.write(buffer, offset, length);
            if (bytesWritten == -1) {
                bytesWritten = 0;
            }
            // Only length is added: writing offset 4 and length 10 from a 64-byte buffer adds 10.
            bytesWritten += length;
            metric.setRequestBytes(bytesWritten);
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

}
