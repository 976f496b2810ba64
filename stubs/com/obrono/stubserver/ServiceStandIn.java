package com.obrono.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.obrono.stubserver.ServiceData.Account;
import com.obrono.stubserver.ServiceData.Device;
import com.obrono.stubserver.ServiceData.Link;
import com.obrono.stubserver.ServiceData.StoredFile;
import com.obrono.stubserver.ServiceData.Upload;

/**
 * Stand-in for the app's web service, which can't be had: the "Genie9" SOAP service (Service.asmx, ServicePrev.asmx),
 * its ServicePage (chunked and bulk uploads, thumbnails), the download links it hands out and RestService.svc (SMS
 * codes), as the app's client code uses them. It keeps accounts, devices and files
 * for real (in memory, file bytes in a folder) and computes every answer from what the app sent. It grants no
 * licence, records no purchase, sends no e-mail and no SMS (the SMS text is printed). Plain Java, no Android classes.
 * Start: java -cp target/classes com.obrono.stubserver.ServiceStandIn [port (18080)] [data folder (a temp folder)]
 */
public final class ServiceStandIn {
	private final int nPort;
	private final ServiceData oData;
	private final Map<String, Integer> hmSmsCount = new TreeMap<String, Integer>();
	private ServerSocket oServer;
	private Thread oAcceptor;

	public ServiceStandIn(int nPort, File oDataDir) throws IOException {
		this.nPort = nPort;
		this.oData = new ServiceData(oDataDir != null ? oDataDir : Files.createTempDirectory("service-stand-in").toFile());
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		ServiceStandIn oServer = new ServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				args.length > 1 ? new File(args[1]) : null);
		oServer.start();
		System.out.println("Service stand-in at http://127.0.0.1:" + oServer.getPort() + "/ , files in " + oServer.oData.oDir);
		oServer.oAcceptor.join();
	}

	/** Listens on 127.0.0.1 (port 0: any free port, see getPort) and serves each connection on its own thread. */
	public ServiceStandIn start() throws IOException {
		oServer = new ServerSocket(nPort, 50, InetAddress.getByName("127.0.0.1"));
		oAcceptor = new Thread(() -> {
			while (!oServer.isClosed()) {
				try {
					Socket s = oServer.accept();
					Thread c = new Thread(() -> serve(s), "service-stand-in-connection");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "service-stand-in");
		oAcceptor.setDaemon(true);
		oAcceptor.start();
		return this;
	}

	public void stop() throws IOException {
		oServer.close();
	}

	public int getPort() {
		return oServer.getLocalPort();
	}

	public ServiceData getData() {
		return oData;
	}

	// ---- HTTP ----

	/** One request per connection. Header lines are split at the first ':' and trimmed ("CreateDate : 0" included). */
	private void serve(Socket s) {
		try (Socket oSocket = s) {
			InputStream in = new BufferedInputStream(oSocket.getInputStream());
			OutputStream out = new BufferedOutputStream(oSocket.getOutputStream());
			String sRequestLine = line(in);
			if (sRequestLine == null || sRequestLine.isEmpty())
				return;
			Map<String, String> hmHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (String sLine = line(in); sLine != null && !sLine.isEmpty(); sLine = line(in)) {
				int n = sLine.indexOf(':');
				if (n > 0)
					hmHeaders.put(sLine.substring(0, n).trim(), sLine.substring(n + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(hmHeaders.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] abBody = body(in, hmHeaders);
			String sTarget = sRequestLine.split(" ")[1];
			String sPath = sTarget.replaceAll("\\?.*", "").toLowerCase(Locale.ROOT);
			Map<String, String> hmQuery = new LinkedHashMap<String, String>();
			if (sTarget.contains("?"))
				for (String sPair : sTarget.substring(sTarget.indexOf('?') + 1).split("&")) {
					String[] as = sPair.split("=", 2);
					hmQuery.put(as[0], as.length > 1 ? URLDecoder.decode(as[1], StandardCharsets.UTF_8) : "");
				}
			String sBase = "http://" + hmHeaders.getOrDefault("Host", "127.0.0.1:" + getPort()) + "/";
			Map<String, String> hmAnswer = new LinkedHashMap<String, String>();
			if (sPath.endsWith("/service.asmx") || sPath.endsWith("/serviceprev.asmx")) {
				hmAnswer.put("Content-Type", "text/xml; charset=utf-8");
				send(out, 200, hmAnswer, new SoapMethods(oData, sBase).call(abBody).getBytes(StandardCharsets.UTF_8));
			} else if (sPath.endsWith("/servicepage.aspx")) {
				String sAction = hmHeaders.getOrDefault("Action", "");
				if (sAction.equals("0"))
					send(out, 200, upload(hmHeaders, abBody), new byte[0]);
				else if (sAction.equals("2")) {
					byte[] abAnswer = bulkUpload(hmHeaders, abBody, hmAnswer);
					send(out, 200, hmAnswer, abAnswer);
				} else
					thumbnail(out, hmHeaders, hmQuery);
			} else if (sPath.startsWith("/dl/"))
				download(out, sPath.substring(4), hmHeaders.get("Range"));
			else if (sPath.endsWith("/restservice.svc"))
				send(out, 200, sms(hmHeaders), new byte[0]);
			else
				send(out, 404, hmAnswer, new byte[0]);
		} catch (IOException | RuntimeException e) {
			System.err.println("Service stand-in: " + e);
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			o.write(c);
		if (c == -1 && o.size() == 0)
			return null;
		return new String(o.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
	}

	/** The request body: Content-Length bytes, or chunked. */
	private static byte[] body(InputStream in, Map<String, String> hmHeaders) throws IOException {
		if ("chunked".equalsIgnoreCase(hmHeaders.get("Transfer-Encoding"))) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(line(in).replaceAll(";.*", "").trim(), 16)) > 0; line(in))
				o.write(in.readNBytes(n));
			for (String sTrailer = line(in); sTrailer != null && !sTrailer.isEmpty(); sTrailer = line(in))
				;
			return o.toByteArray();
		}
		return in.readNBytes(Integer.parseInt(hmHeaders.getOrDefault("Content-Length", "0")));
	}

	private static void send(OutputStream out, int nStatus, Map<String, String> hmHeaders, byte[] abBody) throws IOException {
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(nStatus).append(nStatus < 300 ? " OK" : " Error").append("\r\n");
		for (Map.Entry<String, String> e : hmHeaders.entrySet())
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		sb.append("Content-Length: ").append(abBody.length).append("\r\nConnection: close\r\n\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.write(abBody);
		out.flush();
	}

	// ---- ServicePage ----

	/**
	 * Checks the Guid / Password / TimeStamp / DeviceID headers (and, for uploads, that the account hasn't expired); puts
	 * errorCode and GSErrorMessage on the answer when they fail.
	 */
	private Device authDevice(Map<String, String> h, Map<String, String> hmAnswer, boolean bUpload) {
		Account a = oData.find(3, h.getOrDefault("Guid", ""));
		String sError = a == null ? "1014" : !ServiceData.passwordMatches(a.sGuid, a, h.getOrDefault("TimeStamp", ""),
				h.getOrDefault("Password", "")) ? "1015" : a.device(h.getOrDefault("DeviceID", "")) == null ? "1023" : bUpload && a.isExpired() ? "1020" : null;
		if (sError == null)
			return a.device(h.get("DeviceID"));
		hmAnswer.put("errorCode", sError);
		hmAnswer.put("GSErrorMessage", sError.equals("1014") ? "The user does not exist" : sError.equals("1015") ? "Wrong password"
				: sError.equals("1023") ? "The device is not in this account" : "The account has expired");
		return null;
	}

	private void putSpace(Device d, Map<String, String> hmAnswer) {
		long[] l = ServiceData.stats(java.util.List.of(d));
		hmAnswer.put("UserUsedSpace", String.valueOf(oData.usedSpace(owner(d))));
		hmAnswer.put("DeviceUsedSpace", String.valueOf(l[24]));
		hmAnswer.put("DeviceFilesCount", String.valueOf(l[25]));
	}

	private Account owner(Device d) {
		for (Account a : oData.alAccounts)
			if (a.alDevices.contains(d))
				return a;
		return null;
	}

	/** Action 0: one chunk of a file; the file is stored when its last byte has come. */
	private Map<String, String> upload(Map<String, String> h, byte[] abChunk) throws IOException {
		Map<String, String> hmAnswer = new LinkedHashMap<String, String>();
		synchronized (oData) {
			Device d = authDevice(h, hmAnswer, true);
			if (d == null)
				return hmAnswer;
			try {
				String sPath = ServiceData.decodeBase64(h.getOrDefault("FileName", "")).replaceAll("^/+", "");
				long lSize = Long.parseLong(h.getOrDefault("FileSize", "").trim()), lOffset = Long.parseLong(h.getOrDefault("ChunkOffset", "0"));
				if (sPath.isEmpty())
					throw new IllegalArgumentException();
				Upload u = oData.hmUploads.get(h.getOrDefault("UploadID", ""));
				if (u == null || u.oDevice != d || !u.sPath.equals(sPath)) {
					if (lOffset != 0) {
						hmAnswer.put("errorCode", "1022");
						hmAnswer.put("correctOffset", "0");
						hmAnswer.put("GSErrorMessage", "Unknown upload: start from offset 0");
						return hmAnswer;
					}
					Account a = owner(d);
					StoredFile oOld = d.tmFiles.get(ServiceData.key(d, sPath));
					if (oData.usedSpace(a) - (oOld != null ? oOld.lSize : 0) + lSize > ServiceData.totalCapacity(a)) {
						hmAnswer.put("errorCode", "1004");
						hmAnswer.put("GSErrorMessage", "Quota exceeded");
						return hmAnswer;
					}
					u = new Upload();
					u.oDevice = d;
					u.sPath = sPath;
					u.lSize = lSize;
					u.lModified = Long.parseLong(h.getOrDefault("ModificationDate", "0"));
					u.lCreated = Long.parseLong(h.getOrDefault("CreateDate", "0"));
					u.oTemp = new File(oData.oDir, "files/" + UUID.randomUUID() + ".part");
					u.oTemp.createNewFile();
					u.sID = UUID.randomUUID().toString();
					oData.hmUploads.put(u.sID, u);
				}
				String sUploadID = u.sID;
				if (lOffset != u.lReceived) {
					hmAnswer.put("errorCode", "1022");
					hmAnswer.put("correctOffset", String.valueOf(u.lReceived));
					hmAnswer.put("OffsetError", "Expected offset " + u.lReceived);
					hmAnswer.put("UploadID", sUploadID);
					return hmAnswer;
				}
				Files.write(u.oTemp.toPath(), abChunk, StandardOpenOption.APPEND);
				u.lReceived += abChunk.length;
				boolean bLast = u.lReceived >= u.lSize || "true".equalsIgnoreCase(h.get("isLast"));
				if (bLast) {
					oData.hmUploads.remove(sUploadID);
					oData.store(d, u.sPath, u.oTemp, u.lModified, u.lCreated);
					hmAnswer.put("FilesInfo", oData.filesInfo(owner(d)));
				}
				hmAnswer.put("errorCode", "0");
				hmAnswer.put("GSErrorMessage", "OK");
				hmAnswer.put("UploadID", sUploadID);
				hmAnswer.put("isLast", String.valueOf(bLast));
				putSpace(d, hmAnswer);
			} catch (IllegalArgumentException e) {
				hmAnswer.put("errorCode", "1021");
				hmAnswer.put("GSErrorMessage", "FileName, FileSize and ChunkOffset are required");
			}
			return hmAnswer;
		}
	}

	/** Action 2: XML_LENGTH bytes of "<Files><File>..." then the files' bytes in that order. */
	private byte[] bulkUpload(Map<String, String> h, byte[] abBody, Map<String, String> hmAnswer) throws IOException {
		StringBuilder x = new StringBuilder("<Files>");
		synchronized (oData) {
			Device d = authDevice(h, hmAnswer, true);
			if (d == null)
				return new byte[0];
			try {
				int nXml = Integer.parseInt(h.getOrDefault("XML_LENGTH", ""));
				DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
				NodeList nl = oFactory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(abBody, 0, nXml)).getElementsByTagName("File");
				Account a = owner(d);
				int nAt = nXml;
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String sPath = ServiceData.decodeBase64(text(e, "FileName")).replaceAll("^/+", "");
					int nSize = Integer.parseInt(text(e, "FileSize"));
					boolean bFits = nAt + nSize <= abBody.length && oData.usedSpace(a) + nSize <= ServiceData.totalCapacity(a);
					if (bFits) {
						File oTemp = new File(oData.oDir, "files/" + UUID.randomUUID() + ".part");
						Files.write(oTemp.toPath(), java.util.Arrays.copyOfRange(abBody, nAt, nAt + nSize));
						oData.store(d, sPath, oTemp, Long.parseLong(text(e, "FileModification")), 0);
					}
					nAt += nSize;
					x.append("<File>").append(bFits ? 0 : 1004).append("</File>");
				}
				hmAnswer.put("errorCode", "0");
				hmAnswer.put("GSErrorMessage", "OK");
				putSpace(d, hmAnswer);
			} catch (Exception e) {
				hmAnswer.put("errorCode", "1021");
				hmAnswer.put("GSErrorMessage", "Bad bulk upload: " + e);
			}
		}
		return x.append("</Files>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String text(Element e, String sName) {
		NodeList nl = e.getElementsByTagName(sName);
		return nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : "";
	}

	/**
	 * Action 1 or a GET with "path": the picture itself as its thumbnail. path is "<deviceID>/<base64url(path)>" as the
	 * listings give it, or base64(path) with the device in the DeviceID header or parameter.
	 */
	private void thumbnail(OutputStream out, Map<String, String> h, Map<String, String> hmQuery) throws IOException {
		Map<String, String> hmAnswer = new LinkedHashMap<String, String>();
		String sParam = hmQuery.getOrDefault("path", "").replace(' ', '+');
		String sDevice = sParam.matches("\\d+/.+") ? sParam.substring(0, sParam.indexOf('/'))
				: h.getOrDefault("DeviceID", hmQuery.getOrDefault("DeviceID", ""));
		File oBlob = null;
		synchronized (oData) {
			Map<String, String> hmAuth = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			hmAuth.putAll(h);
			hmAuth.put("DeviceID", sDevice);
			Device d = authDevice(hmAuth, hmAnswer, false);
			if (d == null) {
				hmAnswer.put("ErrorCode", hmAnswer.get("errorCode"));
				send(out, 403, hmAnswer, new byte[0]);
				return;
			}
			StoredFile f = d.tmFiles.get(ServiceData.key(d, ServiceData.decodeBase64(sParam.replaceAll("^\\d+/", ""))));
			if (f != null && f.sPath.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)"))
				oBlob = f.oBlob;
		}
		if (oBlob == null) {
			hmAnswer.put("ErrorCode", "1036");
			send(out, 404, hmAnswer, new byte[0]);
			return;
		}
		hmAnswer.put("Content-Type", "image/*");
		send(out, 200, hmAnswer, Files.readAllBytes(oBlob.toPath()));
	}

	/** A download link: the stored bytes, or from "Range: bytes=N-[M]" on. */
	private void download(OutputStream out, String sToken, String sRange) throws IOException {
		File oBlob;
		long lSize;
		synchronized (oData) {
			Link oLink = oData.hmLinks.get(sToken);
			StoredFile f = oLink == null || oLink.oDevice == null ? null : oLink.oDevice.tmFiles.get(oLink.sKey);
			if (oLink != null && oLink.lExpiresAt < System.currentTimeMillis()) {
				send(out, 403, new LinkedHashMap<String, String>(), new byte[0]);
				return;
			}
			if (f == null) {
				send(out, 404, new LinkedHashMap<String, String>(), new byte[0]);
				return;
			}
			oBlob = f.oBlob;
			lSize = f.lSize;
		}
		long lFrom = 0, lTo = lSize - 1;
		if (sRange != null && sRange.matches("bytes=\\d+-\\d*")) {
			String[] as = sRange.substring(6).split("-", 2);
			lFrom = Long.parseLong(as[0]);
			if (!as[1].isEmpty())
				lTo = Math.min(lTo, Long.parseLong(as[1]));
		}
		Map<String, String> hmAnswer = new LinkedHashMap<String, String>();
		hmAnswer.put("Content-Type", "application/octet-stream");
		hmAnswer.put("Accept-Ranges", "bytes");
		if (sRange != null && lFrom >= lSize && lSize > 0) {
			hmAnswer.put("Content-Range", "bytes */" + lSize);
			send(out, 416, hmAnswer, new byte[0]);
			return;
		}
		if (sRange != null)
			hmAnswer.put("Content-Range", "bytes " + lFrom + "-" + lTo + "/" + lSize);
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(sRange != null ? "206 Partial Content" : "200 OK").append("\r\n");
		for (Map.Entry<String, String> e : hmAnswer.entrySet())
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		long lLength = Math.max(0, lTo - lFrom + 1);
		out.write(sb.append("Content-Length: ").append(lLength).append("\r\nConnection: close\r\n\r\n").toString()
				.getBytes(StandardCharsets.US_ASCII));
		try (RandomAccessFile oFile = new RandomAccessFile(oBlob, "r")) {
			oFile.seek(lFrom);
			byte[] ab = new byte[65536];
			for (long lLeft = lLength; lLeft > 0;) {
				int n = oFile.read(ab, 0, (int) Math.min(ab.length, lLeft));
				if (n < 0)
					break;
				out.write(ab, 0, n);
				lLeft -= n;
			}
		}
		out.flush();
	}

	// ---- RestService.svc ----

	/** ACTION=SENDSMS: no SMS gateway here, so the text is printed; a number of another account or too many requests fail. */
	private Map<String, String> sms(Map<String, String> h) {
		Map<String, String> hmAnswer = new LinkedHashMap<String, String>();
		String sNumber = h.getOrDefault("NUMBER", "");
		synchronized (oData) {
			int nCount = hmSmsCount.merge(sNumber, 1, Integer::sum);
			String sError = !"SENDSMS".equals(h.get("ACTION")) || sNumber.isEmpty() ? "1021" : oData.find(1, sNumber) != null ? "1052"
					: nCount > 5 ? "1053" : "0";
			hmAnswer.put("ErrorCode", sError);
			hmAnswer.put("ErrorMessage", sError.equals("0") ? "OK" : sError.equals("1052") ? "The number is in use" : sError.equals("1053")
					? "Too many messages to this number" : "ACTION=SENDSMS and NUMBER are required");
			if (sError.equals("0"))
				System.out.println("Service stand-in: SMS to " + sNumber + ": " + ServiceData.decodeBase64(h.getOrDefault("MESSAGE", "")));
		}
		return hmAnswer;
	}
}
