/*
 * Runs AudioPlaybackService by calling onStartCommand directly with the intents the main screen,
 * the notification actions and the media-button receiver would send. It checks the playing state,
 * player speed, toasts and notification id 1. ShadowMediaPlayer is told in advance how each
 * chapter file under external storage behaves: a 60-second track that plays, or one that throws on
 * load. Every delivery is followed by AppHost.settle, so work the service posts finishes before
 * the assertions.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {

    /** The chapter plays at its speed with its notification, as the main screen starts it; notification actions, media buttons and the "pause" broadcast control it; stop ends it. */
    @Test
    public void playbackFollowsNotificationActionsAndMediaButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The book code and chapter in "Options" become the notification title: 43N and 3 give
        // "John - 3".
        app.getSharedPreferences("Options", 0).edit().putString("livro", "43N").putInt("cap", 3).commit();
        String audio = "Bible/audio/43N_3.mp3";
        // MediaInfo gives a 60000 ms duration and no preparation delay. It is keyed by the
        // absolute file under external storage, which is what the relative audio_url points to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), audio))),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlaybackService service = Robolectric.setupService(AudioPlaybackService.class);
        // The play intent carries the relative path, a speed of 1.5 and action_play.
        deliver(service, new Intent(app, AudioPlaybackService.class).putExtra("audio_url", audio).putExtra("speed", 1.5f).setAction("action_play"));
        assertTrue(service.isPlaying());
        // The speed extra reaches the player's PlaybackParams unchanged.
        assertEquals(1.5f, service.player.getPlaybackParams().getSpeed(), 0f);
        // No toast means no error report for a readable file.
        assertNull(ShadowToast.getTextOfLatestToast());
        // While playing, the first notification action is pause.
        Notification playing = shadowOf(manager()).getNotification(1);
        assertEquals("John - 3", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.audio_pause), playing.actions[0].title.toString());

        // A pause media key goes through RemoteControlReceiver, which starts the service with an
        // intent instead of calling it. That intent is taken from the started-service queue and
        // delivered.
        new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        deliver(service, shadowOf(app).getNextStartedService());
        assertFalse(service.isPlaying());
        Notification shown = shadowOf(manager()).getNotification(1);
        assertEquals("John - 3", shown.extras.getString(Notification.EXTRA_TITLE));
        // Pausing keeps the notification and its title, but the first action turns into play.
        assertEquals(app.getString(R.string.audio_play), shown.actions[0].title.toString());

        // Firing the saved intent of the play action resumes playback.
        deliver(service, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertTrue(service.isPlaying());
        // The "pause" broadcast is a separate path that needs no intent delivery, only a settle.
        app.sendBroadcast(new Intent("pause"));
        AppHost.settle();
        assertFalse(service.isPlaying());

        // The second action stops playback: the service stops itself and removes notification 1.
        deliver(service, shadowOf(shadowOf(manager()).getNotification(1).actions[1].actionIntent).getSavedIntent());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(manager()).getNotification(1));
    }

    /** A chapter whose file can't be read is reported to the user, and no player notification claims it plays. */
    @Test
    public void aChapterThatCannotBeReadSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String audio = "Bible/audio/43N_4.mp3";
        // Loading this file throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), audio))),
                new java.io.IOException("unreadable"));
        AudioPlaybackService service = Robolectric.setupService(AudioPlaybackService.class);
        deliver(service, new Intent(app, AudioPlaybackService.class).putExtra("audio_url", audio).setAction("action_play"));
        assertEquals(app.getString(R.string.audio_error), ShadowToast.getTextOfLatestToast());
        // The error leaves no playing notification under id 1.
        assertNull(shadowOf(manager()).getNotification(1));
    }

    private static void deliver(AudioPlaybackService service, Intent intent) throws Exception {
        // Flags 0 and start id 2 are passed, as for a normal start.
        service.onStartCommand(intent, 0, 2);
        AppHost.settle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
