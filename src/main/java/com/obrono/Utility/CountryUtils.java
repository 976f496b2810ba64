/*
 * Loads a country list from a string-array resource, caches it sorted by long name, and answers
 * lookups over it: a dialing code's position in the list, the ISO short names sharing a dialing
 * code, and the device's dialing code from the SIM or network country. Phone validation and number
 * completion build on those lookups. resetCountriesList drops the cache so the next call reloads
 * the resource.
 */
package com.obrono.Utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aos.aosboxpro.R;
import com.obrono.Entity.Country;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CountryUtils {

	/**
	 * Lazily built cache shared by every lookup, guarded by the class lock in getAllCountries and
	 * resetCountriesList.
	 */
	private static ArrayList<Country> al_countries = null;

	/**
	 * Returned by getCurCountryCode when no country matches or the telephony lookup throws.
	 */
	private final static String DEFAULT_COUNTRY_CODE = "1";

	public static ArrayList<Country> getAllCountries(Context ctx) {
		synchronized (CountryUtils.class) {
			if (al_countries == null) {
				al_countries = new ArrayList<Country>();
				String[] arr = ctx.getResources().getStringArray(R.array.countries_code);
				for (String name : arr) {
					// Each entry is "code;shortName;longName", and Pattern.quote keeps the
					// separator literal; an entry with fewer than three parts throws
					// ArrayIndexOutOfBoundsException.
					String[] tokens = name.split(Pattern.quote(";"));
					Country c = new Country();
					c.setCode(tokens[0]);
					c.setShortName(tokens[1]);
					c.setLongName(tokens[2]);
					al_countries.add(c);
				}
				// Sorting happens once per load, so positions from getCountryCodePosInList stay
				// valid until resetCountriesList is called.
				sort(al_countries);
			}
			return al_countries;
		}
	}

	private static int getResId(String variableName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			return -1;
		}
	}

	private static void sort(List<Country> countries) {
		Collections.sort(countries, new Comparator<Country>() {
			public int compare(Country arg0, Country arg1) {
				return arg0.getLongName().compareTo(arg1.getLongName());
			}
		});
	}

	public static boolean isValidPhoneNumber(Context ctx, String countryCode, String phoneNuber) {
		boolean isValid = false;
		try {
			// Numbers shorter than seven characters are rejected without parsing.
			if (phoneNuber != null && phoneNuber.length() >= 7) {
				// One dialing code can map to several regions, so each ISO name is tried until one
				// validates; parse errors land in the catch and give false.
				ArrayList<String> isos = getShortNameFromCountryCode(ctx, countryCode);
				for (String iso : isos) {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					Phonenumber.PhoneNumber fNumber = phoneUtil.parse("+" + countryCode + phoneNuber, iso);
					isValid = phoneUtil.isValidNumber(fNumber);
					if (isValid) {
						break;
					}
				}
			}
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	public static String getCurCountryCode(Context ctx) {
		ArrayList<Country> countries = getAllCountries(ctx);
		String ret_code = DEFAULT_COUNTRY_CODE;
		try {
			String expectedCountryCode = "";
			// try to get using sim card
			TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM country comes first and the network country is the fallback; a null result
			// throws on toUpperCase and is caught, leaving the default.
			expectedCountryCode = telMgr.getSimCountryIso().toUpperCase(Locale.US).trim();
			// try to get using network country iso
			if (GSUtilities.isNullOrEmpty(expectedCountryCode)) {
				expectedCountryCode = telMgr.getNetworkCountryIso().toUpperCase(Locale.US).trim();
			}
			for (Country cont : countries) {
				String shortName = cont.getShortName();
				// The first match in name order wins; an empty ISO matches no short name, so the
				// default "1" stays.
				if (shortName.equalsIgnoreCase(expectedCountryCode)) {
					ret_code = cont.getCode();
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret_code;
	}

	/**
	 * The result is an index into the name-sorted list; an unknown code also returns 0, the same
	 * as the first entry.
	 */
	public static int getCountryCodePosInList(Context ctx, String targetCode) {
		int pos = 0;
		ArrayList<Country> countries = getAllCountries(ctx);
		for (Country cont : countries) {
			String code = cont.getCode();
			if (code.equalsIgnoreCase(targetCode)) {
				return pos;
			}
			pos++;
		}
		return 0;
	}

	/**
	 * Collects every short name whose code matches, in long-name order; the list is empty when
	 * none match.
	 */
	public static ArrayList<String> getShortNameFromCountryCode(Context ctx, String code) {
		ArrayList<Country> countries = getAllCountries(ctx);
		ArrayList<String> isos = new ArrayList<String>();
		for (Country cont : countries) {
			String targetCode = cont.getCode();
			if (targetCode.equalsIgnoreCase(code)) {
				isos.add(cont.getShortName());
			}
		}
		return isos;
	}

	public static String getFullPhoneNumberWithCountryCode(Context context, String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}

		// Numbers that are already international skip the device lookup; "0044..." becomes
		// "+44...".
		if (phoneNumber.startsWith("+")) {
			return phoneNumber;
		} else if (phoneNumber.startsWith("00")) {
			return "+" + phoneNumber.substring(2);
		}

		String currentDeviceCountryCode = getCurCountryCode(context);

		if (!TextUtils.isEmpty(currentDeviceCountryCode)) {
			// One leading trunk zero is dropped before prefixing: with code "44", "07700" becomes
			// "+447700".
			if (phoneNumber.startsWith("0")) {
				phoneNumber =  phoneNumber.substring(1);
			}
			phoneNumber = "+" + currentDeviceCountryCode + phoneNumber;
		}
		return phoneNumber;
	}

	/**
	 * Only clears the cache; the next getAllCountries call rereads and resorts the list.
	 */
	public static void resetCountriesList() {
		synchronized (CountryUtils.class) {
			if (al_countries != null)
				al_countries = null;
		}
	}
}
