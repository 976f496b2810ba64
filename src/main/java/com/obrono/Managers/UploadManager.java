/*
 * Uploads files from the device to the upload service URL over HTTP POST. It either sends one
 * chunk of one file per request (Action 0), or sends several whole files in one request (Action 2)
 * whose body starts with an XML list of those files. Both paths stream bytes in pieces of up to 32
 * KiB, report running byte totals to the listener, map the errorCode response header to eMessage,
 * and expose server values through public fields such as sUploadID, bIsLast, nCorrectOffset and
 * filesErrorCodeMap. The connection and stream fields are static, so every instance shares them,
 * and each upload's finally block closes them. Keep-alive is switched off through a system
 * property after a socket error and switched back on when a new instance is built.
 */
package com.obrono.Managers;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration.ErrorMessage;
import com.obrono.Utility.Enumeration.FolderType;
import com.obrono.Utility.Enumeration.NotificationType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.interfaces.UploadDataChangedListener;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UploadManager
{
	private final String TAG = UploadManager.class.getSimpleName();
	private G9Log oG9Log;

	/**
	 * Service page URL, read once in the constructor; every request made by this instance posts to
	 * it.
	 */
	private String sUploadServerUri;
	/**
	 * Handles the creating of HTTP URLConnection and HTTP response.
	 */
	public static HttpURLConnection connection;

	/**
	 * Helper used here for error text, the bulk GUID and reading the bulk response body.
	 */
	private G9Utility oUtility;
	private G9SharedPreferences oSharedPreferences;
	private DataStorage oDataStorage;
	/**
	 * Input and output streams for data sent over the connection.
	 */
	public static FileInputStream oInputStream;
	public static OutputStream oOutputStream;

	/**
	 * Stream being copied in a bulk upload: first the XML, then each file in turn; the bulk
	 * finally block closes whatever it still holds.
	 */
	private InputStream currentInputStream = null;

	/**
	 * Represent the most recent change in the upload status of file in
	 * upload.
	 */
	public ErrorMessage eMessage = ErrorMessage.NotSet;

	/**
	 * Hash map that holds the upload settings name and value, sent as
	 * request headers.
	 */
	public HashMap<String, String> hmUploadSettings = null;
	/**
	 * Represent the bytes read form buffer during the input and output stream
	 * operation
	 */
	private int bytesRead;
	/**
	 * Represent the bytes of the file left from the offset of the current chunk.
	 */
	private long bytesAvailable;
	/**
	 * Size of the next read buffer in a chunk upload: the smaller of 32 KiB and the bytes still
	 * due in the chunk.
	 */
	private long bufferSize;
	private byte[] buffer;
	/**
	 * Bytes this chunk request must send: the smaller of the bytes left in the file from the chunk
	 * start and MAX_BUFFER_SIZE.
	 */
	private long mustRead;
	/**
	 * Bytes of the current chunk sent so far; the chunk loop stops once it reaches mustRead.
	 */
	private long thatRead;

	private UploadDataChangedListener mListener;

	/**
	 * Value of the isLast response header after a successful chunk upload.
	 */
	public boolean bIsLast;

	private StringBuilder xmlSetOfFile;
	/**
	 * Result per file of the last bulk upload, keyed by base64 file name: the code the server
	 * returned for it, or DefultErrorNotFound when its stream could not be opened.
	 */
	public HashMap<String,String> filesErrorCodeMap = null;

	/**
	 * Largest piece written to the connection in one call.
	 */
	private final int DEFAULT_BUFFER_SIZE = 32*1024;
	/**
	 * Byte stride between chunk indexes: a chunk index n starts at n * 5 MiB in the file, e.g.
	 * index 2 starts at 10485760.
	 */
	private int MAX_BUFFER_SIZE = 5*1024*1024;

	/**
	 * Code put in filesErrorCodeMap for a file whose input stream could not be opened.
	 */
	private String DefultErrorNotFound = "-1000";

	/**
	 * Bytes of the file sent so far, counting the skipped earlier chunks; this is the value passed
	 * to the listener.
	 */
	private long totalUploaded = 0;
	private long lastUpdateTime = 0;

	/**
	 * Set by vCancelUploadFile and checked after each read. It is cleared only when a chunk loop
	 * ends on it, so a cancel requested while no chunk upload runs stops the next one after its
	 * first read.
	 */
	private boolean bCancelFileUploading = false;

	/**
	 * Represents the global ID associated with each uploaded chunk. It is
	 * unique.
	 */
	public String sUploadID;

	/**
	 * Represents offset if any file chunk is missed in sequence of uploading
	 * chunks.
	 */
	public long nCorrectOffset;

	/**
	 * Used for notifications, string resources and the device ID.
	 */
	private Context mContext;

	/**
	 * Builds the helpers, reads the service URL and turns keep-alive back on if an earlier socket
	 * error had turned it off.
	 */
	public UploadManager(Context context,UploadDataChangedListener listener)
	{
		mContext = context;
		mListener = listener;
		oUtility = new G9Utility(context);
		oSharedPreferences = G9SharedPreferences.getInstance(context);
		oDataStorage = new DataStorage(context);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
		sUploadServerUri = GSUtilities.getServicePageUrl(mContext);
		enableConnectionPool();

	}

	/**
	 * Always true, so the two connection pool methods depend only on the current http.keepAlive
	 * value.
	 */
	private boolean isAllowedToConfig()
	{
		return true;
	}

	/**
	 * Method to force android client to disable connection pooling
	 * (HTTP keep-alive) for subsequent connections.
	 */
	private void disableConnectionPool()
	{
		// Turns pooling off only while it is on, so repeated socket errors set the property and
		// log only once.
		if (isAllowedToConfig() && isKeepAlive())
		{
			//Disable Persistent-Connections (a.k.a. HTTP connection pooling)
			System.setProperty("http.keepAlive", "false");
			oG9Log.Log("UploadManager : disableConnectionPool : isKeepAlive=" + isKeepAlive());
		}
	}

	/**
	 * Method to force android client to enable default setting for connection
	 * pooling.
	 */
	private void enableConnectionPool() 
	{
		// Turns pooling on only when the property currently says false.
		if(isAllowedToConfig() && !isKeepAlive())
		{
			// Enable Persistent-Connections (a.k.a. HTTP connection pooling)
			System.setProperty("http.keepAlive", "true");
		}
	}

	/**
	 * Method to check if android client is using connection pooling.
	 * @return the value of the http.keepAlive property, true when it is not set
	 */
	private boolean isKeepAlive() 
	{
		// Unset or empty counts as on; any other text goes through Boolean.valueOf, so only "true"
		// in any case counts as on. Any exception also answers true.
		try{
			String value = System.getProperty("http.keepAlive");
			if(!GSUtilities.isNullOrEmpty(value))
				return Boolean.valueOf(value);
			return true;
		}
		catch(Exception ex){}
		return true;
	}

	/**
	 * Uploads one chunk of the file at the given path. The request carries
	 * Action := 0 and every entry of hmUploadSettings as HTTP headers; the
	 * result is stored in eMessage.
	 * @param sFilePath
	 * 			Represents file absolute path on unit.
	 * @param oChunkSize
	 * 			The upload chunk size.
	 */
	public void vUploadFileAtPath(String sUploadID,String sFilePath,long sOffSet, long oChunkSize,long oFileSize,FolderType folderType)
	{
		boolean bIsRoot ;
		// The lookup runs outside the try, so hmUploadSettings must be set before the call; a null
		// map throws to the caller. A missing isLast entry counts as false.
		boolean bIsLastChunk = hmUploadSettings.get("isLast")!=null ? Boolean.valueOf(hmUploadSettings.get("isLast").toLowerCase()) : false;
		// bIsRoot is false only for the upload IDs "-1" and "-2". When true, an unreadable file is
		// made readable through a root shell, and a read of zero bytes does not end the loop.
		bIsRoot = sUploadID.equals("-1") ? false : sUploadID.equals("-2") ? false : true;
		try
		{
			eMessage = ErrorMessage.NotSet;

			File file = new File(sFilePath);
			// A missing file or a negative chunk size is thrown as FileNotFoundException, which
			// the catch below turns into ErrorMessage.FileNotFound.
			if (!file.exists() || oChunkSize < 0)	
				throw new FileNotFoundException("UploadManager : vUploadFileAtPath : File not found :: File.exist = "+file.exists()+" , nChunkSize = "+oChunkSize);

			if(bIsRoot && !file.canRead()){
				CommandCapture command = new CommandCapture(0, "chmod 777 '" + sFilePath.replace("'", "'\\''") + "'");
				RootTools.getShell(true).add(command).waitForFinish();
			}
			// The URL is opened fresh for each chunk; the finally block disconnects it and clears
			// the static field.
			connection = (HttpURLConnection) new URL(sUploadServerUri ).openConnection();

			// Allow output
			connection.setDoOutput(true);
			// Don't use a cached copy.
			connection.setUseCaches(false);
			// Use a post method.
			connection.setRequestMethod("POST");
			// Set content type
			connection.setRequestProperty("Content-Type","multipart/form-data");
			connection.setRequestProperty("isSystemFile", "False");


			connection.setRequestProperty("Action", "0");
			// The declared length and the fixed streaming length both come from oChunkSize. The
			// loop writes mustRead bytes, which is derived separately, so the two must agree or
			// the request body is the wrong length.
			connection.setRequestProperty("Content-Length", String.valueOf(oChunkSize));

			connection.setFixedLengthStreamingMode((int)oChunkSize);

			// 30 minutes, in milliseconds.
			connection.setConnectTimeout(30*60000);
			
			if(isKeepAlive())
				connection.setRequestProperty("Connection", "Keep-Alive");

			//write the upload settings header
			for (String k : hmUploadSettings.keySet())
			{
				// Caller settings are applied last, so any of them with the same name replaces a
				// header set above.
				connection.setRequestProperty(k, hmUploadSettings.get(k));

			}

			// The file is opened from the start and positioned by skip below.
			oInputStream = new FileInputStream(sFilePath);

			oOutputStream = new DataOutputStream(connection.getOutputStream());

			int nBufferSize = MAX_BUFFER_SIZE;
			// Bytes left after the chunk start, e.g. file 12000000 with index 2 leaves 12000000 -
			// 10485760 = 1514240.
			bytesAvailable = oFileSize - (nBufferSize* sOffSet);
			mustRead = Math.min(bytesAvailable, nBufferSize);
			thatRead = 0;
			// Progress counts the earlier chunks as already sent, so the listener sees a total for
			// the whole file.
			totalUploaded = nBufferSize * sOffSet;
			lastUpdateTime = 0;
			//skip the chunks that were already uploaded
			oInputStream.skip(nBufferSize * sOffSet);
			// First buffer is at most 32 KiB, and smaller when less than that remains, e.g. 20000
			// bytes left gives a 20000 byte buffer.
			bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
			buffer = new byte[(int)bufferSize]; 
			// isReaded fills buffer and sets bytesRead. End of file (-1) ends the loop, and the
			// cancel flag is checked only after a read.
			while (isReaded() && !bCancelFileUploading)
			{
				// A zero byte read ends a non-root chunk; for the root case the loop keeps reading
				// until end of file or the chunk is complete.
				if(bytesRead==0 && !bIsRoot)
				{
					//finish reading chunk
					break;
				}

				try{
					// A socket error is logged with the read counters and rethrown, so the outer
					// catch turns pooling off and reports NetworkError.
					oOutputStream.write(buffer, 0, bytesRead);
					oOutputStream.flush();
				}
				catch(SocketException ex)
				{
					oG9Log.Log("UploadManager : @@ GENIE9TEST IOException vUploadFileAtPath : mustRead=" + mustRead
							+ ", thatRead=" + thatRead
							+ ", bytesRead=" + bytesRead);
					throw ex;	
				}
				thatRead += bytesRead;
				totalUploaded += bytesRead;
				// The listener gets the cumulative byte count after every write, not the size of
				// the piece.
				mListener.OnUploadingCurrentFileSizeChanged(folderType, totalUploaded);
					//create new buffer size either the all the buffer size or the rest of the chunk
					bufferSize = Math.min(mustRead - thatRead,DEFAULT_BUFFER_SIZE);
					// Each new buffer is sized to what is still due, so the last read never goes
					// past the chunk. Example: mustRead 50000 reads 32768, then 17232, then stops.
					if(mustRead - thatRead > 0)
						//part of the chunk is still unread
						buffer = new byte[(int)bufferSize];
					else
						//all chunk is read
						break;
			}
			// Cancelling skips reading the response, reports FileRemoved and clears the flag; the
			// finally block still closes the streams and connection.
			if (bCancelFileUploading){
				eMessage = ErrorMessage.FileRemoved;
				bCancelFileUploading = false;
				return;
			}
			try
			{
				oG9Log.Log("UploadManager : vUploadFileAtPath :: Reading Response");
				// Reading the response code completes the request; a non-200 code is thrown as
				// IOException and reported as NetworkError.
				int nErrCode = connection.getResponseCode();
				String sErrMsg = connection.getResponseMessage();
				oG9Log.Log("UploadManager : vUploadFileAtPath ::  Response Error = "+ nErrCode + ", Response Msg = " + sErrMsg);


				if(nErrCode != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("IOException : ErrorCode = " + nErrCode + ", ErrorMsg = " + sErrMsg);
				}
			}catch(FileNotFoundException ex) {
				// A FileNotFoundException while reading the status is only logged, and the result
				// headers are still read below.
				oG9Log.Log("UploadManager : vUploadFileAtPath :: Response Error FileNotFoundException " + ex.toString());
			}

			//sErrorCode gets the StatusCode value
			String sErrorCode = connection.getHeaderField("errorCode");
			//sErrorMessage gets the StatusDescription value
			String sErrorMessage = connection.getHeaderField("GSErrorMessage");
			oG9Log.Log("UploadManager : vUploadFileAtPath = sErrorCode = " +sErrorCode + ", sErrorMessage = " + sErrorMessage);
			oG9Log.Log("UploadManager : vUploadFileAtPath = ACCOUNT_USED_SPACE = " +connection.getHeaderField("UserUsedSpace"));

			// A missing or empty errorCode header gives NullResponce; a value that is not a number
			// throws NumberFormatException, which the last catch reports as NetworkError.
			if(!GSUtilities.isNullOrEmpty(sErrorCode))
			{
				switch ( Integer.parseInt(sErrorCode))
				{
				case 0 :
					eMessage = ErrorMessage.Success;
					// The server-issued upload ID and isLast flag are kept for the caller to read
					// after this call.
					this.sUploadID = connection.getHeaderField("UploadID");
					bIsLast = Boolean.parseBoolean(connection.getHeaderField("isLast"));
					//if this was the last chunk to upload and we are supporting FilesInfo header
					if(bIsLastChunk)
					{
						// Only on the last chunk: the FilesInfo JSON holds one size per category,
						// and all of them are saved together through DataStorage. A missing key or
						// a bad JSON string throws, which is ignored, so nothing is saved.
						try
						{
							//here we should parse the json data from the string  
							String sFilesInfo = connection.getHeaderField("FilesInfo");

							JSONObject json = new JSONObject(sFilesInfo); 
							HashMap<String, String> hmCategoriesSizes = new HashMap<String, String>();

							hmCategoriesSizes.put("VideosSize",String.valueOf(json.getLong("VideosSize")));
							hmCategoriesSizes.put("PhotosSize",String.valueOf(json.getLong("PhotosSize")));
							hmCategoriesSizes.put("FilesSize",String.valueOf(json.getLong("FilesSize")));
							hmCategoriesSizes.put("MusicSize",String.valueOf(json.getLong("MusicSize")));
							hmCategoriesSizes.put("AppsSize",String.valueOf(json.getLong("AppsSize")));
							hmCategoriesSizes.put("CallLogSize",String.valueOf(json.getLong("CallLogSize")));
							hmCategoriesSizes.put("ContactsSize",String.valueOf(json.getLong("ContactsSize")));
							hmCategoriesSizes.put("MessagesSize",String.valueOf(json.getLong("MessagesSize")));
							hmCategoriesSizes.put("BookmarksSize",String.valueOf(json.getLong("BookmarksSize")));
							hmCategoriesSizes.put("SettingsSize",String.valueOf(json.getLong("SettingsSize")));
							hmCategoriesSizes.put("CalendarSize",String.valueOf(json.getLong("CalendarSize")));
							hmCategoriesSizes.put("SmartAppsSize",String.valueOf(json.getLong("SmartAppsSize")));
							oDataStorage.vWriteCategoriesSizesHash(hmCategoriesSizes);
						}catch(Exception ex){}
					}

					// Before the last chunk the stored device usage grows by the chunk size, e.g.
					// "1000" plus 5242880 gives "5243880". On the last chunk both usage values are
					// replaced by the server's headers.
					long oTempSize = Long.parseLong(oSharedPreferences.getPreferences("DeviceUsedSpace", "0"));
					if(!Boolean.parseBoolean(hmUploadSettings.get("isLast")))
						oSharedPreferences.setPreferences("DeviceUsedSpace", String.valueOf(oTempSize+oChunkSize));
					else
					{
						oSharedPreferences.setPreferences("UserUsedSpace", connection.getHeaderField("UserUsedSpace"));
						oSharedPreferences.setPreferences("DeviceUsedSpace", connection.getHeaderField("DeviceUsedSpace"));
					}
					// The file count is stored from the server on every successful chunk.
					oSharedPreferences.setPreferences("UploadedFile", connection.getHeaderField("DeviceFilesCount"));
					break;

				case 1001 :
					eMessage = ErrorMessage.MisMatchOffset;
					// For offset and missing-chunk errors, the server's correctOffset header is
					// parsed into nCorrectOffset; a missing header throws and ends as
					// NetworkError.
					nCorrectOffset =Long.parseLong(connection.getHeaderField("correctOffset").toString());
					connection.getHeaderField("OffsetError").toString();
					break;

				case 1035:
					eMessage = ErrorMessage.ForceUpdate;
					// Besides setting ForceUpdate, this case shows a notification to the user.
					G9NotificationManager oNotificationManager = new G9NotificationManager(mContext);
					oNotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;

				case 1022 :
					eMessage  = ErrorMessage.MissingChunk;
					nCorrectOffset =Long.parseLong(connection.getHeaderField("correctOffset").toString());
					break;

				case 1000 :
					eMessage = ErrorMessage.IoError;
					break;

				case 1002 :
					eMessage = ErrorMessage.AccountProblem;
					break;

				case 1003 :
					eMessage = ErrorMessage.ServiceError;
					break;

				case 1004 :
					eMessage = ErrorMessage.QuotaExceeded;
					break;

				case 1005 :
					eMessage = ErrorMessage.ConnectionError;
					break;

				case 1006 :
					eMessage = ErrorMessage.InternalException;
					break;

				case 1007 :
				case 1014 :
				case 1015 :
					eMessage = ErrorMessage.AuthenticationError;
					break;

				case 1008 :
					eMessage = ErrorMessage.InvalidXml;
					break;

				case 1009 :
					eMessage = ErrorMessage.DBError;
					break;

				case 1010 :
					eMessage = ErrorMessage.LogError;
					break;

				case 1011 :
					eMessage = ErrorMessage.InvalidDataType;
					break;

				case 1012 :
					eMessage = ErrorMessage.DangerousRquest;
					break;

				case 1013 :
					eMessage = ErrorMessage.AmazonException;
					break;

				case 1016 :
					eMessage = ErrorMessage.AccountQuotaExceeded;
					break;

				case 1017 :
					eMessage = ErrorMessage.AccountDeleted;
					break;

				case 1018 :
					eMessage = ErrorMessage.MisMatchChunkSize;
					break;

				case 1019 :
					eMessage = ErrorMessage.InvalidTimeStamp;
					break;

				case 1020 :
					eMessage = ErrorMessage.AccountExpired;
					break;

				case 1021 :
					// RequiredMemberNotSent becomes AuthenticationError when the message names a
					// missing e-mail, password or device ID.
					eMessage = ErrorMessage.RequiredMemberNotSent;
					//missing credentials are reported as an authentication problem
					if(sErrorMessage.contains("Please Send the Email") || sErrorMessage.contains("Please Send the Password") || sErrorMessage.contains("Please Send the deviceID"))
						eMessage = ErrorMessage.AuthenticationError;
					break;

				case 1023 :
					eMessage = ErrorMessage.NotLatestDevice;
					break;

				default:
					eMessage = ErrorMessage.NotSet;
					break;
				}
			}
			else	//Null responce
				eMessage = ErrorMessage.NullResponce;

		}catch (FileNotFoundException ex){
			// Also reached when a read fails, because isReaded rethrows read errors as
			// FileNotFoundException.
			oG9Log.Log("UploadManager : FileNotFoundException vUploadFileAtPath : "+oUtility.getErrorMessage(this.getClass(), ex));
			eMessage=ErrorMessage.FileNotFound;
		}
		catch (IOException ex){
			// Only socket errors turn keep-alive off; other I/O errors leave the pooling setting
			// as it is.
			if(ex instanceof SocketException)
				disableConnectionPool();
			oG9Log.Log("UploadManager : IOException vUploadFileAtPath : "+oUtility.getErrorMessage(this.getClass(), ex));
			eMessage=ErrorMessage.NetworkError;
			// The connection's stream is read and closed before the finally block disconnects.
			GSUtilities.readAndCloseStream(connection);
		}
		catch (Exception ex){
			// Any other failure, such as a bad number in a header or a failure of the root shell,
			// is also reported as NetworkError.
			oG9Log.Log("UploadManager : Exception vUploadFileAtPath : "+oUtility.getErrorMessage(this.getClass(), ex));
			eMessage=ErrorMessage.NetworkError;
		}finally
		{
			try
			{
				// The static streams are closed even when cancel or an error returned early.
				GSUtilities.closeRes(oInputStream);
				GSUtilities.closeRes(oOutputStream);
				if(connection!=null)
				{
					connection.disconnect();
					connection = null;
				}
				// Drops the buffer so a chunk's memory is not held between calls.
				buffer = null;
			}catch (Exception e) {oG9Log.Log("UploadManager : vUploadFileAtPath : finally Exception = "+oUtility.getErrorMessage(this.getClass(), e));}
		}
	}

	/**
	 * Fills buffer from the static input stream and keeps the count in bytesRead. It returns false
	 * only at end of file, and it turns read failures into FileNotFoundException.
	 */
	private boolean isReaded() throws FileNotFoundException
	{
		try{
			bytesRead = oInputStream.read(buffer);
		}catch (IOException e){
			oG9Log.Log("UploadManager : isReaded : Exception = "+oUtility.getErrorMessage(this.getClass(), e));
			throw new FileNotFoundException(e.toString());
		}
		return bytesRead>=0;
	}

	/**
	 * Whole-number percentage from integer division, e.g. 250 of 1000 gives 25 and 1 of 3 gives
	 * 33. A zero total throws ArithmeticException.
	 */
	private float getFilePercentage(long nTotal,long nDownloaded){
		return Math.round((nDownloaded * 100) / nTotal);
	}

	/**
	 * Only sets the flag; the running chunk loop stops after its next read.
	 */
	public void vCancelUploadFile(){
		bCancelFileUploading = true;
	}
	/**
	 * Opens a bulk upload connection (Action := 2) and uploads the given files.
	 * @param listuploadFiles
	 * @param oldSizes
	 * @param bulkSize
	 * 			running total of uploaded bytes
	 */
	public void uploadBulkOfFiles(ArrayList<G9File> listuploadFiles,String[] oldSizes,AtomicLong bulkSize) {
		// Errors while building the request are only logged, so eMessage keeps its earlier value
		// and uploadBulkFiles is not called.
		try
		{

			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			String guid= oUtility.requestGuid();
			String password= oSharedPreferences.getPreferences("password", "");
			final String deviceIdToken = DeviceInfoUtil.getMainDeviceId(mContext);
			// The Password header carries a token derived from the GUID, the stored password and
			// this same timestamp, so the TimeStamp header must be the value used here.
			String sToken = GSUtilities.sGetUserPassword(guid,password, sTimeStamp);

			// Unlike a chunk upload, no fixed length or Content-Length is set, because the body
			// size is known only after the file list is built.
			connection = (HttpURLConnection) new URL(sUploadServerUri).openConnection();

			// Allow output
			connection.setDoOutput(true);
			// Use a post method.
			connection.setRequestMethod("POST");
			// Set content type
			connection.setRequestProperty("Content-Type","multipart/form-data");
			// set the request Header
			connection.setRequestProperty("Action", "2");
			connection.setRequestProperty("Guid", guid);
			connection.setRequestProperty("Password", sToken);
			connection.setRequestProperty("TimeStamp", sTimeStamp);
			connection.setRequestProperty("DeviceID", deviceIdToken);
			connection.setRequestProperty("buildNumber", "6.4.6");
			connection.setConnectTimeout(30 * 60000);
			
			if (isKeepAlive()) 
				connection.setRequestProperty("Connection","Keep-Alive");

			// The connection opened above is passed only through the static field, and
			// uploadBulkFiles writes and closes it.
			uploadBulkFiles(listuploadFiles,oldSizes,bulkSize);
		}catch (Exception e) {
			oG9Log.Log("UploadManager : uploadBulkOfFiles :: Exception = "+oUtility.getErrorMessage(this.getClass(), e));
		}
	}

	/**
	 * Sends the XML description of the files followed by their contents.
	 * @param listuploadFiles
	 */
	private void uploadBulkFiles(ArrayList<G9File> listuploadFiles, String[] oldSizes,AtomicLong bulkSize)
	{
		// A fresh map on each bulk call, so it holds results only for this bulk upload.
		filesErrorCodeMap = new HashMap<>();

		int nCount = listuploadFiles.size();
		ArrayList<InputStream> cursorList = new ArrayList<>();
		ArrayList<G9File> tempList = new ArrayList<>();
		G9File elementaryFile = null;
		oG9Log.Log("UploadManager : uploadBulkFiles :: Start creating XML ");
		oG9Log.Log("UploadManager : uploadBulkFiles :: Files to upload Size =  "+ nCount);

		// Each file that opens adds one File element, and the stream and the file are added to
		// cursorList and tempList in the same order, so index j matches across both lists and the
		// server's reply.
		xmlSetOfFile = new StringBuilder("<Files>");

		for(int i = 0 ;i<listuploadFiles.size();i++)
		{
			try
			{
				elementaryFile = listuploadFiles.get(i);

				// Unreadable files are made readable through the root shell before their stream is
				// opened.
				if(!elementaryFile.canRead()){
					CommandCapture command = new CommandCapture(0, "chmod 777 '" + elementaryFile.getAbsolutePath().replace("'", "'\\''") + "'");
					RootTools.getShell(true).add(command).waitForFinish();
				}
				cursorList.add(new FileInputStream(elementaryFile));	
				// oldSizes is indexed by the position in the input list, so it must be at least as
				// long as listuploadFiles.
				addToXml(elementaryFile, oldSizes[i]);
				tempList.add(elementaryFile);
			}catch(FileNotFoundException ext)
			{
				oG9Log.Log("UploadManager : uploadBulkFiles : FileNotFoundException in opening Stream from : "+elementaryFile.getAbsolutePath());
				// A file that cannot be opened is left out of the XML and the body, and is marked
				// with DefultErrorNotFound.
				filesErrorCodeMap.put(elementaryFile.getFileNameBase64(), DefultErrorNotFound);
			}catch (Exception e) {oG9Log.Log("UploadManager : uploadBulkFiles : Exception = "+oUtility.getErrorMessage(this.getClass(), e));}
		}
		xmlSetOfFile.append("</Files>");
		oG9Log.Log("UploadManager : uploadBulkFiles :: Finish creating XML ");
		oG9Log.Log("UploadManager : uploadBulkFiles :: XML"+xmlSetOfFile);

		// If no file could be opened, nothing is sent and the bulk counts as a success; the
		// per-file codes are already in filesErrorCodeMap.
		if(tempList.size()==0){
			eMessage = ErrorMessage.Success;
			return;
		}

		oG9Log.Log("UploadManager : uploadBulkFiles start Uploading");

		// The XML byte count comes from the same getBytes call used to send it, so the header
		// matches the prefix of the body that precedes the file contents.
		int nXmlSize = xmlSetOfFile.toString().getBytes().length;
		// Request headers must be set before getOutputStream connects, or HttpURLConnection
		// rejects them.
		connection.setRequestProperty("XML_LENGTH", String.valueOf(nXmlSize));

		byte[] XMLBuffer = new byte[nXmlSize];
		int nRead = 0;
		try			{
			//send the xml
			currentInputStream = new ByteArrayInputStream(xmlSetOfFile.toString().getBytes());
			oOutputStream = new DataOutputStream(connection.getOutputStream());
			// The XML is sent first, in full, before any file bytes.
			while ((nRead = currentInputStream.read(XMLBuffer)) != -1)
			{
				oOutputStream.write(XMLBuffer, 0, nRead);
				oOutputStream.flush();
			}
			GSUtilities.closeRes(currentInputStream);
			currentInputStream = null;

			//send the content of each file
			for(int j = 0 ;j<cursorList.size();j++)
			{
				elementaryFile = tempList.get(j);
				currentInputStream =  cursorList.get(j);
				// Buffer is at most 32 KiB, and smaller for small files; an empty file gives a
				// zero-length buffer, so the read returns 0 and the loop sends nothing.
				int bufferSize = Math.min((int)elementaryFile.length(),DEFAULT_BUFFER_SIZE);
				byte[] buffer = new byte[bufferSize];
				while((nRead = currentInputStream.read(buffer)) > 0)
				{
					oOutputStream.write(buffer, 0,nRead);
					oOutputStream.flush();
					// bulkSize is the running total supplied by the caller, so the listener sees
					// bytes across all files of the bulk, and across calls if the caller reuses
					// it.
					bulkSize.set( bulkSize.get () + nRead);
					// The folder type passed to the listener is the FolderType constant at the
					// file type's position.
					mListener.OnUploadingCurrentFileSizeChanged( FolderType.values()[elementaryFile.getFileType()], bulkSize.get());
				}
				GSUtilities.closeRes(currentInputStream);
			}
			
			try
			{
				oG9Log.Log("UploadManager : uploadBulkFiles :: Reading Response");
				// As in the chunk path, a non-200 status is thrown as IOException, and a
				// FileNotFoundException here is only logged.
				int nErrCode = connection.getResponseCode();
				String sErrMsg = connection.getResponseMessage();
				oG9Log.Log("UploadManager : uploadBulkFiles ::  Response Error = "+ nErrCode + ", Response Msg = " + sErrMsg);

				if(nErrCode != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("IOException : ErrorCode = " + nErrCode + ", ErrorMsg = " + sErrMsg);
				}
			}catch(FileNotFoundException ex) {
				oG9Log.Log("UploadManager : uploadBulkFiles :: Response Error FileNotFoundException " + ex.toString());
			}
			

			oG9Log.Log("UploadManager : uploadBulkFiles finish Uploading");

			//sErrorCode gets the StatusCode value
			String sErrorCode = connection.getHeaderField("errorCode");
			String sErrorMsg = connection.getHeaderField("GSErrorMessage");
			oG9Log.Log("UploadManager : uploadBulkFiles : sErrorCode = " + sErrorCode + ", sErrorMsg = " + sErrorMsg);

			// Codes map to eMessage as in the chunk path, except that code 1035 is not handled
			// here and falls to NotSet.
			if(!GSUtilities.isNullOrEmpty(sErrorCode))
			{
				switch ( Integer.parseInt(sErrorCode))
				{
				case 0 :
					eMessage = ErrorMessage.Success;
					// Success replaces the stored usage and file count with the server's values.
					oSharedPreferences.setPreferences("UserUsedSpace", connection.getHeaderField("UserUsedSpace"));
					oSharedPreferences.setPreferences("DeviceUsedSpace", connection.getHeaderField("DeviceUsedSpace"));
					oSharedPreferences.setPreferences("UploadedFile", connection.getHeaderField("DeviceFilesCount"));
					//Get the ID list and its response
					InputStream in = connection.getInputStream();
					String sResponse = oUtility.getResponse(in);

					// The response body is XML with one code per file; it fills filesErrorCodeMap
					// for the files that were sent.
					ParseFilesUploadResult(sResponse,tempList);

					break;

				case 1001 :
					eMessage = ErrorMessage.MisMatchOffset;
					nCorrectOffset =Long.parseLong(connection.getHeaderField("correctOffset").toString());
					connection.getHeaderField("OffsetError").toString();
					break;

				case 1022 :
					eMessage  = ErrorMessage.MissingChunk;
					nCorrectOffset =Long.parseLong(connection.getHeaderField("correctOffset").toString());
					break;

				case 1000 :
					eMessage = ErrorMessage.IoError;
					break;

				case 1002 :
					eMessage = ErrorMessage.AccountProblem;
					break;

				case 1003 :
					eMessage = ErrorMessage.ServiceError;
					break;

				case 1004 :
					eMessage = ErrorMessage.QuotaExceeded;
					break;

				case 1005 :
					eMessage = ErrorMessage.ConnectionError;
					break;

				case 1006 :
					eMessage = ErrorMessage.InternalException;
					break;

				case 1007 :
				case 1014 :
				case 1015 :
					eMessage = ErrorMessage.AuthenticationError;
					break;

				case 1008 :
					eMessage = ErrorMessage.InvalidXml;
					break;

				case 1009 :
					eMessage = ErrorMessage.DBError;
					break;

				case 1010 :
					eMessage = ErrorMessage.LogError;
					break;

				case 1011 :
					eMessage = ErrorMessage.InvalidDataType;
					break;

				case 1012 :
					eMessage = ErrorMessage.DangerousRquest;
					break;

				case 1013 :
					eMessage = ErrorMessage.AmazonException;
					break;

				case 1016 :
					eMessage = ErrorMessage.AccountQuotaExceeded;
					break;

				case 1017 :
					eMessage = ErrorMessage.AccountDeleted;
					break;

				case 1018 :
					eMessage = ErrorMessage.MisMatchChunkSize;
					break;

				case 1019 :
					eMessage = ErrorMessage.InvalidTimeStamp;
					break;

				case 1020 :
					eMessage = ErrorMessage.AccountExpired;
					break;

				case 1021 :
					eMessage = ErrorMessage.RequiredMemberNotSent;
					//missing credentials are reported as an authentication problem
					if(sErrorMsg.contains("Please Send the Email") || sErrorMsg.contains("Please Send the Password") || sErrorMsg.contains("Please Send the deviceID"))
						eMessage = ErrorMessage.AuthenticationError;
					break;

				case 1023 :
					eMessage = ErrorMessage.NotLatestDevice;
					break;

				default:
					eMessage = ErrorMessage.NotSet;
					break;
				}
			}
			else	//Null responce
				eMessage = ErrorMessage.NullResponce;
		}catch (FileNotFoundException e){
			// Stream open failures were handled per file above, so this catch covers other
			// FileNotFoundExceptions raised while sending or reading the response.
			oG9Log.Log("UploadManager : uploadBulkFiles : FileNotFoundException = "+oUtility.getErrorMessage(this.getClass(), e));
			eMessage = ErrorMessage.FileNotFound;
		}
		catch (IOException e)
		{
			// Socket errors turn keep-alive off; the response stream is drained before
			// disconnecting.
			if(e instanceof SocketException)
				disableConnectionPool();
			GSUtilities.readAndCloseStream(connection);
			oG9Log.Log("UploadManager : uploadBulkFiles : IOException = "+oUtility.getErrorMessage(this.getClass(), e));
			eMessage = ErrorMessage.NetworkError;

		}catch (Exception e) {
			oG9Log.Log("UploadManager : uploadBulkFiles : Exception = "+oUtility.getErrorMessage(this.getClass(), e));
			eMessage = ErrorMessage.NetworkError;
		}
		finally
		{
			try
			{
				// Closes every file stream, including those never reached after an error, and then
				// the shared output stream and connection.
				GSUtilities.closeRes(currentInputStream);
				for (InputStream stream : cursorList)
					GSUtilities.closeRes(stream);
				GSUtilities.closeRes(oOutputStream);
				if(connection!=null)
				{
					connection.disconnect();
					connection = null;
				}
			}catch (Exception e) {oG9Log.Log("UploadManager : uploadBulkFiles : finally Exception = "+oUtility.getErrorMessage(this.getClass(), e));}
		}
	}


	/**
	 * This method parse the xml respond from the Bulk upload services 
	 * @param xmlToParse
	 * 			the xml structure to parse.
	 */
	private void ParseFilesUploadResult(String xmlToParse,ArrayList<G9File> listFiles){
		// Codes are matched to files by position: the nth File element goes to the nth entry of
		// listFiles.
		try {
			/** Handling XML */
			XmlPullParserFactory factory;
			int current = -1;
			String ErrorCode = "";
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			StringReader sr = new StringReader(xmlToParse);
			parser.setInput(sr);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// nextText reads the element's text as the code, which can be empty; if the parser
				// is not yet on an end tag it moves to the next tag.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("File")) {
					ErrorCode = parser.nextText();
					if(parser.getEventType()==parser.END_TAG)
						;
					else
						parser.nextTag();
					// A reply with more File elements than files throws IndexOutOfBoundsException;
					// the catch stops the parse, so codes read before it are kept.
					filesErrorCodeMap.put(listFiles.get(++current).getFileNameBase64(), ErrorCode);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one File element for a file. Name, size, modification time and the caller's old size
	 * are written as they are, without XML escaping, and CaseSensitive and IsAppFile are always
	 * True.
	 */
	private  void addToXml( G9File upadteFile,String tempOldSize){
		xmlSetOfFile.append("<File>")
		.append("<FileName>" + upadteFile.getFileNameBase64() + "</FileName>")
		.append("<FileSize>" + upadteFile.length() + "</FileSize>")
		.append("<FileModification>" + upadteFile.lastModified() + "</FileModification>")
		.append("<CaseSensitive>" + "True" + "</CaseSensitive>")
		.append("<IsAppFile>" + "True" + "</IsAppFile>")
		.append("<OldSize>" +tempOldSize+ "</OldSize>")
		.append("</File>\n");
	}
}
