/*
 * Describes one directory entry from a card listing. toString shows the hex FID, and
 * isSecureMessagingActive tests bit 0 of erisimKosulu.
 */
package DataLayer;

import BusinessLayer.Conversions;

import java.util.List;


public class DFHeader {
	public String fid = "0000";
	public byte type;
	public byte[] FID = new byte[2];
	public byte []name=new byte[16];
	public byte erisimKosulu = 0x0;
	public int EFLength = 0;
	List<AkisKey> keyList = null;
	private boolean isSecure = false;
	
	public boolean isSecureMessagingActive() {
		// For example, 0x01 or 0x03 sets the flag. Once isSecure is true it stays true, even if
		// erisimKosulu later changes.
		if (erisimKosulu != 0x0 && (erisimKosulu | (0xFFFFFFFE)) == -1) {
			isSecure = true;

		}
		return isSecure;
	}


	public String toString() {
		// Converts FID only while fid still holds the default, then keeps the text.
		if (fid.equals("0000")) {
			fid = Conversions.hexBytetoHexString(FID);
		}
		return fid;
	}

}
