// Stands in for the app's missing RemoteControlReceiver: the media-button receiver of AudioPlaybackService's session.
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Receives android.intent.action.MEDIA_BUTTON (declared in the manifest) and forwards each key
 * press to AudioPlaybackService as one of the actions its handleAction understands.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            return;
        // A broadcast without a KeyEvent extra yields null here and is dropped by the next check.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down half of a press is forwarded, so one press makes one service call
        // rather than two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
            return;
        String action = actionFor(event.getKeyCode());
        if (action == null)
            return;
        try {
            // An explicit intent to AudioPlaybackService. The action string carries the whole
            // command, with no extras.
            context.startService(new Intent(context, AudioPlaybackService.class).setAction(action));
        } catch (RuntimeException e) {
            // Starting a service from the background may be refused; the button press is dropped.
            Log.v("RemoteControlReceiver", "not forwarded: " + action);
        }
    }

    /**
     * The service action for a media key, or null. The receiver does not know whether audio is
     * playing, so the play/pause toggle and the headset button pause.
     */
    static String actionFor(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return "action_play";
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // Trace: a headset button press arrives as KEYCODE_HEADSETHOOK and is sent as
            // "action_pause".
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return "action_pause";
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return "action_stop";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "action_next";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "action_previous";
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return "action_fast_forward";
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return "action_rewind";
            // Keys not listed, such as the volume keys, return null, and onReceive drops them.
            default:
                return null;
        }
    }
}
