/*
 * Wraps an input stream so that reading a response updates a NetworkMetricBuilder. The first read
 * or skip sets the start time unless the metric already had one, each read adds to the byte count,
 * and the first end of stream records the end time and builds the metric. close fills in any
 * values still set and builds the metric again with what was gathered. Every IOException from the
 * inner stream records an end time, goes to NetworkMetricUtils.reportError and is rethrown; mark
 * and markSupported are forwarded without metering.
 */
package dalnevia;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

import metrics.NetworkMetricBuilder;

public final class MeteredInputStream extends InputStream {

    private final InputStream stream;
    private final Timer timer;
    private final NetworkMetricBuilder metric;
    // The time that the first bytes were read from the input stream
    private long startTime;

    public MeteredInputStream(final InputStream stream, final NetworkMetricBuilder metric, Timer timer) {
        this.timer = timer;
        this.stream = stream;
        this.metric = metric;
        // Starts from the metric's existing start time; only if that value is -1 does the first
        // read or skip set it.
        this.startTime = metric.getResponseStartTime();
    }

    /**
     * Stays -1 until a byte is counted, so close does not set a byte count when nothing was read.
     */
    private long bytesRead = -1;
    /**
     * Stays -1 until end of stream or close, which stops the end time from being recorded twice.
     */
    private long endTime = -1;

    @Override
    public int available() throws IOException {
        int result;
        try {
            result = stream.available();
            return result;
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // The value is taken before the inner close and used only if end of stream was never
        // reached.
        long timeTaken = timer.c();
        if (endTime == -1) {
            endTime = timeTaken;
        }
        try {
            stream.close();
            if (bytesRead != -1) {
                metric.setResponseBytes(bytesRead);
            }
            if (startTime != -1) {
                metric.setResponseStartTime(startTime);
            }
            metric.setResponseEndTime(endTime);
            metric.build();
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            int result = stream.read();
            long now = timer.c();

            if (startTime == -1) {
                startTime = now;
            }

            // Only the first -1 builds the metric; later -1 results change nothing.
            if (result == -1 && endTime == -1) {
                endTime = now;
                metric.setResponseEndTime(now);
                metric.build();
            } else if (result != -1) {
                // Math.max turns the starting -1 into 0, so the first byte gives a count of 1, not
                // 0.
                bytesRead = Math.max(bytesRead, 0) + 1;
                metric.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    /**
     *
     * Wraps the inner {@link InputStream#read(byte[])} method. It records the time of the first read and of the end
     * of the stream, and the total bytes read.
     */
    @Override
    public int read(byte[] b) throws IOException {
        try {
            int result = stream.read(b);
            long now = timer.c();

            if (startTime == -1) {
                startTime = now;
            }
            // result == -1 indicates end of stream, as long as the time of end of stream hasn't already been
            // recorded before
            if (result == -1 && endTime == -1) {
                endTime = now;
                metric.setResponseEndTime(now);
                metric.build();
            } else if (result != -1) {
                // Example: starting from -1, reads of 100 and then 50 bytes give counts of 100 and
                // 150.
                bytesRead = Math.max(bytesRead, 0) + result;
                metric.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int result = stream.read(b, off, len);
            long now = timer.c();

            // we need to always update the startTime first, in case this is the first time reading
            if (startTime == -1) {
                startTime = now;
            }

            // result == -1 indicates end of stream, as long as the time of end of stream hasn't already been
            // recorded before
            if (result == -1 && endTime == -1) {
                endTime = now;
                metric.setResponseEndTime(now);
                metric.build();
            } else if (result != -1) {
                bytesRead = Math.max(bytesRead, 0) + result;
                metric.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public void reset() throws IOException {
        try {
            // Only forwarded: bytesRead is not rolled back to the mark, so bytes read again after
            // a reset are counted again.
            stream.reset();
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            long result = stream.skip(n);
            // Skipped bytes count as read bytes; unlike the read methods, skip never builds the
            // metric.
            long now = timer.c();

            if (startTime == -1) {
                startTime = now;
            }

            if (result == -1 && endTime == -1) {
                endTime = now;
                metric.setResponseEndTime(now);
            } else {
                bytesRead = Math.max(bytesRead, 0) + result;
                metric.setResponseBytes(bytesRead);
            }
            return result;
        } catch (IOException e) {
            metric.setResponseEndTime(timer.c());
            NetworkMetricUtils.reportError(metric);
            throw e;
        }
    }

}
