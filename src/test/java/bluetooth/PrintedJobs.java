package bluetooth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The bluetooth printer's side of the tests: each socket the app opens to a device is read as a
 * printer would, and what reached it is one job (the bytes, as ISO-8859-1 text), once the app
 * closed the socket or sent nothing more for a while. Tests that print add this shadow to their @Config.
 */
@Implements(BluetoothDevice.class)
public class PrintedJobs extends ShadowBluetoothDevice {

    private static final long QUIET_MS = 300;
    private static final List<Job> JOBS = new ArrayList<>();

    private static class Job {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long last;
        boolean closed;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Job job = new Job();
        synchronized (JOBS) {
            JOBS.add(job);
        }
        Thread printer = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) >= 0; ) {
                    synchronized (JOBS) {
                        job.bytes.write(b);
                        job.last = System.currentTimeMillis();
                    }
                }
            } catch (IOException closed) {
                // the app closed the socket
            }
            synchronized (JOBS) {
                job.closed = true;
            }
        });
        printer.setDaemon(true);
        printer.start();
        return socket;
    }

    /** Waits for the next job that a printer received, letting the app's replies arrive meanwhile, and returns it. */
    public static String nextJob() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (JOBS) {
                for (Job job : JOBS) {
                    if (job.bytes.size() > 0 && (job.closed || System.currentTimeMillis() - job.last > QUIET_MS)) {
                        JOBS.remove(job);
                        return new String(job.bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("no print job reached a printer");
        return null;
    }
}
