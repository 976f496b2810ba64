/*
 * Asks a SOAP service for the file listing of one device and turns the reply into FileInfo
 * objects, either as a list or as an insertion-ordered map. Callers set sFilePath, and optionally
 * sNextMarker, the flags and the limit, before calling a public arListFiles or arMapListFiles
 * overload. Each call builds the request from these fields and runs it. It then records the
 * outcome in enumListingFileError and stores the parser's paging marker in sNextMarker. The
 * running transport is kept in httpTransport so vCancelRequest can disconnect it while the call
 * blocks. A listing of "*" can re-run itself on a narrower path, which changes sFilePath for later
 * calls.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FileListingManager {
	/**
	 * Device whose files are listed. It is sent with every request and used for the token, and
	 * falls back to the main device id when the constructor gets null.
	 */
	public String mDeviceID;
	/**
	 * Path to list. It must be non-null before a listing call, and a "*" listing may overwrite it
	 * with "1" or "1/50".
	 */
	public String sFilePath;
	/**
	 * Computed by GSUtilities.sStringToHMACMD5 from the construction timestamp and device id,
	 * recomputed before each parse and handed to the parser.
	 */
	private String sToken; 
	private final String TAG = "FileListingManager";
	private Context mContext;
	private ParserManager oParserManager;
	private G9Utility oUtility;
	/**
	 * Sent as the request's limit. pageNumber is always 1, so paging goes through sNextMarker
	 * instead.
	 */
	public int DEFAULT_REQUEST_LIMIT = 1000;
	/**
	 * Sent as nextMarker and replaced by whatever the parser returns after a successful reply, so
	 * calling again continues the listing.
	 */
	public String sNextMarker;
	/**
	 * ListByLevel sends isLevelList "true"; any other value sends "false".
	 */
	public Enumeration.ListingFileType enumListingFileType;
	/**
	 * Result of the latest list call. It is replaced at the start of each call, including the
	 * nested call a "*" listing makes.
	 */
	private ArrayList<FileInfo> alFileInfo = null;
	private LinkedHashMap<String, FileInfo> oMapFiles = null;
	public boolean bGetLatestVersion = false;
	public boolean ignoreCaseSensitive = false;
	public  boolean bRequestPhotos = false;
	private G9Log oG9Log;
	/**
	 * Set by vCancelRequest just before it disconnects, so the IOException the blocked call then
	 * raises maps to UserCancelled instead of NotConnected.
	 */
	private boolean bUserDiconnected = false;
	/**
	 * Captured once at construction, so every token this instance produces uses the same
	 * timestamp.
	 */
	private String sCurrentTimeStamp;
	private boolean bGetExtraData = false;
	/**
	 * Outcome of the latest listing. Each call starts it as NotConnected, which is also what
	 * remains for a reply code not handled below or a success reply with a null payload.
	 */
	public Enumeration. ListingFileError enumListingFileError;
	/**
	 * Constructor
	 */		
	public FileListingManager(Context context, String sDeviceID) {
		super();
		this.mContext = context;
		oUtility = new G9Utility(mContext);
		oParserManager = new ParserManager(mContext);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		mDeviceID = (sDeviceID==null) ? DeviceInfoUtil.getMainDeviceId(mContext) : sDeviceID ;
		sCurrentTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		
		sFilePath = null;
		enumListingFileType = Enumeration.ListingFileType.ListByLevel;
	}
	
	public FileListingManager(Context context) {
		this(context, null);
	}

	private ArrayList<FileInfo> arListFiles() 
	{
		// Lists through GetFilesList with whatever listing type is currently set.
		return arListFiles("GetFilesList");
	}
	
	private ArrayList<FileInfo> arListImages()
	{
		// The listing type is switched for this call only and restored afterwards.
		Enumeration.ListingFileType previousType = enumListingFileType;
		enumListingFileType = Enumeration.ListingFileType.BulkListing;
		try
		{
			// The finally also restores the type when the call throws IllegalArgumentException for
			// a null path.
			return arListFiles("GetImagesFolderList");
		}
		finally
		{
			enumListingFileType = previousType;
		}
	}
	
	/**
	 * Runs one listing request named by methodName into a fresh alFileInfo. When IsWiFiConnection
	 * reports NotConnected it returns an empty list before the path check, so a null sFilePath
	 * only throws once a connection exists. Every failure after that is caught and mapped to
	 * enumListingFileError. The method returns the alFileInfo field, which a nested "*" call may
	 * have replaced.
	 */
	private ArrayList<FileInfo> arListFiles(String methodName)
	{
		
		alFileInfo = new ArrayList<FileInfo>();
		// A follow-up listing still holds the previous transport here, so it keeps a pending cancel.
		if(httpTransport == null)
		{
			bUserDiconnected = false;
		}
		enumListingFileError = Enumeration.ListingFileError.NotConnected;

		if(GSUtilities.IsWiFiConnection(mContext) == com.obrono.Utility.Enumeration.Connection.NotConnected)
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
			return alFileInfo;
		}
		
		String my_Url = "";		
		my_Url = oUtility.getTargetNS(methodName);
		
		oG9Log.Log(TAG + " : arrListFiles : Start....");
		//check input data match with required 
		if(bCheckParametersValidity() == false)
		{
			throw new IllegalArgumentException(TAG + " : arrListFiles : make sure all required instances are set.");
		}
		try 
		{
			//make SOAP object ---------------------------------------------------------
			SoapObject oRequest = oUtility.getSoapObject(methodName, mDeviceID);
			oRequest.addProperty("buildNumber", "6.4.6");
			oRequest.addProperty("filePath", sFilePath);
			oRequest.addProperty("limit", DEFAULT_REQUEST_LIMIT);
			oRequest.addProperty("pageNumber", 1);
			oRequest.addProperty("lang", "");
			oRequest.addProperty("nextMarker", sNextMarker);
			oRequest.addProperty("isLevelList", ((enumListingFileType == Enumeration.ListingFileType.ListByLevel) ? "true" : "false"));
			oRequest.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oRequest.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);
			
			oG9Log.Log(TAG + " : arrListFiles : filePath = " + sFilePath + " limit = " + DEFAULT_REQUEST_LIMIT + " isLevelList = " + String.valueOf(enumListingFileType == Enumeration.ListingFileType.ListByLevel));
			
			//http logging request ----------------------------------------------------
			oUtility.writeRequestLog(TAG + " : arrListFiles", oG9Log, oRequest);
			
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oRequest); 
			
			// Stored in the field before the call so vCancelRequest can reach it. The flag check
			// below catches a cancel that arrived while a nested call was starting; the
			// IOException it throws lands in the UserCancelled branch.
			httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
			if(bUserDiconnected)
			{
				throw new IOException(TAG + " : arrListFiles : request cancelled.");
			}
			
			httpTransport.call(my_Url, envelope);
			SoapObject result = (SoapObject)envelope.getResponse();
			
			//check and log error code
			if(result == null)
			{
		    	enumListingFileError = Enumeration.ListingFileError.SOAPError;
				
				return alFileInfo;
			}

			// A non-numeric first property raises NumberFormatException, which the generic catch
			// reports as NotConnected.
			int iErrorCode = Integer.parseInt(result.getPropertyAsString(0));
			String sErrorMessage = "";
			// The second property may be missing on error replies, so reading it just for the log
			// is guarded.
			try
			{
				sErrorMessage = result.getPropertyAsString(1);
			    oG9Log.Log(TAG + " : arrListFiles : ErrorCode = " + iErrorCode + " , ErrorMsg = " + sErrorMessage);
			}
			catch(Exception ex)
			{
			    oG9Log.Log(TAG + " : arrListFiles : ErrorCode = " + iErrorCode);
			}
			
			//Parsing xml data into array list
			if(iErrorCode == 0)
			{				
				// This read is not guarded; if it throws, the outer catch reports NotConnected.
				sErrorMessage = result.getPropertyAsString(1);
				if(sErrorMessage != null)
				{	
					//add token
					sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, mDeviceID); 
					// The parser appends FileInfo entries to alFileInfo and returns the marker for
					// the next page.
					sNextMarker = oParserManager.vParseXMLListOfItem(sErrorMessage, mDeviceID, alFileInfo, sFilePath, enumListingFileType, sToken);					
					
					bGetExtraData = false;
					// The exact path "100", and any path containing "31", "11" or "21", count as
					// Success even with zero entries. Any other path that returns no entries
					// becomes NotBackedUp.
					if(sFilePath.equals(String.valueOf("100")))
					{
						enumListingFileError = Enumeration.ListingFileError.Success;
						oG9Log.Log(TAG + " : arrListFiles : FilePath = " + sFilePath + ", Success, "
								  + " numOfFiles = " + alFileInfo.size());
					}
					else if (!(sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21")))
					{
						if (alFileInfo.size() == 0)
						{
							enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
							oG9Log.Log(TAG + " : arrListFiles : FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
						}
						else if (sFilePath.equals("*") && (alFileInfo.size() == 1) && (alFileInfo.get(0).getFilePath().equals("1")))
						{
							// Reached when "*" returned exactly one entry whose path is "1". The
							// listing repeats on "1", or on "1/50" when photos are requested, and
							// sFilePath keeps that new value after the call.
							if(bRequestPhotos == false)
							{
								sFilePath = "1"; 
							}
							else
							{
								sFilePath ="1/50"; 
							}
							
							// The nested call makes a new alFileInfo and sets enumListingFileError
							// itself, so the one-entry root list is dropped and the nested result
							// and error are what this call returns.
							arListFiles(methodName);
							bGetExtraData = true;
						}
						else if(sFilePath.equals("*") && (alFileInfo.size() == 2))
						{
							// With exactly two root entries, the one named "3" is set aside before
							// repeating on "1" or "1/50". A root reply with one entry named "3"
							// therefore ends as that entry followed by the nested listing's
							// entries.
							FileInfo oFileInfo = null;
							
							for(FileInfo fi: alFileInfo)
							{
								if(fi.getFileName().equals("3"))
								{
									oFileInfo = fi;
								}
							}
							if(oFileInfo != null)
							{
								if(bRequestPhotos == false)
								{
									sFilePath = "1"; 
								}
								else
								{
									sFilePath ="1/50"; 
								}
								
								arListFiles(methodName);
								alFileInfo.add(0, oFileInfo);
								
								bGetExtraData = true;
							}
							else
							{
								// Two root entries without one named "3" are returned unchanged.
								enumListingFileError = Enumeration.ListingFileError.Success;
							}
						}
						else if (alFileInfo.size() != 0)
						{
							// Also reached for "*" with one entry whose path is not "1", or with
							// three or more entries.
							enumListingFileError = Enumeration.ListingFileError.Success;
							oG9Log.Log(TAG + " : arrListFiles : FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
						}
					}
					else
					{
						enumListingFileError = Enumeration.ListingFileError.Success;
						oG9Log.Log(TAG + " : arrListFiles : FilePath = " + sFilePath + ", Success, "
								 + " numOfFiles = " + alFileInfo.size());
					}
				}
			}
			else if(iErrorCode == 1023)
			{
				enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
			}
			else if(iErrorCode == 1029)
			{
				enumListingFileError = Enumeration.ListingFileError.PendingMigration;
			}
			else if(iErrorCode == 1036)
			{
				// Only the list path clears the marker on this code; the map path keeps it.
				sNextMarker = null;
				enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
			}
			else if(iErrorCode == 1014 || iErrorCode == 1015)
			{
				enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
			}
			else if(iErrorCode == 1007)
			{
				enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
			}			
		} 
		catch (SoapFault e) 
		{
			enumListingFileError = Enumeration.ListingFileError.SOAPError;
		} 
		catch (ConnectException ex) 
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} 
		catch (IOException ex) 
		{
			if(bUserDiconnected == false)
			{
				enumListingFileError = Enumeration.ListingFileError.NotConnected;
			}
			else
			{
				enumListingFileError = Enumeration.ListingFileError.UserCancelled;
			}
		} 
		catch (XmlPullParserException ex) 
		{
			enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
		} 
		catch (Exception e) 
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} 
		finally
		{
			// Cleared so vCancelRequest does nothing once no request is running. A nested call
			// clears it before the outer call ends.
			httpTransport = null;
		}
		
		return alFileInfo;	
	}
	
	private HashMap<String, FileInfo> arMapListFiles() 
	{
		return arMapListFiles("GetFilesList");
	}

	private HashMap<String, FileInfo> arMapListImages()
	{
		// Unlike arListImages, this leaves BulkListing set afterwards, so later calls send
		// isLevelList "false" until the field is changed.
		enumListingFileType = Enumeration.ListingFileType.BulkListing;
		return arMapListFiles("GetImagesFolderList");
	}

	private HttpTransportSE httpTransport = null;
	/**
	 * Same request, reply codes and "*" re-listing as arListFiles(String), but entries go into a
	 * new LinkedHashMap and the two-entry root case has no special handling. bUserDiconnected is
	 * reset on every call, nested ones included.
	 */
	private HashMap<String, FileInfo> arMapListFiles(String methodName)
	{
		
		oMapFiles = new LinkedHashMap<String, FileInfo>();
		bUserDiconnected = false;
		enumListingFileError = Enumeration.ListingFileError.NotConnected;

		if(GSUtilities.IsWiFiConnection(mContext) == com.obrono.Utility.Enumeration.Connection.NotConnected)
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
			return oMapFiles;
		}
		
		String my_Url = "";		
		my_Url = oUtility.getTargetNS(methodName);
		
		
		if(bCheckParametersValidity() == false)
		{
			throw new IllegalArgumentException(TAG + " : arMapListFiles : make sure all required instances are set.");
		}
		
		oG9Log.Log(TAG + " : arMapListFiles : Start....");
		
		try 
		{
			//make SOAP object ---------------------------------------------------------
			SoapObject oRequest = oUtility.getSoapObject(methodName, mDeviceID);
			oRequest.addProperty("buildNumber", "6.4.6");
			oRequest.addProperty("filePath", sFilePath);
			oRequest.addProperty("limit", DEFAULT_REQUEST_LIMIT);
			oRequest.addProperty("pageNumber", 1);
			oRequest.addProperty("lang", "");
			oRequest.addProperty("nextMarker", sNextMarker);
			oRequest.addProperty("isLevelList", ((enumListingFileType == Enumeration.ListingFileType.ListByLevel) ? "true" : "false"));
			oRequest.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oRequest.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);
			
			oG9Log.Log(TAG + " : arMapListFiles : filePath = " + sFilePath + " limit = " + DEFAULT_REQUEST_LIMIT + " isLevelList = " + String.valueOf(enumListingFileType == Enumeration.ListingFileType.ListByLevel));
			
			//http logging request ----------------------------------------------------
			oUtility.writeRequestLog(TAG + " : arMapListFiles", oG9Log, oRequest);
			
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oRequest); 
			
			// Stored so vCancelRequest can disconnect it while call blocks.
			httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
			httpTransport.call(my_Url, envelope);
			
			SoapObject result = (SoapObject)envelope.getResponse();
			
			//check and log error code
			if(result == null)
			{
		    	enumListingFileError = Enumeration.ListingFileError.SOAPError;
				
				return oMapFiles;
			}
			
			int iErrorCode = Integer.parseInt(result.getPropertyAsString(0));
			String sErrorMessage = "";
			try
			{
				sErrorMessage = result.getPropertyAsString(1);
			    oG9Log.Log(TAG + " : arMapListFiles : ErrorCode = " + iErrorCode + " , ErrorMsg = " + sErrorMessage);
			}
			catch(Exception ex)
			{
			    oG9Log.Log(TAG + " : arMapListFiles : ErrorCode = " + iErrorCode);
			} 
			//Parsing xml data into map
			if(iErrorCode == 0)
			{				
				sErrorMessage = result.getPropertyAsString(1);
				
				if(sErrorMessage != null)
				{	
					//add token
					sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, mDeviceID);
					// Entries go into oMapFiles under keys chosen by the parser, and the parser's
					// return value becomes the next marker.
					sNextMarker = oParserManager.vParseXMLListOfItemToMap(sErrorMessage, mDeviceID, oMapFiles, sFilePath, enumListingFileType, sToken);	
					
					bGetExtraData = false;
					if(sFilePath.equals(String.valueOf("100")))
					{
						enumListingFileError = Enumeration.ListingFileError.Success;
						oG9Log.Log(TAG + " : arMapListFiles : FilePath = " + sFilePath + ", Success, "
								  + " numOfFiles = " + oMapFiles.size());
					}
					else if (!(sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21")))
					{
						if (oMapFiles.size() == 0)
						{
							enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
							oG9Log.Log(TAG + " : arMapListFiles : FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
						}
						else if (sFilePath.equals("*") && (oMapFiles.size() == 1) && (oMapFiles.values().iterator().next().getFilePath().equals("1")))
						{
							// The first map value is the first entry inserted, because the map
							// keeps insertion order. The nested call builds a new map, and the
							// outer call returns that map.
							if(bRequestPhotos == false)
							{
								sFilePath = "1"; 
							}
							else
							{
								sFilePath ="1/50"; 
							}
							
							arMapListFiles(methodName); 
							bGetExtraData = true;
						}
						else if (oMapFiles.size() != 0)
						{
							enumListingFileError = Enumeration.ListingFileError.Success;
							oG9Log.Log(TAG + " : arMapListFiles : FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
						}
					}
					else
					{
						enumListingFileError = Enumeration.ListingFileError.Success;
						oG9Log.Log(TAG + " : arMapListFiles : FilePath = " + sFilePath + ", Success, "
								 + " numOfFiles = " + oMapFiles.size());
					}
				}
			}
			else if(iErrorCode == 1023)
			{
				enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
			}
			else if(iErrorCode == 1029)
			{
				enumListingFileError = Enumeration.ListingFileError.PendingMigration;
			}
			else if(iErrorCode == 1036)
			{
				enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
			}
			else if(iErrorCode == 1014 || iErrorCode == 1015)
			{
				enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
			}
			else if(iErrorCode == 1007)
			{
				enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
			}			
		} 
		catch (SoapFault e) 
		{
			enumListingFileError = Enumeration.ListingFileError.SOAPError;
		} 
		catch (ConnectException ex) 
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} 
		catch (IOException ex) 
		{
			if(bUserDiconnected == false)
			{
				enumListingFileError = Enumeration.ListingFileError.NotConnected;
			}
			else
			{
				enumListingFileError = Enumeration.ListingFileError.UserCancelled;
			}
		}
		catch (XmlPullParserException ex) 
		{
			enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
		} 
		catch (Exception e) 
		{
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} 
		finally
		{
			httpTransport = null;
		}
		
		return oMapFiles;	
	}
	
	/**
	 * Images go through GetImagesFolderList as a bulk listing; otherwise GetFilesList runs with
	 * the current listing type.
	 */
	public ArrayList<FileInfo> arListFiles(boolean bImages) {
		if (bImages) return arListImages(); else return arListFiles();
	}
	
	/**
	 * Both bImages and bBulk lead to the image-folder listing, which uses BulkListing for that
	 * call.
	 */
	public ArrayList<FileInfo> arListFiles(boolean bImages, boolean bBulk) {
		if (bImages) return arListImages();
		else if (bBulk) return arListImages();
		else return arListFiles();
	}

	/**
	 * Either flag selects the image-folder listing, which leaves enumListingFileType as
	 * BulkListing.
	 */
	public HashMap<String, FileInfo> arMapListFiles(boolean bImages, boolean bBulk) {
		if (bImages) return arMapListImages();
		else if(bBulk) return arMapListImages();
		else return arMapListFiles();
	}
	
	/**
	 * check that the required member variables are set
	 */
    private Boolean bCheckParametersValidity()
	{
		// Only sFilePath is checked, and an empty string passes.
		if(sFilePath == null)
		{
			return false;
		}
		return true;
	}
    
    /**
     * Cancel service call
     */
    public void vCancelRequest()
	{
		// Reads the field once into a local, since the request's finally may set it to null at any
		// moment. With no running request, nothing happens.
		HttpTransportSE transport = httpTransport;
		if(transport == null)
		{
			return;
		}

		try
		{
			// The flag is set before disconnecting so the blocked call's IOException is classified
			// as UserCancelled. Any error from the disconnect is ignored.
			bUserDiconnected = true;
			transport.getConnection().disconnect();
		}
		catch(Exception e)
		{
		}
	}
}
