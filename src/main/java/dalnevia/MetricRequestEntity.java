/*
 * Holds a request entity together with its own NetworkMetricBuilder made from the given
 * configuration, a timer and a content length supplied by the caller.
 */
package dalnevia;

import com.google.firebase.perf.util.Timer;

import config.MetricConfig;

import http.RequestEntity;

import metrics.NetworkMetricBuilder;

public class MetricRequestEntity implements RequestEntity {

    private final RequestEntity entity;
    private final NetworkMetricBuilder metric;
    private final long contentLength;
    private final Timer timer;

    public MetricRequestEntity(RequestEntity entity, final MetricConfig configuration, Timer timer,
                               long contentLength) {
        this.entity = entity;
        // Each instance creates a new builder instead of receiving one.
        this.metric = NetworkMetricBuilder.create(configuration);
        this.contentLength = contentLength;
        this.timer = timer;
    }
}
