/*
 * Holds one server file record parsed by Gson from single-letter JSON keys, plus two fields set
 * locally.
 */
package com.obrono.timeline;

import com.google.gson.annotations.SerializedName;

public class ResponseItem {

	@SerializedName("m")
	public String	modifiedDate;
	@SerializedName("k")
	public String	fileNameBase64;
	@SerializedName("s")
	public String	fileLength;
	@SerializedName("d")
	public String	deviceId;

	public String	absolutePath;
	public String	duration;

}
