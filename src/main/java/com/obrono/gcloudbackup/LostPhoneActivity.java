/*
 * Full-screen ringing screen for a lost phone: it wakes the screen, disables the keyguard, forces
 * the ringer to normal mode at maximum volume, plays the default ringtone or an alarm sound, and
 * shows a notification. It stops either when the button is pressed or after two minutes on a
 * background timer. Both stop paths restore the saved ringer mode and volume, release the wake
 * lock, re-enable the keyguard, clear notification 104 and finish. A static flag makes any second
 * launch finish at once while one is already ringing.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Utility;

public class LostPhoneActivity extends Activity {
	/**
	 * Static so it spans instances; it is reset only by the two stop paths, so the flag stays set
	 * if the activity ends any other way.
	 */
	static boolean isAlreadyRunning = false;
	G9Utility oUtility;
	AudioManager audioManager;
	int currentRingerVolume;
	int currentRingerMode;
	Ringtone currRingtone;
	Thread timeoutThread;
	PowerManager.WakeLock mScreenWakeLock;
	KeyguardManager.KeyguardLock mKeyguardLock;
	G9NotificationManager oNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost_phone_ring);
		if(isAlreadyRunning){
			finish();
			return;
		}else{
			isAlreadyRunning = true;
		}

		oUtility = new G9Utility(getApplicationContext());
		if(!oUtility.bIsTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		oNotificationManager = new G9NotificationManager(this);

		final ImageView ivLostPhone = (ImageView) findViewById(R.id.ivLostPhone);
		ivLostPhone.setImageDrawable(oUtility.getImageDrawable(R.raw.ringer_image));

		final Button btnStopRing = (Button) findViewById(R.id.btnStopRing);
		btnStopRing.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Interrupting the timer makes its sleep return early, so its copy of the cleanup
				// never runs after the button's.
				timeoutThread.interrupt();
				if(currRingtone != null)
					currRingtone.stop();
				audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
				audioManager.setRingerMode(currentRingerMode);
				if(mScreenWakeLock.isHeld()){
					mScreenWakeLock.release();
				}
				mKeyguardLock.reenableKeyguard();
				oNotificationManager.clearNotification(104);
				isAlreadyRunning = false;
				finish();
			}
		});
		
		timeoutThread = new Thread(new Runnable() {
			public void run() {
				try {
					// 2 * 60 * 1000 = 120000 ms, so ringing lasts at most two minutes.
					Thread.sleep(2 * 60 * 1000);
				} catch (InterruptedException e) {
					return;
				}
				if(currRingtone != null)
					currRingtone.stop();
				audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
				audioManager.setRingerMode(currentRingerMode);
				if(mScreenWakeLock.isHeld()){
					mScreenWakeLock.release();
				}
				mKeyguardLock.reenableKeyguard();
				oNotificationManager.clearNotification(104);
				isAlreadyRunning = false;
				finish();
			}
		});
		PowerManager pwMan = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken instead of only keeping
		// an already lit screen on.
		mScreenWakeLock = pwMan.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "LostPhoneActivity");
		mScreenWakeLock.acquire();
		
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("LostPhoneActivity");
		mKeyguardLock.disableKeyguard();
		
		oNotificationManager.vForceShowNotification(Enumeration.NotificationType.LostPhone, getString(R.string.notification_TitleLostPhone), getString(R.string.notification_LostPhone), false);
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		currentRingerMode = audioManager.getRingerMode();
		// Volume is saved only in normal mode; in silent or vibrate mode 0 is saved, so the
		// restore sets the ring volume to 0 and then puts the old mode back.
		boolean shouldChangeVolume = currentRingerMode == AudioManager.RINGER_MODE_NORMAL;
		currentRingerVolume = shouldChangeVolume ? audioManager.getStreamVolume(AudioManager.STREAM_RING) : 0;
		// Normal mode is forced before raising the volume so the maximum ring volume is audible.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);

		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		currRingtone = RingtoneManager.getRingtone(getApplicationContext(),
				alert);
		
		// The alarm sound is used when there is no ringtone or its title contains "unknown" in any
		// letter case.
		if(currRingtone == null || currRingtone.getTitle(getApplicationContext()).toLowerCase().contains("unknown")){
		    alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			currRingtone = RingtoneManager.getRingtone(getApplicationContext(),
					alert);
		}

		if(currRingtone != null)
			currRingtone.play();
		// The timer starts only after playback begins, so the two minutes count from the start of
		// ringing.
		timeoutThread.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the phone is ringing.
	}
}
