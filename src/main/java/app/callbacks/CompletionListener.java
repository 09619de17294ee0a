package app.callbacks;

/**
 * Called once a status request has ended, whatever its outcome.
 */
public interface CompletionListener {
    void onComplete();
}
