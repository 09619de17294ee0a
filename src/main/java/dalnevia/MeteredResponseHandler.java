/*
 * Decorates a response handler: it records the end time from timer.c(), the status code and, where
 * NetworkMetricUtils finds them, the content length and type, builds the metric, and only then
 * passes the response to the wrapped handler.
 */
package dalnevia;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import metrics.NetworkMetricBuilder;

public class MeteredResponseHandler<T> implements ResponseHandler<T> {

    private final ResponseHandler<? extends T> handler;
    private final Timer timer;
    private final NetworkMetricBuilder metric;

    public MeteredResponseHandler(ResponseHandler<? extends T> handler, Timer timer,
        NetworkMetricBuilder metric) {
        this.handler = handler;
        this.timer = timer;
        this.metric = metric;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        // Recorded before the wrapped handler runs, so the metric does not include that handler's
        // processing or any exception it throws.
        metric.setResponseEndTime(timer.c());
        metric.setStatusCode(response.getStatusLine().getStatusCode());

        final Long responsePayloadBytes = NetworkMetricUtils.getContentLength(response);
        // A null length leaves the metric's byte count unchanged.
        if (responsePayloadBytes != null) {
            metric.setResponseBytes(responsePayloadBytes);
        }

        final String responseContentType = NetworkMetricUtils.getContentType(response);
        if (responseContentType != null) {
            metric.setContentType(responseContentType);
        }

        metric.build();
        return this.handler.handleResponse(response);
    }
}
