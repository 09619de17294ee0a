/*
 * Callback interface for an integer progress value with extra data, and a completion result.
 */
package app.callbacks;

public interface ResultListener {
    void onProgress(int progress, Object extra);

    void onComplete(Object result);
}
