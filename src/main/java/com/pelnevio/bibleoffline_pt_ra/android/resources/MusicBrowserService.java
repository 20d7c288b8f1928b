/*
 * Serves the Bible audio as a media browser service. onCreate builds one queue entry per chapter,
 * each keyed by that chapter's remote MP3 URL, and wires a media session whose callbacks move
 * through the queue. currentItem, previousIndex and nextIndex are shared by the session callbacks
 * and the completion listener, and prepareTrack loads and starts each new track. Browsing clients
 * walk from root to the two testament folders, then to a book (an "@" id matching a track's icon
 * URI), then to its playable chapters.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.util.ArrayList;
import java.util.List;

public class MusicBrowserService extends android.support.v4.media.MediaBrowserServiceCompat
{
    private SharedPreferences preferences;
    private BackupManager backupManager;
    private List<android.support.v4.media.MediaMetadataCompat> queue;
    private MediaPlayer mediaPlayer;
    private android.support.v4.media.session.MediaSessionCompat mediaSession;
    /**
     * The queue entry being played or last loaded. It stays null until the first play request, and
     * onPlay uses that to choose between starting at the queue head and resuming.
     */
    private android.support.v4.media.MediaMetadataCompat currentItem;
    /**
     * previousIndex and nextIndex bracket the current item, one below and one above its queue
     * position. Selecting position 4 gives 3 and 5; a skip then plays 5 and moves them to 4 and 6.
     */
    private int previousIndex;
    private int nextIndex;
    /**
     * Length in milliseconds that the player reports once a track is prepared; it is copied into
     * the session metadata.
     */
    private int duration;
    /**
     * Bible version key read from the "Options" preferences. It selects the book names, the book
     * id array and the audio folder.
     */
    String version;
    /**
     * Default audio host, replaced in onCreate when remote config supplies a non-empty "hostaudio"
     * value.
     */
    String audioBaseUrl = "http://media.example/audio/";
    /**
     * Display names indexed by book position 0 to 65, used as artist, genre and browse titles.
     */
    String bookNames[];
    String bookIds[];

    @Override
    public void onCreate() {
        super.onCreate();

        String metaDataUrl;
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        this.version = preferences.getString("versaob", getString(R.string.versaob));
        bookNames = BookUtils.getBookNames(version, this);
        // The versions listed here, and any whose key contains "sqlite", take the Portuguese book
        // id array; every other version takes the English one.
        if(version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")){
            bookIds = getResources().getStringArray(R.array.ablivros_pt);
        }else{
            bookIds = getResources().getStringArray(R.array.ablivros_en);
        }
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfigHelper = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // The remote value is used only when it is non-empty, so an unset key keeps the default
        // host.
        if(!remoteConfigHelper.getString("hostaudio").isEmpty()){
            audioBaseUrl = remoteConfigHelper.getString("hostaudio");
        }
        String versionFolder = "nvipt";
        // Only these four Spanish versions read from the nvies folder; every other version,
        // English ones included, uses nvipt.
        if(version.contentEquals("spanish_reina_valera_1909") || version.contentEquals("spanish_reina_valera_nt_1858") ||
                version.contentEquals("spanish_sagradas_escrituras_1569") || version.contentEquals("nvies")){
            versionFolder = "nvies";
        }
        // Worked example: with the default host and a Portuguese version, chapter 3 of a book with
        // id X gets the MEDIA_ID audioBaseUrl + "nvipt/16/X_3.mp3".
        metaDataUrl = audioBaseUrl+versionFolder+"/16/";
            // Build the queue with one track per chapter of every book

            queue = new ArrayList<>();
            // The queue is ordered by book index, then chapter. A track's position is therefore
            // the sum of the chapter counts of earlier books plus its chapter minus one, and
            // skipping and auto-advance depend on this flat order.
            for(int b = 0; b < 66; b++){
                String bId = BookUtils.getBookId(b);
                String bname = bookNames[b];
                int chapters = BookUtils.getChapterCount(bId);
                for(int i = 1; i <= chapters; i++){
                        // MEDIA_ID doubles as the stream URL handed to the player.
                        // DISPLAY_ICON_URI holds "@" plus the book id, which onLoadChildren uses
                        // as the key to list a book's chapters.
                        queue.add(new android.support.v4.media.MediaMetadataCompat.Builder()
                                .putString("android.media.metadata.MEDIA_ID", metaDataUrl + bId + "_" + i + ".mp3")
                                .putString("android.media.metadata.TITLE", getString(R.string.capitulo)+" "+i)
                                .putString("android.media.metadata.ARTIST", bname)
                                .putString("android.media.metadata.GENRE", bname)
                                .putString("android.media.metadata.DISPLAY_ICON_URI", "@"+bId)
                                .build());
                }
            }

            // One player and one session live for the whole service; onDestroy releases both.
            mediaPlayer = new MediaPlayer();
            mediaSession = new android.support.v4.media.session.MediaSessionCompat(this, "MyMusicService");
            mediaSession.setCallback(new android.support.v4.media.session.MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    // The first play request starts at queue position 0, and previousIndex -1
                    // marks that nothing precedes it. Later requests resume the already prepared
                    // player without reloading.
                    if (currentItem == null) {

                        // Play the first song
                        currentItem = queue.get(0);
                        previousIndex = -1;
                        nextIndex = 1;
                        prepareTrack();
                    } else {
                        mediaPlayer.start();
                        // 3 = playing
                        mediaSession.setPlaybackState( buildPlaybackState( android.media.session.PlaybackState.STATE_PLAYING ) );
                    }
                }

                @Override
                public void onPlayFromMediaId(final String mediaId, final Bundle extras) {

                    // Linear search by media id; on a match, the bracketing indexes are set from
                    // the found position. When nothing matches, currentItem and both indexes keep
                    // their old values, and prepareTrack reloads whatever currentItem already
                    // holds.
                    int posi = 0;
                    for (android.support.v4.media.MediaMetadataCompat m : queue) {
                        if (m.getDescription().getMediaId().equals(mediaId)) {
                            currentItem = m;
                            previousIndex = posi-1;
                            nextIndex = posi+1;
                            break;
                        }
                        posi++;
                    }

                    prepareTrack();
                }

                @Override
                public void onPause() {
                    mediaPlayer.pause();
                    // 2 = paused
                    mediaSession.setPlaybackState( buildPlaybackState( android.media.session.PlaybackState.STATE_PAUSED ) );
                }
                @Override
                public void onSkipToNext() {
                    Log.v("MusicBrowserService", "Entrei Skip: "+nextIndex);

                    // A next index past 1188 is pinned to 1188, with previousIndex two below it to
                    // keep the two-apart bracket. Playing then shifts them to 1187 and 1189.
                    if(nextIndex > 1188){
                        previousIndex = 1186;
                        nextIndex = 1188;
                    }
                        // prepareTrack only schedules an asynchronous prepare. The indexes are
                        // shifted afterwards, but before the completion listener can read them.
                        currentItem = queue.get(nextIndex);
                        prepareTrack();
                        previousIndex = previousIndex+1;
                        nextIndex = nextIndex+1;
                }

                @Override
                public void onSkipToPrevious() {
                    Log.v("MusicBrowserService", "Entrei Previous: "+previousIndex);
                    // Below the queue head the indexes reset to 0 and 2. Position 0 then plays and
                    // the fields become -1 and 1, so another previous press replays position 0.
                    if(previousIndex < 0){
                        previousIndex = 0;
                        nextIndex = 2;
                    }
                        // Example: with previous 2 and next 4, position 2 plays and the indexes
                        // become 1 and 3.
                        currentItem = queue.get(previousIndex);
                        prepareTrack();
                        previousIndex = previousIndex-1;
                        nextIndex = nextIndex-1;
                }

            } );

            // Handles media buttons and transport controls
            mediaSession.setFlags( 3 );
            mediaSession.setActive(true);
            setSessionToken(mediaSession.getSessionToken());

    }

    @Override
    public void onDestroy() {
        // Releases the player and session created in onCreate before the base class tears the
        // service down.
        mediaPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }


    /**
     * Builds a state snapshot from the player's current position, normal speed and the
     * elapsed-realtime timestamp at which that position was read. Controllers can use these to
     * advance the position themselves while playing.
     */
    private android.support.v4.media.session.PlaybackStateCompat buildPlaybackState( final int state ) {
        return new android.support.v4.media.session.PlaybackStateCompat.Builder()
                // Supported transport actions
                .setActions(1588L)
                .setState( state, mediaPlayer.getCurrentPosition(), 1.0f, SystemClock.elapsedRealtime() )
                .build();
    }
    /**
     * Loads currentItem into the player and starts it once ready, so currentItem must be set
     * first. The session is told at once that it is playing and gets the queue metadata. The
     * prepared listener later replaces that metadata with a version carrying the duration and a
     * bitmap icon, then starts playback.
     */
    private void prepareTrack() {

        mediaSession.setPlaybackState( buildPlaybackState( android.media.session.PlaybackState.STATE_PLAYING ) );

        //Update Media Title
        mediaSession.setMetadata(currentItem);
        try {
            // reset returns the player to the idle state, which setDataSource requires once a
            // track has been loaded. A failure here publishes the error state (7), as a player
            // without a source can't be prepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(currentItem.getDescription().getMediaId()));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            e.printStackTrace();
            mediaSession.setPlaybackState( buildPlaybackState( android.media.session.PlaybackState.STATE_ERROR ) );
            return;
        }

        // Both listeners are set again on every call, replacing those from the previous track.
        // They read currentItem and the indexes when they fire, not when they are set.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared( final MediaPlayer mp ) {
                duration = mediaPlayer.getDuration();
                //Set track details
                final android.support.v4.media.MediaMetadataCompat meta = new android.support.v4.media.MediaMetadataCompat.Builder()
                        .putString( "android.media.metadata.MEDIA_ID", currentItem.getDescription().getMediaId() )
                        .putString( "android.media.metadata.TITLE", currentItem.getDescription().getTitle().toString())
                        .putString( "android.media.metadata.ARTIST", currentItem.getDescription().getSubtitle().toString() )
                        .putString( "android.media.metadata.GENRE", currentItem.getDescription().getSubtitle().toString() )
                        .putString( "android.media.metadata.DISPLAY_ICON_URI", currentItem.getDescription().getIconUri().toString() )
                        .putBitmap( "android.media.metadata.DISPLAY_ICON", BitmapFactory.decodeResource( getResources(), R.drawable.ic_music_note_black_24dp ) )
                        .putLong( "android.media.metadata.DURATION", duration )
                        .build();
                mediaSession.setMetadata(meta);
                mp.start();
            }

        }); // End of setOnPrepared
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a track finishes, the next queue position plays and both indexes shift by
                // one, as in a skip. Once nextIndex exceeds 1188, no further track is loaded.
                Log.v("MusicBrowserService", "Complete");
                // Go to next
                if(nextIndex <= 1188) {
                    currentItem = queue.get(nextIndex);
                    prepareTrack();
                    previousIndex = previousIndex+1;
                    nextIndex = nextIndex+1;
                }
            }
        });

        // Returns at once; playback begins in the prepared listener, so the track is not yet
        // playing when this method returns.
        mediaPlayer.prepareAsync();

    }

    @Override
    public android.support.v4.media.MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                            Bundle rootHints
    ) {
        // Every caller gets the same "root" id with no extras, and onLoadChildren keys its first
        // level on it.
        return new android.support.v4.media.MediaBrowserServiceCompat.BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final android.support.v4.media.MediaBrowserServiceCompat.Result<List<android.support.v4.media.MediaBrowserCompat.MediaItem>> result) {

        final List<android.support.v4.media.MediaBrowserCompat.MediaItem> results = new ArrayList<>();

        // Branches are checked in order, with ids compared ignoring case. Root gives the two
        // testament folders, "ot" books 0–38, "nt" books 39–65, an id containing "@" that book's
        // chapters, and any other id the whole queue as playable items.
        if ( "root".equalsIgnoreCase(parentMediaId)) {

            android.support.v4.media.MediaDescriptionCompat.Builder ot = new android.support.v4.media.MediaDescriptionCompat.Builder();
            ot.setMediaId("ot");
            ot.setTitle(getString(R.string.option2));
            ot.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_my_library_music_black_24dp));
            // 1 = browsable
            results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(ot.build(), android.media.browse.MediaBrowser.MediaItem.FLAG_BROWSABLE));

            android.support.v4.media.MediaDescriptionCompat.Builder nt = new android.support.v4.media.MediaDescriptionCompat.Builder();
            nt.setMediaId("nt");
            nt.setTitle(getString(R.string.option3));
            nt.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_my_library_music_black_24dp));
            results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(nt.build(), android.media.browse.MediaBrowser.MediaItem.FLAG_BROWSABLE));

        }else if("ot".equalsIgnoreCase(parentMediaId)) {
            for(int b = 0; b < 39; b++){
                String bId = BookUtils.getBookId(b);
                android.support.v4.media.MediaDescriptionCompat.Builder ot = new android.support.v4.media.MediaDescriptionCompat.Builder();
                ot.setMediaId("@"+bId);
                ot.setTitle(bookNames[b]);
                ot.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_my_library_music_black_24dp));
                results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(ot.build(), android.media.browse.MediaBrowser.MediaItem.FLAG_BROWSABLE));
            }
        }else if("nt".equalsIgnoreCase(parentMediaId)) {
            for(int b = 39; b < 66; b++){
                String bId = BookUtils.getBookId(b);
                android.support.v4.media.MediaDescriptionCompat.Builder nt = new android.support.v4.media.MediaDescriptionCompat.Builder();
                nt.setMediaId("@"+bId);
                nt.setTitle(bookNames[b]);
                nt.setIconBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_my_library_music_black_24dp));
                results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(nt.build(), android.media.browse.MediaBrowser.MediaItem.FLAG_BROWSABLE));
            }
        }else if(parentMediaId.contains("@")){
            for (android.support.v4.media.MediaMetadataCompat song : queue) {
                // Matches the "@"+book id stored in each track's icon URI, so chapters come back
                // in queue order.
                if(song.getDescription().getIconUri().toString().equalsIgnoreCase(parentMediaId)) {
                    // 2 = playable
                    results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(song.getDescription(), android.media.browse.MediaBrowser.MediaItem.FLAG_PLAYABLE));
                }
            }
        }else{
            for (android.support.v4.media.MediaMetadataCompat song : queue) {
                    results.add(new android.support.v4.media.MediaBrowserCompat.MediaItem(song.getDescription(), android.media.browse.MediaBrowser.MediaItem.FLAG_PLAYABLE));
            }
        }

        // The result is sent before returning, so the call completes synchronously.
        result.sendResult(results);
    }
}
