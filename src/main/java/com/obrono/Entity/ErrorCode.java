/*
 * Error kinds, each pairing a numeric code with string resource IDs for a title and a message.
 * getError maps a number back to its constant by scanning values() in declaration order. It falls
 * back to GENERAL_ERROR, so an unknown number still yields a displayable title and description.
 */
package com.obrono.Entity;

import com.aos.aosboxpro.R;

public enum ErrorCode 
{
	/**
	 * Numbers must stay distinct, because getError returns the first constant with a matching
	 * number and would never reach a later duplicate; the two DIALOG_ entries use negative
	 * numbers.
	 */
	NETWORK_ERROR(100,R.string.error_NetworkErorrTitle,R.string.error_NetworkErorrDescription),
	GENERAL_ERROR(101),
	SOAP_ERROR(102),
	SSL_ERROR(1000),
	MISSING_PARAMETER_ERROR(1001),
	INVALID_EMAIL_ERROR(1002,R.string.error_InvalidEmailTitle,R.string.error_InvalidEmailDescription),
	INVALID_PHONE_NUMBER_ERROR(1025,R.string.error_InvalidPhoneTitle,R.string.error_InvalidPhoneDescription),
	INVALID_PASSWORD_ERROR(1003,R.string.error_InvalidPasswordTitle,R.string.error_InvalidPasswordDescription),
	USED_EMAIL_ERROR(1004,R.string.error_UsedEmailTitle,R.string.error_UsedEmailDescription),
	PLAN_ERROR(1005,R.string.error_PlanErrorTitle,R.string.error_PlanErrorDescription),
	LICENCE_ERROR(1006,R.string.error_LicenceErorrTitle,R.string.error_LicenceErorrDescription),
	INSERT_USER_ERROR(1007,R.string.error_InsertUserErrorTitle,R.string.error_InsertUserErrorDescription),
	NOT_LATEST_DEVICE_ERROR(1008),
	SOAP_FAULT_ERROR(1009),
	TIME_OUT_ERROR(1010),
	XMLPULL_PARSER_ERROR(1011),
	AUTHENTICATION_ERROR(1012,R.string.error_AuthnticationFiledTitle,R.string.error_AuthnticationFiled),
	INTERNAL_ERROR(1013,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	CONNECTION_ERROR(1014,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	QUOTA_EXCEEDED_ERROR(1015,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	SERVICE_ERROR(1016,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	ACCOUNT_PROBLEM_ERROR(1017,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	IO_ERROR(1018,R.string.error_GeneralErorrTitle,R.string.error_GeneralErorrDescription),
	FORCE_UPDATE(1020,R.string.Notification_ForceUpdate_Title,R.string.Notification_ForceUpdate_msg),
	DIALOG_BILLING_NOT_SUPPORTED_ID(-1002, R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message),
    DIALOG_CANNOT_CONNECT_TO_MARKET(-1001,R.string.cannot_connect_title,R.string.cannot_connect_message),
	EXCEEDED_TRIALS(1029, R.string.error_InvalidPhoneTitle, R.string.error_Login_blocked_description),
	REFERRAL_CODE_ERROR(1019, R.string.InvalidReferralGiftCodeTitle, R.string.InvalidReferralGiftCodeMessage),
    GIFT_HAS_CLAIMED(1050, R.string.GiftClaimedOrFailedTitle, R.string.GiftClaimedMsg),
    FAILED_TO_CLAIM_GIFT(1051, R.string.GiftClaimedOrFailedTitle, R.string.GiftFailedMsg),
    INVALID_GIFT_TOKEN(1052, R.string.GiftClaimedOrFailedTitle, R.string.GiftFailedMsg),
	BONUSGIFTREACHEDMAX(1061,R.string.BonusGiftReachedMaxTitle,R.string.BonusGiftReachedMaxMsg),
    DevicesLimitExceeded(1059,R.string.device_limit_exceeded_notification_title,R.string.device_limit_exceeded_notification_msg);

	private int number;
	private int message;
	private int title;
	
	/**
	 * Constants given only a number get the general error title and description, so
	 * SOAP_ERROR(102) shows the same texts as INTERNAL_ERROR.
	 */
	private ErrorCode(int number)
	{
		this(number, R.string.error_GeneralErorrTitle, R.string.error_GeneralErorrDescription);
	}
	/**
	 * A constant built this way reports 0 from getMessage instead of a string resource ID.
	 */
	private ErrorCode(int number, int title) 
	{
		this(number, title, 0);
	}
	private ErrorCode(int number, int title, int message)
	{
		this.number = number;
		this.title = title;
		this.message = message;
	}
	
	public int getNumber() 
	{
		return number;
	}
	
	public int getMessage() 
	{
		return message;
	}
	
	public int getTitle() 
	{
		return title;
	}
	
	/**
	 * Scans a fresh copy of values() on each call; getError(1014) returns CONNECTION_ERROR, while
	 * getError(9999) matches nothing and returns GENERAL_ERROR, whose own number is 101.
	 */
	public static ErrorCode getError(int number)
	{
		for (ErrorCode E: values())
		{
			if(E.getNumber() == number) return E;
		}
		return ErrorCode.GENERAL_ERROR;
	}
}
