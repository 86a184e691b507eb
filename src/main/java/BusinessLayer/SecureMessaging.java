package BusinessLayer;

import DataLayer.CardReader;
import DataLayer.CardReaderList;

import GUILayer.CommonGUIParameters;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.smartcardio.ResponseAPDU;

public class SecureMessaging {

    public static class publicKeys_OAOA {

        /**
         * This RSA pub key is used in OA within Akis ver 1.2
         *
         */
        public static PublicKey publicKey_akisv12 = null;

        /**
         * This RSA pub key is used in OA within Akis ver 1.2.1
         *
         */
        public static PublicKey publicKey_akisv121 = null;

        int[] rsa_enc = {1, 2, 840, 113549, 1, 1, 1};

        publicKeys_OAOA() {

            //DER-encoded X.509 RSA public key (placeholder)
            byte[] RSAPubKey1024_Akis12 = {(byte) 0x00};
            try {
                publicKey_akisv12 = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(RSAPubKey1024_Akis12));
            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }

            //DER-encoded X.509 RSA public key (placeholder)
            byte[] RSAPubKey1024_Akis121 = {(byte) 0x00};

            try {
                X509EncodedKeySpec keyspec = new X509EncodedKeySpec(RSAPubKey1024_Akis121);
                KeyFactory keyFact = KeyFactory.getInstance("RSA");
                publicKey_akisv121 = keyFact.generatePublic(keyspec);

            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }
        }
    }

    /**
     * 24 byte Open Authentication Triple DES key (A||B||A); first 8 bytes are
     * Triple DES key A "OA_A", next 8 bytes are Triple DES key B "OA_B".
     *
     */
    public static byte[] OA_ABA = new byte[24];

    /**
     * 8 byte Open Authentication key (Triple DES key A).
     *
     */
    public static byte[] OA_A = new byte[8];

    /**
     * 8 byte Open Authentication key (Triple DES key B).
     *
     */
    public static byte[] OA_B = new byte[8];

    /**
     * Tag byte value of the expected length (Le) object of the secure message
     */
    public static byte SECURE_MSG_LE = (byte) 0x96;
    /**
     * Tag byte value of the secure message
     */
    public static byte SECURE_MSG_TAG = (byte) 0x86;
    /**
     * SW byte value in the header of the secure message
     */
    public static byte SECURE_MSG_SW = (byte) 0x76;

    /**
     * Generates Open Authentication key components "OA_A" and "OA_B", used
     * for secure messaging with the selected reader. A random number is sent
     * RSA-encrypted to the card and XORed with the random number returned by
     * the card. The result is stored in OA_ABA, OA_A and OA_B, and the secure
     * messaging session of the card is marked as active.
     *
     * @return true if the key components are successfully created or the
     * session is already active
     */
    public static boolean generate_OA() {

        if (CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isSecureMessagingSessionActive) {
            return true;
        }
        ResponseAPDU response;

        new publicKeys_OAOA();

        PublicKey publicKey = publicKeys_OAOA.publicKey_akisv121;

        Random rnd = new SecureRandom();

        byte[] rand16bytes = new byte[16];

        rnd.nextBytes(rand16bytes);

        Cipher rsacipher = null;
        byte[] cipherText = new byte[128];
        try {
            rsacipher = Cipher.getInstance("RSA");
            rsacipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherText = rsacipher.doFinal(rand16bytes);

        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return false;
        }

        byte[] alinanRandom = new byte[16];

        response = AkisCIF.exchangeChallange(
                CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card,
                cipherText, false);
        if (response == null || response.getSW() != 0x9000 || response.getData().length != 16) {
            return false;
        }
        if (response != null && response.getData().length == 16) {
            alinanRandom = response.getData();
        }

        //c⊕a first 8 bytes, c⊕b last 8 bytes
        for (int i = 0; i < 16; i++) {
            OA_ABA[i] = (byte) (rand16bytes[i] ^ alinanRandom[i]);
        }

        //repeat the first 8 bytes as the third key block (A||B||A)
        for (int i = 0; i < 8; i++) {
            OA_ABA[i + 16] = (byte) (rand16bytes[i] ^ alinanRandom[i]);
        }
        //first 8 bytes of the OA_ABA is Triple DES key A
        System.arraycopy(OA_ABA, 0, OA_A, 0, 8);
        //second 8 bytes of the OA_ABA is Triple DES key B
        System.arraycopy(OA_ABA, 8, OA_B, 0, 8);

        // OA_ABA is shared by all readers, so only this card's session stays active
        for (CardReader reader : CardReaderList.readers) {
            if (reader.card != null) {
                reader.card.isSecureMessagingSessionActive = false;
            }
        }
        CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isSecureMessagingSessionActive = true;

        return true;
    }

    /**
     * Generates Secure Messsaging(SM) APDU command data block by using given
     * command apdu
     *
     * @return the secure messaging command APDU, or null if the encryption
     * fails
     */
    public static byte[] createEncryptedCommand(byte plainCommand[], boolean isLe) {

        //0: no data, no Le; 1: Le only; 2: data only; 3: data and Le
        int mode = 0;

        int i = 0;
        int data = 0;
        int secLen = 0;
        int Le = -1;
        if (isLe) {
            Le = plainCommand[plainCommand.length - 1] & 0xFF;
        }

        if (plainCommand.length <= 5 && Le < 0) {
            mode = 0;
        } else if (plainCommand.length <= 5 && Le >= 0) {
            mode = 1;
        } else if (plainCommand.length > 5 && Le < 0) {
            mode = 2;
        } else if (plainCommand.length > 5 && Le >= 0) {
            mode = 3;
        }

        byte[] command = new byte[256];
        System.arraycopy(plainCommand, 0, command, 0, plainCommand.length);
        //set the secure messaging bit in the class byte
        command[0] |= (1 << 2);

        int commandSize = 0;
        if (mode == 0) {
            ;
        } else if (mode == 1) {
            i = 4;//len byte position
            command[i++] = (byte) 0x08;
            command[i++] = SECURE_MSG_LE;//tag
            command[i++] = (byte) 0x01; //len
            command[i++] = (byte) Le; //value

            secLen = 8;//eq to 8, nonce size

            command[secLen + 5] = (byte) 0x00;

            //what if Le = 0? this requires 256 bytes response.
            commandSize = secLen + 6;

        } else if (mode == 2) {

            data = plainCommand.length - 5;
            if ((data + 2) % 8 > 0) {
                secLen = data + 2 + (8 - ((data + 2) % 8));
            } else {
                secLen = data + 2;
            }

            i = 4;
            command[i++] = (byte) secLen;
            command[i++] = SECURE_MSG_TAG;
            command[i++] = (byte) (data); //len

            //Copy data field into ciphering field
            for (int k = 0; k < data; k++) {
                command[i + k] = plainCommand[k + 5];
            }

            i += data;

            commandSize = secLen + 5;
        } else if (mode == 3) {

            //the data field lies between Lc and the trailing Le
            data = plainCommand.length - 6;

            //tag and length of the data, then the 3 byte Le object
            if ((data + 5) % 8 > 0) {
                secLen = data + 5 + (8 - ((data + 5) % 8));
            } else {
                secLen = data + 5;
            }

            i = 4;
            command[i++] = (byte) secLen;
            command[i++] = SECURE_MSG_TAG;
            command[i++] = (byte) (data); //len

            //Copy data field into ciphering field
            for (int k = 0; k < data; k++) {
                command[i + k] = plainCommand[k + 5];

            }

            i += data;

            command[i++] = SECURE_MSG_LE;
            command[i++] = (byte) 0x01; //len
            command[i++] = (byte) Le; //value

            command[secLen + 5] = (byte) 0x00;

            commandSize = secLen + 6;

        }

        //zero-pad the data field from i up to the 8 byte block boundary
        for (int j = i; j < (secLen + 5); j++) {
            command[j] = (byte) 0x00;
        }

        byte[] commData = new byte[secLen];
        System.arraycopy(command, 5, commData, 0, secLen);

        byte[] encCommData = TriDes(commData, true);
        if (encCommData == null) {
            return null;
        }

        System.arraycopy(encCommData, 0, command, 5, encCommData.length);
        byte[] fina_command_APDU = new byte[commandSize];
        System.arraycopy(command, 0, fina_command_APDU, 0, command.length - (256 - fina_command_APDU.length));

        return fina_command_APDU;
    }

    /**
     * Checks the status words of an encrypted response obtained from the
     * selected reader.
     *
     * @param encResponse Encrypted response andpu which we obtained from the
     * selected reader
     * @return null if no error status is found or decryption fails, otherwise
     * the two error status bytes
     */
    public static byte[] createDecryptedCommand(byte[] encResponse) {

        if ((encResponse[encResponse.length - 2] == (byte) 0x90 && encResponse[encResponse.length - 1] == (byte) 0x00)
                || (encResponse[encResponse.length - 2] == (byte) 0x61) || (encResponse.length % 8) < 2) {

            byte[] plainResponse = new byte[encResponse[1]];
            if ((encResponse.length % 8) < 2) {

                byte[] encRes = new byte[(encResponse.length) - ((encResponse.length) % 8)];
                System.arraycopy(encResponse, 0, encRes, 0, encRes.length);
                //decrypt the block-aligned part
                plainResponse = TriDes(encRes, false);

            } else {
                //trim the SW bytes
                byte[] encData = new byte[encResponse.length - 2];
                System.arraycopy(encResponse, 0, encData, 0, encData.length);

                plainResponse = TriDes(encData, false);
            }

            if (plainResponse == null) {
                return null;
            }

            int etle = 0;
            if (encResponse[0] == SECURE_MSG_TAG) {
                if (plainResponse == null || plainResponse.length == 0) {
                    return null;
                }
                for (etle = 0; etle < (encResponse[1] & 0xFF); etle++) {
                    plainResponse[etle] = encResponse[etle + 2];
                }

                //tag
                if (encResponse[etle + 2] == SECURE_MSG_SW) {
                    if (!(encResponse[etle + 4] == (byte) 0x90
                            && encResponse[etle + 5] == (byte) 0x00)) {
                        //return the inner status word as error
                        byte[] errorResponse = {
                            encResponse[etle + 4], encResponse[etle + 5]
                        };
                        return errorResponse;
                    }
                }
            } else if (encResponse[0] == SECURE_MSG_SW) {
                //there is no tag, but immidiate sw bytes instead
                for (etle = 0; etle < plainResponse.length; etle++) {
                    plainResponse[etle] = encResponse[etle + 2];
                }

                if (!(encResponse[2] == (byte) 0x90
                        && encResponse[3] == (byte) 0x00)) {
                    //return the inner status word as error
                    byte[] errorResponse = {
                        encResponse[2], encResponse[3]
                    };
                    return errorResponse;
                }

            }
            return null;
        } else {
            //not a secure messaging cryptogram, return its status word as error
            byte[] errorResponse = {
                encResponse[encResponse.length - 2], encResponse[encResponse.length - 1]
            };
            return errorResponse;
        }
    }

    /**
     *
     *
     *
     * @param data Plain data to be encrypted or decrypted with Triple DES
     * algorithm in ECB operation mode.
     * @param encrypt if true, it makes encrpytion operation; decryption,
     * otherwise
     * @return Encrypted data if encrypt is true, otherwise decrypted data with
     * this triple DES operation
     */
    public static byte[] TriDes(byte[] data, boolean encrypt) {
        try {

            //24 bytes, tri des key
            SecretKey TriDESKey
                    = new SecretKeySpec(OA_ABA, "DESede");
            //for encryption data fiels of
            //secure messaging command header
            //to be encrypted with Tri DES
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            if (encrypt) {
                cipher.init(Cipher.ENCRYPT_MODE, TriDESKey);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, TriDESKey);
            }
            return cipher.doFinal(data);
        } catch (Exception ex) {
            Logger.getLogger(SecureMessaging.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
