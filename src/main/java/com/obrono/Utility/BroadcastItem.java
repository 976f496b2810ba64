/*
 * Mutable pair of a title and a message, set through the constructor or the setters and read back
 * through the getters.
 */
package com.obrono.Utility;

public class BroadcastItem {

	 String Title;
	 String Message;
	 
	 public BroadcastItem(String title, String message){
		 Message = message;
		 Title = title;
	 }
	 
	 public String getTitle()
	 {
		 return Title;
	 }
	 
	 public String getMessage(){
		 return Message;
	 }
	 
	 public void setTitle(String title){
		 Title = title;
	 }
	 
	 public void setMessage(String message){
		  Message = message;
	 }
}
