package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Fragment that logs its lifecycle events.
 */
public class LoggingFragment extends Fragment {

    /**
     * Protected so that a subclass can log under its own tag.
     */
    protected String logTag = "FRAGMENT_EVENTS";

    @Override
    public void E0() {
        logEvent("onDestroy");
        super.E0();
    }

    @Override
    public void P0() {
        logEvent("onPause");
        super.P0();
    }

    @Override
    public void U0() {
        logEvent("onResume");
        super.U0();
    }

    @Override
    public void X0() {
        logEvent("onStop");
        super.X0();
    }

    @Override
    public void G0() {
        logEvent("onDestroyView");
        super.G0();
    }

    @Override
    public void H0() {
        logEvent("OnDetach");
        super.H0();
    }

    @Override
    public void w0(Context context) {
        logEvent("onAttach");
        super.w0(context);
    }

    /**
     * Logs after super, whereas the other hooks log before delegating.
     */
    @Override
    public void z0(Bundle savedInstanceState) {
        super.z0(savedInstanceState);
        logEvent("onCreate");
    }

    @Override
    public void W0() {
        logEvent("onStart");
        super.W0();
    }

    protected void logEvent(String m) {
        // Uses the runtime class name, e.g. "app.dialog.MessageFragment => onResume" for a
        // subclass instance.
        Log.i(logTag, String.format("%s => %s", this.getClass().getName(), m));
    }
}
