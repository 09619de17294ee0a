/*
 * Stand-in for the built-in printer SDK of Wiseasy (WangPOS) terminals, which is not served and
 * needs the terminal's printer service. Only the members that the app calls. Nothing is printed:
 * each job's calls are kept, in order, as lines of text (e.g. "text:Hello", "qr:..."), and the
 * committed jobs can be read with committedJobs(). getStatus reports the printer as ready (0).
 */
package sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class InnerPrinter {

    public enum FontType {
        DEFAULT, MONOSPACE, SANS_SERIF, SERIF
    }

    public enum Align {
        LEFT, CENTER, RIGHT
    }

    private static final List<List<String>> COMMITTED = new ArrayList<>();

    private List<String> job = new ArrayList<>();

    public InnerPrinter(Context context) throws RemoteException {
        if (context == null) {
            throw new RemoteException("printer service needs a context");
        }
    }

    /** The calls of each committed job, oldest first. */
    public static synchronized List<List<String>> committedJobs() {
        return new ArrayList<>(COMMITTED);
    }

    public void setMode(int mode) throws RemoteException {
        job.add("mode:" + mode);
    }

    public void setLineHeight(int height) throws RemoteException {
        job.add("lineHeight:" + height);
    }

    public void setCopies(int copies) throws RemoteException {
        job.add("copies:" + copies);
    }

    public void getStatus(int[] status) throws RemoteException {
        status[0] = 0;
    }

    public void reset() throws RemoteException {
        job = new ArrayList<>();
    }

    public void start() throws RemoteException {
        job.add("start");
    }

    public void printText(String text, FontType font, int size, Align align, boolean bold, boolean italic, boolean underline) throws RemoteException {
        job.add("text:" + text + "|" + font + "|" + size + "|" + align + (bold ? "|bold" : "") + (italic ? "|italic" : "") + (underline ? "|underline" : ""));
    }

    public void printBitmap(Bitmap bitmap, int width, Align align) throws RemoteException {
        job.add("bitmap:" + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "null") + "|" + width + "|" + align);
    }

    public void printQrCode(String text, int size, Align align) throws RemoteException {
        job.add("qr:" + text + "|" + size + "|" + align);
    }

    public void printBarcode(String text) throws RemoteException {
        job.add("barcode:" + text);
    }

    public void feedLines(int lines) throws RemoteException {
        job.add("feed:" + lines);
    }

    public void commit() throws RemoteException {
        synchronized (InnerPrinter.class) {
            if (!job.isEmpty()) {
                COMMITTED.add(job);
            }
        }
        job = new ArrayList<>();
    }
}
