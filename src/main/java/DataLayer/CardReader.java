/*
 * Copies a PKCS#11 slot's info into its own inherited fields and builds the matching AkisCard. The
 * AkisCard constructor is chosen by whether token info was given. The trimmed slot description
 * becomes the card's reader name.
 */
package DataLayer;

import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11Constants;


public class CardReader extends CK_SLOT_INFO{
	public AkisCard card;
	public int tokenPresent = -1;
	
	
	public CardReader(CK_SLOT_INFO slotInfo, CK_TOKEN_INFO tokenInfo, int slotID, 
			long hSession, int index){
		super(null, null, 0, null, null);
		this.firmwareVersion=slotInfo.firmwareVersion;
		this.flags=slotInfo.flags;
		this.hardwareVersion=slotInfo.hardwareVersion;
		this.manufacturerID=slotInfo.manufacturerID;
		slotDescription=slotInfo.slotDescription;
	
		// Without token info the card's serialNumber stays null, so its serial is later read by
		// command.
		if(tokenInfo==null){
			this.card=new AkisCard(slotID,hSession,index,getSlotDescription());
		}
		else{
			this.card=new AkisCard(tokenInfo,slotID,hSession,index,getSlotDescription());
			
		}
	}
	
	public boolean isTokenPresent(){
		// tokenPresent stays -1 until the first call.
		if((flags & PKCS11Constants.CKF_TOKEN_PRESENT)==PKCS11Constants.CKF_TOKEN_PRESENT){
			tokenPresent=1;
			return true;
		}
		else {
			tokenPresent=0;
			return false;
		}
	}

	public String getSlotDescription() {
		int i = 0;
		
		// Cuts the text at the first zero char, or keeps the whole array when there is none.
		for (i=0; i < slotDescription.length; i++) {
			if (slotDescription[i] == 0) {
                break;
            }
		}
		return new String(slotDescription, 0, i);
	}

	public String toString(){
		return getSlotDescription();
	}
	
}
