/*
 * Maps file extensions to MIME types with the platform MimeTypeMap.
 */
package com.obrono.Utility;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MimiTypeUtil {

	public static List<String> getMimiTypes(List<String> exts) {
		List<String> mimiTypes = new ArrayList<>();
		for (String ext : exts) {
			String mimiType = getMimiType(ext);
			// Unknown extensions return null and are skipped, so the result may be shorter than
			// the input: [jpg, unknown] gives [image/jpeg].
			if (TextUtils.isEmpty(mimiType)) {
				continue;
			}
			mimiTypes.add(mimiType);
		}
		return mimiTypes;
	}

	public static String getMimiType(String ext) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
}
