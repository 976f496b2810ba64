/*
 * Serializable holder of restore progress: file count and total size, the current file's order and
 * name, bytes downloaded, the notification-bar progress value and an error header and message.
 */
package com.obrono.GService;

import java.io.Serializable;

public class RestoreFileInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields match.
	 */
	private static final long serialVersionUID = 1L;
	//Restore Values
		private int nTotalFilesCountToRestore = 0;
		private long  lTotalFilesToSizeRestore = 0;
		private int nFileOrder = 0 ;
		private String sFileName ;
		/**
		 * Numeric fields start at 0 whether or not they have an initializer; the three strings
		 * stay null until set.
		 */
		private long lTotalDownloaded;	
		private int nTotalNotificationbarProgress ;
		private String sErrorHeader;
		private String sErrorMessage;

		public void setTotalFilesCountToRestore(int TotalFilesCountToRestore){
			nTotalFilesCountToRestore = TotalFilesCountToRestore;
		}	
		public int getTotalFilesCountToRestore(){
			return nTotalFilesCountToRestore;
		}	
		public void setTotalFilesToSizeRestore(long TotalFilesToSizeRestore){
			lTotalFilesToSizeRestore = TotalFilesToSizeRestore;
		}	
		public long getTotalFilesToSizeRestore(){
			return lTotalFilesToSizeRestore;
		}	
		public void setFileOrder(int FileOrder){
			nFileOrder = FileOrder;
		}	
		public int getFileOrder(){
			return nFileOrder;
		}	
		public void setFileName(String FileName){
			sFileName = FileName;
		}	
		public String getFileName(){
			return sFileName;
		}	
		public void setTotalDownloaded(long TotalDownloaded){
			lTotalDownloaded = TotalDownloaded;
		}
		public long getTotalDownloaded(){
			return lTotalDownloaded;
		}
		public void setTotalNotificationbarProgress(int TotalNotificationbarProgress){
			nTotalNotificationbarProgress = TotalNotificationbarProgress;
		}
		public int getTotalNotificationbarProgress(){
			return nTotalNotificationbarProgress;
		}
	public void setErrorHeader(String ErrorHeader){
		sErrorHeader = ErrorHeader;
	}	
	public String getErrorHeader(){
		return sErrorHeader;
	}	
	public void setErrorMessage(String ErrorMessage){
		sErrorMessage = ErrorMessage;
	}	
	public String getErrorMessage(){
		return sErrorMessage;
	}	
}
