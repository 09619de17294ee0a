/*
 * Callback interface that receives one entry string together with its URI string.
 */
package app.callbacks;

public interface EntryListener {
    void onEntry(String entry, String entryUri);
}
