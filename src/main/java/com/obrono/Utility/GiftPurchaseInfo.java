/*
 * A serializable holder for a gift's token and URL, set and read through plain accessors with no
 * checks on the values.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class GiftPurchaseInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	String GiftToken;
	String GiftUrl;
	
	public void SetGiftToken(String GiftToken)
	{
		this.GiftToken = GiftToken;
	}
	
	public String GetGiftToken()
	{
		return GiftToken;
	}
	
	public void SetGiftUrl(String GiftUrl)
	{
		this.GiftUrl = GiftUrl;
	}

	public String GetGiftUrl()
	{
		return GiftUrl;
	}
}
