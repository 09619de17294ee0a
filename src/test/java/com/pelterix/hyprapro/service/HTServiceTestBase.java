package com.pelterix.hyprapro.service;

import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.NotificationHelper;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * The service's own process-wide state is reset before each test, as a new process would have it.
 */
abstract class HTServiceTestBase extends ServiceTestBase {

    @Before
    public void newProcess() throws Exception {
        HTService.setOnline(false, app);
        HTService.gpsEnabled = false;
        HTService.isOnlineFlag = false;
        MyApplication.inForeground = false;
        // the singleton keeps the first application's notification manager
        Field helper = NotificationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // the sounds are short clips that Robolectric's player plays as such
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    HTService start() {
        return TestSupport.created(Robolectric.buildService(HTService.class)).startCommand(0, 1).get();
    }
}
