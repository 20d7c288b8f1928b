/*
 * Drives MusicBrowserService the way a media app and the system would: a MediaBrowser connects
 * over the service's binder and subscribes to the browse tree, and transport commands go straight
 * to the media session's binder stub, which is read out by reflection. ShadowMediaPlayer's create
 * listener collects every player the service makes, so the last one created is the one whose data
 * source and state are checked. Each step is followed by AppHost.settle, so that background work
 * and main-thread posts finish before anything is asserted.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Process;
import android.service.media.MediaBrowserService;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicBrowserServiceTest {

    /**
     * Passed as the calling package with every transport command, the way the system forwards a
     * controller's package.
     */
    private static final String CAR = "com.example.car";

    /** A media app browses testaments, books and chapters and plays one chapter. */
    @Test
    public void browsesTestamentsBooksChaptersAndPlaysOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Registered before the service is set up, so the player it creates at start is captured
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MusicBrowserService service = Robolectric.setupService(MusicBrowserService.class);
        ComponentName name = new ComponentName(app, MusicBrowserService.class);
        // Robolectric does not bind services on its own, so any bindService for this component
        // gets the binder from the real onBind; the next line makes the test's uid own the app's
        // package, so the calling uid resolves to it.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        MediaBrowser browser = new MediaBrowser(app, name, new MediaBrowser.ConnectionCallback(), null);
        browser.connect();
        AppHost.settle();
        // "root" is the browse root id; "ot" and "nt" are its two children.
        assertEquals("root", browser.getRoot());

        assertEquals(2, children(browser, "root").size());
        List<MediaBrowser.MediaItem> ot = children(browser, "ot");
        assertEquals(39, ot.size());
        assertEquals("Genesis", ot.get(0).getDescription().getTitle().toString());
        List<MediaBrowser.MediaItem> nt = children(browser, "nt");
        assertEquals(27, nt.size());
        // Index 3 in the New Testament is John, the fourth book; its 21 children are chapters and
        // are playable leaves.
        List<MediaBrowser.MediaItem> john = children(browser, nt.get(3).getMediaId());
        assertEquals(21, john.size());
        assertTrue(john.get(2).isPlayable());

        String chapter = john.get(2).getMediaId();
        // A chapter's media id is its audio URL, built from the book code and the chapter number,
        // so "43N" with chapter 3 gives ".../43N_3.mp3".
        assertEquals("http://media.example/audio/nvipt/16/43N_3.mp3", chapter);
        // The shadow player needs media info for the source, here a 60-second duration, or
        // preparing it fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(chapter)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The arguments are the calling package, pid 0, the uid, the media id and no extras.
        session(service).onPlayFromMediaId(CAR, 0, Process.myUid(), chapter, null);
        AppHost.settle();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(chapter)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** Previous at the first chapter stays on it; a chapter's end plays the next; skip after the last plays it again; its end stops. */
    @Test
    public void skipPreviousAndAutoAdvanceStayInsideTheQueue() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source gets a 60-second duration, so any chapter URL can be prepared without being
        // registered first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaSession.CallbackStub session = session(Robolectric.setupService(MusicBrowserService.class));
        // Taken right after setup; the later assertions all read this one player, so they rely on
        // the service reusing it for every chapter.
        MediaPlayer player = players.get(players.size() - 1);
        String base = "http://media.example/audio/nvipt/16/";
        session.onPlayFromMediaId(CAR, 0, Process.myUid(), base + "01O_1.mp3", null);
        AppHost.settle();
        // Previous at Genesis chapter 1 stays on it, because there is nothing before it.
        session.onPrevious(CAR, 0, Process.myUid());
        AppHost.settle();
        assertEquals(source(base + "01O_1.mp3"), shadowOf(player).getDataSource());
        // Simulates the end of the track; the service moves on to chapter 2.
        shadowOf(player).invokeCompletionListener();
        AppHost.settle();
        assertEquals(source(base + "01O_2.mp3"), shadowOf(player).getDataSource());
        session.onPlayFromMediaId(CAR, 0, Process.myUid(), base + "66N_22.mp3", null);
        AppHost.settle();
        // Next after Revelation 22, the last chapter, replays it.
        session.onNext(CAR, 0, Process.myUid());
        AppHost.settle();
        assertEquals(source(base + "66N_22.mp3"), shadowOf(player).getDataSource());
        // Completion of the last chapter stops instead of advancing, so the data source stays the
        // same.
        shadowOf(player).invokeCompletionListener();
        AppHost.settle();
        assertEquals(source(base + "66N_22.mp3"), shadowOf(player).getDataSource());
    }

    /** A chapter whose address can't be set shows an error state; the service goes on. */
    @Test
    public void aTrackThatCannotBeSetShowsAnError() throws Exception {
        String chapter = "http://media.example/audio/nvipt/16/43N_3.mp3";
        // setDataSource on this source throws IOException.
        ShadowMediaPlayer.addException(source(chapter), new java.io.IOException("unreachable"));
        MusicBrowserService service = Robolectric.setupService(MusicBrowserService.class);
        session(service).onPlayFromMediaId(CAR, 0, Process.myUid(), chapter, null);
        AppHost.settle();
        // The framework session sits in the "session" field of the service's mediaSession field;
        // its private mPlaybackState holds the last state set.
        MediaSession session = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mediaSession"), "session");
        // The failure is reported as STATE_ERROR rather than thrown out of the service.
        assertEquals(PlaybackState.STATE_ERROR, ((PlaybackState) ReflectionHelpers.getField(session, "mPlaybackState")).getState());
    }

    /** Destroying the service releases its player and its media session. */
    @Test
    public void destroyReleasesThePlayerAndTheSession() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // create() alone, with no start or bind, runs onCreate, which makes the player and the
        // session.
        ServiceController<MusicBrowserService> controller = Robolectric.buildService(MusicBrowserService.class).create();
        // Read before destroy, because the session object is needed afterwards.
        MediaSession session = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mediaSession"), "session");
        controller.destroy();
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        // A null mCallback is taken as the sign that the session was released.
        assertNull(ReflectionHelpers.getField(session, "mCallback"));
    }

    /** The session's binder end, where the system hands a media app's transport controls to it. */
    private static MediaSession.CallbackStub session(MusicBrowserService service) {
        // mCbStub is the binder-side stub behind the session; calling it sends commands without
        // going through a MediaController.
        MediaSession session = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mediaSession"), "session");
        return ReflectionHelpers.getField(session, "mCbStub");
    }

    private static DataSource source(String url) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
    }

    /**
     * Subscribes, settles so onChildrenLoaded can run, then unsubscribes so a later subscribe to
     * the same parent starts fresh; an empty list means nothing loaded within one settle.
     */
    private static List<MediaBrowser.MediaItem> children(MediaBrowser browser, String parent) throws Exception {
        final List<MediaBrowser.MediaItem> items = new ArrayList<MediaBrowser.MediaItem>();
        browser.subscribe(parent, new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> children) {
                items.addAll(children);
            }
        });
        AppHost.settle();
        browser.unsubscribe(parent);
        return items;
    }
}
