/*
 * Text encryption singleton that derives a password-based AES key from a phrase read from the
 * context, a fixed salt and an iteration count. From that key it builds one encrypt cipher and one
 * decrypt cipher; yy turns strings into uppercase hex ciphertext and xx turns it back. getInstance
 * sets this up once, and resetInstance drops the instance so the next call derives the key again.
 */
package com.obrono.Entity;

import android.content.Context;

import com.obrono.Utility.FileUtils;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public final class Wrapper {

	private static Wrapper instance; 

	private static final String ALGORITHM = "PBEWITHSHA256AND128BITAES-CBC-BC";
	private static final String HEX_CHARS = "0123456789ABCDEF";
	private static final String CHARSET_NAME = "UTF-8";

	private String PHRASE;

	private int COUNT;

	private Cipher encryptCipher;

	private Cipher decryptCipher;
	
	/**
	 * Synchronized so concurrent first calls build only one instance; later calls return it
	 * without rereading the phrase or count.
	 */
	public static synchronized Wrapper getInstance(Context oContext) {
		if (instance == null) {
			instance = new Wrapper(oContext);
			instance.iniInstane();
		}
		return instance;
	}
	
	public static synchronized void resetInstance(Context oContext) {
			instance = null;
	}

	private Wrapper(Context oContext) {
		PHRASE = GSUtilities.sGetSS(oContext);  
		COUNT = FileUtils.nGetNN(oContext);
	}

	/**
	 * The same salt and count feed both the key spec and the parameter spec, so the two ciphers
	 * match. Any failure is rethrown as IllegalStateException.
	 */
	private void iniInstane() {
		try {
			PBEKeySpec oPBEKeySpec = new PBEKeySpec(PHRASE.toCharArray(), G9Constant.SALT, COUNT);
			SecretKeyFactory oSecretKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
			SecretKey oSecretKey = oSecretKeyFactory.generateSecret(oPBEKeySpec);
			encryptCipher = Cipher.getInstance(oSecretKey.getAlgorithm());
			decryptCipher = Cipher.getInstance(oSecretKey.getAlgorithm());
			PBEParameterSpec oPBEParameterSpec = new PBEParameterSpec(G9Constant.SALT, COUNT);
			encryptCipher.init(Cipher.ENCRYPT_MODE, oSecretKey, oPBEParameterSpec);
			decryptCipher.init(Cipher.DECRYPT_MODE, oSecretKey, oPBEParameterSpec);
		} catch (Exception t) {
			throw new IllegalStateException("UnSupport YY ERROR : " + t.toString());
		}
	}

	// Encrypts the text and returns it hex encoded
	public String yy(String sCONTENTS) {
		// A Cipher object cannot be shared between threads, so the lock runs doFinal calls one at
		// a time, and doFinal resets the cipher for the next call. Null or empty input comes back
		// unchanged.
		synchronized (encryptCipher) {
			if (sCONTENTS != null && sCONTENTS.length() > 0) {
				try {
					byte[] rawData = sCONTENTS.getBytes(CHARSET_NAME);
					byte[] data = encryptCipher.doFinal(rawData);
					sCONTENTS = toHex(data);
				} catch (Exception t) {
					throw new IllegalStateException("yy ERROR : " + t.toString());
				}
			}
			return sCONTENTS;
		}
	}

	// Decrypts hex encoded text
	public String xx(String sCONTENTS) {
		synchronized (decryptCipher) {
			if (sCONTENTS != null && sCONTENTS.length() > 0) {
				try {
					byte[] rawData = toByte(sCONTENTS);
					byte[] data = decryptCipher.doFinal(rawData);
					sCONTENTS = new String(data, CHARSET_NAME);
				} catch (Exception t) {
					throw new IllegalStateException("xx ERROR : " + t.toString());
				}
			}
			return sCONTENTS;
		}
	}

	/**
	 * Reads two hex digits per byte: "FF" gives 255, which byteValue turns into -1. The halving
	 * drops an odd last character, and a non-hex pair throws an exception that xx rewraps.
	 */
	private static byte[] toByte(String contents) {
		byte[] data = new byte[contents.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int indexOfData = i * 2;
			data[i] = Integer.valueOf(contents.substring(indexOfData, indexOfData + 2), 16).byteValue();
		}
		return data;
	}

	private static String toHex(byte[] contents) {
		if (contents == null) {
			return "";
		}

		int bufSize = contents.length * 2;
		StringBuffer buf = new StringBuffer(bufSize);
		for (int i = 0; i < contents.length; i++) {
			appendHex(buf, contents[i]);
		}
		return buf.toString();
	}

	private static void appendHex(StringBuffer buf, byte val) {
		// The shift binds tighter than &, so the mask strips sign extension: byte -1 gives
		// (-1>>4)&0xF = 15, then 15 again, writing "FF".
		buf.append(HEX_CHARS.charAt(val >> 4 & 0xF)).append(HEX_CHARS.charAt(val & 0xF));
	}
}
