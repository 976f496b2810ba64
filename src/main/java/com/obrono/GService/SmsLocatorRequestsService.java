/*
 * Once started, this service waits 15 seconds and then acts only if the SMS locator preference is
 * on. It queries the SMS inbox for messages from the last five minutes whose body contains the
 * stored locate phrase or ring phrase. For the newest locate match it texts the sender a map link
 * built from the last known passive-provider location. For the newest ring match it launches
 * LostPhoneActivity. Every matched message is deleted afterwards, whether or not it was acted on.
 * A partial wake lock taken in onCreate keeps the CPU running through the sleep and the query, and
 * onDestroy releases it.
 */
package com.obrono.GService;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.SmsManager;

import com.aos.aosboxpro.R;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.LostPhoneActivity;

public class SmsLocatorRequestsService extends IntentService {

    G9Log oG9Log;
    boolean mIsSmsLocator;
    String mLocateMsg;
    String mRingMsg;
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    PowerManager.WakeLock mWakeLock;
    PowerManager mPowerManager;
    boolean mWaitForLocation;

    public SmsLocatorRequestsService() {
        super("SmsLocatorRequestsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The wake lock is set up at creation so it covers all of onHandleIntent, which
        // IntentService runs on a worker thread before stopping itself and calling onDestroy.
        mPowerManager = (PowerManager) getApplicationContext().getSystemService(getApplicationContext().POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmsLocatorRequestsService");
        // Acquired with no timeout, so the lock stays held until onDestroy releases it.
        mWakeLock.acquire();
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(SmsLocatorRequestsService.class);
        oSharedPreferences = G9SharedPreferences.getInstance(getApplicationContext());
        oUtility = new G9Utility(this);
    }

    @Override
    public void onDestroy() {
        oG9Log.Log("SmsLocatorRequestsService :: Releasing wakelock");
        // The isHeld check avoids the RuntimeException that WakeLock.release throws when the lock
        // is not held.
        if (mWakeLock.isHeld())
            mWakeLock.release();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        oG9Log.Log("SmsLocatorRequestsService :: onCreate");

        // wait for 15s
        SystemClock.sleep(15000);

        oG9Log.Log("SmsLocatorRequestsService :: Acquiring wakelock");
        // Get SMS Locator state
        mIsSmsLocator = oSharedPreferences.getPreferences("UseSmsLocator", false);

        // Get messages from preference
        mLocateMsg = oSharedPreferences.getPreferences("SmsLocateMsg", "");
        mRingMsg = oSharedPreferences.getPreferences("SmsRingMsg", "");

        mWaitForLocation = false;

        if (mIsSmsLocator) {
            try {
                Uri uri = Uri.parse("content://sms/inbox");
                // In SQL, AND binds tighter than OR, so this reads as (locate phrase AND recent)
                // OR (ring phrase AND recent), with each pair using its own cutoff argument.
                String selection =
                        "body LIKE ? AND date>? OR body LIKE ? AND date>?";
                // All messages received in the last 5 minutes
                long currentTimeInMilli = System.currentTimeMillis() - (5 * 60000);
                String[] selectionArgs = {"%" + mLocateMsg + "%", Long.toString(currentTimeInMilli),
                        "%" + mRingMsg + "%", Long.toString(currentTimeInMilli)};
                String[] columns = {"_id", "body", "address"};
                // Newest first, so the handled flags below act on the most recent locate and ring
                // requests and skip older repeats.
                String sortOrder = "date DESC";


                Cursor c = getApplicationContext().getContentResolver()
                        .query(uri, columns, selection, selectionArgs, sortOrder);

                int count = c.getCount();
                // With zero rows, count is 0 and the loop never reads from the cursor.
                c.moveToFirst();

                boolean isHandledLocate = false;
                boolean isHandledLRing = false;
                for (int i = 0; i < count; i++) {
                    // The body is lowercased and compared with the lowercased phrase, so a match
                    // ignores case.
                    String body = c.getString(1).toLowerCase();
                    // The locate phrase is tested first, so a body containing both phrases counts
                    // only as a locate request.
                    if (body.contains(mLocateMsg.toLowerCase())) {
                        // Only the first, newest locate message gets a reply; later ones in the
                        // loop are just deleted.
                        if (!isHandledLocate) {
                            isHandledLocate = true;
                            String phoneNumber = c.getString(2);
                            // The phone's last known location, from whichever provider found it last
                            Location oLocation = ((LocationManager) getSystemService(LOCATION_SERVICE))
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            // The location is stored as "latitude,longitude", for example
                            // "51.5,-0.12", or as an empty string when no fix is known, and then
                            // read straight back.
                            oSharedPreferences.setPreferences("SmsLocatorCoord",
                                    oLocation == null ? "" : oLocation.getLatitude() + "," + oLocation.getLongitude());
                            String coordinates = oSharedPreferences.getPreferences("SmsLocatorCoord", "");

                            // A null location gives an empty string, so the request is logged and
                            // no reply is sent.
                            if (oUtility.isNullOrEmpty(coordinates)) {
                                oG9Log.Log("SmsLocatorRequestsService :: Sms location coordinates are not available");
                            } else {
                                // The stored coordinates are cleared once read, so the preference
                                // holds them only between the write above and this point.
                                oSharedPreferences.setPreferences("SmsLocatorCoord", "");
                                String mapLink = "http://maps.google.com/maps?q=" + coordinates;
                                // SmsLocationMsgBody is used as a format string that receives the
                                // map link.
                                String locationMsgBody = getApplicationContext().getString(R.string.SmsLocationMsgBody, mapLink);
                                try {
                                    SmsManager sm = SmsManager.getDefault();
                                    // No sent or delivery intents are passed, so the outcome is
                                    // not tracked; only a thrown exception is noticed, and it is
                                    // logged below.
                                    sm.sendTextMessage(phoneNumber, null, locationMsgBody, null, null);

                                } catch (Exception e) {
                                    // Only the top stack frame and the exception text are logged,
                                    // and the loop continues.
                                    StackTraceElement[] lst = e.getStackTrace();
                                    oG9Log.Log("SmsLocatorRequestsService::Exception:" + lst[0].toString());
                                    oG9Log.Log("SmsLocatorRequestsService::Exception:" + e);
                                }
                            }
                        }

                    } else if (body.contains(mRingMsg.toLowerCase())) {
                        // Like locate, only the newest ring request starts the activity.
                        if (!isHandledLRing) {
                            isHandledLRing = true;
                            //Start Ring Activity
                            Intent ringIntent = new Intent(getApplicationContext(), LostPhoneActivity.class);
                            // NEW_TASK is required to start an activity from a non-activity
                            // context. MULTIPLE_TASK lets it open in another task, and
                            // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
                            ringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            getApplicationContext().startActivity(ringIntent);
                        }
                    }
                    try {
                        // Each matched row is deleted by its _id, including duplicates that were
                        // skipped. The delete has its own try so that a failure does not end the
                        // loop.
                        Uri deleteUri = Uri.parse("content://sms/" + c.getString(0));
                        getApplicationContext().getContentResolver().delete(deleteUri,
                                null, null);
                    } catch (Exception e) {
                        StackTraceElement[] lst = e.getStackTrace();
                        oG9Log.Log("SmsLocatorRequestsService::Exception:" + lst[0].toString());
                        oG9Log.Log("SmsLocatorRequestsService::Exception:" + e);
                    }
                    // The isLast check keeps the cursor from moving past the final row; the loop
                    // bound comes from count.
                    if (!c.isLast())
                        c.moveToNext();
                }


            } catch (Exception e) {
                // This outer handler catches failures from the query or the cursor. The rest of
                // that run is then abandoned.
                StackTraceElement[] lst = e.getStackTrace();
                oG9Log.Log("SmsLocatorRequestsService::Exception:" + lst[0].toString());
                oG9Log.Log("SmsLocatorRequestsService::Exception:" + e);
            }
        }
    }
}
