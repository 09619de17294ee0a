/*
 * Fragment base that writes one info log line on each lifecycle callback it overrides, naming the
 * concrete class and the event, under a tag that subclasses can replace.
 */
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
     * Protected and not final, so a subclass can assign its own tag, for example in its
     * constructor.
     */
    protected String logTag = "FRAGMENT_EVENTS";

    @Override
    public void onDestroy() {
        logEvent("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logEvent("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        logEvent("onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        logEvent("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logEvent("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        logEvent("OnDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        logEvent("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate logs after super returns, while the other callbacks log before calling super.
        super.onCreate(savedInstanceState);
        logEvent("onCreate");
    }

    @Override
    public void onStart() {
        logEvent("onStart");
        super.onStart();
    }

    /**
     * getClass gives the runtime class, so a subclass logs its own full name, as in "<class name>
     * => onStart".
     */
    protected void logEvent(String m) {
        Log.i(logTag, String.format("%s => %s", this.getClass().getName(), m));
    }
}
