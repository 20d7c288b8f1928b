package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	int pushDay = 0;
	int pushDayF = 0;
	
private DatabaseReference usersDatabase;
private SharedPreferences prefs;
private SharedPreferences.Editor prefsEditor;

private BackupManager backupManager;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        // This runs before the setPushNotificationsRegistrationId call, so an exception thrown outside its own try skips that
        // call.
        sendRegistrationToServer(refreshedToken);


        // Any exception from setPushNotificationsRegistrationId is logged and swallowed, so token refresh still returns normally.
        try {
            synchronized (this) {
                AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
            }
        } catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }

	private void sendRegistrationToServer(String refreshedToken) {
		backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// Keys missing from "Options" read as 0; only the exact value 1 enables either "verseday"
		// call below.
		pushDay = prefs.getInt("pushday",0);
		pushDayF = prefs.getInt("pushdayF",0);

        if (pushDay == 1) {
        	FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }
        
        // When both flags are 1, the same "verseday" call runs twice.
        if (pushDayF == 1) {
        	FirebaseMessaging.getInstance().subscribeToTopic("verseday");
        }
		
		//SUBSCRIBE TO GLOBAL
		FirebaseMessaging.getInstance().subscribeToTopic("global");
		
		// The database write happens only when mAuth.getCurrentUser() returns a user, under
		// users/<user.getUid()>/tokenid; any failure is silently dropped.
		try {
			FirebaseAuth mAuth = FirebaseAuth.getInstance();
			FirebaseUser user = mAuth.getCurrentUser();
			if (user != null) {
				usersDatabase = FirebaseDatabase.getInstance().getReference();
				usersDatabase.child("users").child(user.getUid()).child("tokenid").setValue(refreshedToken);
     		} 
			
		} catch (Exception e) {
		
		}
	}

}
