/*
 * Holds one message's fields as strings and maps header names to some of them. The object is
 * Serializable with a fixed serialVersionUID, and getHeader answers eight X-smssync-* names,
 * returning "" for any other name.
 */
package com.obrono.Api;

import java.io.Serializable;

public class UserMessage implements Serializable {
    /**
     * A fixed ID lets serialized instances still be read after compatible field changes; changing
     * it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String sID;
    private String sPERSON;
    private String sADDRESS;
    private String sBODY;
    private String sTYPE;
    private String sDATE;
    private String sREAD;
    private String sTHREAD_ID;
    private String sSTATUS;
    
    private String sSERVICE_CENTER;
    private String sPROTOCOL;
    private String sDURATION;
    private String sDISPLAYNAME;

    /**
     * Every field ends up null: the first nine setters get null, and the last four get fields that
     * are still null during construction.
     */
    public UserMessage() {
        this.setID(null);
        this.setPERSON(null);
        this.setADDRESS(null);
        this.setBODY(null);
        this.setTYPE(null);
        this.setDATE(null);
        this.setTHREADID(null);
        this.setREAD(null);
        this.setSTATUS(null);
        this.setSERVICE_CENTER(sSERVICE_CENTER);
        this.setPROTOCOL(sPROTOCOL);
        this.setDURATION(sPROTOCOL);
        this.setDISPLAYNAME(sDISPLAYNAME);
    }

    /**
     * Uses exact, case-sensitive matches with the constant on the left, so a null name returns ""
     * instead of throwing. An unknown name returns "", but a known name whose field is unset
     * returns null. Example: "X-smssync-date" returns getDATE(), while "x-smssync-date" returns
     * "". ID, PERSON, BODY, THREAD_ID and DISPLAYNAME have no header name.
     */
    public String getHeader(String n) {
        if ("X-smssync-type".equals(n)) return this.getTYPE();
        else if ("X-smssync-address".equals(n)) return this.getADDRESS();
        else if ("X-smssync-protocol".equals(n)) return this.getPROTOCOL();
        else if ("X-smssync-service_center".equals(n)) return this.getSERVICECENTER();
        else if ("X-smssync-date".equals(n)) return this.getDATE();
        else if ("X-smssync-status".equals(n)) return this.getSTATUS();
        else if ("X-smssync-read".equals(n)) return this.getREAD();
        else if ("X-smssync-duration".equals(n)) return this.getDURATION();
        return "";
    }

    public void setID(String iD) {
        sID = iD;
    }

    public String getID() {
        return sID;
    }

    public void setPERSON(String person) {
        sPERSON = person;
    }

    public String getPERSON() {
        return sPERSON;
    }

    public void setADDRESS(String address) {
        sADDRESS = address;
    }

    public String getADDRESS() {
        return sADDRESS;
    }

    public void setBODY(String body) {
        sBODY = body;
    }

    public String getBODY() {
        return sBODY;
    }

    public void setTYPE(String type) {
        sTYPE = type;
    }

    public String getTYPE() {
        return sTYPE;
    }

    public void setDATE(String date) {
        sDATE = date;
    }

    public String getDATE() {
        return sDATE;
    }

    public void setTHREADID(String threadid) {
        sTHREAD_ID = threadid;
    }

    public String getTHREADID() {
        return sTHREAD_ID;
    }

    public void setREAD(String read) {
        sREAD = read;
    }

    public String getREAD() {
        return sREAD;
    }

    public void setSTATUS(String status) {
        sSTATUS = status;
    }

    public String getSTATUS() {
        return sSTATUS;
    }
    
    /**
     * The setter is setSERVICE_CENTER and the getter is getSERVICECENTER; both use
     * sSERVICE_CENTER, which getHeader reads for "X-smssync-service_center".
     */
    public void setSERVICE_CENTER(String center) {
        sSERVICE_CENTER = center;
    }

    public String getSERVICECENTER() {
        return sSERVICE_CENTER;
    }
    
    public void setPROTOCOL(String protocol) {
        sPROTOCOL = protocol;
    }

    public String getPROTOCOL() {
        return sPROTOCOL;
    }
    
    public void setDURATION(String duration) {
        sDURATION = duration;
    }

    public String getDURATION() {
        return sDURATION;
    }
    
    public void setDISPLAYNAME(String displayname) {
        sDISPLAYNAME = displayname;
    }

    public String getDISPLAYNAME() {
        return sDISPLAYNAME;
    }
}
