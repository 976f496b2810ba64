/*
 * Serializable holder of eleven string fields, each with one setter and one getter. Dates, read
 * flags, status and the other values are kept as raw text, with no parsing or checks.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class UserCallLog implements Serializable{

	/**
	 * Kept fixed so objects written with this class still read back after unrelated code changes,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String sPERSON;
	private String sTHREAD_ID;
	private String sID;
	private String sTYPE;

	private String sADDRESS;
	private String sBODY;
	private String sSERVICE_CENTER;
	private String sPROTOCOL;

	private String sDATE;
	private String sREAD;
	private String sSTATUS;

	/**
	 * Every field ends up null. Nine are set to null directly, and the last two calls pass the
	 * fields' own values, which are still null at that point.
	 */
	public UserCallLog()
	{
		setID(null);
		setPERSON(null);
		setADDRESS(null);
		setBODY(null);
		setTYPE(null);
		setDATE(null);
		setTHREADID(null);
		setREAD(null);
		setSTATUS(null);
		setSERVICE_CENTER(sSERVICE_CENTER);
		setPROTOCOL(sPROTOCOL);
	}

	public void setID(String sID){
		this.sID = sID;
	}
	public String getID(){
		return sID;
	}
	
	public void setPERSON(String sPERSON){
		this.sPERSON = sPERSON;
	}
	public String getPERSON(){
		return sPERSON;
	}

	public void setADDRESS(String sADDRESS)
	{
		this.sADDRESS = sADDRESS;
	}
	public String getADDRESS(){
		return sADDRESS;
	}

	public void setBODY(String sBODY)
	{
		this.sBODY = sBODY;
	}
	public String getBODY(){
		return sBODY;
	}

	public void setTYPE(String sTYPE){
		this.sTYPE = sTYPE;
	}
	public String getTYPE(){
		return sTYPE;
	}

	public void setDATE(String sDATE)
	{
		this.sDATE = sDATE;
	}
	public String getDATE()
	{
		return sDATE;
	}
	
	/**
	 * Stores into sTHREAD_ID. The accessor names drop the underscore, as getSERVICECENTER does
	 * below, while setSERVICE_CENTER keeps it.
	 */
	public void setTHREADID(String sTHREAD_ID){
		this.sTHREAD_ID = sTHREAD_ID;
	}
	public String getTHREADID(){
		return sTHREAD_ID;
	}

	public void setREAD(String sREAD)
	{
		this.sREAD = sREAD;
	}
	public String getREAD()
	{
		return sREAD;
	}

	public void setSTATUS(String sSTATUS){
		this.sSTATUS = sSTATUS;
	}
	public String getSTATUS(){
		return sSTATUS;
	}

	public void setSERVICE_CENTER(String sSERVICE_CENTER){
		this.sSERVICE_CENTER = sSERVICE_CENTER;
	}
	public String getSERVICECENTER(){
		return sSERVICE_CENTER;
	}

	public void setPROTOCOL(String sPROTOCOL){
		this.sPROTOCOL = sPROTOCOL;
	}
	public String getPROTOCOL(){
		return sPROTOCOL;
	}


}
