/*
 * Serializable holder for a promotional offer's image, texts, button label, product, validity and
 * action. Title, description and footer note are stored exactly as set and passed through
 * AppsUtil.sDecodeBase64 on every read. The setters therefore expect the encoded form, and a
 * getter's result should not be fed back into a setter.
 */
package com.obrono.Entity;

import com.obrono.Utility.AppsUtil;

import java.io.Serializable;

public class DynamicOffer implements Serializable {
    private String OfferImage;
    private String OfferDescription;//bAse64
    private String OfferFooterNote;//base64;
    private String OfferTitle;
    private String ButtonText;
    private String PlanProductID;
    private int ValidityPeriod;
    private boolean ShowCountDownTimer;

    /**
     * Stays -1 until setAction is called; nothing in this class converts between this int and the
     * Actions enum.
     */
    private int action = -1;


    public boolean isShowCountDownTimer() {
        return ShowCountDownTimer;
    }

    public void setShowCountDownTimer(boolean showCountDownTimer) {
        ShowCountDownTimer = showCountDownTimer;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    /**
     * Decoded anew on each call; the stored value is never replaced by its decoded form.
     */
    public String getOfferDescription() {
        return AppsUtil.sDecodeBase64(OfferDescription);
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public String getOfferFooterNote() {
        return AppsUtil.sDecodeBase64(OfferFooterNote);
    }

    public void setOfferFooterNote(String offerFooterNote) {
        OfferFooterNote = offerFooterNote;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public String getOfferTitle() {
        return AppsUtil.sDecodeBase64(OfferTitle);
    }

    public void setOfferTitle(String offerTitle) {
        OfferTitle = offerTitle;
    }

    public int getValidityPeriod() {
        return ValidityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        ValidityPeriod = validityPeriod;
    }

    public String getPlanProductID() {
        return PlanProductID;
    }

    public void setPlanProductID(String planProductID) {
        PlanProductID = planProductID;
    }

    public static enum Actions {
        EarnFreeSpaceAction
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
