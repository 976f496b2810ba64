package com.obrono.Entity;

/**
 * A notification-centre item. Type is "E", "R", "I" or "O"; readState "0" means unread;
 * hasImage "1" means imgUrl holds an image.
 */
public class NotificationCenterItems {
	private String id;
	private String type = "";
	private String title;
	private String content;
	private String action;
	private String actionData;
	private String readState;
	private String hasImage = "0";
	private String imgUrl;
	private String creationDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionData() {
		return actionData;
	}

	public void setActionData(String actionData) {
		this.actionData = actionData;
	}

	public String getReadState() {
		return readState;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public String getHasImage() {
		return hasImage;
	}

	public void setHasImage(String hasImage) {
		this.hasImage = hasImage;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
}
