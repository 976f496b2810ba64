package com.obrono.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrono.Entity.Wrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wraps the default SharedPreferences. Keys, and String and Object values, are stored encrypted;
 * long, int and boolean values are stored in clear under an encrypted key. Getters also read
 * legacy plain-key entries and migrate them.
 */
public class G9SharedPreferences {

    private Context mContext;
    private static G9SharedPreferences instance;
    private SharedPreferences oSharedPreferences;
    private SharedPreferences.Editor oEditor;

    private static final Object oStringLock = new Object();
    private static final Object oObjectLock = new Object();
    private static final Object oLongLock = new Object();
    private static final Object oBooleanLock = new Object();
    /**
     * One lock per value type, so reads and writes of different types never wait on each other.
     */
    private static final Object oIntLock = new Object();

    private G9SharedPreferences(Context context) {
        mContext = context;
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        oEditor = oSharedPreferences.edit();
        oEditor.commit();
    }

    /**
     * Holds the application Context, not the caller's.
     */
    public synchronized static G9SharedPreferences getInstance(Context context) {
        if (instance == null)
            instance = new G9SharedPreferences(context.getApplicationContext());
        return instance;
    }

    /**
     * Drops the cached instance and rebuilds it with a fresh preferences handle and editor.
     */
    public synchronized static G9SharedPreferences getNewInstance(Context context) {
        instance = null;
        return getInstance(context);
    }

    public String getPreferences(String code, String defaultValue) {
        synchronized (oStringLock) {
            String value = oSharedPreferences.getString(code, defaultValue);
            // A non-default value under the plain key is legacy data: re-save it encrypted and
            // remove only the plain entry.
            if (!GSUtilities.isNullOrEmpty(value) && !value.equals(defaultValue)) {
                SetStringPreferencesAsync(code, value);
                removePref(code, false);
            } else {
                // The fallback is the encrypted default, so a missing key decrypts back to
                // defaultValue; if decrypting throws IllegalStateException, defaultValue is
                // returned.
                String encryptedValue = oSharedPreferences.getString(encrypt(code), encrypt(defaultValue));
                value = defaultValue;
                try {
                    value = decrypt(encryptedValue);
                } catch (IllegalStateException e) {
                }
            }
            return value;
        }
    }

    public Object getPreferences(String code, Object defaultValue) {
        synchronized (oObjectLock) {
            Gson gson = new Gson();

            String json = oSharedPreferences.getString(encrypt(code), "");

            Object value = null;
            try {
                // defaultValue must be non-null, because its runtime class drives Gson parsing.
                // Any parse or decrypt failure, or a null result, returns defaultValue.
                value = gson.fromJson(decrypt(json), defaultValue.getClass());
            } catch (Exception e) {
            }

            if (value == null) {
                value = defaultValue;
            }
            return value;
        }
    }

    public long getPreferences(String code, long defaultValue) {
        synchronized (oLongLock) {
            long value = oSharedPreferences.getLong(code, defaultValue);
            // A plain value equal to the default stays put, and the encrypted key is read instead.
            if (value != defaultValue) {
                SetLongPreferencesAsync(code, value);
                removePref(code, false);
            } else {
                value = oSharedPreferences.getLong(encrypt(code), defaultValue);
            }

            return value;
        }
    }

    public boolean getPreferences(String code, boolean defaultValue) {
        synchronized (oBooleanLock) {
            Boolean value = oSharedPreferences.getBoolean(code, defaultValue);
            if (!value.equals(defaultValue)) {
                SetBooleanPreferencesAsync(code, value);
                removePref(code, false);
            } else {
                value = oSharedPreferences.getBoolean(encrypt(code), defaultValue);
            }

            return value;
        }

    }

    public int getPreferences(String code, int defaultValue) {
        synchronized (oIntLock) {
            int value = oSharedPreferences.getInt(code, defaultValue);
            if (value != defaultValue) {
                SetIntPreferencesAsync(code, value);
                removePref(code, false);
            } else {
                value = oSharedPreferences.getInt(encrypt(code), defaultValue);
            }

            return value;
        }

    }

    public ArrayList<String> getPreferences(String code, ArrayList<String> defaultValue) {
        String storedArray = getPreferences(code, "");
        // Stored as List.toString(), e.g. "[a, b]": brackets stripped, split on ", ", giving [a,
        // b]. "[]" or empty returns defaultValue; elements containing ", " come back split.
        if (storedArray.length() > 2) {
            storedArray = storedArray.substring(1, storedArray.length() - 1);
            return new ArrayList<String>(Arrays.asList(storedArray.split(", ")));
        }
        return defaultValue;
    }

    public void setPreferences(String code, String text) {
        synchronized (oStringLock) {
            SetStringPreferencesAsync(code, text);
        }
    }

    private void SetStringPreferencesAsync(String code, String text) {
        oEditor.putString(encrypt(code), encrypt(text));
        commit();
    }

    public void setPreferences(String code, Object obj) {
        // A boxed value (the parsers pass Long.valueOf / Integer.valueOf / Boolean.valueOf) is
        // stored as the primitive that the getters read.
        if (obj instanceof Long) {
            setPreferences(code, ((Long) obj).longValue());
            return;
        }
        if (obj instanceof Integer) {
            setPreferences(code, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Boolean) {
            setPreferences(code, ((Boolean) obj).booleanValue());
            return;
        }
        synchronized (oObjectLock) {
            SetObjectPreferencesAsync(code, obj);
        }
    }

    private void SetObjectPreferencesAsync(String code, Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);

        oEditor.putString(encrypt(code), encrypt(json));
        commit();
    }

    public void setPreferences(String code, long pLong) {
        synchronized (oLongLock) {
            SetLongPreferencesAsync(code, pLong);
        }
    }

    private void SetLongPreferencesAsync(String code, long pLong) {
        oEditor.putLong(encrypt(code), pLong);
        commit();
    }

    public void setPreferences(String code, boolean pBoolean) {
        synchronized (oBooleanLock) {
            SetBooleanPreferencesAsync(code, pBoolean);
        }
    }

    private void SetBooleanPreferencesAsync(String code, boolean pBoolean) {
        oEditor.putBoolean(encrypt(code), pBoolean);
        commit();
    }

    public void setPreferences(String code, int pint) {
        synchronized (oIntLock) {
            SetIntPreferencesAsync(code, pint);
        }
    }

    private void SetIntPreferencesAsync(String code, int pint) {
        oEditor.putInt(encrypt(code), pint);
        commit();
    }

    public void setPreferences(String code, ArrayList<String> value) {
        /* Save an arrayList as a string preferences */
        if (value == null)
            value = new ArrayList<String>();
        setPreferences(code, value.toString());
    }

    public void removePref(String code) {
        removePref(code, true);
    }

    public void removePref(String code, boolean removeEncrypted) {
        oEditor.remove(code);
        if (removeEncrypted) {
            oEditor.remove(encrypt(code));
        }

        commit();
    }

    public boolean contains(String code) {
        boolean cont = oSharedPreferences.contains(encrypt(code));
        if (!cont)
            return oSharedPreferences.contains(code);
        return cont;
    }

    public void clearAllSharedPreference() {
        oEditor.clear();

        commit();
    }

    private void commit() {
        commit(false);
    }

    /**
     * apply() updates memory at once and writes to disk in the background; commit() blocks until
     * written.
     */
    public void commit(boolean blocking) {
        if (!blocking)
            oEditor.apply();
        else
            oEditor.commit();
    }

    private String encrypt(String value) {
        // Up to three attempts: after an IllegalStateException the Wrapper is reset and retried,
        // and the third failure is rethrown. Lookups rely on the same code always encrypting to
        // the same key.
        for (int i = 3; i > 0; i--) {
            try {
                Wrapper wrap = Wrapper.getInstance(mContext);
                return wrap.yy(value);
            } catch (IllegalStateException e) {
                if (i > 1)
                    Wrapper.resetInstance(mContext);
                else
                    throw (e);
            }
        }

        return null;
    }

    private String decrypt(String value) {
        for (int i = 3; i > 0; i--) {
            try {
                return Wrapper.getInstance(mContext).xx(value);
            } catch (IllegalStateException e) {
                if (i > 1)
                    Wrapper.resetInstance(mContext);
                else
                    throw (e);
            }
        }

        return null;
    }
}
