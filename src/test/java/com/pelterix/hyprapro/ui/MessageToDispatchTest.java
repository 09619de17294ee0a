/*
 * Opens the message screen from the roadmap's status-bar icon and checks each way of sending.
 * Pressing send with nothing chosen only shows a warning. A canned item with a note sends its code
 * and the note, and free text alone sends an empty code. The voice path grants the microphone and
 * storage, writes bytes into the file given to the recorder and finishes; the audio request must
 * carry the session host and those bytes, and the file must be deleted afterwards. lastMessage
 * reads the latest message body from the server.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.conditions.VoiceRecorderDialog;
import app.core.LoginPrefs;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** A message to dispatch from the status bar's icon: canned with a note, free text, or voice. */
@RunWith(RobolectricTestRunner.class)
public class MessageToDispatchTest extends DispatchTestBase {

    @Test
    public void aCannedMessageWithANoteAndAFreeTextAreSentAnEmptyOneIsRefused() {
        DriverToDispatchActivity screen = openFromStatusBar();
        // Warnings are searched for in the whole window, not in one view.
        View warnings = screen.getWindow().getDecorView();

        screen.findViewById(R.id.btn_send).performClick();
        // Idling lets the warning show before the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestSupport.findText(warnings, screen.getString(R.string.err_msg_to_dispatch_select_first)));
        assertNull(server.last("MessageToDispatch"));

        RecyclerView list = TestSupport.laidOut(screen.findViewById(R.id.recycler_view));
        list.findContainingItemView(TestSupport.findText(list, "Vehicle breakdown")).performClick();
        ((EditText) screen.findViewById(R.id.txt_msg)).setText("Flat tyre on Rue Peel");
        screen.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(warnings, screen.getString(R.string.msg_to_dispatch_success)) != null);
        JsonObject sent = lastMessage();
        // b holds the chosen canned message's code.
        assertEquals("M2", sent.get("b").getAsString());
        assertEquals("Flat tyre on Rue Peel", sent.get("d").getAsString());

        ((EditText) screen.findViewById(R.id.txt_msg)).setText("Running ten minutes late");
        screen.findViewById(R.id.btn_send).performClick();
        // Compares by reference: the wait ends when the server's latest body is a different object
        // from the first send's.
        TestSupport.idleUntil(() -> lastMessage() != sent);
        // The earlier choice does not carry over to this send, so b comes back empty.
        assertEquals("", lastMessage().get("b").getAsString());
        assertEquals("Running ten minutes late", lastMessage().get("d").getAsString());
    }

    @Test
    public void aVoiceMessageIsRecordedAndItsBytesSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DriverToDispatchActivity screen = openFromStatusBar();

        screen.findViewById(R.id.btn_mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // what the microphone recorded into the recorder's file
        VoiceRecorderDialog recorder = (VoiceRecorderDialog) ShadowDialog.getLatestDialog();
        // The recorder is read through reflection; its shadow gives the output path that the app
        // chose.
        File recording = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder")).getOutputPath());
        // Five known bytes, so the length of the sent audio can be checked.
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4, 5});
        recorder.findViewById(R.id.btn_finish).performClick();

        TestSupport.idleUntil(() -> server.last("MessageToDispatchAudio") != null);
        // The first argument of the audio request is the session's host.
        assertEquals(LoginPrefs.getInstance(screen).getLoginResponse().host, server.last("MessageToDispatchAudio").args.get(0));
        assertEquals(5, server.last("MessageToDispatchAudio").raw.length);
        // The recording's file is removed once it has been sent.
        assertFalse(recording.exists());
    }

    private DriverToDispatchActivity openFromStatusBar() {
        BaseHyprActivity roadmap = acceptingCalls();
        View icon = roadmap.findViewById(R.id.img_msg_dispatch);
        // The icon is visible only in this state, and the click starts the screen that started
        // then takes from the roadmap.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        return started(roadmap);
    }

    private JsonObject lastMessage() {
        // Null until a message has been sent; otherwise the body of the latest one, read through
        // two calls to last.
        return server.last("MessageToDispatch") == null ? null : server.last("MessageToDispatch").body;
    }
}
