/*
 * Wraps a u2_2 service behind named methods. Each method passes its arguments straight to one
 * service call and returns that call's result unchanged, with no checks and no state besides the
 * service reference fixed at construction.
 */
package app.analytics;

import android.os.Bundle;

import c4.u_2;

import com.google.android.gms.internal.measurement.u2_2;

import java.util.List;
import java.util.Map;

public class AnalyticsBridge {
    private final u2_2 service;

    /**
     * Adds no members, so callers can hand any u_2 implementation to setEventListener under this
     * class's own type.
     */
    public interface EventListener extends  u_2 {
    }

    public AnalyticsBridge(u2_2 service) {
        this.service = service;
    }

    public void logEvent(String origin, String name, Bundle bundle) {
        service.D(origin, name, bundle);
    }

    public List<Bundle> getConditionalProperties(String origin, String name) {
        return service.x(origin, name);
    }

    public int getMaxUserProperties(String name) {
        return service.m(name);
    }

    public Map<String, Object> getUserProperties(String origin, String name, boolean flag) {
        return service.y(origin, name, flag);
    }

    public void clearConditionalProperty(String origin, String name, Bundle bundle) {
        service.F(origin, name, bundle);
    }


    public void setEventListener(EventListener listener) {
        service.b(listener);
    }

    public void setConditionalProperty(Bundle bundle) {
        service.c(bundle);
    }

    public final void setDataCollectionEnabled(boolean flag) {
        service.e(flag);
    }
}
