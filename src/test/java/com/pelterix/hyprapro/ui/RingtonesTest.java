/*
 * Follows the settings path to the list of ringtone types, opens one type's page, picks a sound
 * through the page's JavaScript bridge, and does the system's part of the download the app
 * requests. It then checks the stored choice, the list row and the player the app builds for a new
 * call. SoundPrefs is held as one shared instance, so it is cleared before each test. download
 * fetches the file itself over HTTP, writes it where the request said, marks the request done and
 * broadcasts completion, after which the page's screen is expected to have finished.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.SoundPrefs;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Settings, ringtones: a type's ringtone chosen on its page, downloaded, stored and played. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest extends RoadmapTestBase {

    @Before
    public void forgetTheSoundsOfThePreviousTest() {
        // Dropping the cached instance keeps a sound chosen in one test from carrying into the
        // next.
        SoundPrefs.clearInstance();
    }

    @Test
    public void aChosenRingtoneIsDownloadedStoredAndPlayed() throws Exception {
        RingtoneTypesActivity types = openRingtoneTypes();
        RecyclerView list = TestSupport.laidOut((RecyclerView) types.findViewById(R.id.recycler_view));
        // Eight types are listed, and the first shows the default label while no sound is chosen.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(types.getString(R.string.lblDefault), ringtoneOf(list, 0));

        // the first type (a request): its page offers the sounds of that type, none chosen yet
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent attachIntent = shadowOf(types).getNextStartedActivity();
        RingtoneAttachActivity attach = Robolectric.buildActivity(RingtoneAttachActivity.class, attachIntent).setup().get();
        WebView view = attach.findViewById(R.id.webview);
        // The first row's page URL carries type 1, an empty name since nothing is chosen yet, and
        // the device language.
        assertEquals(server.baseUrl(StandInServer.WEB) + "/MobilePages/RingtoneList.aspx?type=1&name=&lng=" + Locale.getDefault().getLanguage(),
                shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        assertTrue(page.contains("JSInterface.selectedFile('bell.wav')"));
        assertTrue(page.contains("JSInterface.selectedFile('horn.wav')"));
        // With chime.wav absent and no " checked" text, the page lists only this type's sounds and
        // none is preselected.
        assertTrue(!page.contains("chime.wav") && !page.contains(" checked"));

        // the page's radio tells the app the file; apply downloads it
        Object bridge = shadowOf(view).getJavascriptInterface("JSInterface");
        // The registered bridge object is called through reflection with the file name, as the
        // page's radio would call it.
        bridge.getClass().getMethod("selectedFile", String.class).invoke(bridge, "bell.wav");
        attach.findViewById(R.id.btn_apply).performClick();
        // The expected download URL puts the login response's host value as a path segment before
        // the file name.
        String session = LoginPrefs.getInstance(attach).getLoginResponse().host;
        download(server.baseUrl(StandInServer.SERVICE) + "/GetRingtone/" + session + "/bell.wav");
        assertTrue(attach.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        // Type 1 now stores the chosen file name.
        assertEquals("bell.wav", SoundPrefs.getInstance(attach).getSoundName(1));

        // the list shows it, and the next request rings with it
        shadowOf(types).receiveResult(attachIntent, Activity.RESULT_OK, null);
        TestSupport.laidOut(list);
        // Once the result is passed back and the list is laid out again, the first row shows the
        // name without its .wav extension.
        assertEquals("bell", ringtoneOf(list, 0));
        Uri sound = Uri.parse(SoundPrefs.getInstance(attach).getNewCallSound());
        // ShadowMediaPlayer must be given media info (here 500 ms long) for that exact data source
        // before a player can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer built from here on, so the first one the
        // app makes can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        new AudioPlayer().playLoopSound(RuntimeEnvironment.getApplication());
        // The first player built for the loop sound plays the chosen file's URI.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aRingtoneStoredWithoutAnExtensionIsListedByItsName() {
        // A stored URI without an extension still gives a row text of bell, its last path segment.
        SoundPrefs.getInstance(activity).setNewCallSound("file:///sdcard/ringtones/bell");
        RingtoneTypesActivity types = openRingtoneTypes();
        RecyclerView list = TestSupport.laidOut((RecyclerView) types.findViewById(R.id.recycler_view));
        assertEquals("bell", ringtoneOf(list, 0));
    }

    /** Drawer → Settings → Ringtones: the list of the ringtone types. */
    private RingtoneTypesActivity openRingtoneTypes() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_setting));
        // The drawer's settings item starts SettingsActivity, which is built here from the intent
        // it started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = TestSupport.laidOut((RecyclerView) settings.findViewById(R.id.recycler_view));
        ((android.view.View) TestSupport.findText(rows, settings.getString(R.string.settings_ringtones)).getParent()).performClick();
        return Robolectric.buildActivity(RingtoneTypesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static String ringtoneOf(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null unless the list has been laid out, which
        // callers do first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ringtone)).getText().toString();
    }

    /** Does the system's part of the one download asked for: fetches its URL to its destination, then tells the app. */
    private static void download(String expectedUrl) throws Exception {
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = 0;
        // With exactly one request queued, it is looked up with id 0, and the same id goes into
        // the completion broadcast.
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        assertEquals(expectedUrl, shadow.getUri().toString());
        HttpURLConnection connection = (HttpURLConnection) new URL(expectedUrl).openConnection();
        File file = new File(shadow.getDestination().getPath());
        // The destination's folder is created before the copy, and REPLACE_EXISTING overwrites any
        // earlier file there.
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The file must begin with the four ASCII bytes RIFF, the header of a WAV file.
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        // The status is set to successful before the broadcast, so any query made while handling
        // it finds the download complete.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling delivers the broadcast to the app's receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
