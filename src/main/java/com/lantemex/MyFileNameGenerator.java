/*
 * Names disk-cache files by hashing the URI's path and type query parameters, or the whole URI
 * when path is absent, and appending the configured extension, which defaults to jpg.
 */
package com.lantemex;

import android.net.Uri;
import android.util.Log;

import com.obrono.Utility.GSUtilities;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

	private String type;

	public MyFileNameGenerator() {
		type = "jpg";
	}
	public MyFileNameGenerator(String type) {
		this.type = type;
	}

	@Override
	public String generate(String imageUri) {
		try {
			String imgHash;
			Uri uri = Uri.parse(imageUri);
			String path = uri.getQueryParameter("path");
			String t = uri.getQueryParameter("type");
			if (path != null) {

				if("s".equals(t)) {
					Log.i("ImagePath: ", GSUtilities.sDecodeBase64(uri
							.getQueryParameter("path"))+" ImgHash: "+(uri
							.getQueryParameter("path") + uri.getQueryParameter("type")).hashCode()+"."+type);

				}
				// String concatenation turns a missing type into "null", and hashCode may be
				// negative, so names such as "-12345.jpg" are possible.
				imgHash = (uri.getQueryParameter("path") + uri.getQueryParameter("type")).hashCode()+"."+type;
				return imgHash;

			} else {
				imgHash = imageUri.hashCode()+"."+type;
				return imgHash;
			}
		}catch (Exception e) {
			// Any parse failure maps every such URI to the same "null." name with the configured
			// extension.
			return "null"+"."+type;
		}
	}
	
	
}
