/*
 * Static helpers that drive an AKIS smart card through javax.smartcardio command APDUs. They read
 * the system phase, serial number, directory entries, key lists and file contents. They also
 * change or unblock PINs and PUKs for the system, for a selected DF and for the PKCS#15
 * application, and read or rewrite the default certificate label. Most methods connect with
 * JavaSmartCardIO.connecttoCard, select MF and then the target DF through AkisCIF or raw SELECT
 * APDUs, send their command and disconnect before the normal return. Low-level methods report 0
 * for success, a small code such as 1, 3, 4, 5 or 6, or the raw status word. The card's OSVersion
 * picks between AKIS v1.0i encodings and separate _v10 paths and the encodings of later versions.
 * The wrappers changePin, changePuk and unlockPin consult checkPINPUKTrialNumber before the card
 * call, and again after a 0x63xx status.
 */
package BusinessLayer;

import DataLayer.AkisCard;
import DataLayer.AkisCard.OSVersion;
import DataLayer.AkisErrorCodes;
import DataLayer.AkisKey;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import GUILayer.CommonGUIParameters;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;

import javax.smartcardio.CardException;
import javax.smartcardio.ResponseAPDU;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * Has no fields: state lives on the AkisCard passed in (version, defaultCertLabel, isPKCS15Active,
 * isPKCS15_SecureMessagingOn) and in the static CommonGUIParameters, whose selectedApplication,
 * PIN and readFileSize several methods read or write.
 */
public class AKiSFunctions {
	
	/**
	* Returns the SystemPhase in AKiSWorks as a byte
	* It connects to the card, gets the System phase
	* and disconnects from the card
	* 	
	* @param  akisCard an AkisCard object that includes information about card and reader which is 
	* 		  used while sending the getPhase command to reader 
	* @return The System phase as a byte
	*/
	public static byte AKS_getPhase(AkisCard akisCard, boolean isSecureMessagging)
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		// Stays 0x00 when none of the branches below matches, which callers cannot tell apart from
		// a real phase of zero.
		byte phase = (byte)0x00;
		
		// Case-2 APDU: CLA 0x00, INS 0xCA, P1 0x01, P2 0x04 and Le 0x0A, so up to ten answer bytes
		// are requested.
		byte[] getphase = {0x00, (byte)0xCA,0x01,0x04,0x0a};
		
		AkisCard.OSVersion version = akisCard.getVersion();	
		JavaSmartCardIO.connecttoCard(akisCard);
		
		ResponseAPDU response = JavaSmartCardIO.sendCommand(getphase, false, akisCard, isSecureMessagging);
		
		// getBytes returns the data followed by SW1 and SW2, so the phase sits at index 6 on v1.0i
		// and index 8 on other AKIS or UKIS versions; the answer must carry at least seven or nine
		// data bytes for these indexes to hold.
		if(version.equals(OSVersion.AKIS_V10i) && response.getSW() == 0x9000)
		{
			byte[] data = response.getBytes();
			phase = data[6];
		}
		else if(response.getSW() == 0x9000 && (version.toString().contains("AKIS")|| version.toString().contains("UKIS")))
		{
			byte[] data = response.getBytes();
			phase = data[8];
		}
		else if((response.getSW() == AkisErrorCodes.CLA_HATASI && version.toString().contains("AKIS")) || version.toString().contains("UKIS"))
		{
			phase = (byte)0x99;
		}
		else
		{
			phase = (byte)0x00;
		}
		
		CommonGUIParameters.logger.log(Level.INFO,"EXIT");
		// Disconnecting here matters because callers such as AKS_changeSystemPin call this before
		// opening their own connection.
		JavaSmartCardIO.disconnectfromCard(akisCard);
		return phase;
	}
	
	/**
	* Return an integer value according to return value of SmartCardIO methods 
	* It connects to the card and switches to the admin phase unless the system phase is 0xA0.
	* Then selects MF, changes SYSTEM PIN and disconnects from the card
	* <p>
	* For AKIS v1.0i the PIN digits are converted from ASCII to their numeric values
	* before they are sent to the card.
	* <p>
	* The array which is to be sent to the card will be {CLA,INS,P1,P2,LC,Length of Old PIN, 
	* Old PIN, Length of New PIN, New PIN}.
	*  
	* @param akisCard AkisCard object
	* @param eskipin Old SYSTEM PIN, String
	* @param yenipin New SYSTEM PIN, String
	* @return An integer examined in GUI package 
	* @throws CardException invalid APDU
	* @throws UnsupportedEncodingException 
	*/
	public static int AKS_changeSystemPin(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		// Starts at 0x9000 so that, when the card is already in phase 0xA0 and no admin switch is
		// sent, the check below passes.
		int res = 0x9000;
		
		
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		// AKS_getPhase connects and disconnects on its own, so it runs before this method's
		// connecttoCard.
		byte phase = AKS_getPhase(akisCard, isSecureMessagging);
		
		JavaSmartCardIO.connecttoCard(akisCard);
		
		if(phase != (byte)0xA0){
			// Switches to the admin phase with the old system PIN; any status other than 0x9000 is
			// returned to the caller unchanged.
			res = AkisCIF.AKS_yonetimeGec(akisCard, eskipin, isSecureMessagging);
		}
		
		if(res != 0x9000){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return res;
		}
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			// 0x30 is the ASCII digit zero; on v1.0i each digit is turned into its value, so
			// "1234" becomes 01 02 03 04.
			byte sifir = 0x30;
			
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = (byte) (eskiPINByteArray[i] - sifir);
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = (byte) (yeniPINByteArray[i] - sifir);
				
				}
			}
			else
			{
				// Each byte is assigned to itself here, so PINs for versions other than v1.0i go
				// to the card as plain ASCII bytes.
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = eskiPINByteArray[i];
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = yeniPINByteArray[i];
				}
				
			}
			// Seven fixed bytes are the four header bytes, Lc and the two length prefixes. For old
			// "1234" and new "567890" the APDU is 7+4+6 = 17 bytes long.
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// INS 0x24 is the ISO 7816-4 CHANGE REFERENCE DATA command; P1/P2 are 00 01 here and
			// 01 00 on v1.0i.
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x01};
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[2] = 0x01;
				changepin1[3] = 0x00;
			}
			// Lc counts both PIN bodies plus their two length bytes: 4+6+2 = 12 in the example
			// above. The byte cast wraps once the sum passes 255.
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			// Body layout: old length at index 5, old PIN from 6, new length at 6+len[0], new PIN
			// from 7+len[0]. With a four-digit old PIN the new length lands at 10 and the new PIN
			// at 11.
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			// len[0] is a signed byte, so an old PIN longer than 127 characters gives a negative
			// length and arraycopy throws; the catch below then clears response and the method
			// returns 6.
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			// MF must be current before the change command; a null answer returns 1, and a status
			// other than 9000 skips the change so that status is what the tail returns.
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if (response == null) {
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return 1;
			}

			if (response.getSW() == 0x9000) {
				
				response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
				
			}

			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			// Clearing response here makes any exception end in the return code 6 below.
			response = null;
			JavaSmartCardIO.disconnectfromCard(akisCard);
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		CommonGUIParameters.logger.log(Level.INFO,"EXIT");
		
		// Result mapping: 0 on 9000, 4 for ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, 6 after an
		// exception, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
			return 0;
		else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
			return 4;
		else if(response==null)
			return 6;
		return response.getSW();

	}
	/**
	 * Returns an integer value according to return value of SmartCardIO methods
	 * Switches to the admin phase with the PIN unless the system phase is 0xA0, then changes the system PUK.
	 * @param akisCard AKiSWorks card object
	 * @param pin
	 * @param eskipuk old system puk
	 * @param yenipuk new system puk
	 * @return condition of the operation
	 * @throws CardException
	 * @throws UnsupportedEncodingException
	 */
	public static int AKS_changeSystemPuk(AkisCard akisCard,String pin, String eskipuk, String yenipuk, boolean isSecureMessaging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		// As in AKS_changeSystemPin, the preset 0x9000 lets the flow continue when the phase is
		// already 0xA0 and no admin switch is needed.
		int res = 0x9000;
		
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		byte phase = AKS_getPhase(akisCard, isSecureMessaging);
		
		JavaSmartCardIO.connecttoCard(akisCard);
		if(phase != (byte)0xA0){
			// The admin switch uses the pin argument, not the old PUK; its failing status is
			// returned unchanged.
			res = AkisCIF.AKS_yonetimeGec(akisCard, pin, isSecureMessaging);
		}
		
		if(res != 0x9000){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return res;
		}
		
		try {
			
			eskiPINByteArray = eskipuk.getBytes("ASCII");
			yeniPINByteArray = yenipuk.getBytes("ASCII");
			
			// The v1.0i digit-to-value conversion and the self-assigning loops for other versions
			// match AKS_changeSystemPin.
			byte sifir = 0x30;
			
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = (byte) (eskiPINByteArray[i] - sifir);
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = (byte) (yeniPINByteArray[i] - sifir);
				
				}
			}
			else
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = eskiPINByteArray[i];
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = yeniPINByteArray[i];
				}
				
			}
			// Same length-prefixed layout as the system PIN change; the difference is P2 0x02
			// instead of 0x01, with v1.0i again using P1/P2 01 00.
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x02};
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[2] = 0x01;
				changepin1[3] = 0x00;
			}
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessaging);
			
			if (response == null) {
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return 1;
			}
			
			// This command goes out with the card's isPKCS15_SecureMessagingOn flag rather than
			// the isSecureMessaging argument used for the select before it.
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, akisCard.isPKCS15_SecureMessagingOn);
			
			if (response == null) {
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return 1;
			}
			// Success returns 0 right here after disconnecting, so the mapping at the end is
			// reached only for a failing status or after an exception.
			if (response!=null && response.getSW() == 0x9000) {
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return 0;
			}
			
			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		CommonGUIParameters.logger.log(Level.INFO,"EXIT");
		
		// Returns 0 on 9000, 4 for ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status
		// word otherwise.
		if(response!=null && response.getSW() == 0x9000)
			return 0;
		else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
			return 4;
		return response.getSW();
	}
	
	/**
	* Returns an integer value according to return value of SmartCardIO methods 
	* Connects to the card, selects MF and the selected DF. Then changes DF PIN
	* Disconnect from the card
	* <p>
	* For AKIS v1.0i the PIN digits are converted from ASCII to their numeric values
	* before they are sent to the card.
	* <p>
	* The array which is to be sent to the card will be {CLA,INS,P1,P2,LC,Length of Old PIN, 
	* Old PIN, Length of New PIN, New PIN}.
	* @param akisCard AkisCard object
	* @param eskipin Old DF PIN in String format
	* @param yenipin New DF PIN in String format
	* @return An integer examined in GUI package
	* @throws CardException Invalid APDU
	* @throws UnsupportedEncodingException 
	*/
	public static int AKS_changeDFPin(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			byte sifir = 0x30;
			
			// On v1.0i the ASCII digits are reduced by 0x30 as in the system PIN change; other
			// versions keep ASCII.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = (byte) (eskiPINByteArray[i] - sifir);
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = (byte) (yeniPINByteArray[i] - sifir);
				
				}
			}
			else
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = eskiPINByteArray[i];
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = yeniPINByteArray[i];
				}
				
			}
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// General case uses P2 0x81; on v1.0i P1 becomes 0x02 and P2 is later overwritten with
			// the DF's second FID byte.
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x81};
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[2] = 0x02;
				changepin1[3] = 0x00;
			}
			// Lc and the body are built exactly as in AKS_changeSystemPin: old length, old PIN,
			// new length, new PIN.
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			// SELECT with P1 0x00 and Lc 2; the two FID bytes are appended below to make a
			// seven-byte command.
			byte[] selectDFpart1 = {(byte)0x00,(byte)0xA4,(byte)0x00,(byte)0x00,(byte)0x02};
			byte[] selectDFpart2 =  new byte[2];
			// The selected application from the GUI state is parsed by
			// Conversions.hexStringtohexByte, and its first two bytes serve as the FID; a shorter
			// result makes the arraycopy below throw.
			byte[] bDF = Conversions.hexStringtohexByte(CommonGUIParameters.selectedApplication.toString());
			
			System.arraycopy(bDF, 0, selectDFpart2, 0, 2);
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				// Written into the already assembled APDU, so on v1.0i a DF with FID bytes 3D 05
				// turns P2 into 0x05.
				changepin[3] = bDF[1];
			}
			byte[] selectDF = new byte[7];
			
			System.arraycopy(selectDFpart1, 0, selectDF, 0, 5);
			System.arraycopy(selectDFpart2, 0, selectDF, 5, 2);
			
			// The connection opens only after all APDUs are built, so a failure while building
			// them never touches the card.
			JavaSmartCardIO.connecttoCard(akisCard);
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}
			
			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			// With MF current, the DF is selected by FID; a null answer returns 5 and any other
			// status other than 9000 is returned raw.
			response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
			
			if(response == null){
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return 5;
			}
			
			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
			JavaSmartCardIO.disconnectfromCard(akisCard);
			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000){
			CommonGUIParameters.logger.log(Level.INFO,"OK");
			return 0;
		}
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}
			
	}
	/**
	 * Method to change PUK for a selected DF
	 * @param akisCard AKiSWorks Card
	 * @param eskipin old PUK of the selected DF
	 * @param yenipin new PUK of the selected DF
	 * @return an integer flag for the success of this method
	 * @throws CardException 
	 * @throws UnsupportedEncodingException
	 */
	public static int AKS_changeDFPuk(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
						
			// On v1.0i the whole operation is handed to AKS_changeSystemPin with the same strings,
			// including its phase check and admin switch.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
				return AKS_changeSystemPin(akisCard, eskipin, yenipin, isSecureMessagging);
				
		
				// PUK bytes for later versions stay ASCII; the loops only copy each byte onto
				// itself.
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = eskiPINByteArray[i];
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = yeniPINByteArray[i];
				}
					
			
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// Same APDU layout as AKS_changeDFPin, but P2 0x82 instead of 0x81.
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x82};
			
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[2] = 0x01;
				changepin1[3] = 0x00;
			}
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			byte[] selectDFpart1 = {(byte)0x00,(byte)0xA4,(byte)0x00,(byte)0x00,(byte)0x02};
			byte[] selectDFpart2 =  new byte[2];
			// The DF comes from CommonGUIParameters.selectedApplication, as in AKS_changeDFPin.
			byte[] bDF = Conversions.hexStringtohexByte(CommonGUIParameters.selectedApplication.toString());
			
			System.arraycopy(bDF, 0, selectDFpart2, 0, 2);

			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[3] = bDF[1];
			}
			byte[] selectDF = new byte[7];
			System.arraycopy(selectDFpart1, 0, selectDF, 0, 5);
			System.arraycopy(selectDFpart2, 0, selectDF, 5, 2);
			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			// MF is selected first, then the DF; a failing status on either step is returned after
			// disconnecting.
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
			if(response == null || response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
		
			JavaSmartCardIO.disconnectfromCard(akisCard);
			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"OK");
			return 0;
		}
		
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
		
			return response.getSW();
		}

	}
	/**
	* This method is used for get Hex serial number of Card
	* 
	* 		  
	* @return Hex serial number of card
	* @throws CardException
	*/
	public static byte[] AKS_getSerial(AkisCard akisCard, boolean isSecureMessagging) throws CardException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		ResponseAPDU response = null;
		byte[] ins_1b;
		
		JavaSmartCardIO.connecttoCard(akisCard);
		// Case-2 APDU with CLA 0x80, INS 0x1B, P1 0x00, P2 0x11 and Le 0x00, leaving the answer
		// length to the card.
		ins_1b =  new byte[5];
		ins_1b[0] = (byte)0x80;
		ins_1b[1] = (byte)0x1B;
		ins_1b[2] = (byte)0x00;
		ins_1b[3] = (byte)0x11;
		ins_1b[4] = (byte)0x00;
		
		response = JavaSmartCardIO.sendCommand(ins_1b, true, akisCard, isSecureMessagging);
		
		JavaSmartCardIO.disconnectfromCard(akisCard);

		// Only the data part of a 9000 answer is returned; any other status gives null, which
		// callers must handle.
		if(response!=null &&  response.getSW() == 0x9000)
		{
			return response.getData();
		}
		else return null;
	}
	/**
	 * Unlock the locked pin for a specified DF. For AKIS v1.0i it calls AKS_DFKilitCoz_v10
	 * @param akisCard AKIsCard object
	 * @param eskipin  old pin of DF
	 * @param yenipin  new pin of the specified DF
	 * @return an integer flag for the success of this method
	 * @throws CardException
	 * @throws UnsupportedEncodingException
	 */
	public static int AKS_DFKilitCoz(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			
			// v1.0i goes to AKS_DFKilitCoz_v10, which uses a multi-step admin sequence instead of
			// one command.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
				return AKS_DFKilitCoz_v10(akisCard, eskipin, yenipin, isSecureMessagging);
			
			for(int i=0; i<eskiPINByteArray.length; i++)
			{
				eskiPINByteArray[i] = eskiPINByteArray[i];
			
			}
			for(int i=0; i<yeniPINByteArray.length; i++)
			{
				yeniPINByteArray[i] = yeniPINByteArray[i];
			}
				
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// INS 0x2C is the ISO 7816-4 RESET RETRY COUNTER command, with P2 0x81 and the same
			// length-prefixed body as the change commands.
			byte[] changepin1 = {(byte)0x00,(byte)0x2C,(byte)0x00,(byte)0x81};
						
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			byte[] selectDFpart1 = {(byte)0x00,(byte)0xA4,(byte)0x00,(byte)0x00,(byte)0x02};
			byte[] selectDFpart2 =  new byte[2];
			// Target DF is taken from CommonGUIParameters.selectedApplication.
			byte[] bDF = Conversions.hexStringtohexByte(CommonGUIParameters.selectedApplication.toString());
			
			System.arraycopy(bDF, 0, selectDFpart2, 0, 2);

			byte[] selectDF = new byte[7];
			System.arraycopy(selectDFpart1, 0, selectDF, 0, 5);
			System.arraycopy(selectDFpart2, 0, selectDF, 5, 2);
			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			// Only a null MF answer is checked here; a failing status still lets the DF select
			// run, and that select's status decides.
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			
			response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
			if(response == null){
				return 1;
			}
			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"DONE");
			return 0;
		}
		
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}


	}
	
	/**
	 * Unblocks a DF PIN on v1.0i: selects MF, verifies the old PIN at MF level, switches to the
	 * admin phase, resets the DF's counter and writes the new PIN. Each step must answer 9000; a
	 * null answer returns 1 and a failing status is returned raw. The new PIN is sent as digit
	 * values (ASCII minus 0x30), while verifyMF receives the original eskipin string.
	 */
	public static int AKS_DFKilitCoz_v10(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		
		// Computed outside the try, so any exception from parsing the selected application reaches
		// the caller instead of the log.
		byte[] bDF = Conversions.hexStringtohexByte(CommonGUIParameters.selectedApplication.toString());
				
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			int sifir = 0x30;
			for(int i=0; i<eskiPINByteArray.length; i++)
			{
				// Compound subtraction on a byte narrows implicitly, so '7' (0x37) becomes 0x07
				// without an explicit cast.
				eskiPINByteArray[i] -= sifir;
			
			}
			for(int i=0; i<yeniPINByteArray.length; i++)
			{
				yeniPINByteArray[i] -= sifir;
			
			}
			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			response = AkisCIF.verifyMF(akisCard, eskipin, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			// The admin phase must be entered after the MF verify and before resetDirCounter_v10
			// and setPIN_v10 are sent.
			response = AkisCIF.changePhasetoAdmin(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			// Both reset and set-PIN take the selected DF's FID bytes so the card knows which DF
			// counter and PIN to touch.
			response = AkisCIF.resetDirCounter_v10(akisCard,bDF, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			
			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			response = AkisCIF.setPIN_v10(akisCard,bDF, yeniPINByteArray, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"DONE");
			return 0;
		}
		
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}


	}
	
	/**
	 * Unlock the Locked System PIN compared to System PUK
	 * @param akisCard AKiSW object
	 * @param eskipin old system PUK
	 * @param yenipin new system PUK
	 * @return an integer flag for the success of this method
	 * @throws CardException
	 * @throws UnsupportedEncodingException
	 */
	public static int AKS_SystemKilitCoz(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			
			// No version split here: both strings go as ASCII bytes in the usual length-prefixed
			// layout, and no v1.0i digit conversion is made.
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// RESET RETRY COUNTER with P2 0x01, the same reference used by the system PIN change,
			// sent after selecting MF.
			byte[] changepin1 = {(byte)0x00,(byte)0x2C,(byte)0x00,(byte)0x01};
						
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
		
			JavaSmartCardIO.connecttoCard(akisCard);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1;
			}

			
			// The reset command is sent only after a 9000 MF select; otherwise the select answer
			// is what the result mapping sees.
			if (response!=null && response.getSW() == 0x9000) {
				
				response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
				
			}

			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"DONE");
			return 0;
		}
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			// Unlike the other methods, an unmapped failure here returns 2 instead of the raw
			// status word.
			return 2;
		}

	}
	/**
	* This method reads the content of selected DF of a selected card into a DFHeader array 
	* It selects the parents of the DF if there are any (otherwise MF), then the DF itself,
	* and sends the getDir command. Disconnects from the card at the end.
	* <p>
	* The DFHeader array is used to get files details for the selected DF.<br><br>
	* we are using getDir (0x18) command to get directories of a DF<br><br>
	* The array which is to be sent to the card will be {CLA,INS,P1,P2,LE}.<br>
	* <br>
	* CLA - 0x80<br>
	* INS - 0x18<br>
	* P1 - offset (when the card answers 0x6D00 the list is read part by part: 0x00, 0x0C, 0x18, ...)<br>
	* P2 - 0x00<br>
	* LE - 0x00<br>
	* Every entry is 20 bytes: type, FID (2 bytes), name (16 bytes), access condition.<br>
		
	* @param akisCard an AKiSCard object that includes information about specified card and reader
	* @param parentDir FID of the DF as a hexadecimal string
	* @param parents list of parents of current DF (if DF is root, it points like " 3F00: MasterFile")
	* @return A DFHeader array with the entries of the DF, or null if a command fails
	* @throws UnsupportedEncodingException 
	*/
	public static DFHeader[] AKS_Dir(AkisCard akisCard, String parentDir, List<javax.swing.tree.TreeNode> parents, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		// 1000-byte buffer used to gather paged answers; in the single-answer case it is replaced
		// by the answer data.
		byte[] data = new byte[1000];
		DFHeader[] dfList = null;
		
		JavaSmartCardIO.connecttoCard(akisCard);
		// Parents are selected from the end of the list back to index 0, each with P1 0x01. With
		// parents [A, B, C] the order is C, B, A, leaving A current before the target DF is
		// selected.
		if(parents != null && parents.size() != 0){
			
			for(int i=0; i<parents.size(); i++){
				
				byte[] selectDF = new byte[7];
				
				// P1 0x01 selects a DF under the current DF, so the order of selects matters.
				byte []select1 = {0x00, (byte)0xa4, 0x01, 0x00, 0x02};
				byte[] select2 = new byte[2];
				final byte[] bparentDir = Conversions.hexStringtohexByte(parents.get(parents.size()-1-i).toString());
				
				System.arraycopy(bparentDir, 0, select2, 0, 2);
				
				System.arraycopy(select1, 0, selectDF, 0, 5);
				System.arraycopy(select2, 0, selectDF, 5, 2);
				
				final ResponseAPDU response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
				
				if(response.getSW() != 0x9000)
				{
					CommonGUIParameters.logger.log(Level.INFO,Integer.toString(response.getSW()));
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}
			}
		}
		else
		{
			// Without parents the MF is selected and its answer is not checked; the target DF
			// select below then decides success.
			AkisCIF.selectMF(akisCard, isSecureMessagging);
		}
		
		byte[] selectDF = new byte[7];
		
		byte []select1 = {0x00, (byte)0xa4, 0x01, 0x00, 0x02};
		byte[] select2 = new byte[2];
		final byte[] bparentDir = Conversions.hexStringtohexByte(parentDir);
		
		System.arraycopy(bparentDir, 0, select2, 0, 2);
		
		System.arraycopy(select1, 0, selectDF, 0, 5);
		System.arraycopy(select2, 0, selectDF, 5, 2);
		
		ResponseAPDU response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
		
		if(response == null){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		
		if(response.getSW() != 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,Integer.toString(response.getSW()));
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		
		// Case-2 APDU with CLA 0x80 and INS 0x18; P1 carries the offset when the listing is paged.
		byte[] getDir = {(byte)0x80, (byte)0x18, (byte)0x00, (byte)0x00, (byte)0x00};
		response = JavaSmartCardIO.sendCommand(getDir, true, akisCard, isSecureMessagging);
		
		if(response == null){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		
		if(response.getSW() == 0x9000){
			data = response.getData();
		}
		
		int len = 0;
		int toplamLen = 0;
		int count = 0;
		int lastIndexinData = 0;
		
		// 0x6D00 from the first call means the list must be read in parts; the data of that first
		// answer is dropped and reading restarts at offset 0.
		if(response.getSW() == 0x6D00)
		{
			// the list does not fit into one answer, read it part by part
			while(response.getSW() == 0x6D00)
			{
				// P1 steps by 12: 0x00, 0x0C, 0x18, ... Each answer's data is appended at
				// toplamLen, and the loop ends at the first status other than 0x6D00. The byte
				// cast wraps once 12*count passes 255.
				getDir[2] = (byte)(12*count);
				response = JavaSmartCardIO.sendCommand(getDir, true, akisCard, isSecureMessagging);
				len = response.getData().length;
				System.arraycopy(response.getData(), 0, data, toplamLen, len);
				toplamLen += len;
				count++;
				lastIndexinData = toplamLen;
			}
		}
		else if(response.getSW() != 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,Integer.toString(response.getSW()));
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		
		// Each entry is 20 bytes, and integer division drops a trailing partial entry: 60 bytes
		// give 3 entries and 65 also give 3. After paging, only the bytes actually gathered are
		// counted.
		int length = data.length/20;
		if(lastIndexinData != 0)
			length = lastIndexinData/20;
		
		dfList = new DFHeader[length];
		
		for(int i=0; i<length; i++){
			dfList[i] = new DFHeader();
			// Entry layout: byte 0 type, bytes 1-2 FID, bytes 3-18 the 16-byte name, byte 19 the
			// access condition; entry 2 starts at offset 40.
			dfList[i].type = data[20*i];
			dfList[i].FID[0] = data[20*i+1];
			dfList[i].FID[1] = data[20*i+2];
			System.arraycopy(data, 20*i+3, dfList[i].name, 0, 16);
			dfList[i].erisimKosulu = data[20*i+19];
		}
		
		CommonGUIParameters.logger.log(Level.INFO,"DONE");
		JavaSmartCardIO.disconnectfromCard(akisCard);
		return dfList;
	}
	
	/**
	* Reads the keys of the given DF into an AkisKey array
	* @param akisCard an AKiSCard object that includes information about specified card and reader
	* @param parentDir FID of the DF as a hexadecimal string
	* @param parents list of parents of current DF
	* @return An AkisKey array, or null if there is no key or a command fails
	* @throws UnsupportedEncodingException 
	*/
	public static AkisKey[] AKS_getDFkeys(AkisCard akisCard, String parentDir, List<javax.swing.tree.TreeNode> parents, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		JavaSmartCardIO.connecttoCard(akisCard);
		// A non-null but empty list selects nothing, so the target DF is selected under whatever
		// DF is current on the card; the MF is never selected here.
		if(parents != null){
					
			for(int i=0; i<parents.size(); i++){
				
				byte[] selectDF = new byte[7];
				
				byte []select1 = {0x00, (byte)0xa4, 0x01, 0x00, 0x02};
				byte[] select2 = new byte[2];
				final byte[] bparentDir = Conversions.hexStringtohexByte(parents.get(parents.size()-1-i).toString());
				
				System.arraycopy(bparentDir, 0, select2, 0, 2);
				
				System.arraycopy(select1, 0, selectDF, 0, 5);
				System.arraycopy(select2, 0, selectDF, 5, 2);
				

				final ResponseAPDU response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
				
				if(response.getSW() != 0x9000)
				{
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}
			}
		}
		
		
		
		byte[] selectDF = new byte[7];
		
		byte []select1 = {0x00, (byte)0xa4, 0x01, 0x00, 0x02};
		byte[] select2 = new byte[2];
		final byte[] bparentDir = Conversions.hexStringtohexByte(parentDir);
		
		System.arraycopy(bparentDir, 0, select2, 0, 2);
		
		System.arraycopy(select1, 0, selectDF, 0, 5);
		System.arraycopy(select2, 0, selectDF, 5, 2);
		

		ResponseAPDU response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
		
		if(response.getSW() != 0x9000)
		{
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		
		// CLA 0x80 with INS 0x1F and Le 0x00, sent to the DF selected above.
		byte[] getKeys = {(byte)0x80, (byte)0x1F, (byte)0x00, (byte)0x00, (byte)0x00};
		response = JavaSmartCardIO.sendCommand(getKeys, false, akisCard, isSecureMessagging);
		
		if(response.getSW() == 0x9000){
			byte[] data = response.getData();
			
			// Key count sits in data[2], and records start at offset 5 with signed byte values; a
			// count of 0 returns null, the same as a failure.
			int numOfKeys = data[2];
			AkisKey[] keyArray = new AkisKey[numOfKeys];
			
			if(numOfKeys == 0){
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return null;
			}
			
			// v1.0i and UKIS_V12h use 3-byte records (ID, algorithm, components); key i starts at
			// 5+3i, so the second key's ID is at 8.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i || akisCard.getVersion() == OSVersion.UKIS_V12h || akisCard.getVersion() == OSVersion.UKIS_V12h){
				for(int i=0; i<numOfKeys; i++){
					keyArray[i] = new AkisKey();
					keyArray[i].ID = data[5+(i*3)];
					keyArray[i].algorithm = data[6+(i*3)];
					keyArray[i].components = data[7+(i*3)];
					keyArray[i].setProperties();
					
				}
			}
			else{
				// Other versions use 4-byte records that add a features byte; the second key's ID,
				// algorithm, components and features sit at 9, 10, 11 and 12.
				for(int i=0; i<numOfKeys; i++){
					keyArray[i] = new AkisKey();
					keyArray[i].ID = data[5+(i*4)];
					keyArray[i].algorithm = data[6+(i*4)];
					keyArray[i].components = data[7+(i*4)];
					keyArray[i].features = data[8+(i*4)];	
					keyArray[i].setProperties();
				}
				
			}
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return keyArray;
		}
		
		JavaSmartCardIO.disconnectfromCard(akisCard);
		return null;

	}
	
	
	/**
	* This method reads the content of a file of a selected card into a string array 
	* <p>
	* It selects the parents of the file (or MF), verifies the PIN if one is given, selects the EF 
	* and reads its size from the answer. The content is read in parts of 0xFF bytes.
	* At the end it cuts the content into lines of 40 bytes according 
	* to format (printable or hexadecimal)
	* <p>
	* Each step's result is compared with 0x9000.
	
	* @param akisCard an AKiSCard object that includes information about specified card and reader
	* @param ef FID of the file as a hexadecimal string
	* @param parents list of parents of current DF (if DF is root, it points like " 3F00: MasterFile")
	* @param HexorAscii 1 if file will be seen printable, 0 if file will be seen as hexadecimal.
	* @param pin PIN to verify, or null
	* @return An String array with the content of the file
	*/
	public static String[] AKS_readFile(AkisCard akisCard, String ef, List<javax.swing.tree.TreeNode> parents, int HexorAscii, String pin, boolean isSecureMessagging) {
		
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		
		// Count of READ BINARY commands needed; set below from the file size.
		int loop = 0;
		AkisCard.OSVersion version = akisCard.getVersion();
		JavaSmartCardIO.connecttoCard(akisCard);

		if(parents != null){
			
			// MF is selected on the first pass, then each parent under the one before with P1
			// 0x01, walking from the end of the list toward index 0, so parents.get(0) is left
			// current. Any non-9000 answer ends the read with null.
			for(int i=0; i<parents.size(); i++){
				
				byte[] selectDF = new byte[7];
				
				byte []select1 = {0x00, (byte)0xa4, 0x01, 0x00, 0x02};
				byte[] select2 = new byte[2];
				final byte[] bparentDir = Conversions.hexStringtohexByte(parents.get(parents.size()-1-i).toString());
				
				System.arraycopy(bparentDir, 0, select2, 0, 2);
				
				System.arraycopy(select1, 0, selectDF, 0, 5);
				System.arraycopy(select2, 0, selectDF, 5, 2);
				
				// MF is selected only on the first pass, before the first parent select; later
				// passes check the previous parent select's answer.
				if(i == 0)
					response = AkisCIF.selectMF(akisCard, isSecureMessagging);
				
				if(response == null){
					return null;
				}
				
				if(response.getSW() != 0x9000)
				{
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}
				
				response = JavaSmartCardIO.sendCommand(selectDF, false, akisCard, isSecureMessagging);
				
				if(response.getSW() != 0x9000)
				{
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}
			}
			// PIN is verified after the parents are selected, so it is checked against the DF left
			// current by the loop.
			if(pin!=null){
				if(version.equals(OSVersion.AKIS_V10i))		{					
					// v1.0i PINs are rewritten by Conversions.asciiStrtoHexStr_v10PIN before the
					// verify APDU is built.
					pin = Conversions.asciiStrtoHexStr_v10PIN(pin);
				}
				
				// VERIFY APDU (INS 0x20): four header bytes, Lc equal to the PIN length, then the
				// PIN bytes from String.getBytes.
				byte[] verify = new byte[5+pin.length()];
				byte[] verify1 = {0x00, 0x20, 0x00, (byte)0x81};
				
				if(version.equals(OSVersion.AKIS_V10i))		{					
					// On v1.0i P2 is 0x80 ORed with the number that Byte.valueOf parses from the
					// first parent's text starting at index 2. Text "3D05" would give 5 and P2
					// 0x85; text that is not a decimal byte throws.
					verify1[3] = (byte) ((byte) 0xFFFFFF80 | Byte.valueOf(parents.get(0).toString().substring(2)));
				}					
				byte[] verify2 = pin.getBytes();
				verify[4] = (byte)(pin.length());
				
				System.arraycopy(verify1, 0, verify, 0, 4);
				System.arraycopy(verify2, 0, verify, 5, pin.length());
				
				response = JavaSmartCardIO.sendCommand(verify, false, akisCard, isSecureMessagging);
				if(response.getSW() != 0x9000)
				{
					// In this branch a wrong PIN also shows the M_WrongPIN dialog before returning
					// null; the root branch below returns null silently.
					CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_WrongPIN"));
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}				
			}
		}
		else /*if we are reading a binary file from Root*/{
			
			// Root branch: MF only, and the verify uses P2 0x81 with no v1.0i conversion.
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			if(response == null){
				return null;
			}
			if(pin!=null){
				
				byte[] verify = new byte[5+pin.length()];
				byte[] verify1 = {0x00, 0x20, 0x00, (byte)0x81};
				
				final byte[] verify2  = pin.getBytes();
				verify[4] = (byte)(pin.length());
				
				System.arraycopy(verify1, 0, verify, 0, 4);
				System.arraycopy(verify2, 0, verify, 5, pin.length());
				
				response = JavaSmartCardIO.sendCommand(verify, false, akisCard, isSecureMessagging);
				if(response.getSW() != 0x9000)
				{
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}
			}	
			
		}
				
		
		// Eight bytes: header, Lc 2, the two FID bytes and a trailing Le of 0.
		final byte[] selectEF = new byte[8];
		selectEF[7] = 0;
		
		byte []select1 = {0x00, (byte)0xa4, 0x02, 0x00, 0x02};
		// P1 0x02 selects an EF under the current DF; from the root P1 0x00 is used instead.
		if(parents == null)
			select1[2] = 0;
		
		final byte[] select2 = new byte[2];
		
		final byte[] bEF = Conversions.hexStringtohexByte(ef);
		
		System.arraycopy(bEF, 0, select2, 0, 2);
		
		System.arraycopy(select1, 0, selectEF, 0, 5);
		System.arraycopy(select2, 0, selectEF, 5, 2);
		
		// The answer data is read for the file size, so the answer must carry at least six data
		// bytes when the status is 9000.
		response = JavaSmartCardIO.sendCommand(selectEF, true, akisCard, isSecureMessagging);
		
		// The file size is the big-endian value in bytes 4 and 5 of the select answer: 0x01 0x2C
		// gives 1*256 + 44 = 300. It is also stored in readFileSize, which is set to 0 for an
		// empty file. A failed select has no size and ends the read with null below.
		final int MSB = response.getSW() == 0x9000 ? (response.getData()[4])&0xff : 0;
		final int LSB = response.getSW() == 0x9000 ? (response.getData()[5])&0xff : 0;
		final int fileLength = MSB*256+LSB;
		CommonGUIParameters.readFileSize = fileLength;
		
		final byte[] readFile = {0x00, (byte)0xb0, 0x00, 0x00, 0x00};
		// Sized exactly to the reported length; each chunk is copied into it at its offset.
		byte[] data = new byte[fileLength];
		
		String[] text = null;
		
		if (response.getSW() == 0x9000) 
		{
			
			// An empty file yields a single localized "EmptyFile" line and resets readFileSize;
			// the connection is not closed on this path.
			if(fileLength<=0)
			{
				text = new String[1];
				text[0] = CommonGUIParameters.languages.getString("EmptyFile");
				CommonGUIParameters.readFileSize=0;
				return text;
			}	
			
			if(version.equals(OSVersion.AKIS_V10i))
			{
				// Le 0x00 is left for other versions; v1.0i asks for exactly 0xFF bytes per read.
				readFile[4] = (byte)0xFF;
			}
			
			// Ceiling division by 255: a 300-byte file gives 300/255 = 1 plus one for the 45-byte
			// remainder, so two reads, at offsets 0 and 255.
			loop = fileLength/0xff;
			
			if((fileLength % 0xff) != 0)
				loop++;

			for (int i = 0; i < loop; i++) {

				
				// Offset 255*i is split into P1 (high byte) and P2 (low byte); for i = 2 the
				// offset 510 gives P1 0x01 and P2 0xFE.
				final int msblsb = 0xff*i;
				final int msb = msblsb/256;
				final int lsb = msblsb - (msb*256);
				
				readFile[2] = (byte) msb;
				readFile[3] = (byte) lsb;
				
				response = JavaSmartCardIO.sendCommand(readFile, true, akisCard, isSecureMessagging);
				
				// A full 9000 chunk and a LE_DOSYA_SONUNU_GECIYOR answer that still carries data
				// are both copied; any other status aborts the read with null.
				if (response.getSW() == 0x9000) {
					
					System.arraycopy(response.getData(), 0, data, i*0xff, response.getData().length);
					
				}
				else if(response.getSW() == AkisErrorCodes.LE_DOSYA_SONUNU_GECIYOR && response.getData().length>0){
					System.arraycopy(response.getData(), 0, data, i*0xff, response.getData().length);
				}
				else
				{
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return null;
				}

			}
		} 
		else 
		{
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}

		
		
		// Checks the status of the last READ BINARY; 0x6B00 there is treated as an empty file.
		if(response.getSW1()==0x6b&&response.getSW2()==0)
		{
	
			text = new String[1];
			text[0] = CommonGUIParameters.languages.getString("EmptyFile");
			CommonGUIParameters.readFileSize=0;
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return text;
		}
		
		// Both branches give the same line count, the ceiling of fileLength/40: 300 bytes give 7
		// full lines plus a 20-byte eighth line.
		int numLine = 0;
		int lineSize=40;
		if (HexorAscii == 1) {
			numLine = fileLength/lineSize;
			if ((fileLength%lineSize) != 0)
				numLine++;
		}
		else 
		{
			numLine = fileLength/lineSize;
			if ((fileLength%lineSize) != 0)
				numLine++;
		}
		
		text = new String[numLine];

		for (int i = 0; i < numLine; i++) {
				
			byte[] tempData;
			
			// Only the last line can be short, holding fileLength minus 40 times the number of
			// earlier lines, which is 20 bytes for the 300-byte example.
			if((i==(numLine-1))&&(fileLength%lineSize)!=0)
			{
				
				tempData = new byte[fileLength - lineSize*(numLine-1)];
				System.arraycopy(data, i*lineSize, tempData, 0, fileLength - lineSize*(numLine-1));
				
			}
			else
			{
				
				tempData = new byte[lineSize];
				System.arraycopy(data, i*lineSize, tempData, 0, lineSize);
			}
			
			// HexorAscii 1 renders printable text; every other value renders hexadecimal.
			if(HexorAscii == 1) {
				text[i] = Conversions.hexBytetoPrintableString(tempData, false);
			}
			else {
				text[i] = Conversions.hexBytetoHexString(tempData);
				
			}
	
		}

		JavaSmartCardIO.disconnectfromCard(akisCard);
		return text;
	}
	
	/**
	 * Get the certificate on the card and return the label of the certificate
	 * if there is no certificate on the card, then return null
	 * @param akisCard AkisCard
	 * @return label of certificate
	 */
	public static String AKS_PKCS15_getDeafultCertificate(AkisCard akisCard)
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		ResponseAPDU response = null;	
		// A label read earlier is returned from the card object without contacting the card; it is
		// stored at the end of a successful read.
		if(akisCard.defaultCertLabel != null){
			return akisCard.defaultCertLabel;
		}
		byte[] data = null;
		
		// The label is kept in EF 2000 under the PKCS#15 DF; this method and
		// AKS_PKCS15_setDefaultCertificate use the same FID.
		byte[] FID2000 = {0x20,0x00};
		try
		{
			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			// Every step here uses the card's own isPKCS15_SecureMessagingOn flag, since this
			// method takes no secure-messaging argument.
			response = AkisCIF.selectMF(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			
			if(response == null){
				return null;
			}
			
			if(response == null || (response.getSW() != 0x9000)) {
				return null;
			}
			response = AkisCIF.selectPKCS15(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			
			if(response == null){
				return null;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				// Selected DF is PKCS#15 applicaton
				response = AkisCIF.selectEFunderActiveDF(akisCard, FID2000, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return null;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				
				response = AkisCIF.readBinary(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return null;
			}
			
			// A short read (LE_DOSYA_SONUNU_GECIYOR) is accepted as well as a full one; any other
			// status leaves data null and the result null.
			if (response!=null && (response.getSW() == 0x9000 || response.getSW() == AkisErrorCodes.LE_DOSYA_SONUNU_GECIYOR)) {
				data = response.getData();
			}
		}
		catch (Exception ex) 
		{
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString()+": "+response.toString());
		}		

		String label = null;
		if(data!=null)
		{
			// The whole file content becomes the label through
			// Conversions.hexBytetoPrintableString and is cached on the card object.
			label = Conversions.hexBytetoPrintableString(data, false);
			CommonGUIParameters.logger.log(Level.INFO,"Exit, Certificate: "+label);
			akisCard.defaultCertLabel = label;
		}
		else
		{
			CommonGUIParameters.logger.log(Level.INFO,"Exit, Certificate: NULL ");
		}
		JavaSmartCardIO.disconnectfromCard(akisCard);

		return label;
	}
	/**
	 * Set the certificate as default certificate
	 * @param akisCard AKiSWorks Card
	 * @param cerLabel label of the certificate
	 * @return boolean flag of the status of this method 
	 */
	public static boolean AKS_PKCS15_setDefaultCertificate(AkisCard akisCard, byte[] cerLabel)
	{
		CommonGUIParameters.logger.log(Level.INFO,"");

		ResponseAPDU response = null;	
		
		byte[] FID2000 = {0x20,0x00};
		try
		{
			
			JavaSmartCardIO.connecttoCard(akisCard);

			// Each step runs only when the previous answer was 9000. A null answer returns false
			// at once, while a failing status skips every later step because each check sees that
			// same answer, ending in false below.
			response = AkisCIF.selectMF(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			

			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				response = AkisCIF.selectPKCS15(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			
			if (response!=null && response.getSW() == 0x9000) {
				// Verifies the PKCS#15 DF with the PIN held in CommonGUIParameters.PIN, which the
				// GUI must have set before this call.
				response = AkisCIF.verifyDF(akisCard, CommonGUIParameters.PIN, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				// EF 2000 is selected, closed, erased, recreated and selected again before the new
				// label is written into it.
				response = AkisCIF.selectEFunderActiveDF(akisCard, FID2000,akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				response = AkisCIF.closeActiveEF(akisCard, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				response = AkisCIF.ereaseEFunderActiveDF(akisCard, FID2000, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				response = AkisCIF.createEFunderActiveDF(akisCard, FID2000, akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				response = AkisCIF.selectEFunderActiveDF(akisCard, FID2000,akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				// The label bytes are written as given; updateBinary must answer 9000 for the
				// method to return true.
				response = AkisCIF.updateBinary(akisCard, cerLabel,akisCard.isPKCS15_SecureMessagingOn);
			}
			
			if(response == null){
				return false;
			}
			
			if (response!=null && response.getSW() == 0x9000) {
				CommonGUIParameters.logger.log(Level.INFO,"Exit, TRUE");
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return true;
			}
			
			
		}
		catch (Exception ex) 
		{
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		CommonGUIParameters.logger.log(Level.INFO,"Exit FALSE");

		JavaSmartCardIO.disconnectfromCard(akisCard);

		return false;
	}
	/**
	 * get FID from files and directories
	 * @param akisCard AKiSWorks Card
	 * @param AID hexadecimal AID
	 * @param isSecureMessagging 
	 * @return FID of file
	 */
	public static byte[] AKS_getFID(AkisCard akisCard, byte[] AID, boolean isSecureMessagging)
	{
		CommonGUIParameters.logger.log(Level.INFO,"");

		
		ResponseAPDU response = null;	
		
		
		// Builds SELECT by name (P1 0x04): header, Lc equal to the AID length, the AID and Le 0. A
		// 5-byte AID gives an 11-byte command with Le at index 10.
		int len = AID.length;
		byte[] selectFileByAID = new byte[6+len];
		
		byte[] selectFileByAIDpart1 = {0x00, (byte)0xA4, 0x04, 0x00};
		// The AID length is cast to a byte, so Lc is only exact for AIDs up to 127 bytes.
		byte LC = (byte)(len);
		byte LE = (byte)0x00;
		
		System.arraycopy(selectFileByAIDpart1, 0, selectFileByAID, 0 ,4);
		selectFileByAID[4]=LC;
		System.arraycopy(AID,0,selectFileByAID,5,len);
		selectFileByAID[5+len]=LE;
		
		byte[] data = null;
		byte[] FID = null;
		try
		{

			JavaSmartCardIO.connecttoCard(akisCard);
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			

			if(response == null){
				return null;
			}
			
			// The AID select runs only after MF answers 9000; its data is kept only on a 9000
			// answer.
			if (response!=null && response.getSW() == 0x9000) {
				response = JavaSmartCardIO.sendCommand(selectFileByAID, true, akisCard, isSecureMessagging);
				if (response!=null && response.getSW() == 0x9000) {
					data = response.getData();
				}
			}
			
			
		}
		catch (Exception ex) 
		{
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// A failed select or an exception leaves data null and the method returns null.
		if(data==null)
		{
			JavaSmartCardIO.disconnectfromCard(akisCard);

			return null;
		}
		int i;
		for(i=0; i<data.length;i++)
		{
			// -125 is 0x83 as a signed byte. The FID is taken from i+2 and i+3, skipping the byte
			// right after the tag. There is no break, so the last 0x83 in the answer wins. A 0x83
			// within the final three bytes has no FID after it and is skipped.
			if(data[i]==-125 && i+3 < data.length)
			{
				FID = new byte[2];
				FID[0]=data[i+2];
				FID[1]=data[i+3];
			}
		}
		
		if(FID!=null)
			CommonGUIParameters.logger.log(Level.INFO,"Exit FID: "+Conversions.hexBytetoHexString(FID)+"\n");
		else
			CommonGUIParameters.logger.log(Level.INFO,"Exit FID: NULL");
		
		JavaSmartCardIO.disconnectfromCard(akisCard);

		// Null when the answer has no 0x83 tag followed by at least three more bytes.
		return FID;
	}
	
	/**
	 * Selects MF and the PKCS#15 application and returns the status of the application
	 * as a display string.
	 * @param akisCard AKiSWorks Card
	 * @param isSecureMessagging 
	 * @return status of the PKCS15 application
	 */
	public static String AKS_PKCS15_isPKCS15Active(AkisCard akisCard, boolean isSecureMessagging)
	{			
		System.out.println("in AKS_PKCS15_isPKCS15Active");
			
		ResponseAPDU response;
		
		// Returns a localized status string: DF_DEAD, DF_LOCKED, or DF_ACTIVE with a
		// SECURE_MESSAGING suffix when the flag is set. It returns null when a select answer is
		// null and " - " when the PKCS#15 select does not answer 9000.
		OSVersion version = akisCard.getVersion();	

		JavaSmartCardIO.connecttoCard(akisCard);
		ResponseAPDU response_mf = AkisCIF.selectMF(akisCard, isSecureMessagging);
		if(response_mf==null){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}

		response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);	
		if(response==null){
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return null;
		}
		System.out.println("after select mf and df");

			// On v1.0i no more commands are needed, so the card is disconnected before the select
			// answers are parsed.
			if(version.equals(OSVersion.AKIS_V10i)&& response.getSW() == 0x9000)
			{	
				JavaSmartCardIO.disconnectfromCard(akisCard);
				byte erisimkosulu = (byte)0xFF;
				for(int i=0; i<response.getData().length; i++)
				{
					// Scans for tag 0x90 with length 0x01 and takes the value byte; 0xFF stays if
					// the tag is missing, which counts as neither dead nor locked.
					if(response.getData()[i]==(byte)0x90 && response.getData().length > i+2 && response.getData()[i+1]==(byte)0x01){
					
						erisimkosulu = response.getData()[i+2];
						break;
					}
				}
				byte erisimkosulu_mf = (byte)0xFF;
				for(int i=0; i<response_mf.getData().length; i++)
				{
					if(response_mf.getData()[i]==(byte)0x90 && response_mf.getData().length > i+2 && response_mf.getData()[i+1]==(byte)0x01){
					
						erisimkosulu_mf = response_mf.getData()[i+2];
						break;
					}
				}

				// (b | 0xFD) differs from 0xFF exactly when bit 0x02 of b is clear. For b = 0x05
				// the result is 0xFD, so the MF condition reports DF_DEAD; the MF is checked
				// before the DF's own byte.
				if(((byte)(erisimkosulu_mf | 0xFD)) != (byte)0xFF){
						return CommonGUIParameters.getInstance().languages.getString("DF_DEAD");
				}
				else if(((byte)(erisimkosulu | 0xFD)) != (byte)0xFF){
						return CommonGUIParameters.getInstance().languages.getString("DF_LOCKED");
				}
				else if(isSecureMessagging)
						return (CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE")+"/"+CommonGUIParameters.getInstance().languages.getString("SECURE_MESSAGING"));
				else
						return CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE");
			}
			else if(response.getSW() == 0x9000)
			{
				System.out.println("in v1.1+");

				byte erisimkosulu = (byte)0xFF;
				for(int i=0; i<response.getData().length; i++)
				{
					// Later versions carry the condition under tag 0xC0 instead of 0x90.
					if(response.getData()[i]==(byte)0xC0 && response.getData().length > i+2 && response.getData()[i+1]==(byte)0x01){
					
						erisimkosulu = response.getData()[i+2];
						break;
					}
				}
				
				byte erisimkosulu_mf = (byte)0xFF;
				for(int i=0; i<response_mf.getData().length; i++)
				{
					if(response_mf.getData()[i]==(byte)0xC0 && response_mf.getData().length > i+2 && response_mf.getData()[i+1]==(byte)0x01){
					
						erisimkosulu_mf = response_mf.getData()[i+2];
						break;
					}
				}
				
				// VERIFY with P2 0x82 and no PIN data probes the PUK state; a PIN_HATALI answer
				// reports the DF as dead.
				byte[] getPUKtrial = {0x00, 0x20, 0x00, (byte)0x82, 0x00};
				System.out.println("before getPUKtrial");
				response = JavaSmartCardIO.sendCommand(getPUKtrial, true, akisCard, isSecureMessagging);
				System.out.println("after getPUKtrial");
				
				if((response.getSW()& 0xFFFF) == AkisErrorCodes.PIN_HATALI){
					JavaSmartCardIO.disconnectfromCard(akisCard);
					return CommonGUIParameters.getInstance().languages.getString("DF_DEAD");
				}
	
				else {
					// Same empty VERIFY for P2 0x81 probes the PIN state; it is sent before the DF
					// condition byte is examined.
					byte[] getPINtrial = {0x00, 0x20, 0x00, (byte)0x81, 0x00};
					response = JavaSmartCardIO.sendCommand(getPINtrial, true, akisCard, isSecureMessagging);
					
					JavaSmartCardIO.disconnectfromCard(akisCard);

					System.out.println("before erisimkosulu");
					// DF_LOCKED is returned when the DF condition has bit 0x02 clear, or when the
					// PIN probe answers PIN_HATALI or ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ.
					if(((byte)(erisimkosulu | 0xFD)) != (byte)0xFF){
						System.out.println("DF_LOCKED 1");
						return CommonGUIParameters.getInstance().languages.getString("DF_LOCKED");
					}
					else if(((response.getSW()& 0xFFFF) == AkisErrorCodes.PIN_HATALI)) {
						System.out.println("DF_LOCKED 2");
						return CommonGUIParameters.getInstance().languages.getString("DF_LOCKED");
					}
					else if(response.getSW()==AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ){
						System.out.println("DF_LOCKED 2");
						return CommonGUIParameters.getInstance().languages.getString("DF_LOCKED");
					}
					else if(isSecureMessagging)
						return (CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE")+"/"+CommonGUIParameters.getInstance().languages.getString("SECURE_MESSAGING"));
					else return CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE");
				}
			}
		
		return " - ";
	}
	
	public static boolean AKS_PKCS15_isSecureMessagingOn(AkisCard akisCard, boolean isSecureMessagging)
	{
		// Detects secure messaging by the status of an ordinary PKCS#15 select; a null answer or
		// any exception gives false.
		JavaSmartCardIO.connecttoCard(akisCard);

		try{
			ResponseAPDU response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			if(response==null){
				return false;
			}
			
			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			if(response==null){
				return false;
			}
						
			JavaSmartCardIO.disconnectfromCard(akisCard);

			if (response.getSW() == AkisErrorCodes.GUVENLIK_KOSULU_SAGLANAMADI) { // If secure messaging on, error message 6982 comes
				return true;				
			}
			return false;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Returns an integer value according to return value of SmartCardIO methods 
	 * Connects to the card and selects MF and the PKCS#15 application. Then changes the PKCS#15 PIN
	 * Disconnect from the card
	 * @param akisCard AkisCard object
	 * @param eskipin Old PIN in String format
	 * @param yenipin New PIN in String format
	 * @return An integer examined in GUI package
	 * @throws CardException Invalid APDU
	 * @throws UnsupportedEncodingException 
	 */
	public static int AKS_PKCS15_changePin(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		OSVersion version = akisCard.getVersion();
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			byte sifir = 0x30;
			
			// v1.0i PINs are reduced from ASCII digits to values; other versions send ASCII.
			if(version.equals(OSVersion.AKIS_V10i))
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = (byte) (eskiPINByteArray[i] - sifir);
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = (byte) (yeniPINByteArray[i] - sifir);
				
				}
			}
			else
			{
				for(int i=0; i<eskiPINByteArray.length; i++)
				{
					eskiPINByteArray[i] = eskiPINByteArray[i];
				
				}
				for(int i=0; i<yeniPINByteArray.length; i++)
				{
					yeniPINByteArray[i] = yeniPINByteArray[i];
				}
				
			}
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// P2 0x81 normally; on v1.0i P1 is 0x02 and P2 is replaced by the second byte of the
			// PKCS#15 select answer.
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x81};
			if(version.equals(OSVersion.AKIS_V10i))
			{
				changepin1[2] = 0x02;
				changepin1[3] = 0x00;
			}
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);
			
			JavaSmartCardIO.connecttoCard(akisCard);

			// MF and then the PKCS#15 application are selected; a null answer returns 1, and a
			// failing status is returned raw.
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if (response == null) {
				return 1;
			}

			if(response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

				return response.getSW();
			}
			
			byte[] bDF = new byte[2];
			
			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			
			if (response == null) {
				return 1;
			}
			
			// The first two data bytes of the PKCS#15 select answer are taken as the DF's FID for
			// the v1.0i P2 below.
			System.arraycopy(response.getData(), 0, bDF, 0, 2);
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

				return response.getSW();
			}
			if(version.equals(OSVersion.AKIS_V10i))
			{
				// Written into the built APDU, so it takes effect on v1.0i cards.
				changepin[3] = bDF[1];
			}
			
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, isSecureMessagging);
			
			if (response == null) {
				return 1;
			}

			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"OK");
			return 0;
		}

		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
			
			if(response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}
	}
	/**
	 * Changes the PUK of the PKCS#15 application. For AKIS v1.0i it calls AKS_changeSystemPin
	 * @param akisCard AKiSWorks card object
	 * @param eskipin old PUK
	 * @param yenipin new PUK
	 * @return an integer flag for the success of this method
	 * @throws CardException
	 * @throws UnsupportedEncodingException
	 */	
	public static int AKS_PKCS15_changePuk(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{
		OSVersion version = akisCard.getVersion();
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			// On v1.0i the PUK change is handed to AKS_changeSystemPin with the same strings.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
				return AKS_changeSystemPin(akisCard, eskipin, yenipin, isSecureMessagging);
				
		
			for(int i=0; i<eskiPINByteArray.length; i++)
			{
				eskiPINByteArray[i] = eskiPINByteArray[i];
			
			}
			for(int i=0; i<yeniPINByteArray.length; i++)
			{
				yeniPINByteArray[i] = yeniPINByteArray[i];
			}
					
			
			byte[] changepin = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// Same layout as the PKCS#15 PIN change but with P2 0x82.
			byte[] changepin1 = {(byte)0x00,(byte)0x24,(byte)0x00,(byte)0x82};
			
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[2] = 0x01;
				changepin1[3] = 0x00;
			}
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(changepin1, 0, changepin, 0, 4);
			System.arraycopy(lc, 0, changepin, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, changepin, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, changepin, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, changepin, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, changepin, 7+len[0], len[1]);

			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			byte[] bDF = new byte[2];
			
			// Only a null MF answer is checked; the PKCS#15 select answer must be 9000 before the
			// change is sent.
			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			
			if(response == null)
			{
				return 1;
			}
			
			System.arraycopy(response.getData(), 0, bDF, 0, 2);

			if(response == null || response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
			{
				changepin1[3] = bDF[1];
			}
			
			// Sent with the card's isPKCS15_SecureMessagingOn flag, not the isSecureMessagging
			// argument used for the selects.
			response = JavaSmartCardIO.sendCommand(changepin, false, akisCard, akisCard.isPKCS15_SecureMessagingOn);

			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"OK");
			return 0;
		}
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
			if(response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}
	}
	/**
	 * Unlock the locked PKCS#15 application using PUK if there is any
	 * This method calls AKS_PKCS15_KilitCoz_v10 for AKIS v1.0i
	 * @param akisCard AkisWorks Card
	 * @param eskipin The PUK of the selected PKCS#15 application
	 * @param yenipin new PIN
	 * @return 0 if command is successful, otherwise an error code
	 * @throws CardException
	 * @throws UnsupportedEncodingException
	 */
	public static int AKS_PKCS15_KilitCoz(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			
			// v1.0i goes to AKS_PKCS15_KilitCoz_v10 before any bytes are built.
			if(akisCard.getVersion() == OSVersion.AKIS_V10i)
				return AKS_PKCS15_KilitCoz_v10(akisCard, eskipin, yenipin, isSecureMessagging);

			
			for(int i=0; i<eskiPINByteArray.length; i++)
			{
				eskiPINByteArray[i] = eskiPINByteArray[i];
			
			}
			for(int i=0; i<yeniPINByteArray.length; i++)
			{
				yeniPINByteArray[i] = yeniPINByteArray[i];
			}
			
			byte[] resetRetry = new byte[7+yeniPINByteArray.length+eskiPINByteArray.length];
			
			// RESET RETRY COUNTER with P2 0x81 under the PKCS#15 DF; the body carries the PUK and
			// the new PIN, each with a length prefix.
			byte[] resetRetry_part1 = {(byte)0x00,(byte)0x2C,(byte)0x00,(byte)0x81};
						
			byte[] lc = {(byte)(yeniPINByteArray.length+eskiPINByteArray.length+2)};
			
			System.arraycopy(resetRetry_part1, 0, resetRetry, 0, 4);
			System.arraycopy(lc, 0, resetRetry, 4, 1);
			
			byte[] len = new byte[2];
			len[0]=(byte)eskiPINByteArray.length;
			
			System.arraycopy(len, 0, resetRetry, 5, 1);
			System.arraycopy(eskiPINByteArray, 0, resetRetry, 6, len[0]);
			len[1]=(byte)yeniPINByteArray.length;
			
			System.arraycopy(len, 1, resetRetry, 6+len[0], 1);
			System.arraycopy(yeniPINByteArray, 0, resetRetry, 7+len[0], len[1]);
					
			JavaSmartCardIO.connecttoCard(akisCard);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);

			if (response == null) {
				return 1;
			}

			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			
			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {
					CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
					return response.getSW();
			}
			
			
			response = JavaSmartCardIO.sendCommand(resetRetry, false, akisCard, isSecureMessagging);
			// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ after the reset shows the
			// M_NO_UNLOCK_CHANCE dialog and returns 5 at once.
			if(response.getSW()==AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ){
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_NO_UNLOCK_CHANCE"));
				return 5;
			}
			
			JavaSmartCardIO.disconnectfromCard(akisCard);
			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		// Mapping: 0 on 9000, 3 for DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE, 4 for
		// ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ, and the raw status word otherwise.
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"DONE");

			return 0;
		}
		else
		{
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}

	}
	/**
	 * Unblocks the PKCS#15 PIN on v1.0i: select MF, verify the PUK string at MF level, enter the
	 * admin phase, select PKCS#15, reset the counter of the selected application's DF and set the
	 * new PIN as digit values. A null answer at any step returns 1 and a failing status is
	 * returned raw. ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ in the final answer shows
	 * M_NO_UNLOCK_CHANCE and returns 5.
	 */
	public static int AKS_PKCS15_KilitCoz_v10(AkisCard akisCard, String eskipin, String yenipin, boolean isSecureMessagging) throws CardException, UnsupportedEncodingException 
	{

		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		
		ResponseAPDU response = null;
		byte[] eskiPINByteArray = null, yeniPINByteArray = null;
		
		// The DF FID for the reset and set-PIN commands comes from
		// CommonGUIParameters.selectedApplication, parsed outside the try.
		byte[] bDF = Conversions.hexStringtohexByte(CommonGUIParameters.selectedApplication.toString());
		
		

		
		try {
			
			eskiPINByteArray = eskipin.getBytes("ASCII");
			yeniPINByteArray = yenipin.getBytes("ASCII");
			
			// '0' (0x30) is subtracted from each digit, so "4321" becomes 04 03 02 01 for
			// setPIN_v10.
			int sifir = 0x30;
			for(int i=0; i<eskiPINByteArray.length; i++)
			{
				eskiPINByteArray[i] -= sifir;
			
			}
			for(int i=0; i<yeniPINByteArray.length; i++)
			{
				yeniPINByteArray[i] -= sifir;
			
			}
			
			JavaSmartCardIO.connecttoCard(akisCard);
			
			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			response = AkisCIF.verifyMF(akisCard, eskipin, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			// The admin phase must be entered after the MF verify and before the PKCS#15 select
			// and the counter reset.
			response = AkisCIF.changePhasetoAdmin(akisCard, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			
			response = AkisCIF.resetDirCounter_v10(akisCard,bDF, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			response = AkisCIF.setPIN_v10(akisCard,bDF, yeniPINByteArray, isSecureMessagging);
			

			if (response == null) {
				return 1;
			}
			
			if (response == null || response.getSW() != 0x9000) {

				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				return response.getSW();
			}
			
			JavaSmartCardIO.disconnectfromCard(akisCard);

			
		} catch (Exception ex) {
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		if(response!=null && response.getSW() == 0x9000)
		{
			CommonGUIParameters.logger.log(Level.INFO,"DONE");

			return 0;
		}
		else
		{
			if(response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ){
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_NO_UNLOCK_CHANCE"));
				return 5;
			}
			
			CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

			if(response!=null && response.getSW() == AkisErrorCodes.DESTEKLENMEYEN_PARAMETRE_HATALI_PARAMETRE)
				return 3;
			else if(response!=null && response.getSW() == AkisErrorCodes.ALGORITMA_HATASI_ISTENILEN_VERI_GECERSIZ)
				return 4;
			return response.getSW();
		}

	}
	/**
	 * get PKCS15 PIN or PUK trial (except v1.0i)
	 * Returns the remaining trials from SW2 when SW1 is 0x63, otherwise 1000
	 * @param akisCard AKiSWorks Card
	 * @param pinpuk 0 for PIN, 1 for PUK
	 * @return number of trial
	 */
	public static int AKS_PKCS15_getPINPUKTrial(AkisCard akisCard, int pinpuk, boolean isSecureMessagging)
	{
		CommonGUIParameters.logger.log(Level.INFO,"Enter");
		ResponseAPDU response = null;

		boolean isV10 = false;
		isV10 = akisCard.getVersion().equals(OSVersion.AKIS_V10i);
		
		try
		{
			JavaSmartCardIO.connecttoCard(akisCard);

			response = AkisCIF.selectMF(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1000;
			}
			
			// A failing select returns its status word as the count. For example 0x6A86 = 27270 is
			// above 16, so checkPINPUKTrialNumber handles it like 1000. A null answer at any step
			// returns 1000.
			if( response == null || response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));

				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}
			
			response = AkisCIF.selectPKCS15(akisCard, isSecureMessagging);
			
			if(response == null){
				return 1000;
			}
			
			if(response == null || response.getSW() != 0x9000)
			{
				CommonGUIParameters.logger.log(Level.SEVERE,String.valueOf(response.getSW()));
				JavaSmartCardIO.disconnectfromCard(akisCard);
				return response.getSW();
			}

			// Asks for the PIN (0) or PUK (1) counter of the selected application's FID.
			response = AkisCIF.getPINPUKtrial(akisCard, pinpuk, isSecureMessagging, CommonGUIParameters.selectedApplication.FID);
			
			if(response == null){
				return 1000;
			}
			
			// Only an SW1 of 0x63 carries a count; any other status, including 9000, gives 1000.
			if(response!=null && (response.getSW1()) != 0x0063)
				return 1000;
			// The low six bits of SW2 hold the remaining tries: 0x63C3 gives 0xC3 & 0x3F = 3.
			int trialchances = response.getSW2() & 0x3f;
			JavaSmartCardIO.disconnectfromCard(akisCard);
			return trialchances;
		}
		catch (Exception ex) 
		{
			CommonGUIParameters.logger.log(Level.SEVERE,ex.toString());
		}
		
		return 1000;
		
	}
	
	/**
	 * v1.0i counterpart of the trial query: it selects MF (3F00) and DF 3D00 directly, then
	 * decodes a condition byte into a value from 0 to 3. The FID argument is not read.
	 */
	public static int getPINPUKtrial_v10(AkisCard akisCard, int pinpuk, boolean isSecureMessaging, byte[] FID)
	{
		JavaSmartCardIO.connecttoCard(akisCard);
		byte[] selectMF = {0x00,(byte)0xA4,0x00,0x00,0x02,0x3F,0x00,0x00};
		ResponseAPDU response_mf = JavaSmartCardIO.sendCommand(selectMF, true, akisCard, isSecureMessaging);
		
		byte[] selectDF = {0x00,(byte)0xA4,0x00,0x00,0x02,0x3D,0x00,0x00};
		ResponseAPDU response = JavaSmartCardIO.sendCommand(selectDF, true, akisCard, isSecureMessaging);
		
		JavaSmartCardIO.disconnectfromCard(akisCard);
		// PIN (0) reads the condition from the DF answer; any other value reads it from the MF
		// answer.
		if(pinpuk == 0)
		{
			byte erisimkosulu = (byte)0x0;
			for(int i=0; i<response.getData().length; i++)
			{
				// The value follows tag 0x90 with length 0x01; if the tag is missing it stays 0,
				// which maps to 0 below.
				if(response.getData()[i]==(byte)0x90 && response.getData().length > i+2 && response.getData()[i+1]==(byte)0x01){
				
					erisimkosulu = response.getData()[i+2];
					break;
				}
			}
			
			// Bit 0x02 clear gives 0. Otherwise bit 0x40 set gives 2, then bit 0x80 set gives 1,
			// and neither gives 3: 0x42 gives 2, 0x82 gives 1, 0x02 gives 3.
			if(((byte)(erisimkosulu | 0xFD))==((byte)0xFD)){
				return 0;
			}
			else if(((byte)(erisimkosulu | 0xBF))==((byte)0xFF)) {
				return 2;
			}
			else if(((byte)(erisimkosulu | 0x7F))==((byte)0xFF)){
				return 1;
			}

			return 3;
		}
		else{
			byte erisimkosulu_mf = (byte)0x0;
			for(int i=0; i<response_mf.getData().length; i++)
			{
				if(response_mf.getData()[i]==(byte)0x90 && response_mf.getData().length > i+2 && response_mf.getData()[i+1]==(byte)0x01){
				
					erisimkosulu_mf = response_mf.getData()[i+2];
					break;
				}
			}
			// The MF byte is decoded by the same bit tests as the DF byte above.
			if(((byte)(erisimkosulu_mf | 0xFD))==((byte)0xFD)){
				return 0;
			}
			else if(((byte)(erisimkosulu_mf | 0xBF))==((byte)0xFF)) {
				return 2;
			}
			else if(((byte)(erisimkosulu_mf | 0x7F))==((byte)0xFF)){
				return 1;
			}
			return 3;
		}

			
	}
	/**
	 * Check number of PIN trial, if last trial, give error message
	 * @param akisCard
	 * @param pinpuk 0 for PIN, 1 for PUK
	 * @param afterTrial
	 * @param errorCode
	 * @return false if the operation should not go on
	 */
	public static boolean checkPINPUKTrialNumber(AkisCard akisCard, int pinpuk,boolean afterTrial,long errorCode)
	{
		// Decides whether a PIN (pinpuk 0) or PUK (1) operation may go ahead, and after a failed
		// try (afterTrial true) tells the user how many tries remain. It returns false when the
		// user declines a last try, when the counter is 0 after a lock has been handled, or when
		// the PKCS#15 state is not active after a failure.
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		String pinpuklocked="";
		String pinpuklastTrial="";
		String pinpukWrong = "";
		String pinpukWrong_NextTrialLastChance = "";
		
		switch(pinpuk)
		{
		case 0:
			pinpuklastTrial = CommonGUIParameters.languages.getString("M_LastPINTrial");
			pinpuklocked=CommonGUIParameters.languages.getString("M_PINLocked");
			pinpukWrong=CommonGUIParameters.languages.getString("M_WrongPIN");
			pinpukWrong_NextTrialLastChance=CommonGUIParameters.languages.getString("M_WrongPINLastTrial");
			break;
		case 1:
			pinpuklastTrial = CommonGUIParameters.languages.getString("M_LastPUKTrial");
			pinpuklocked=CommonGUIParameters.languages.getString("M_PUKLocked");
			pinpukWrong=CommonGUIParameters.languages.getString("M_WrongPUK");
			pinpukWrong_NextTrialLastChance=CommonGUIParameters.languages.getString("M_WrongPUKLastTrial");
			break;
		// Any pinpuk other than 0 or 1 uses the PIN messages.
		default:
			pinpuklastTrial = CommonGUIParameters.languages.getString("M_LastPINTrial");
			pinpuklocked=CommonGUIParameters.languages.getString("M_PINLocked");
			pinpukWrong=CommonGUIParameters.languages.getString("M_WrongPIN");
			pinpukWrong_NextTrialLastChance=CommonGUIParameters.languages.getString("M_WrongPINLastTrial");
			break;
		}
		
		// 1000 stands for an unknown count; values above 16 skip every check below and return
		// true.
		int trial=1000;
		if (akisCard.getVersion().equals(OSVersion.AKIS_V10i))
		{
			// v1.0i reads a coded count from 0 to 3 through getPINPUKtrial_v10, always with secure
			// messaging off.
			trial = getPINPUKtrial_v10(akisCard, pinpuk, false, CommonGUIParameters.selectedApplication.FID);
			
			if(trial >3 || trial<0)
			{
				trial=1000;
				if(afterTrial&&(byte)errorCode== (byte)0xA0){
					CommonGUIParameters.getInstance().showErrorMessage(pinpukWrong);
					return true;
				}
				if(afterTrial&&(byte)errorCode== (byte)0xA4){
					CommonGUIParameters.getInstance().showErrorMessage(pinpuklocked);
					return false;
				}
				if((afterTrial)&&(!akisCard.isPKCS15Active.equals(CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE"))))
				{
						CommonGUIParameters.getInstance().showErrorMessage(akisCard.isPKCS15Active);
						return false;
				}

			}
		}
		if(!akisCard.getVersion().equals(OSVersion.AKIS_V10i))
			trial = AKS_PKCS15_getPINPUKTrial(akisCard, pinpuk, akisCard.isPKCS15_SecureMessagingOn);
		if(trial<=16)
		{
			// After a failure with 2 tries left only the wrong-PIN or wrong-PUK message is shown
			// and the caller may go on.
			if((afterTrial)&&(trial==2))
			{
				CommonGUIParameters.getInstance().showErrorMessage(pinpukWrong);
				return true;
			}
			
			// With one try left, after a failure the last-chance message is shown; before a try
			// the user must confirm with YES or the operation stops.
			if(trial==1)
			{
				if(afterTrial)
				{
					CommonGUIParameters.getInstance().showErrorMessage(pinpukWrong_NextTrialLastChance);
					return true;
				}
								
				int sure = CommonGUIParameters.getInstance().showConfirmationDialog(pinpuklastTrial);

				if (sure != JOptionPane.YES_OPTION) 
					return false;
			}
			// A counter of 0 shows the lock message, renews the PKCS#11 factory, reopens the
			// session for the selected reader, refreshes the reader panel and hides then shows pcv
			// so it redraws.
			if(trial==0)
			{
				
				CommonGUIParameters.getInstance().showErrorMessage(pinpuklocked);
				PKCS11Factory.renewInstance();
				PKCS11Functions.closeSession(CommonGUIParameters.selectedReaderIndex);
				PKCS11Functions.openSession(CommonGUIParameters.selectedReaderIndex);
				CommonGUIParameters.getInstance().mainPanel.refreshReader(CommonGUIParameters.selectedReaderIndex);
				CommonGUIParameters.getInstance().mainPanel.pcv.setVisible(false);
				CommonGUIParameters.getInstance().mainPanel.pcv.setVisible(true);
				
				return false;
			}
			// After a failure with 3 tries left, a PKCS#15 state other than DF_ACTIVE is shown to
			// the user and the operation stops.
			if((afterTrial)&&(trial==3)&&(!akisCard.isPKCS15Active.equals(CommonGUIParameters.getInstance().languages.getString("DF_ACTIVE"))))
			{
					CommonGUIParameters.getInstance().showErrorMessage(akisCard.isPKCS15Active);
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Changes PIN, Check trial number, set viewer to need login
	 * @param eskiPin old PIN
	 * @param yeniPin new PIN
	 * @param readerIndex card reader index
	 * @return flag of operation success
	 */
	public static boolean changePin(String eskiPin, String yeniPin, int readerIndex){
		
		// Checks the PIN counter, then changes the PKCS#15 PIN on the card at readerIndex. On
		// success it logs out the PKCS#11 session and sets the GUI to require a new login.
		CommonGUIParameters.logger.log(Level.INFO,"");
		boolean res=false;
		if(!checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 0, false, 0))	
			return false;
		
		try{
			// The change goes out with the card's own isPKCS15_SecureMessagingOn flag.
			int sonuc = AKiSFunctions.AKS_PKCS15_changePin(CardReaderList.readers.get(readerIndex).card, eskiPin, yeniPin, CardReaderList.readers.get(readerIndex).card.isPKCS15_SecureMessagingOn);
			if(sonuc != 0)
			{
				// A 0x63xx result such as 0x63C2 (25538) is thrown into the catch so the counter
				// is read again with afterTrial true; other non-zero results only show
				// M_PINChangeFail.
				if(sonuc>=0x6300 && sonuc <= 0x63ff)
					throw new Exception();
				
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_PINChangeFail"));
			}				
			else
			{
				PKCS11Functions.logout(readerIndex);

				CommonGUIParameters.getInstance().setKartaGir(true);

				res = true;
				CommonGUIParameters.logger.log(Level.INFO,"OK");
			}

		}
		catch(Exception ex){
			// Also reached for any exception from the card call; after the trial check the PKCS#15
			// state is reloaded and shown for the card at selectedReaderIndex.
			checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 0, true, 0);
			CardReaderList.readers.get(readerIndex).card.setIsPKCS15();
			CommonGUIParameters.getInstance().setPkcs15_str(CommonGUIParameters.languages.getString("Loaded"),CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isPKCS15Active);
			res = false;
		}
		return res;

		
	}
	/**
	 * Changes PUK
	 * @param eskiPuk old PUK
	 * @param yeniPuk new PUK
	 * @param readerIndex card reader index
	 * @return flag of operation status
	 */
	public static boolean changePuk(String eskiPuk, String yeniPuk, int readerIndex){
		// Same flow as changePin but checks the PUK counter (pinpuk 1) and does not log out or ask
		// for a new login on success.
		CommonGUIParameters.logger.log(Level.INFO,"ENTER");
		
		boolean res = false;
		if(!checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 1, false, 0))	
			return false;
		int sonuc=0;
		try{
			sonuc = AKiSFunctions.AKS_PKCS15_changePuk(CardReaderList.readers.get(readerIndex).card, eskiPuk, yeniPuk, CardReaderList.readers.get(readerIndex).card.isPKCS15_SecureMessagingOn);
			if(sonuc != 0)
			{
				// A 0x63xx result goes to the catch to recheck the PUK counter; other failures
				// show M_PUKChangeFail.
				if(sonuc>=0x6300 && sonuc <= 0x63ff)
					throw new Exception();
				
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_PUKChangeFail"));
			}
			else{
				CommonGUIParameters.logger.log(Level.INFO,"OK");
				
				res=true;
			}

		}
		catch(Exception ex){
			// After the PUK trial check the PKCS#15 state is reloaded and shown for the card at
			// selectedReaderIndex.
			checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 1, true, 0);
			CardReaderList.readers.get(readerIndex).card.setIsPKCS15();
			CommonGUIParameters.getInstance().setPkcs15_str(CommonGUIParameters.languages.getString("Loaded"),CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isPKCS15Active);
			res = false;
		}
		
		return res;
	}
	/**
	 * Unblocks PIN
	 * @param puk PUK
	 * @param yeniPin new PIN
	 * @param readerIndex card reader index
	 * @return flag of operation status
	 */
	public static boolean unlockPin(String puk, String yeniPin, int readerIndex){
		// Unblocks the PKCS#15 PIN with the PUK. It checks the PUK counter first because the
		// unblock command consumes a PUK try.
		CommonGUIParameters.logger.log(Level.INFO,"");
		boolean res =false;
		if(!checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 1,false, 0))	
			return false;

		try{
			int sonuc = 1;
			// v1.0i cards call AKS_PKCS15_KilitCoz_v10 directly; others call AKS_PKCS15_KilitCoz.
			if(CardReaderList.readers.get(readerIndex).card.getVersion().equals(OSVersion.AKIS_V10i))
			{
				sonuc = AKS_PKCS15_KilitCoz_v10(CardReaderList.readers.get(readerIndex).card, puk, yeniPin, CardReaderList.readers.get(readerIndex).card.isPKCS15_SecureMessagingOn);

			}
			else
			{
				sonuc = AKS_PKCS15_KilitCoz(CardReaderList.readers.get(readerIndex).card, puk, yeniPin, CardReaderList.readers.get(readerIndex).card.isPKCS15_SecureMessagingOn);
			}
			if(sonuc != 0)
			{
				// A 0x63xx result rechecks the PUK counter in the catch; other non-zero results,
				// including 5 after M_NO_UNLOCK_CHANCE, show M_UnblockPINFail.
				if(sonuc>=0x6300 && sonuc <= 0x63ff)
					throw new Exception();
				
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_UnblockPINFail"));
			}
			else
			{
				// On success the PKCS#15 state is refreshed before logout, so the status shown by
				// setPkcs15_str reflects the unblocked PIN.
				CardReaderList.readers.get(readerIndex).card.setIsPKCS15();
				PKCS11Functions.logout(readerIndex);
				CommonGUIParameters.getInstance().setKartaGir(true);
				CommonGUIParameters.getInstance().setPkcs15_str(CommonGUIParameters.languages.getString("Loaded"),CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isPKCS15Active);

				res = true;	
			}
				
		}
		catch(Exception ex){
			checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 1,true, 0);
			CardReaderList.readers.get(readerIndex).card.setIsPKCS15();
			CommonGUIParameters.getInstance().setPkcs15_str(CommonGUIParameters.languages.getString("Loaded"),CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isPKCS15Active);
			res = false;
		}
		return res;

		
	}
	
	
	;
}
