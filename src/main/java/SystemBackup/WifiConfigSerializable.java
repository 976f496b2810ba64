/*
 * A serializable value holder for network settings: a name, a hidden flag, an address, a priority,
 * several flag sets, a key string, a status, and an array of keys with an index into it. Every
 * field is set and read through a plain setter and getter, with no checks and no links between
 * fields. It can be written with Java serialization and read back as a whole.
 */
package SystemBackup;

import java.io.Serializable;
import java.util.BitSet;

public class WifiConfigSerializable implements Serializable
{
	/**
	 * Java serialization matches this value; changing it makes previously written instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;						// Default Serial Version UID
	private int ID;
	private String SSID;
	/**
	 * A boxed Boolean, so it can hold null, as the constructor leaves it; callers that unbox it
	 * must check for null first.
	 */
	private Boolean HiddenSSID;
	private String BSSID;
	private int PRIO;
	private BitSet KeyMgmt;
	private BitSet Protocols;
	private BitSet AuthAlgorithms;
	private BitSet PairwiseCiphers;
	private BitSet GroupCiphers;
	private String PSK;
	private int status;
	/**
	 * Starts as an empty array rather than null, so code reading its length works on a fresh
	 * object.
	 */
	private String[] WepKeys	= new String[0];
	private int wepTxKeyIndex;
	
	/**
	 * Sets every field to its default: zero for ints, null for strings, flag sets and the Boolean,
	 * and an empty key array.
	 */
	public WifiConfigSerializable()
	{
		this.setID(0);
		this.setSSID(null);
		this.setHiddenSSID(null);
		this.setBSSID(null);
		this.setPRIO(0);
		this.setKeyMgmt(null);
		this.setProtocols(null);
		this.setAuthAlgorithms(null);
		this.setPairwiseCiphers(null);
		this.setGroupCiphers(null);
		this.setPSK(null);
		this.setStatus(0);
		this.setWepKeys(new String[0]);
		this.setWepTxKeyIndex(0);
	}
	
	public void setID(int ID) {
		this.ID = ID;
	}

	public int getID()
	{
		return this.ID;
	}
	
	public void setSSID(String SSID)
	{
		this.SSID = SSID;
	}
	
	public String getSSID()
	{
		return this.SSID;
	}

	public void setHiddenSSID(Boolean HiddenSSID)
	{
		this.HiddenSSID = HiddenSSID;
	}
	
	public Boolean getHiddenSSID()
	{
		return this.HiddenSSID;
	}

	public void setBSSID(String BSSID)
	{
		this.BSSID = BSSID;
	}
	
	public String getBSSID()
	{
		return this.BSSID;
	}

	public void setPRIO(int PRIO)
	{
		this.PRIO = PRIO;
	}
	
	public int getPRIO()
	{
		return this.PRIO;
	}

	/**
	 * Keeps the caller's BitSet reference, so later changes to that set also change this object;
	 * the getters return the same shared sets.
	 */
	public void setKeyMgmt(BitSet KeyMgmt)
	{
		this.KeyMgmt = KeyMgmt;
	}
	
	public BitSet getKeyMgmt()
	{
		return this.KeyMgmt;
	}
	
	public void setProtocols(BitSet Protocols)
	{
		this.Protocols = Protocols;
	}
	
	public BitSet getProtocols()
	{
		return this.Protocols;
	}

	public void setAuthAlgorithms(BitSet AuthAlgorithms)
	{
		this.AuthAlgorithms = AuthAlgorithms;
	}
	
	public BitSet getAuthAlgorithms()
	{
		return this.AuthAlgorithms;
	}
	
	public void setPairwiseCiphers(BitSet PairwiseCiphers)
	{
		this.PairwiseCiphers = PairwiseCiphers;
	}
	
	public BitSet getPairwiseCiphers()
	{
		return this.PairwiseCiphers;
	}
	
	public void setGroupCiphers(BitSet GroupCiphers)
	{
		this.GroupCiphers = GroupCiphers;
	}
	
	public BitSet getGroupCiphers()
	{
		return this.GroupCiphers;
	}

	public void setPSK(String PSK)
	{
		this.PSK = PSK;
	}
	
	public String getPSK()
	{
		return this.PSK;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return this.status;
	}

	/**
	 * The array is stored and returned by reference, and a null argument is kept as null.
	 */
	public void setWepKeys(String[] wepKeys)
	{
		this.WepKeys = wepKeys;
	}
	
	public String[] getWepKeys()
	{
		return this.WepKeys;
	}
	
	public void setWepTxKeyIndex(int wepTxKeyIndex)
	{
		this.wepTxKeyIndex = wepTxKeyIndex;
	}
	
	public int getWepTxKeyIndex()
	{
		return this.wepTxKeyIndex;
	}

}
