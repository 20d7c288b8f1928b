/*
 * Plays one chapter's audio file from external storage through a single MediaPlayer, exposes it
 * through a MediaSessionCompat and shows a media-style notification with play/pause and stop
 * buttons. onCreate creates the player and registers a receiver for "stop" and "pause" broadcasts.
 * Each onStartCommand reads book and chapter from the "Options" preferences to build the title,
 * resets the player, replaces the session and controller, and prepares the file asynchronously,
 * after which onPrepared starts playback. Notification buttons send "action_"-prefixed intents
 * back to this service, and handleAction routes them through the controller to the session
 * callback, which updates both the notification and the player. Bound clients reach the instance
 * through LocalBinder to read position and duration, to toggle playback and to seek.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.io.File;
import java.util.Random;

public class AudioPlaybackService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Created once in onCreate and reused for every chapter; every public method below assumes
	 * onCreate has already created it.
	 */
	MediaPlayer player;
	String audioUrl, title, chapter, bookCode, bookKey, version;
	String[] bookNames;
	float speed;
	private SharedPreferences prefs;
	private BackupManager backupManager;
	Context context;
	/**
	 * The same id is used to post and to cancel the notification, so each updateNotification
	 * replaces the previous notification instead of adding another.
	 */
	final int notificationId = 1;

	android.support.v4.media.session.MediaSessionCompat mediaSession;
	private android.support.v4.media.session.MediaControllerCompat mediaController;
	private final IBinder binder = new LocalBinder();
	private final Random random = new Random();

	/**
	 * Maps the action strings set by createNotificationAction and updateNotification onto
	 * transport controls, which reach the session callback built in onStartCommand. Play, pause
	 * and stop swallow any exception, such as when no controller exists yet; the other actions are
	 * not wrapped.
	 */
	private void handleAction(Intent intent) {
		if (intent == null || intent.getAction() == null)
			return;

		String action = intent.getAction();
		if (action.equalsIgnoreCase("action_play")) {

			try {
				mediaController.getTransportControls().play();
			} catch (Exception e) {

			}
		} else if (action.equalsIgnoreCase("action_pause")) {
			try {
				mediaController.getTransportControls().pause();
			} catch (Exception e) {

			}
		} else if (action.equalsIgnoreCase("action_fast_forward")) {
			mediaController.getTransportControls().fastForward();
		} else if (action.equalsIgnoreCase("action_rewind")) {
			mediaController.getTransportControls().rewind();
		} else if (action.equalsIgnoreCase("action_previous")) {
			mediaController.getTransportControls().skipToPrevious();
		} else if (action.equalsIgnoreCase("action_next")) {
			mediaController.getTransportControls().skipToNext();
		} else if (action.equalsIgnoreCase("action_stop")) {
			{
				try {
					mediaController.getTransportControls().stop();
				} catch (Exception e) {

				}
				;
			}
		}
	}

	public class LocalBinder extends Binder {
		public AudioPlaybackService getService() {
			return AudioPlaybackService.this;
		}
	}

	public AudioPlaybackService() {

	}

	/**
	 * Position and duration are in milliseconds, as MediaPlayer reports them.
	 */
	public int getPosition() {
		return player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void pause() {
		player.pause();
	}

	public void play() {
		player.start();
	}

	/**
	 * Unlike the session's onStop, this keeps the service alive; under MediaPlayer's state rules a
	 * stopped player needs preparing again before start works.
	 */
	public void stopPlayback() {
		player.stop();
		stopForeground(true);
		cancelNotification(getApplicationContext(), notificationId);

	}

	public void seek(int position) {
		player.seekTo(position);
	}

	/**
	 * Every start intent, including the action intents sent by notification buttons, passes
	 * through the try block. An action intent leaves audioUrl null, so the block throws no later
	 * than new File with a null child, which is before player.reset(); current playback is kept
	 * and control reaches handleAction. A chapter intent that loads resets the player, replaces
	 * the session and starts asynchronous preparation.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			backupManager = new BackupManager(getApplicationContext());
			prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
			version = prefs.getString("versaob", getString(R.string.versaob));

			bookKey = prefs.getString("livro", "01O");
			bookNames = BookUtils.getBookNames(version, getApplicationContext());
			audioUrl = intent.getStringExtra("audio_url");
			chapter = String.valueOf(prefs.getInt("cap", 1));
			// Example: with "cap" set to 3, the title is the name BookUtils picks for bookKey
			// followed by " - 3"; updateNotification uses it as the notification title.
			title = bookNames[BookUtils.getBookIndex(bookKey)] + " - " + chapter;

			bookCode = intent.getStringExtra("01O");
			speed = intent.getFloatExtra("speed", 1f);

			Log.d("AudioPlaybackService", audioUrl);

			File externalFileDir = Environment.getExternalStorageDirectory();
			// audioUrl is resolved as a path relative to the external storage root.
			Uri audioUri = Uri.fromFile(new File(externalFileDir, audioUrl));
			// setDataSource is only allowed in the idle state, so the player is reset first,
			// whatever state the previous chapter left it in.
			player.reset();

			ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(),
					RemoteControlReceiver.class);
			// The previous session is released so only the newest one, with its fresh callback,
			// stays registered.
			if (mediaSession != null)
				mediaSession.release();
			mediaSession = new android.support.v4.media.session.MediaSessionCompat(getApplicationContext(), "example player session",
					mediaButtonReceiver, null);
			// Play and pause swap the notification's first action to the opposite one and change
			// the player only when it is not already in the requested state; skip, fast-forward
			// and rewind only log.
			mediaSession.setCallback(new android.support.v4.media.session.MediaSessionCompat.Callback() {
				@Override
				public void onPlay() {
					super.onPlay();
					Log.v("AudioPlaybackService", "play");
					updateNotification(createNotificationAction(R.drawable.ic_pause_notification,
							getString(R.string.audio_pause), "action_pause"));
					if (!player.isPlaying())
						player.start();
				}

				@Override
				public void onPause() {
					super.onPause();
					Log.v("AudioPlaybackService", "pause");
					updateNotification(createNotificationAction(R.drawable.ic_play_notification,
							getString(R.string.audio_play), "action_play"));
					if (player.isPlaying())
						player.pause();
				}

				@Override
				public void onSkipToPrevious() {
					super.onSkipToNext();
					Log.v("AudioPlaybackService", "voltar");
				}

				@Override
				public void onSkipToNext() {
					super.onSkipToNext();
					Log.v("AudioPlaybackService", "avancar");
				}

				@Override
				public void onFastForward() {
					super.onFastForward();
					Log.v("AudioPlaybackService", "fastforward");

				}

				@Override
				public void onRewind() {
					super.onRewind();
					Log.v("AudioPlaybackService", "rewind");
				}

				@Override
				public void onStop() {
					super.onStop();
					Log.v("AudioPlaybackService", "stop");
					// Stopping cancels the notification, stops the player and drops foreground
					// state before the service stops itself.
					NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
					mNM.cancel(notificationId);
					Intent stopIntent = new Intent(getApplicationContext(), AudioPlaybackService.class);
					stopService(stopIntent);
					player.stop();
					stopForeground(true);
					stopSelf();
				}
			});

			// The controller is bound to this session's token, so the transport calls in
			// handleAction land in the callback above.
			mediaController = new android.support.v4.media.session.MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());

			player.setDataSource(getApplicationContext(), audioUri);
			// prepareAsync returns at once; playback begins in onPrepared when loading finishes.
			player.prepareAsync();
			// The "speed" extra, 1 by default, is applied only on API 23 and newer, where
			// PlaybackParams exists; older devices play at normal speed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
		} catch (Exception e) {
			// An action intent has no audio_url; a chapter that can't be loaded is reported, not played
			if (audioUrl != null) {
				Toast.makeText(getApplicationContext(), R.string.audio_error, Toast.LENGTH_LONG).show();
				return super.onStartCommand(intent, flags, startId);
			}
		}

		// Also called after a successful chapter load; an intent with no action returns from
		// handleAction at once.
		handleAction(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();

        player = new MediaPlayer();

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);

        // These plain broadcast actions are separate from the "action_"-prefixed intents that
        // notification buttons send to onStartCommand.
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop");
        filter.addAction("pause");
        registerReceiver(receiver, filter);
    }

	/**
	 * All actions share request code 1 and flags 0, but their intents differ in action, so the
	 * system keeps a separate PendingIntent for each.
	 */
	public NotificationCompat.Action createNotificationAction(int icon, String title, String intentAction) {
		Intent cIntent = new Intent(getApplicationContext(), AudioPlaybackService.class);
		cIntent.setAction(intentAction);

		PendingIntent piIntent = PendingIntent.getService(getApplicationContext(), 1, cIntent, 0);

		NotificationCompat.Action.Builder builder = new NotificationCompat.Action.Builder(icon, title, piIntent);
		return builder.build();
	}

	private void updateNotification(NotificationCompat.Action playPauseAction) {
		android.support.v7.app.NotificationCompat.MediaStyle style = new android.support.v7.app.NotificationCompat.MediaStyle();
		// Indices 0 and 1 are the play/pause action and the stop action, in the order they are
		// added below.
		style.setShowActionsInCompactView(0,1);
		style.setShowCancelButton(true);

		Intent stopIntent = new Intent(getApplicationContext(), AudioPlaybackService.class);
		stopIntent.setAction("action_stop");
		// Used as the delete intent, so swiping the notification away sends "action_stop" and ends
		// playback through the session's onStop.
		PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_headset_notification)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setContentText(getString(R.string.app_name) + " - " + getString(R.string.titleaudio))
				.setContentTitle(title)
				.setDeleteIntent(stopPendingIntent)
				.setStyle(style);

		builder.addAction(playPauseAction);
		builder.addAction(createNotificationAction(R.drawable.ic_stop_notification,
				getString(R.string.audio_stop), "action_stop"));

		Notification notification = builder.build();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
		notificationManager.notify(notificationId, notification);
	}

	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	/**
	 * Reaching the end of the file stops the service, which then runs onDestroy.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopSelf();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("AudioPlaybackService", "MediaPlayer prepared. Music will play now.");
		player.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The player is stopped only while playing, and the receiver registered in onCreate is
		// unregistered here.
		if (player.isPlaying()) {
			player.stop();
		}
		stopForeground(true);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * A "pause" broadcast toggles: it pauses when playing and starts otherwise; "stop" ends
	 * playback and the service.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
			context = c;

			if (action.equals("stop")) {
				player.stop();
				stopForeground(true);
				stopSelf();
			} else if (action.equals("pause"))
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
		}
	};
}
