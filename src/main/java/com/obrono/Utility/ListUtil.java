/*
 * Helpers that read HashMap and ContentValues entries and check for emptiness. A missing key
 * yields 0, an empty string or false instead of null.
 */
package com.obrono.Utility;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {
    
    /**
     * The raw map lookup autoboxes i to Integer, so only Integer keys match, and a missing key
     * returns Integer 0.
     */
    public static Object getIntegerValue(HashMap oCVList, int i) {
        if (oCVList.containsKey(i))
            return oCVList.get(i);
        else
            return 0;
    }

    public static String getStringValue(ContentValues oCVList, String i) {
        if (oCVList.containsKey(i))
            return oCVList.getAsString(i);
        else
            return "";
    }

    public static int getIntValue(ContentValues oCVList, String i) {
        // A present key whose value is null or cannot be converted makes getAsInteger return null,
        // and unboxing that throws NullPointerException.
        if (oCVList.containsKey(i))
            return oCVList.getAsInteger(i);
        else
            return 0;
    }

    public static boolean getBooleanValue(ContentValues oCVList, String i) {
        if (oCVList.containsKey(i))
            return oCVList.getAsBoolean(i);
        else
            return false;
    }

    /**
     * Copies the values in the map's iteration order into a new list. A null map, an empty map or
     * any exception gives an empty list.
     */
    public static ArrayList getList(HashMap hm) {
        try {
            if (hm != null && !hm.isEmpty())
                return new ArrayList(hm.values());
            else
                return new ArrayList();
        } catch (Exception ex) {
            return new ArrayList();
        }
    }

	public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
	}
	
	public static boolean isEmpty(Bundle bundle) {
        return bundle == null || bundle.isEmpty();
	}
    
}
