/*
 * Drives the messaging and instance-id services directly under Robolectric. It checks what reaches
 * the notification manager, which activity a tap starts, and what lands in the preference stores.
 * deliver wraps a data map and a notification payload into a message on the global topic, then
 * returns whatever sits under notification id 0. open fires that notification's PendingIntent and
 * builds the started main activity with the audio service bound. The "Options",
 * "firebase_messaging" and "firebase_database" preferences hold the results the assertions read.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2.SearchFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** A push shows a notification whose tap opens its classw screen, or its verse. */
    @Test
    public void pushShowsANotificationThatOpensItsScreenOrVerse() throws Exception {
        // A classw push: the title and body are shown exactly as sent.
        Notification screen = deliver(data("classw", "busca"), new RemoteMessage.Notification("Search", "Find a word"));
        assertEquals("Search", screen.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Find a word", screen.extras.getString(Notification.EXTRA_TEXT));
        // Run through the main activity, the tap's intent must leave SearchFragment in the
        // container, so "busca" leads to search.
        YourAppMainActivity main = open(screen);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment);

        // A verse push carries book, chapter and verse as separate keys: book code 43N, chapter 3,
        // verse 16.
        Notification verse = deliver(data("livrow", "43N", "capw", "3", "verw", "16"), new RemoteMessage.Notification("Verse", "John 3:16"));
        open(verse);
        // Opening the verse is observed through the "Options" values the main screen saves, namely
        // the book code and the verse number.
        assertEquals("43N", RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getString("livro", null));
        assertEquals(16, RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getInt("ver", 0));
    }

    /** A second push before the first is tapped: the tap opens the second one's verse. */
    @Test
    public void aTapOpensTheLatestPushsVerse() throws Exception {
        deliver(data("livrow", "43N", "capw", "3", "verw", "16"), new RemoteMessage.Notification("Verse", "John 3:16"));
        // Both pushes are posted under id 0, so the second replaces the first. Firing its
        // PendingIntent must carry the second push's data, not extras left over from the first.
        deliver(data("livrow", "01O", "capw", "1", "verw", "1"), new RemoteMessage.Notification("Verse", "Genesis 1:1")).contentIntent.send();
        assertEquals("01O", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("livrow"));
    }

    /** Title and body from their keys (body args: two); an unknown key or too few args keeps the literal; livrow alone shows nothing. */
    @Test
    public void localizationFallsBackAndAnIncompleteVerseShowsNothing() throws Exception {
        // The title key app_name resolves to its string, and the body key appinvite is formatted
        // with the args. The expected text contains Psalms and no trace of the second arg.
        Notification n = deliver(data(), new RemoteMessage.Notification("literal", "app_name", "Body", "appinvite", new String[] {"Psalms", "-"}));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Invite friends to read Psalms", n.extras.getString(Notification.EXTRA_TEXT));
        // An unknown title key falls back to the literal title instead of failing.
        n = deliver(data(), new RemoteMessage.Notification("literal", "no_such_key", "Body", null, null));
        assertEquals("literal", n.extras.getString(Notification.EXTRA_TITLE));
        // The body key needs two args. With only one, the literal body is kept, so a short arg
        // list does not produce a malformed body.
        n = deliver(data(), new RemoteMessage.Notification("literal", null, "Body", "appinvite", new String[] {"Psalms"}));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        // Clearing first means getNotification(0) returns null unless this last push posts
        // something.
        manager().cancelAll();
        // livrow without capw and verw is incomplete, and no notification is posted for it.
        assertNull(deliver(data("livrow", "43N"), new RemoteMessage.Notification("Verse", "x")));
    }

    /** Token refresh subscribes global and verseday (opted in) and stores the token for a signed-in user. */
    @Test
    public void tokenRefreshSubscribesTopicsAndStoresTheToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first refresh runs signed out and without the verse-of-the-day option. The result is
        // exactly one topic and nothing stored in the database preferences.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(java.util.Collections.singleton("global"), topics());
        assertTrue(app.getSharedPreferences("firebase_database", 0).getAll().isEmpty());

        // pushdayF = 1 opts in to verseday, and signing in gives the service a uid to store the
        // token under.
        app.getSharedPreferences("Options", 0).edit().putInt("pushdayF", 1).commit();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("reader@example.com", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertTrue(topics().contains("verseday"));
        // The stored value must equal the instance id's current token, under the key
        // users/<uid>/tokenid.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("firebase_database", 0).getString("users/" + uid + "/tokenid", null));
    }

    private static Notification deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        // Each call sets up a new service instance, so no state carries over inside the service
        // object from one push to the next.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/global", data, notification));
        // Every push is expected under id 0, so this returns the latest one, or null if nothing
        // was posted.
        return shadowOf(manager()).getNotification(0);
    }

    private static YourAppMainActivity open(Notification notification) throws Exception {
        notification.contentIntent.send();
        // getNextStartedActivity takes the intent the PendingIntent started, and it becomes the
        // main activity's launch intent.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the activity of a tapped PendingIntent's intent, with the audio service bound as the host binds it. */
    private static YourAppMainActivity start(Intent intent) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The main screen binds the audio service as it starts. Registering this binder for that
        // component lets the bind succeed in the test.
        android.app.Service audio = Robolectric.setupService(com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class), audio.onBind(null));
        YourAppMainActivity main = Robolectric.buildActivity(YourAppMainActivity.class, intent).setup().get();
        // settle is repeated twenty times before the activity is returned, so callers inspect
        // fragments and preferences only after that work.
        for (int i = 0; i < 20; i++) AppHost.settle();
        return main;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<String, String>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    private static Set<String> topics() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null);
    }
}
