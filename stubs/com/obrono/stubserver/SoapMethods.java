package com.obrono.stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.obrono.stubserver.ServiceData.Account;
import com.obrono.stubserver.ServiceData.Device;
import com.obrono.stubserver.ServiceData.Link;
import com.obrono.stubserver.ServiceData.StoredFile;

/**
 * Stand-in part: the SOAP methods ("Genie9" namespace) of the stand-in for the app's web service (see ServiceStandIn).
 * A request is dispatched on the name of its body element; parameters are matched by local name. Every answer is
 * [code, message, data...] read by position.
 */
final class SoapMethods {
	private static final List<String> PURCHASES = List.of("UpgradeUserAccount", "AmazonUpgradeUserAccount", "UpgradeUserAccountFlags",
			"AmazonUpgradeUserAccountFlags", "PurchaseGift", "AmazonPurchaseGift", "UpgradeAvangateAccount", "UpgradeUserAccountBonusPlan");

	/** An error answer: [code, message, message]. */
	private static final class Fail extends Exception {
		final int nCode;

		Fail(int nCode, String sMessage) {
			super(sMessage);
			this.nCode = nCode;
		}
	}

	private final ServiceData oData;
	private final String sBase;
	private final Map<String, Element> hmParams = new HashMap<String, Element>();
	private String sMethod;

	SoapMethods(ServiceData oData, String sBase) {
		this.oData = oData;
		this.sBase = sBase;
	}

	/** Answers one SOAP request body with a SOAP 1.1 envelope. */
	String call(byte[] abBody) {
		try {
			DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
			oFactory.setNamespaceAware(true);
			Element oEnvelope = oFactory.newDocumentBuilder().parse(new ByteArrayInputStream(abBody)).getDocumentElement();
			Element oCall = first((Element) oEnvelope.getElementsByTagNameNS("*", "Body").item(0));
			sMethod = oCall.getLocalName();
			for (Element e = first(oCall); e != null; e = next(e))
				hmParams.put(e.getLocalName(), e);
		} catch (Exception e) {
			return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + ServiceData.escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>");
		}
		Object[] aoResult;
		synchronized (oData) {
			try {
				aoResult = dispatch();
			} catch (Fail f) {
				aoResult = new Object[] { f.nCode, f.getMessage(), f.getMessage() };
			}
		}
		StringBuilder x = new StringBuilder();
		for (int i = 0; i < aoResult.length; i++) {
			String sSlot = String.valueOf((char) ('a' + i));
			x.append('<').append(sSlot).append('>');
			if (aoResult[i] instanceof List)
				for (Object o : (List<?>) aoResult[i])
					x.append("<string>").append(ServiceData.escape(String.valueOf(o))).append("</string>");
			else
				x.append(ServiceData.escape(String.valueOf(aoResult[i])));
			x.append("</").append(sSlot).append('>');
		}
		return envelope("<" + sMethod + "Response xmlns=\"Genie9\"><" + sMethod + "Result>" + x + "</" + sMethod + "Result></" + sMethod
				+ "Response>");
	}

	private Object[] dispatch() throws Fail {
		Account a;
		Device d;
		switch (sMethod) {
		case "AddAccount":
			return addAccount();
		case "AuthenticateAccountWithDeviceInfoNew":
		case "AuthenticateAccountSocial":
			return authenticate();
		case "GetCurrentServerTime":
			return ok(System.currentTimeMillis());
		case "GetAccountInfoXML":
			a = auth();
			return ok(oData.accountXml(a));
		case "GetAccountDevices":
			return new Object[] { 0, oData.devicesXml(auth()) };
		case "InsertDevice":
		case "CopyDevice":
			a = auth();
			d = null;
			for (Device o : a.alDevices)
				if (sMethod.equals("InsertDevice") && o.sIMEI.equals(s("imei")) && o.sSN.equals(s("sn")))
					d = o;
			d = fill(d != null ? d : oData.newDevice(a));
			return ok(d.sDeviceID);
		case "ReplaceDeviceNew":
			a = auth();
			d = fill(device(a, s("deviceID")));
			return ok(d.sDeviceID);
		case "UpdateUserDeviceLastUse":
			device(auth(), s("deviceID")).lLastAction = ServiceData.fileTime(System.currentTimeMillis());
			return ok("OK");
		case "UpdateDeviceGoogleDeviceID":
			device(auth(), s("deviceID")).sGoogleDeviceID = s("googleDeviceID");
			return ok("OK");
		case "InsertDeviceSettings":
			return insertDeviceSettings(device(auth(), s("deviceID")));
		case "InsertDeviceSelections":
			device(auth(), s("deviceID")).sSelections = required("selections");
			return ok("OK");
		case "UpdateUserName":
			auth().sName = required("name");
			return ok("OK");
		case "UpdateUserSubscribeType":
			auth().bSubscribe = Boolean.parseBoolean(s("isSubscribe"));
			return ok("OK");
		case "UpdateUserRootedFlag":
			auth();
			// Apps backup is a paid add-on: its activation is never recorded.
			if (Boolean.parseBoolean(s("isRooted")))
				throw new Fail(1006, "This service records no apps backup activation");
			return ok("OK");
		case "GetFilesList":
		case "GetImagesFolderList":
			d = device(auth(), s("deviceID"));
			return new Object[] { 0, oData.listing(d, required("filePath"), sMethod.equals("GetImagesFolderList")
					|| "true".equalsIgnoreCase(s("isLevelList")), (int) number("limit"), s("nextMarker"), sBase) };
		case "GenerateExpiryDownloadLinks":
			return links(auth(), s("authDeviceID"), list("keys"));
		case "GenerateExpiryDownloadLinksDB":
			a = auth();
			return links(a, device(a, s("deviceID")).sDeviceID, List.of(required("key")));
		case "DeleteFile":
			return deleteFiles(auth());
		case "UpdateUserEmail":
			a = auth();
			if (oData.find(0, required("newEmail")) != null && oData.find(0, s("newEmail")) != a)
				throw new Fail(1050, "The e-mail is in use");
			a.sEmail = s("newEmail");
			return ok("OK");
		case "UpdateUserPassword":
			auth().sPasswordHash = required("newPassword");
			return ok("OK");
		case "UpdateMobileNo":
			a = auth();
			if (oData.find(1, required("mobileNo")) != null && oData.find(1, s("mobileNo")) != a)
				throw new Fail(1048, "The mobile number is in use");
			a.sMobileNo = s("mobileNo");
			return ok("OK");
		case "InviteNewFriends":
			a = auth();
			List<String> alEmails = list("emails"), alNames = list("names");
			for (int i = 0; i < alEmails.size(); i++)
				a.hmInvited.put(alEmails.get(i), i < alNames.size() ? ServiceData.decodeBase64(alNames.get(i)) : "");
			return ok("OK");
		case "GetUserFriends":
			a = auth();
			StringBuilder x = new StringBuilder("<Friends>");
			for (Map.Entry<String, String> e : a.hmInvited.entrySet()) {
				x.append("<Friend>");
				ServiceData.tag(x, "Name", e.getValue());
				ServiceData.tag(x, "Email", e.getKey());
				ServiceData.tag(x, "Status", oData.find(0, e.getKey()) != null ? 2 : 1);
				x.append("</Friend>");
			}
			return ok(x.append("</Friends>"));
		case "UpdateBonusSpace":
			a = auth();
			long lFlag = ServiceData.bonusFlag(number("bonusType"));
			if (lFlag == 0)
				throw new Fail(1021, "Unknown bonus type");
			a.lBonusFlags |= lFlag;
			return ok("OK");
		case "UpdateUserAdsSpace":
			a = auth();
			a.lAdsBonus += Math.max(0, number("adsBonusSpace"));
			return new Object[] { 0, a.lAdsBonus };
		case "ClaimBonusGift":
			return new Object[] { 1046, "There is no bonus gift to claim", oData.accountXml(auth()) };
		case "GetAccountGiftsXML":
			auth();
			return ok("<Gifts></Gifts>");
		case "UpdateUserReferralCode":
			a = auth();
			Account oReferrer = oData.find(4, s("referralCode"));
			if (oReferrer == null || oReferrer == a)
				throw new Fail(1031, "Unknown referral code");
			a.sReferredBy = oReferrer.sReferralCode;
			return ok(oData.accountXml(a));
		case "UpdateGiftToken":
		case "UpdateBonusGiftCode":
			auth();
			// Gifts come only from purchases, which are never recorded, so no gift code exists.
			throw new Fail(1031, "Unknown gift code");
		case "GetNotifications":
			return ok(oData.notificationsXml(auth(), number("lastNotificationDT")));
		case "GenerateOpenAuthorizationToken":
			device(auth(), s("deviceID"));
			return ok(UUID.randomUUID().toString().replace("-", ""));
		case "GetAllDevicesPath":
			a = auth();
			device(a, s("deviceID"));
			StringBuilder j = new StringBuilder("[");
			for (Device o : a.alDevices)
				for (StoredFile f : o.tmFiles.values())
					if (ServiceData.category(f.sPath.toLowerCase()) >= 0)
						j.append(j.length() > 1 ? "," : "").append("{\"m\":").append(f.lModified).append(",\"k\":\"")
								.append(java.util.Base64.getEncoder().encodeToString(f.sPath.getBytes(StandardCharsets.UTF_8)))
								.append("\",\"s\":").append(f.lSize).append(",\"d\":\"").append(o.sDeviceID).append("\"}");
			return new Object[] { 0, j.append(']'), "OK" };
		case "DeleteUser":
			oData.deleteAccount(auth());
			return ok("OK");
		case "SendPurchaseLinkByEmail":
			auth();
			throw new Fail(1006, "This service sends no e-mail");
		default:
			if (PURCHASES.contains(sMethod)) {
				auth();
				throw new Fail(1009, "This service records no purchase");
			}
			return hmParams.containsKey("guid") ? ok(oData.accountXml(auth())) : ok("OK");
		}
	}

	private Object[] addAccount() throws Fail {
		if (!s("licenceKey").isEmpty())
			throw new Fail(6, "This licence key is not valid");
		String sEmail = s("email"), sSocialId = s("socialId");
		if (sEmail.isEmpty() && sSocialId.isEmpty())
			throw new Fail(1021, "email is required");
		Account a = sSocialId.isEmpty() ? oData.find(0, sEmail) : oData.find(2, sSocialId);
		if (a == null && !sSocialId.isEmpty())
			a = oData.find(0, sEmail);
		if (a != null) {
			if (!a.sPasswordHash.equals(s("password")))
				throw new Fail(3, "The e-mail is in use with another password");
			return new Object[] { 4, "The account already exists", oData.accountXml(a) };
		}
		a = oData.newAccount(sEmail, required("password"));
		a.sName = s("name");
		a.sSocialId = sSocialId;
		a.sSocialMethod = s("socialMethod").isEmpty() ? "0" : s("socialMethod");
		fill(oData.newDevice(a));
		String sReferral = s("referralCode");
		Account oReferrer = oData.find(4, sReferral);
		if (oReferrer != null && oReferrer != a)
			a.sReferredBy = sReferral;
		boolean bBadReferral = !sReferral.isEmpty() && a.sReferredBy.isEmpty();
		return new Object[] { bBadReferral ? 9 : 0, bBadReferral ? "Unknown referral code" : "OK", oData.accountXml(a) };
	}

	/** Sign-in by e-mail, by mobile number (no e-mail) or by social id (AuthenticateAccountSocial). */
	private Object[] authenticate() throws Fail {
		boolean bSocial = sMethod.equals("AuthenticateAccountSocial");
		String sId = bSocial ? s("socialId") : s("email").isEmpty() ? s("mobileNo") : s("email");
		Account a = oData.find(bSocial ? 2 : s("email").isEmpty() ? 1 : 0, sId);
		if (a == null)
			throw new Fail(1014, bSocial ? "No account signs in with this social account" : "The user does not exist");
		if (!ServiceData.passwordMatches(sId, a, s("timeStamp"), s("password")))
			throw new Fail(1015, "Wrong password");
		return new Object[] { a.isExpired() ? 1057 : 0, "OK", oData.accountXml(a) };
	}

	/** Checks guid / password / timeStamp of the request. */
	private Account auth() throws Fail {
		Account a = oData.find(3, s("guid"));
		if (a == null)
			throw new Fail(1014, "The user does not exist");
		if (!ServiceData.passwordMatches(a.sGuid, a, s("timeStamp"), s("password")))
			throw new Fail(1015, "Wrong password");
		return a;
	}

	private static Device device(Account a, String sDeviceID) throws Fail {
		Device d = a.device(sDeviceID);
		if (d == null)
			throw new Fail(1023, "The device is not in this account");
		return d;
	}

	/** Puts the device details of InsertDevice / ReplaceDeviceNew / CopyDevice / AddAccount on a device. */
	private Device fill(Device d) {
		d.sIMEI = s("imei");
		d.sSN = s("sn");
		d.sModelNo = s("modelNo");
		d.sManufacturer = s("manufacturer");
		d.sAndroidVersion = s("androidVersion");
		d.sLanguage = s("deviceLanguage");
		d.sGoogleDeviceID = s("googleDeviceID");
		d.sInternalSD = s("internalSDCard");
		d.sExternalSD = s("externalSDCard");
		d.bTablet = Boolean.parseBoolean(s("isTablet"));
		d.lLastAction = ServiceData.fileTime(System.currentTimeMillis());
		return d;
	}

	private Object[] insertDeviceSettings(Device d) throws Fail {
		try {
			NamedNodeMap oAttributes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(required("deviceSettings").getBytes(StandardCharsets.UTF_8))).getDocumentElement()
					.getAttributes();
			d.hmSettings.clear();
			for (int i = 0; i < oAttributes.getLength(); i++)
				d.hmSettings.put(oAttributes.item(i).getNodeName(), oAttributes.item(i).getNodeValue());
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw new Fail(1021, "deviceSettings is not a Settings element");
		}
		return ok("OK");
	}

	/** One download link per key "deviceID|base64(path)" (no device: sDeviceID), in the order of the keys. */
	private Object[] links(Account a, String sDeviceID, List<String> alKeys) throws Fail {
		device(a, sDeviceID);
		if (a.isExpired())
			throw new Fail(1020, "The account has expired");
		List<String> alLinks = new ArrayList<String>();
		for (String sKey : alKeys) {
			int n = sKey.indexOf('|');
			Link oLink = new Link();
			oLink.oDevice = a.device(n > 0 ? sKey.substring(0, n) : sDeviceID);
			oLink.sKey = oLink.oDevice == null ? "" : ServiceData.key(oLink.oDevice, ServiceData.decodeBase64(sKey.substring(n + 1)));
			oLink.lExpiresAt = System.currentTimeMillis() + 24L * 3600 * 1000;
			String sToken = UUID.randomUUID().toString().replace("-", "");
			oData.hmLinks.put(sToken, oLink);
			// Upper-case scheme: the app turns "http://" into "https://" for database links, and this service has no TLS.
			alLinks.add("HTTP://" + sBase.substring("http://".length()) + "dl/" + sToken);
		}
		return new Object[] { 0, alLinks };
	}

	private Object[] deleteFiles(Account a) throws Fail {
		String sDefault = hmParams.containsKey("authDeviceID") ? s("authDeviceID") : s("deviceID");
		device(a, sDefault);
		if (a.isExpired())
			throw new Fail(1020, "The account has expired");
		StringBuilder x = new StringBuilder("<Files>");
		for (String sKey : list("filePath")) {
			int n = sKey.indexOf('|');
			Device d = a.device(n > 0 ? sKey.substring(0, n) : sDefault);
			String sPath = ServiceData.decodeBase64(sKey.substring(n + 1));
			x.append("<File>").append(d != null && !sPath.isEmpty() && oData.delete(d, sPath) ? 0 : 1036).append("</File>");
		}
		Device d = a.device(sDefault);
		long[] l = ServiceData.stats(List.of(d));
		return new Object[] { 0, "OK", x.append("</Files>"), oData.usedSpace(a), ServiceData.totalCapacity(a), l[24], l[25] };
	}

	// ---- request parameters ----

	private static Object[] ok(Object oData) {
		return new Object[] { 0, "OK", oData };
	}

	/** A scalar parameter; "" when absent or i:null. */
	private String s(String sName) {
		Element e = hmParams.get(sName);
		if (e == null)
			return "";
		NamedNodeMap oAttributes = e.getAttributes();
		for (int i = 0; i < oAttributes.getLength(); i++) {
			Node n = oAttributes.item(i);
			if (("null".equals(n.getLocalName()) || "nil".equals(n.getLocalName())) && "true".equals(n.getNodeValue()))
				return "";
		}
		return e.getTextContent().trim();
	}

	private String required(String sName) throws Fail {
		if (s(sName).isEmpty())
			throw new Fail(1021, sName + " is required");
		return s(sName);
	}

	private long number(String sName) throws Fail {
		try {
			return Long.parseLong(s(sName));
		} catch (NumberFormatException e) {
			throw new Fail(1021, sName + " must be a number");
		}
	}

	/** The texts of an array parameter's items. */
	private List<String> list(String sName) {
		List<String> al = new ArrayList<String>();
		if (hmParams.containsKey(sName))
			for (Element e = first(hmParams.get(sName)); e != null; e = next(e))
				al.add(e.getTextContent().trim());
		return al;
	}

	private static Element first(Element e) {
		Node n = e.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String envelope(String sBody) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ sBody + "</soap:Body></soap:Envelope>";
	}
}
