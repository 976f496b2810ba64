/*
 * Serializable holder for one restore run's progress and outcome. It keeps restored and total
 * counts, total size and file order, and the current file name. It also keeps downloaded bytes and
 * notification-bar progress with matching skip values, an error header and message, a
 * connection-problem flag, a package name and a notification ID. Every member is a plain field
 * with a getter and setter, except sGetRestoredContacts, which formats two of the counts.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class RestoreFileInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int iTotalCount;
	private int iCountRestored;
	//progressbar for restore
	private int nTotalFilesCountToRestore = 0;
	private int nFileOrder = 0;
	private long lTotalFilesToSizeRestore =0;

	private String sFileName;
	private long lTotalDownloaded;
	private int nTotalNotificationbarProgress;

	private int nCurrentDownloadIndex;
	private long lSkipDownloaded;
	/**
	 * Stored next to lTotalDownloaded and nTotalNotificationbarProgress with the same types;
	 * nothing in this class links the two pairs.
	 */
	private int nSkipNotificationbarProgress;
	
	
	

	private String sErrorHeader;
	private String sErrorMessage;
	/**
	 * A Boolean object, so it is null until setConnectionProblem is called, and unboxing it before
	 * then throws NullPointerException.
	 */
	private Boolean bConnectionProblem; //Checks if exception is connection/timeout or something else

	private String sPackageName;
	
	private int mNotificationId;
	
	/**
	 * Pairs with getiTotalCount, just as setCountRestored pairs with getiCountRestored; the getter
	 * names carry an extra "i".
	 */
	public void setTotalCount(int tc)
	{
		iTotalCount = tc;
	}
	
	public int getiTotalCount()
	{
		return iTotalCount;
	}
	
	public int getiCountRestored()
	{
		return iCountRestored;
	}
	
	public void setCountRestored(int cr)
	{
		iCountRestored = cr;
	}
	
	//set totalFileCountToRestore
	public void setTotalFilesCountToRestore(int totalfilescount){
		nTotalFilesCountToRestore = totalfilescount;
	}
	
	//getTotalCountFileToRestore
	public int getTotalFilesCountToRestore(){
		return nTotalFilesCountToRestore;
	}
	
	public void setTotalFilesToSizeRestore(long totalsize){
		lTotalFilesToSizeRestore=totalsize;
	}
	
	public long getTotalFilesToSizeRestore(){
		return lTotalFilesToSizeRestore;
	}
	
	public void setFileOrder(int fileorder){
		nFileOrder = fileorder;
	}
	
	public int getFileOrder(){
		return nFileOrder;
	}
	
	public void setFileName(String filename){
		sFileName=filename;
	}
	
	public String getFileName(){
		return sFileName;
	}
	public void setTotalDownloaded(long totaldownloaded){
		lTotalDownloaded = totaldownloaded;
	}
	
	public long getTotalDownloaded(){
		return lTotalDownloaded;
	}
	
	public void setTotalNotificationbarProgress(int totalnotificationprogress){
		nTotalNotificationbarProgress=totalnotificationprogress;
	}
	
	public int getTotalNotificationbarProgress(){
		return nTotalNotificationbarProgress;
	}

	
	
	
	
	
	public void setErrorHeader(String header){
		sErrorHeader=header;
	}
	
	public String getErrorHeader(){
		return sErrorHeader;
	}
	
	public void setErrorMessage(String message){
		sErrorMessage=message;
	}
	
	public String getErrorMessage(){
		return sErrorMessage;
	}
	
	public String sGetRestoredContacts()
	{
		// Builds "(restored/total)" from iCountRestored and iTotalCount; for example, 3 restored
		// out of 10 gives "(3/10)".
		String sItemsString = "(" + String.valueOf(iCountRestored).toString() + "/" + String.valueOf(iTotalCount).toString() + ")";
		return sItemsString;
	}
	
	public void setConnectionProblem(Boolean connectionProblem){
		this.bConnectionProblem=connectionProblem;
	}
	public Boolean getConnectionProblem(){
		return bConnectionProblem;
	}
	
	

	public String getPackageName() {
		return sPackageName;
	}
	public void setPackageName(String packageName) {
		this.sPackageName = packageName;
	}
	
	
	public int getCurrentDownloadIndex() {
		return nCurrentDownloadIndex;
	}
	public void setCurrentDownloadIndex(int currentDownloadIndex) {
		this.nCurrentDownloadIndex = currentDownloadIndex;
	}
	public long getSkipDownloaded() {
		return lSkipDownloaded;
	}
	public void setSkipDownloaded(long skipDownloaded) {
		this.lSkipDownloaded = skipDownloaded;
	}
	public int getSkipNotificationbarProgress() {
		return nSkipNotificationbarProgress;
	}
	public void setSkipNotificationbarProgress(int skipNotificationbarProgress) {
		this.nSkipNotificationbarProgress = skipNotificationbarProgress;
	}
	
	
	public int getmNotificationId() {
		return mNotificationId;
	}
	public void setmNotificationId(int notificationId){
		mNotificationId=notificationId;
	}
}
