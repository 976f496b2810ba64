/*
 * Serializable holder for a bonus gift's capacity, invitation counts, claim state and code,
 * exposed through plain setters and getters. Invitations starts at 0, Claimed at false and Code
 * empty. GiftCapacity, CanInvite and TotalInvitationCount keep their Java defaults (null, null, 0)
 * until set.
 */
package com.obrono.Utility;

import java.io.Serializable;

public class BonusGiftInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	Long GiftCapacity;
	Boolean CanInvite;
	int Invitations = 0;
	int TotalInvitationCount;
	Boolean Claimed = false;
	String Code = "";
	
	public void SetGiftCapacity(Long value){
		GiftCapacity = value;
	}
	
	public Long getGiftCapacity(){
		return GiftCapacity;
	}
	public void SetCanInvite(Boolean value){
		CanInvite = value;
	}
	
	public Boolean isCanInvite(){
		return CanInvite;
	}
	
	public void SetInvitations(int value){
		Invitations = value;
	}
	
	public int GetInvitations(){
		return Invitations;
	}
	
	public void SetClaimed(Boolean value){
		Claimed = value;
	}
	
	public Boolean GetClaimed(){
		return Claimed;
	}
	
	public void SetCode(String value){
		Code = value;
	}
	
	public String GetCode(){
		return Code;
	}	
	
	public void SetTotalInvitationCount(int value){
		TotalInvitationCount = value;
	}
	
	public int GetTotalInvitationCount(){
		return TotalInvitationCount;
	}
	
}
