/*
 * Reads, adjusts and combines call-count samples written as "incoming,outgoing,missed". It also
 * turns a JSON array into UserMessage objects and splits a comma-separated contact string. The
 * decrement and sum methods both parse through getCountCallLogs(String), which builds a map keyed
 * by CallLogType, and both write the three numbers back in that same order.
 */
package com.obrono.timeline;

import com.obrono.Api.UserMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SampleParser {

    public SampleParser() {
    }

    /**
     * Positions 0, 1 and 2 of the split map to Incoming, Outgoing and Missed, so "5,2,1" gives
     * Incoming 5, Outgoing 2, Missed 1. All three values are parsed before any put. Because of
     * that, any parse or index failure is caught, printed, and leaves the map empty rather than
     * half filled.
     */
    public HashMap<CallLogType, Integer> getCountCallLogs(String sampleVal) {
        HashMap<CallLogType, Integer> hmResult = new HashMap<CallLogType, Integer>();
        try {
            String[] arrSample = sampleVal.split(",");
            Integer in = Integer.valueOf(arrSample[0]);
            in.intValue();
            Integer out = Integer.valueOf(arrSample[1]);
            out.intValue();
            Integer miss = Integer.valueOf(arrSample[2]);
            miss.intValue();
            hmResult.put(CallLogType.Incoming, in);
            hmResult.put(CallLogType.Outgoing, out);
            hmResult.put(CallLogType.Missed, miss);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hmResult;
    }

    /**
     * The numeric call type picks which count drops by one, through CallLogType.getType. For
     * example, "5,2,1" with "3" becomes "5,2,0". There is no lower bound, so "0,0,0" with "1"
     * becomes "-1,0,0". A type outside 1–3 makes getType return null, and switching on a null enum
     * throws NullPointerException.
     */
    public String decreamentCountCallLogs(String currentSample, String calltype) {
        HashMap<SampleParser.CallLogType, Integer> summary = getCountCallLogs(currentSample);
        Integer incoming = summary.get(CallLogType.Incoming);
        Integer missed = summary.get(CallLogType.Missed);
        Integer outgoing = summary.get(CallLogType.Outgoing);
        int type = Integer.valueOf(calltype);
        SampleParser.CallLogType enmtype = CallLogType.getType(type);
        switch (enmtype) {
            case Incoming:
                --incoming;
                break;
            case Outgoing:
                --outgoing;
                break;
            case Missed:
                --missed;
                break;
        }
        // Written in the order incoming, outgoing, missed, which is the order getCountCallLogs
        // reads back.
        currentSample = incoming + "," + outgoing + "," + missed;
        return currentSample;
    }

    /**
     * Adds two samples field by field: "5,2,1" and "1,0,3" give "6,2,4". If either sample fails to
     * parse, its map is empty, get returns null, and the unboxing addition throws
     * NullPointerException.
     */
    public String getCountCallLogs(String sample1, String sample2) {
        String newSample;

        HashMap<CallLogType, Integer> hmS1 = getCountCallLogs(sample1);
        HashMap<CallLogType, Integer> hmS2 = getCountCallLogs(sample2);
        Integer incoming = hmS1.get(CallLogType.Incoming) + hmS2.get(CallLogType.Incoming);
        Integer missed = hmS1.get(CallLogType.Missed) + hmS2.get(CallLogType.Missed);
        Integer outgoing = hmS1.get(CallLogType.Outgoing) + hmS2.get(CallLogType.Outgoing);
        newSample = incoming + "," + outgoing + "," + missed;
        return newSample;
    }

    public ArrayList<UserMessage> vGetSimpleSMS(String jsonvalue) {
        ArrayList<UserMessage> list = new ArrayList<UserMessage>();

        try {

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // UserMessage objects and not plain maps.
            Type listType = new TypeToken<ArrayList<UserMessage>>() {
            }.getType();
            list = new Gson().fromJson(jsonvalue, listType);

        } catch (Exception e) {
            // On a parse exception, the empty list created above is returned.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Drops entries that are blank after trimming, but adds the kept ones untrimmed: "a, b,, "
     * gives ["a", " b"]. A null input throws inside the try and yields an empty list.
     */
    public ArrayList<String> getNamesContact(String sampleContact) {
        ArrayList<String> email = new ArrayList<String>();
        try {
            String[] arrSample = sampleContact.split(",");
            for (int i = 0; i < arrSample.length; i++) {
                if (!arrSample[i].trim().equals("")) {
                    email.add(arrSample[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    public enum CallLogType {
        Incoming,
        Outgoing,
        Missed;

        /**
         * The index is 1-based: 1 gives Incoming, 2 gives Outgoing, 3 gives Missed, and any other
         * value gives null.
         */
        public static CallLogType getType(int index) {
            for (CallLogType type : values()) {
                if (index - 1 == type.ordinal()) {
                    return type;
                }
            }
            return null;
        }
    }
}
