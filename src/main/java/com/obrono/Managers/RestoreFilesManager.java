package com.obrono.Managers;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration.FileFlags;
import com.obrono.Utility.Enumeration.GenerateExpiryLinks;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager to restore files from the server to client SD card
 *
 */
public class RestoreFilesManager {

	private final String TAG = "RestoreFilesManager";
    
    private G9Utility oUtility;
    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;
	
    private Context mContext;
    public ArrayList<FileInfo> alFileInfo;
    private String sDeviceID;
    
	public static final String FILE_DELETED = "deleted";
	
	/**
	 * Holds the status of the last expiry link request
	 */
	public GenerateExpiryLinks enumGenerateExpiryLinks;
	
	/**
	 * Holds a boolean Value, when we need the RestoreManager to 
	 * restore one file, this to prevent the files from being
	 * written to the restore store on device
	 */
	public Boolean bSingleFileRequested = false;
	
	/**
	 * @param context The calling Application Context
	 * @param deviceID The Requested device id, if it's null this mean that the current device id will be used
	 */
	public RestoreFilesManager(Context context, String deviceID) {
		// The application context is kept so this manager does not hold on to an Activity.
		mContext = context.getApplicationContext();
		oUtility = new G9Utility(mContext);
		oDataStorage = new DataStorage(mContext);
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		oPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through long transfers while the screen is
		// off.
		oWakeLock = oPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// A null device id means the current device's main id.
		sDeviceID = deviceID == null ? DeviceInfoUtil.getMainDeviceId(mContext) : deviceID;
		alFileInfo = new ArrayList<FileInfo>();
		// Stays Failed until a request records another outcome.
		enumGenerateExpiryLinks = GenerateExpiryLinks.Failed;
	}
	
	/**
	 * Constructor
	 * @param context The calling Application Context
	 */
	public RestoreFilesManager(Context context) {
		this(context, null);
	}
	
	/**
	 * Method to restore the selected files to SD Card.
	 * @throws CustomExceptions Throws CustomException if different needed components is null
	 */
	public void vRestoreFilesToSDCard() throws CustomExceptions {
        try {
        	handleWakeLock(true);
        	// This is only a preset. The request below still runs, and its outcome normally
        	// overwrites this value.
        	if (!GSUtilities.isInternetConnectionsAvialble(mContext))
    			enumGenerateExpiryLinks = GenerateExpiryLinks.NotConnected;
        	
    		// This exception is caught by the catch below, so callers learn the outcome only
    		// through enumGenerateExpiryLinks. The wake lock is still released in finally.
    		if (!bCheckParametersValidity())
    			throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager::vRestoreFilesToSDCard");
    		
    		//Creates the Calls to the server to generate the expiry download links
    		if (alFileInfo != null && alFileInfo.size() != 0)
    			alFileInfo = alGetExpiryDownloadLinks(alFileInfo);
    		
    		// Nothing is written when a single file was requested, or when the link request
    		// returned null or an empty list.
    		if (alFileInfo != null && alFileInfo.size() != 0 && !bSingleFileRequested) {
    			hmStoredList = new HashMap<String, FileInfo>();
    			// Keyed by Base64 path, so when two entries share a path, the later one wins.
    			for(FileInfo eachFileInfoObject : alFileInfo)
                    hmStoredList.put(eachFileInfoObject.getFilePathBase64(), eachFileInfoObject);
            	            	
                oDataStorage.vWriteRestoreStore(hmStoredList);
                
                // Drops the map reference once it has been written.
                hmStoredList = null;
    		}
		} catch (Exception e) {
		} finally {
			handleWakeLock(false);
		}
	}
	
	/**
	 * Method to request links from server to download the files from. These links are requested in on package request
	 * @param list List of objects of @see {@link FileInfo} to request download links for them
	 * @return Returns the list of objects with download links set to them
	 * @throws CustomExceptions Throws CustomException if there is an Error in service URL
	 */
	public ArrayList<FileInfo> alGetExpiryDownloadLinks(ArrayList<FileInfo> list) throws CustomExceptions {
		String METHOD_NAME = "GenerateExpiryDownloadLinks";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : Start....");
			oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : Files Size = "+list.size());
		try {
			SoapObject oSoapObject = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			// Authentication uses the requested device id, which may belong to another device,
			// while each key carries the file's own device id.
			oSoapObject.addProperty("authDeviceID", sDeviceID);
			oSoapObject.addProperty("buildNumber", "6.4.6");

			SoapObject oKeys = new SoapObject("Genie9", "keys");
			SoapObject oFileSizes = new SoapObject("Genie9", "fileSizes");
			SoapObject oModificationDate = new SoapObject("Genie9", "modificationDate");
			SoapObject oIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");
			for (FileInfo oFileInfo : list) {
				// The four arrays are parallel: each file adds exactly one entry to each of them,
				// in list order. Keys look like "D1|L2Eu" for device id "D1" and Base64 path
				// "L2Eu".
				oKeys.addProperty("string", oFileInfo.getDeviceId()+"|"+oFileInfo.getFilePathBase64());
				// A package name other than "-1" marks an application entry.
				if(oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1")){
					//Applications are sent with a fixed modification date of 2000000
					oIgnoreCaseSensitive.addProperty("boolean", true);
					oFileSizes.addProperty("string", oFileInfo.getFileSize());
					oModificationDate.addProperty("string", "2000000");
					}else{
						oIgnoreCaseSensitive.addProperty("boolean", false);
						oFileSizes.addProperty("string", oFileInfo.getFileSize());
						oModificationDate.addProperty("string", oFileInfo.getLastDateModified());
					}
			}
			
			oSoapObject.addSoapObject(oKeys);
			oSoapObject.addSoapObject(oFileSizes);
			oSoapObject.addSoapObject(oModificationDate);
			oSoapObject.addSoapObject(oIgnoreCaseSensitive);
				
			SoapSerializationEnvelope soapEnvelope = oUtility.getSoapEnvelope(oSoapObject);
			GSUtilities.getServiceUrl(mContext,3600000).call(NAMESPACE, soapEnvelope);
			SoapObject soapObject = (SoapObject) soapEnvelope.getResponse();

			if (soapObject == null) {
				enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
				return new ArrayList<FileInfo>();
			}

			// Property 0 is the error code. A non-numeric value throws and is reported as
			// GeneralError.
			int errorCode = Integer.parseInt(soapObject.getPropertyAsString(0));  
			oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : ErrorCode = "+errorCode);
			
			switch (errorCode) {
			case 0: //Success
				enumGenerateExpiryLinks = GenerateExpiryLinks.Success;
				// Property 1 holds one link per requested file.
				SoapObject oLinks = (SoapObject) soapObject.getProperty(1);
				oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : Number of Requested files : "+list.size());
				oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : Number of recieved Links: "+oLinks.getPropertyCount());
				for (int i = 0; i < oLinks.getPropertyCount(); i++) {
					String sEachfileLink = oLinks.getPropertyAsString(i);
					// Links are matched to files by position only, so the server must return them
					// in the order the keys were sent. A response with more links than files
					// throws IndexOutOfBoundsException, which ends up as GeneralError and an empty
					// list.
					list.get(i).setExpiryLink(sEachfileLink);
					oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : "+i+" : "+sEachfileLink+" | "+list.get(i).getFileName());
				}
				return list;
						
			case 1020: //Account Expired
				oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List)"+" : AccountExpired :: "+"Checking Purchase");
				new PurchaseCheck(mContext);
				if (oSharedPreferences.getPreferences("isExpired", false)) {
					oSharedPreferences.setPreferences("isTrail", true);
					oG9Log.Log(TAG+" : alGetExpiryDownloadLinks(List) : "+"AccountExpired:: IS_TRIAL = "+String.valueOf((oSharedPreferences.getPreferences("isTrail", true))));
					enumGenerateExpiryLinks = GenerateExpiryLinks.Expired;
					// Returning null here also leaves the caller's alFileInfo null, so nothing is
					// written to the restore store.
					return null;
				}
				break;
			} //switch
			// Reached for error codes other than 0, and for 1020 when the account is not marked
			// expired. These are reported as GeneralError with an empty list, so nothing is
			// written to the restore store.
			enumGenerateExpiryLinks = GenerateExpiryLinks.GeneralError;
			return new ArrayList<FileInfo>();
		} catch (SoapFault e) {
			enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
		} catch (IOException e) {
			enumGenerateExpiryLinks = GenerateExpiryLinks.NotConnected;
		} catch (XmlPullParserException e) {
			enumGenerateExpiryLinks = GenerateExpiryLinks.XMLParsingError;
		} catch (Exception e) {
			enumGenerateExpiryLinks = GenerateExpiryLinks.GeneralError;
		}
		return new ArrayList<FileInfo>();
	}
	
	/**
	 * Method to request link from server to download the files from
	 * @param oFileInfo Instance of @see {@link FileInfo} to request one download link
	 * @return Returns the same Instance of @see {@link FileInfo} with one download link set
	 */
	public FileInfo oGetExpiryDownloadLinks(FileInfo oFileInfo) {
		String METHOD_NAME = "GenerateExpiryDownloadLinks";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : Start....");
	    
            try {
            	SoapObject oSoapObject = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
                oSoapObject.addProperty("authDeviceID", sDeviceID);				
    			oSoapObject.addProperty("buildNumber", "6.4.6");

    			SoapObject oKeys = new SoapObject("Genie9", "keys");
    			SoapObject oFileSizes = new SoapObject("Genie9", "fileSizes");
    			SoapObject oModificationDate = new SoapObject("Genie9", "modificationDate");
    			SoapObject oIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

				oKeys.addProperty("string", oFileInfo.getDeviceId() + "|"
						+ oFileInfo.getFilePathBase64());

				if(oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1")){
				//Applications are sent with a fixed modification date of 2000000
					oIgnoreCaseSensitive.addProperty("boolean", true);
					oFileSizes.addProperty("string", oFileInfo.getFileSize());
					oModificationDate.addProperty("string", "2000000");
					}else{
						oIgnoreCaseSensitive.addProperty("boolean", false);
						oFileSizes.addProperty("string", oFileInfo.getFileSize());
						oModificationDate.addProperty("string", oFileInfo.getLastDateModified());
					}
    			
    			oSoapObject.addSoapObject(oKeys);
    			oSoapObject.addSoapObject(oFileSizes);
    			oSoapObject.addSoapObject(oModificationDate);
    			oSoapObject.addSoapObject(oIgnoreCaseSensitive);
                
                SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObject);
                GSUtilities.getServiceUrl(mContext,10000).call(NAMESPACE, envelope);
                SoapObject result = (SoapObject)envelope.getResponse();

				// Every path returns the same instance and never null, so callers must check
				// enumGenerateExpiryLinks to tell success from failure.
				if (result == null) {
					enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
					return oFileInfo;
				}
                
                int iErrorCode = Integer.parseInt(result.getPropertyAsString(0));
                oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : ErrorCode = "+iErrorCode);
                Log.e("ErrorCodeErrorCode", "ErrorCode = "+iErrorCode);
                switch (iErrorCode) {
                    case 0:	//Success
                    	enumGenerateExpiryLinks = GenerateExpiryLinks.Success;
                    	SoapObject zExpiryLink = (SoapObject)result.getProperty(1);
                    	oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : Number of recieved Links: "+zExpiryLink.getPropertyCount());
                    	// Each link overwrites the previous one, so only the last link is kept on
                    	// the single FileInfo.
                    	for(int i=0; i<zExpiryLink.getPropertyCount(); i++){
                    		String sEachfileLink;
                    		// Falls back to toString() when the property cannot be read as a
                    		// string.
                    		try {
                    			sEachfileLink = zExpiryLink.getPropertyAsString(i);
							} catch (Exception e) {
								sEachfileLink = zExpiryLink.getProperty(i).toString();
							}
                    		oFileInfo.setExpiryLink(sEachfileLink);
                    		oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : "+i+" : "+sEachfileLink+" | "+oFileInfo.getFileName());
                    	}
                    	break;
                    	
                    case 1020://AccountExpired
                    	oG9Log.Log(TAG+" : oGetExpiryDownloadLinks"+" : AccountExpired :: "+"Checking Purchase");
                    	new PurchaseCheck(mContext);
                    	if (oSharedPreferences.getPreferences("isExpired", false)) {
                    		enumGenerateExpiryLinks = GenerateExpiryLinks.Expired;
                    		oSharedPreferences.setPreferences("isTrail", true);
                    		oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : "+"AccountExpired:: IS_TRIAL = "+String.valueOf((oSharedPreferences.getPreferences("isTrail", true))));
                    		enumGenerateExpiryLinks = GenerateExpiryLinks.Expired;
                    	}
					break;
                	// A file deleted on the server is marked PendingDeleted and given the
                	// FILE_DELETED sentinel instead of a link.
                	case 1036:// File Deleted on Cloud
                		oFileInfo.setExpiryLink(FILE_DELETED);
                		oFileInfo.setFileFlags(FileFlags.PendingDeleted.ordinal());
                		enumGenerateExpiryLinks = GenerateExpiryLinks.NotExist;
                		break;
                }

			} catch (SoapFault e) {
				oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : SoapFault :"+oUtility.getErrorMessage(getClass(), e));
				enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
			} catch (XmlPullParserException e) {
				oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : XmlPullParserException :"+oUtility.getErrorMessage(getClass(), e));
				enumGenerateExpiryLinks = GenerateExpiryLinks.XMLParsingError;
			} catch (IOException e) {
				oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : IOException :"+oUtility.getErrorMessage(getClass(), e));
				enumGenerateExpiryLinks = GenerateExpiryLinks.NotConnected;
			} catch (Exception e) {
				oG9Log.Log(TAG+" : oGetExpiryDownloadLinks : Exception :"+oUtility.getErrorMessage(getClass(), e));
				enumGenerateExpiryLinks = GenerateExpiryLinks.GeneralError;
			}
			
		return oFileInfo;
	}
	
	
	/**
	 * Method to remove upload.db from the list when upload_version5.db
	 * is also available
	 */
	private void vFilterDataBases(){
		
		// boolean checking weather main db exists in downloaded list
		boolean bUploadVersion5Exist = false;
		
		// Matching is on the exact, case-sensitive file name. upload.db is removed only when
		// upload_version5.db is also present.
		for (FileInfo oFileInfo : alFileInfo){
			if (oFileInfo.getFileName().equals("upload_version5.db"))
				bUploadVersion5Exist = true;
		}
		
		// Iterates over an array copy so the list can be modified inside the loop without a
		// ConcurrentModificationException.
		Object[] tmp = alFileInfo.toArray();
		for (int i=0;i<tmp.length;i++){
			
			if ( ((FileInfo) tmp[i]).getFileName().equals("upload.db") && bUploadVersion5Exist){
				alFileInfo.remove(i);
			}
		}
		
	}
	
	/**
	 * Method to restore files to default location
	 * @throws Exception Throws CustomException if different needed components is null
	 */
	public void vRestoreDBToSDCard() throws Exception {
		vRestoreDBToSDCard(null);				
	}
	
	/**
	 * Method to restore files to custom path 
	 * @param sPath Target path to restore files to
	 * @throws Exception Throws CustomException if different needed components is null
	 */
	public void vRestoreDBToSDCard(String sPath) throws Exception {
		vRestoreDBToSDCard(sPath, true, new AtomicBoolean(false));
	}
	
	/**
	 * Method to restore files to default path
	 * @param bIsMulti in case of multi device 
	 * @param oStopRestore If set to true it will stop the restore
	 * @throws Exception Throws CustomException if different needed components is null
	 */
	public void vRestoreDBToSDCard(boolean bIsMulti, AtomicBoolean oStopRestore) throws Exception {
		vRestoreDBToSDCard(null, bIsMulti, oStopRestore);
	}
	
	/**
	 * Method to restore files to custom path and stop flag
	 * @param sPath Target custom path to restore files to
	 * @param bIsMulti weather to restore the requested file from another deivce to the current device
	 * @param oStopRestore If set to true it will stop the restore
	 * @throws Exception Throws CustomException if different needed components is null
	 */
	public void vRestoreDBToSDCard(String sPath, boolean bIsMulti, AtomicBoolean oStopRestore) throws Exception {
        try {
        	handleWakeLock(true);

        	if (!GSUtilities.isInternetConnectionsAvialble(mContext))
    			enumGenerateExpiryLinks = GenerateExpiryLinks.NotConnected;
        	if (!bCheckParametersValidity())
        		throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager : vRestoreDBToSDCard");
        	
        	if (alFileInfo != null) {
        		vFilterDataBases();
				//Get the needed DB from server
                for (FileInfo oFileInfo : alFileInfo) {
                	// Null means a null response or an exception, and that file is skipped. A
                	// nonzero error code still returns the FileInfo, without a new link.
                	FileInfo oDownloadLinksObject = alGetDBExpiryDownloadLinks(oFileInfo);
             
                	if (oDownloadLinksObject == null)
	   	   				continue;
                	
                	// Downloads are always made over HTTPS, even when the server returns an http
                	// link.
                	String sDatabaseDownloadLink = oDownloadLinksObject.getExpiryLink().replace("http://", "https://");
                	String sDBName = oDownloadLinksObject.getFileName();
                	
                	String sDBTargetFolder = null;
                	
                	//Set Database type
                    if((sDBName.equals(("upload_version5.db").toLowerCase())) || (sDBName.equals(("upload.db").toLowerCase())))
                    	sDBTargetFolder = "uploadedfile";
                    else if(sDBName.equals("checkedapps.db")) 
                    	sDBTargetFolder = "checkedapps";
                    else if(sDBName.equals("myapps.db")) 
                    	sDBTargetFolder = "myapps";
                    else if (sDBName.equals("filetypes.db"))
                    	sDBTargetFolder = "filetypes";
                    else if (sDBName.equals("dataexported.db"))
                    	sDBTargetFolder = "GCloudDB_ExportedData";
                    else if (sDBName.equals("contatcsinfo"))
                    	sDBTargetFolder = "contatcsinfo";
                    else if (sDBName.equals("smtartapps.db"))
                    	sDBTargetFolder = "smartappsuploaded";
                    else if (sDBName.equals("selectedsmtartapps.db"))
                    	sDBTargetFolder = "smartappsselected";                    	
                    
                    // An empty link aborts the whole restore by throwing. An unrecognised database
                    // name only skips that file.
                    if (GSUtilities.isNullOrEmpty(sDatabaseDownloadLink) || sDBTargetFolder == null) {
                    	if (GSUtilities.isNullOrEmpty(sDatabaseDownloadLink))
                    		throw new Exception("The Expiry Link for " + oDownloadLinksObject.getFileName() + " is Empty");
                    	continue;
                    }
                    
                    String sTargetPath;
                    long DBSize = -1;
                    boolean bSaveDBDate = false;
            		// A custom path takes priority for every database type. It bypasses the
            		// modification-date check entirely, and DBSize stays at -1.
            		if (!GSUtilities.isNullOrEmpty(sPath))
            			sTargetPath = sPath + "/"+ sDBTargetFolder;
            		else if (sDBTargetFolder.equals("uploadedfile")) { 
            			// A multi-device restore uses the path without a device id and always
            			// downloads.
            			if (bIsMulti) {
            				sTargetPath = oDataStorage.sGetDBPath();
            			} else {
            				sTargetPath = oDataStorage.sGetDBPath(sDeviceID);

            				File DBFile = new File(sTargetPath);

       	   				 // The date stored under "<deviceId>_AOSBOX_DB" is preferred, and the
       	   				 // file's own lastModified is used only when that is 0. With no local file
       	   				 // the value stays 0, so any nonzero server date triggers a download.
       	   				 long DBLastModDate = 0;
            				if(DBFile.exists()){
            					DBLastModDate = GSUtilities.GetDBLastModDate(mContext, sDeviceID+"_AOSBOX_DB");
            				
                				if (DBLastModDate == 0){
                					DBLastModDate = DBFile.lastModified();
                				}
            			     }
                    	
            				// A download happens only when the server date differs from the local
            				// one. The isSecondaryDBModified flag is recorded before the download
            				// starts, the new date only after it completes, and DBSize is set only
            				// on this path.
            				if(oDownloadLinksObject.getLastDateModified()!=DBLastModDate){
            					bSaveDBDate = true;
            					DataBaseHandler.isSecondaryDBModified = true;
            					DBSize = oDownloadLinksObject.getFileSize();
            				}else{
            					continue;
            				}
            			}
            		} else if (sDBTargetFolder.equals("GCloudDB_ExportedData")) 
						sTargetPath = bIsMulti ? 
							oDataStorage.sGetDBDataExportedPath() :
							oDataStorage.sGetDBDataExportedPath(sDeviceID); 
            		else 
	                	sTargetPath = mContext.getFilesDir() + "/" + sDBTargetFolder;
                	
            		//Exit from the function in case the restore was stopped
                	if (oStopRestore.get()) 
                		return;
                	
                	//Call download method
                	oDataStorage.vDownloadUploadedStore(sDatabaseDownloadLink, sTargetPath, bIsMulti, oStopRestore, DBSize);
                	if (bSaveDBDate && !oStopRestore.get())
                		GSUtilities.SaveDBLastModDate(mContext, sDeviceID+"_AOSBOX_DB", oDownloadLinksObject.getLastDateModified());
				}
			}
        } catch (Exception e) {
        	// Rethrown so the caller sees the failure, while finally still releases the wake lock.
        	throw e;
		} finally {
			handleWakeLock(false);
		}
	}
	
	
	/**
	 * Method to request links from server to get the download the DB files from
	 * @param oFileInfo Instance of @see {@link FileInfo} to request the download link
	 * @return Returns the same instance of @see {@link FileInfo} object updated with download link
	 */
	private FileInfo alGetDBExpiryDownloadLinks(FileInfo oFileInfo) {
		String METHOD_NAME = "GenerateExpiryDownloadLinksDB";
		String NAMESPACE = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : Start....");
			try {
				SoapObject oSoapObject = oUtility.getSoapObject(METHOD_NAME, sDeviceID);
				oSoapObject.addProperty("buildNumber", "6.4.6");

				oSoapObject.addProperty("key", oFileInfo.getFilePathBase64());
				oSoapObject.addProperty("fileSizes", oFileInfo.getFileSize());
				oSoapObject.addProperty("modificationDate", 1000000L);

				SoapSerializationEnvelope soapEnvelope = oUtility.getSoapEnvelope(oSoapObject);
				
				GSUtilities.getServiceUrl(mContext,1800000).call(NAMESPACE, soapEnvelope);

				// Logging reads properties by name, which may throw if they are absent, so it is
				// isolated from the request.
				try {
					oG9Log.Log("Method to call : " + METHOD_NAME);
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "buildNumber :" + "6.4.6");	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "key :" + oFileInfo.getFilePathBase64());	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "fileSizes :" + oFileInfo.getFileSize());	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "modificationDate :" + 1000000);	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "deviceID :" + oSoapObject.getPropertyAsString("deviceID"));	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "guid :" + oSoapObject.getPropertyAsString("guid"));	
					oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : params: " + "timeStamp :" + oSoapObject.getPropertyAsString("timeStamp"));	
				} catch (Exception e) {}	
				
				 SoapObject soapObject = (SoapObject) soapEnvelope.getResponse();
				if (soapObject == null) {
					enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
					return null;
				}
				
				int errorCode = Integer.parseInt(soapObject.getPropertyAsString(0));  
				oG9Log.Log(TAG+" : alGetDBExpiryDownloadLinks : ErrorCode = "+errorCode);
				switch (errorCode) {
					case 0: //Success
						enumGenerateExpiryLinks = GenerateExpiryLinks.Success;
						SoapObject zExpiryLink = (SoapObject)soapObject.getProperty(1);
						// Only the first returned link is used.
						if(zExpiryLink.getPropertyCount()>0){
							String sDBLink = "";
							try {
								// If reading the link fails it stays "", and the caller then
								// throws for an empty expiry link, aborting the remaining
								// databases.
								sDBLink = zExpiryLink.getPropertyAsString(0);
							} catch (Exception e) {}
							oFileInfo.setExpiryLink(sDBLink);
							// Drops the first four characters of the path, so "abcd/x.db" becomes
							// "/x.db". A path shorter than four characters throws, is caught
							// below, and makes this method return null.
							oFileInfo.setFilePath(oFileInfo.getFilePath().substring(4));
						}//if
						return oFileInfo;

					// Nonzero codes leave enumGenerateExpiryLinks unchanged.
					default: //Failure
						return oFileInfo;
				} //switch
			} catch (SoapFault e) {
				e.printStackTrace();
				enumGenerateExpiryLinks = GenerateExpiryLinks.SOAPError;
			} catch (IOException e) {
				e.printStackTrace();
				enumGenerateExpiryLinks = GenerateExpiryLinks.NotConnected;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				enumGenerateExpiryLinks = GenerateExpiryLinks.XMLParsingError;
			} catch (Exception e) {
				e.printStackTrace();
				enumGenerateExpiryLinks = GenerateExpiryLinks.GeneralError;
			}
			return null;
	}
	
	
	/**
	 * Helper method to check if needed fields are not null
	 * @return Returns false if any needed field is null, true otherwise
	 */
	private Boolean bCheckParametersValidity () {
		// Only checks that the file list is non-null and non-empty.
		return alFileInfo != null && alFileInfo.size() != 0;
	}
	
    private PowerManager oPowerManager;
    private PowerManager.WakeLock oWakeLock;
	private DataStorage oDataStorage;
    private HashMap<String, FileInfo> hmStoredList;
    
    /**
     * Method to hold or release the PowerManager wake lock and CPU
     * @param bLockCPU If set to true then acquire the lock, false to release the lock
     */
    private void handleWakeLock(boolean bLockCPU) {
    	// Guards against a wake lock that could not be created.
    	if (oWakeLock == null)
    		return;

		// The null check is repeated inside the lock so that acquire and release decisions for one
		// lock are made one at a time.
		synchronized(oWakeLock){
			if (oWakeLock == null)
				return;
			
    		// The isHeld checks make repeated calls harmless. Wake locks are reference-counted by
    		// default, so an unguarded second acquire would need two releases.
    		if (bLockCPU && !oWakeLock.isHeld())
    			oWakeLock.acquire();
    		else if (!bLockCPU && oWakeLock.isHeld())
    			oWakeLock.release();
		}
	}
	
}
