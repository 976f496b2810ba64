/*
 * Serializable holder for profile details from a social login. It is filled through plain setters
 * and read back through matching getters; nothing is validated, so any field may be null.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class SocialUserInfo  implements Serializable{

	/**
	 * A fixed id lets serialized copies still load after fields change; fields absent from the
	 * stream come back with default values.
	 */
	private static final long serialVersionUID = 1L;
	private Enumeration.LogInUsing LoginMethod;
	private String LoginId;
	private String Name;
	/**
	 * Kept as free text; no format is enforced.
	 */
	private String BirthDay;
	private String Location;
	private Gender gender;
	private String NickName;
	private String ImageUrl;
	
	/**
	 * Enums serialize by constant name, so renaming a constant breaks reading older serialized
	 * objects.
	 */
	public enum Gender{ Male,Female,Other};

	public Enumeration.LogInUsing getLoginMethod() {
		return LoginMethod;
	}

	public String getLoginId() {
		return LoginId;
	}

	public String getName() {
		return Name;
	}

	public String getBirthDay() {
		return BirthDay;
	}

	public String getLocation() {
		return Location;
	}

	public Gender getGender() {
		return gender;
	}

	public String getNickName() {
		return NickName;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setLoginMethod(Enumeration.LogInUsing LoginMethod) {
		this.LoginMethod = LoginMethod;
	}

	public void setLoginId(String LoginId) {
		this.LoginId = LoginId;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setBirthDay(String BirthDay) {
		this.BirthDay = BirthDay;
	}

	public void setLocation(String Location) {
		this.Location = Location;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setNickName(String NickName) {
		this.NickName = NickName;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}
	
	
}
