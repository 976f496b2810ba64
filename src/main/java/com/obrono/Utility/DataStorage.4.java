package com.obrono.Utility;

import android.content.Context;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps each value as one Java-serialized object in its own app-private file, so each setting has
 * one writer and one reader. Write failures are logged or ignored, never thrown, so callers cannot
 * tell whether a value was stored.
 */
public class DataStorage {
    private Context mContext;
    private G9Log oG9Log;

    public void vWriteLastImageCapturedID(long nLastImageID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            // openFileOutput without MODE_APPEND truncates the file, so each write replaces the
            // previous value rather than adding to it.
            fos = mContext.openFileOutput("LastCapturedImageID", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            // The long is autoboxed to a Long, and the readers rely on that when they cast the
            // result back to Long.
            out.writeObject(nLastImageID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        } finally {
            // Closing the object stream flushes its buffer to the file, so a value may not be
            // fully written until this runs.
            GSUtilities.closeRes(out);
        }
    }

    public void vWriteLastVideoCapturedID(long nLastVideoID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("LastCapturedVideoID", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(nLastVideoID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public void vWriteInstantServiceStartTime(long nStartTime) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("InstantServiceStartTime", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(nStartTime);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Returns 0 both when no ID has been written yet and when the file cannot be opened or parsed,
     * so callers cannot tell a stored 0 from a missing value.
     */
    public long nReadLastImageCapturedID() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("LastCapturedImageID");
            in = new ObjectInputStream(fis);
            // A file that holds anything other than a Long fails this cast; the exception is
            // caught below and the method returns 0.
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    public long nReadLastVideoCapturedID() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("LastCapturedVideoID");
            in = new ObjectInputStream(fis);
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    /**
     * Same contract as the ID readers: 0 means never written or unreadable, and a stored 0 looks
     * the same.
     */
    public long nReadInstantServiceStartTime() {

        FileInputStream fis;
        ObjectInputStream in = null;
        long nReturn = 0;
        try {
            fis = mContext.openFileInput("InstantServiceStartTime");
            in = new ObjectInputStream(fis);
            nReturn = (Long) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return nReturn;
    }

    public void vWriteMD5FileChecksum(String sCheckSum) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            // Mode 0 has the same value as Context.MODE_PRIVATE, so this file is also private to
            // the app and replaced on each write.
            fos = mContext.openFileOutput("MD5CheckSum", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sCheckSum);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Returns an empty string when the file is missing or unreadable. If null was written,
     * readObject returns null and the cast passes it through, so null can come back as well.
     */
    public String sReadMD5FileChecksum() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("MD5CheckSum");
            in = new ObjectInputStream(fis);
            // If the cast fails, sReturn keeps its empty-string default.
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    /**
     * A String is stored here rather than a long as for the image and video IDs, so the matching
     * reader casts to String.
     */
    public void vWriteCallLogLastID(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("CallLogLastID", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public String sReadCallLogLastID() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("CallLogLastID");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    /**
     * This is stored in its own file, apart from CallLogLastID, so writing one never changes the
     * other.
     */
    public void vWriteTempCallLogLastID(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("TempCallLogLastID", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempCallLogLastID() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("TempCallLogLastID");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return sReturn;
    }

    public void vWriteMessagesDates(String sDates) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("MessagesDates", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sDates);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    public String sReadMessagesDates() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("MessagesDates");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    /**
     * The value goes to TempMessagesDates, apart from MessagesDates, so the two are read and
     * written independently.
     */
    public void vWriteTempMessagesDates(String sLastID) {

        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("TempMessagesDates", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sLastID);
        } catch (IOException e) {
            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempMessagesDates() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("TempMessagesDates");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {

            StackTraceElement[] aStackTraceElement = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + aStackTraceElement[0].toString());
            oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(in);
        }
        return sReturn;
    }

    /**
     * Unlike the other writers, this one does not log a failed write. The empty catch means the
     * call always returns normally and the old value may remain.
     */
    public void vWriteUserDataSelection(String sUserDataSelection) {
        FileOutputStream fos;
        ObjectOutputStream out = null;
        try {
            fos = mContext.openFileOutput("userDataSelection", 0);
            out = new ObjectOutputStream(fos);
            out.writeObject(sUserDataSelection);
        } catch (IOException e) {
            // write failures are silently ignored
        } finally {
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Any read failure returns "". This matches the value that vCleanUserDataSelection stores, so
     * a missing file and a cleared selection look the same to callers.
     */
    public String vReadUserDataSelection() {
        String sReturn = new String();

        FileInputStream fis;
        ObjectInputStream in = null;
        try {
            fis = mContext.openFileInput("userDataSelection");
            in = new ObjectInputStream(fis);
            sReturn = (String) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs after this early return, so the stream is closed on the
            // error path too.
            return "";
        } finally {
            GSUtilities.closeRes(in);
        }

        return sReturn;
    }

    /**
     * This clears the selection by writing an empty string rather than deleting the file, so the
     * file still exists afterwards.
     */
    public void vCleanUserDataSelection() {
        vWriteUserDataSelection("");
    }
}
