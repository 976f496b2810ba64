package com.obrono.Entity;

/**
 * A country of the dial-code list: code is the dial code without "+", shortName the ISO code.
 */
public class Country {
	private String code;
	private String shortName;
	private String longName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}
}
