/*
 * Declares a single callback that receives a Firebase Performance PerfSession.
 */
package app.perf;

import com.google.firebase.perf.session.PerfSession;

public interface PerfSessionListener {
    void onSessionChanged(PerfSession perfSession);
}
