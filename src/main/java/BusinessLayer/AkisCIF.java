package BusinessLayer;

import DataLayer.AkisCard;

import GUILayer.CommonGUIParameters;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.smartcardio.ResponseAPDU;

/**
 * Card command interface. Every method builds one APDU (AKS_yonetimeGec two), sends it with
 * JavaSmartCardIO.sendCommand and the secure messaging flag it is given, and returns the card's
 * answer, or null when there is none. The caller connects to the card before and disconnects
 * after. ISO 7816-4/-9 instructions are used wherever one exists; only the phase change to the
 * administration phase has no ISO command of its own and is written with PUT DATA to the data
 * object 01 04, the one GET DATA reads the phase from (AKiSFunctions.AKS_getPhase).
 */
public class AkisCIF {

	/**
	 * SELECT MF: 00 A4 00 00 02 3F 00 00
	 */
	public static ResponseAPDU selectMF(AkisCard akisCard, boolean isSecureMessagging)
	{
		byte[] selectMF = {0x00, (byte)0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00, 0x00};
		return JavaSmartCardIO.sendCommand(selectMF, true, akisCard, isSecureMessagging);
	}

	/**
	 * SELECT of the PKCS#15 application (the DF named "PKCS-15") by its FID 3D00, as
	 * getPINPUKtrial_v10 selects it: 00 A4 00 00 02 3D 00 00. The answer carries the FID in
	 * data[0..1] and the access byte under tag C0.
	 */
	public static ResponseAPDU selectPKCS15(AkisCard akisCard, boolean isSecureMessagging)
	{
		byte[] selectDF = {0x00, (byte)0xA4, 0x00, 0x00, 0x02, 0x3D, 0x00, 0x00};
		return JavaSmartCardIO.sendCommand(selectDF, true, akisCard, isSecureMessagging);
	}

	/**
	 * SELECT of an EF under the current DF (P1 02): 00 A4 02 00 02 FID 00
	 * @param FID the EF's 2-byte file identifier
	 */
	public static ResponseAPDU selectEFunderActiveDF(AkisCard akisCard, byte[] FID, boolean isSecureMessagging)
	{
		byte[] selectEF = {0x00, (byte)0xA4, 0x02, 0x00, 0x02, FID[0], FID[1], 0x00};
		return JavaSmartCardIO.sendCommand(selectEF, true, akisCard, isSecureMessagging);
	}

	/**
	 * READ BINARY of the current EF from offset 0 with Le 00 (up to 256 bytes): 00 B0 00 00 00
	 */
	public static ResponseAPDU readBinary(AkisCard akisCard, boolean isSecureMessagging)
	{
		byte[] readBinary = {0x00, (byte)0xB0, 0x00, 0x00, 0x00};
		return JavaSmartCardIO.sendCommand(readBinary, true, akisCard, isSecureMessagging);
	}

	/**
	 * UPDATE BINARY of the current EF from offset 0: 00 D6 00 00 Lc data.
	 * Lc is one byte, so data must stay within 255 bytes.
	 */
	public static ResponseAPDU updateBinary(AkisCard akisCard, byte[] data, boolean isSecureMessagging)
	{
		byte[] updateBinary = new byte[5 + data.length];
		updateBinary[0] = 0x00;
		updateBinary[1] = (byte)0xD6;
		updateBinary[2] = 0x00;
		updateBinary[3] = 0x00;
		updateBinary[4] = (byte)data.length;
		System.arraycopy(data, 0, updateBinary, 5, data.length);
		return JavaSmartCardIO.sendCommand(updateBinary, false, akisCard, isSecureMessagging);
	}

	/**
	 * VERIFY of the system PIN (reference 01, as the system PIN change uses): 00 20 00 01 Lc PIN
	 * @param pin the PIN as typed; its characters go out as ASCII bytes
	 */
	public static ResponseAPDU verifyMF(AkisCard akisCard, String pin, boolean isSecureMessagging)
	{
		return JavaSmartCardIO.sendCommand(verifyCommand((byte)0x01, pin), false, akisCard, isSecureMessagging);
	}

	/**
	 * VERIFY of the current DF's PIN (reference 81): 00 20 00 81 Lc PIN
	 * @param pin the PIN as typed; its characters go out as ASCII bytes
	 */
	public static ResponseAPDU verifyDF(AkisCard akisCard, String pin, boolean isSecureMessagging)
	{
		return JavaSmartCardIO.sendCommand(verifyCommand((byte)0x81, pin), false, akisCard, isSecureMessagging);
	}

	/**
	 * VERIFY with no data to the current DF's PIN (81) or PUK (82). The card answers 63Cx, x
	 * being the tries left. The caller selects the application first (AKS_PKCS15_getPINPUKTrial
	 * selects PKCS#15), so FID is not sent.
	 * @param pinpuk 1 for the PUK, any other value for the PIN
	 * @param FID FID of the application whose counter is asked
	 */
	public static ResponseAPDU getPINPUKtrial(AkisCard akisCard, int pinpuk, boolean isSecureMessagging, byte[] FID)
	{
		byte[] verify = {0x00, 0x20, 0x00, (byte)0x81};
		if(pinpuk == 1)
			verify[3] = (byte)0x82;
		return JavaSmartCardIO.sendCommand(verify, false, akisCard, isSecureMessagging);
	}

	/**
	 * DEACTIVATE FILE of the current EF (ISO 7816-9): 00 04 00 00
	 */
	public static ResponseAPDU closeActiveEF(AkisCard akisCard, boolean isSecureMessagging)
	{
		byte[] deactivate = {0x00, 0x04, 0x00, 0x00};
		return JavaSmartCardIO.sendCommand(deactivate, false, akisCard, isSecureMessagging);
	}

	/**
	 * DELETE FILE of an EF under the current DF (ISO 7816-9): 00 E4 00 00 02 FID
	 */
	public static ResponseAPDU ereaseEFunderActiveDF(AkisCard akisCard, byte[] FID, boolean isSecureMessagging)
	{
		byte[] delete = {0x00, (byte)0xE4, 0x00, 0x00, 0x02, FID[0], FID[1]};
		return JavaSmartCardIO.sendCommand(delete, false, akisCard, isSecureMessagging);
	}

	/**
	 * CREATE FILE of a transparent EF under the current DF (ISO 7816-9). The FCP (tag 62) holds the
	 * file descriptor 82 01 01, the FID under 83 and the access byte 06 (readable without PIN, like
	 * EF 2000) under 86. No size is given: the EF holds what UPDATE BINARY writes into it.
	 * 00 E0 00 00 0C 62 0A 82 01 01 83 02 FID 86 01 06
	 */
	public static ResponseAPDU createEFunderActiveDF(AkisCard akisCard, byte[] FID, boolean isSecureMessagging)
	{
		byte[] create = {0x00, (byte)0xE0, 0x00, 0x00, 0x0C,
				0x62, 0x0A,
				(byte)0x82, 0x01, 0x01,
				(byte)0x83, 0x02, FID[0], FID[1],
				(byte)0x86, 0x01, 0x06};
		return JavaSmartCardIO.sendCommand(create, false, akisCard, isSecureMessagging);
	}

	/**
	 * Switches the card to the administration phase (0xA0) with PUT DATA to the phase object 01 04:
	 * 00 DA 01 04 01 A0. The card accepts it after the system PIN was verified.
	 */
	public static ResponseAPDU changePhasetoAdmin(AkisCard akisCard, boolean isSecureMessagging)
	{
		byte[] putData = {0x00, (byte)0xDA, 0x01, 0x04, 0x01, (byte)0xA0};
		return JavaSmartCardIO.sendCommand(putData, false, akisCard, isSecureMessagging);
	}

	/**
	 * Enters the administration phase with the system PIN: verifyMF, then changePhasetoAdmin.
	 * @param pin system PIN
	 * @return the status word of the last step sent (0x9000 on success), or 1 when a step got no
	 *         answer
	 */
	public static int AKS_yonetimeGec(AkisCard akisCard, String pin, boolean isSecureMessagging)
	{
		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "Enter");

		ResponseAPDU response = verifyMF(akisCard, pin, isSecureMessagging);
		if(response == null){
			return 1;
		}
		if(response.getSW() != 0x9000){
			CommonGUIParameters.logger.log(Level.SEVERE, Integer.toHexString(response.getSW()));
			return response.getSW();
		}

		response = changePhasetoAdmin(akisCard, isSecureMessagging);
		if(response == null){
			return 1;
		}

		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "Exit, " + Integer.toHexString(response.getSW()));
		return response.getSW();
	}

	/**
	 * v1.0i: RESET RETRY COUNTER without data (P1 03) for the PIN of the given DF, whose reference
	 * is 0x80 | the DF's low FID byte: 00 2C 03 P2
	 */
	public static ResponseAPDU resetDirCounter_v10(AkisCard akisCard, byte[] bDF, boolean isSecureMessagging)
	{
		byte[] reset = {0x00, 0x2C, 0x03, (byte)(0x80 | bDF[1])};
		return JavaSmartCardIO.sendCommand(reset, false, akisCard, isSecureMessagging);
	}

	/**
	 * v1.0i: RESET RETRY COUNTER with the new PIN only (P1 02) for the given DF:
	 * 00 2C 02 P2 Lc PIN
	 * @param pin the new PIN as the card expects it (digit values for v1.0i)
	 */
	public static ResponseAPDU setPIN_v10(AkisCard akisCard, byte[] bDF, byte[] pin, boolean isSecureMessagging)
	{
		byte[] setPIN = new byte[5 + pin.length];
		setPIN[0] = 0x00;
		setPIN[1] = 0x2C;
		setPIN[2] = 0x02;
		setPIN[3] = (byte)(0x80 | bDF[1]);
		setPIN[4] = (byte)pin.length;
		System.arraycopy(pin, 0, setPIN, 5, pin.length);
		return JavaSmartCardIO.sendCommand(setPIN, false, akisCard, isSecureMessagging);
	}

	/**
	 * Secure messaging key exchange: MUTUAL AUTHENTICATE with the RSA-encrypted host random; the
	 * card answers its own 16-byte random. 00 82 00 00 Lc data 10
	 */
	public static ResponseAPDU exchangeChallange(AkisCard akisCard, byte[] data, boolean isSecureMessagging)
	{
		byte[] mutualAuth = new byte[6 + data.length];
		mutualAuth[0] = 0x00;
		mutualAuth[1] = (byte)0x82;
		mutualAuth[2] = 0x00;
		mutualAuth[3] = 0x00;
		mutualAuth[4] = (byte)data.length;
		System.arraycopy(data, 0, mutualAuth, 5, data.length);
		mutualAuth[5 + data.length] = 0x10;
		return JavaSmartCardIO.sendCommand(mutualAuth, true, akisCard, isSecureMessagging);
	}

	/**
	 * VERIFY 00 20 00 P2 Lc PIN with the PIN's ASCII bytes.
	 */
	private static byte[] verifyCommand(byte reference, String pin)
	{
		byte[] pinBytes = pin.getBytes(StandardCharsets.US_ASCII);
		byte[] verify = new byte[5 + pinBytes.length];
		verify[0] = 0x00;
		verify[1] = 0x20;
		verify[2] = 0x00;
		verify[3] = reference;
		verify[4] = (byte)pinBytes.length;
		System.arraycopy(pinBytes, 0, verify, 5, pinBytes.length);
		return verify;
	}
}
