/*
 * Talks to smart cards through javax.smartcardio, using shared state in CommonGUIParameters.
 * getReadersList stores the system's terminal list there, and connecttoCard finds a card's reader
 * by name in that list and opens a connection into card.javaCard. sendCommand sends one APDU on
 * that connection's basic channel, optionally wrapping the command and unwrapping the reply
 * through SecureMessaging, and disconnectfromCard closes the connection. The calls therefore run
 * in the order list readers, connect, send commands, disconnect. Most failures are logged and
 * reported as false or null rather than thrown.
 */
package BusinessLayer;

import DataLayer.AkisCard;

import GUILayer.CommonGUIParameters;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * This class provide communication with cards via java smart card method
 * 
 *
 */
public class JavaSmartCardIO {

    /**
     * Fills the list of card terminals
     *
     * @throws CardException
     */
    public static void getReadersList() throws CardException {
        // The Enter and DONE trace lines appear only at log level 2 or above.
        if (CommonGUIParameters.logLevel > 1)
            CommonGUIParameters.logger.log(Level.INFO, "Enter");

        // list() returns the readers present at this moment, so a reader attached later needs
        // another call before connecttoCard can find it.
        CardTerminals ct = TerminalFactory.getDefault().terminals();

        CommonGUIParameters.cardTerminalList = ct.list();

        if (CommonGUIParameters.logLevel > 1)
            CommonGUIParameters.logger.log(Level.INFO, "DONE");

    }

    /**
     *
     * @param card
     * @return
     */
    public static boolean connecttoCard(AkisCard card) {

        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        String slotDescrption = card.cardReaderName;
        int terminalIndex = -1;
        // Matching is by exact reader name, and the loop does not stop at a hit, so with duplicate
        // names the last one wins. cardTerminalList must already be filled by getReadersList,
        // because this loop runs outside the try.
        for (int i = 0; i < CommonGUIParameters.cardTerminalList.size(); i++) {
            if (CommonGUIParameters.cardTerminalList.get(i).getName().equals(slotDescrption)) {
                terminalIndex = i;
            }
        }
        // No reader has this card's name, so the method fails without touching any terminal.
        if (terminalIndex == -1) {
            return false;
        }

        try {

            // check if card is in terminal
            if (CommonGUIParameters.cardTerminalList.get(terminalIndex).isCardPresent()) {
                // card is in terminal
                // continue to connect it
                int sleepTime = 200;
                int i = 0;
                // Up to 20 connect attempts. The wait starts at 200 ms after the first failure and
                // grows by 50 ms after each one (200, 250, ..., 1150), about 13.5 s in all before
                // giving up.
                while (i < 20) {
                    try {


                        // "T=1" requests the block transmission protocol; the resulting Card is
                        // stored on the card object for sendCommand and disconnectfromCard.
                        card.javaCard = CommonGUIParameters.cardTerminalList.get(terminalIndex).connect("T=1");
                        if (CommonGUIParameters.logLevel > 1) {
                            CommonGUIParameters.logger.log(Level.INFO, "DONE");
                        }
                        return true;
                    } catch (Exception ex) // unresponsive exception
                    {
                        // A failure whose message contains the localized no-card text is treated
                        // as final and ends the retries at once.
                        if (ex.getMessage().contains(CommonGUIParameters.languages.getString("M_NoCardInReader"))) {
                            return false;
                        }
                        CommonGUIParameters.logger.log(Level.INFO, i + "th trial Exception: " + ex.toString());
                        System.out.println(i + "th trial Exception: " + ex.toString());
                        Thread.sleep(sleepTime);
                        sleepTime += 50;
                        i++;
                    }
                }

                // we had too many failure unexpectedly
                CommonGUIParameters.logger.log(Level.SEVERE, "Failed in several trials.");

                // Once all attempts fail, the user is warned through the GUI as well as the log.
                CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_ConnectionFailed"));

                return false;
            } // if ispresent ends
            else {
                CommonGUIParameters.logger.log(Level.SEVERE, "No card in terminal.");
                return false;
            }
        } // try
        catch (Exception ex) {
            // Catches, among others, InterruptedException from Thread.sleep and CardException from
            // isCardPresent.
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return false;

        }
    }

    /**
     *
     * @param card
     */
    public static void disconnectfromCard(AkisCard card) {
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        try {
            if (card != null) {
                if (card.javaCard != null) {
                    // The false argument ends the connection without resetting the card, as
                    // javax.smartcardio defines that flag; a null card or null connection is
                    // skipped.
                    card.javaCard.disconnect(false);
                }
            }
        } catch (CardException ex) {
            Logger.getLogger(JavaSmartCardIO.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "OK");
        }
    }

    /**
     * Send command to the card
     *
     * @param command
     * @return
     */
    public static ResponseAPDU sendCommand(byte command[], boolean isLE, AkisCard card, boolean isSecureMessagingActive) {

        CardChannel channel = null;
        try {
            // Any failure here, such as card.javaCard being null, leaves channel null, and the
            // method then returns null without transmitting.
            channel = card.javaCard.getBasicChannel();
        } catch (Exception ex) {
        }

        // CommandAPDU rejects bytes that do not form a valid APDU with IllegalArgumentException,
        // and since this line is outside any try, that exception reaches the caller.
        CommandAPDU commandAPDU = new CommandAPDU(command);
        if (isSecureMessagingActive) {
            try {

                /// create the encrypted command from plain
                // ==================================================================
                // Without a session key or an encrypted command nothing is sent.
                if (!SecureMessaging.generate_OA()) {
                    return null;
                }
                // isLE is used only by the encryption step; without secure messaging the command
                // bytes are sent unchanged.
                byte S_OA[] = SecureMessaging.createEncryptedCommand(command, isLE);
                commandAPDU = new CommandAPDU(S_OA);
            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                return null;
            }
        }
        ResponseAPDU responseAPDU = null;
        if (channel != null) {
            try {
                // send and save the response to the card
                responseAPDU = channel.transmit(commandAPDU);

                //////////////////////// Secure Messaging ///////////////////
                if (isSecureMessagingActive) {// create the decrypted response from the card's answer
                    // The decrypted bytes become a new ResponseAPDU, so callers read the status
                    // words of the plain answer.
                    byte[] openResponse = SecureMessaging.createDecryptedCommand(responseAPDU.getBytes());
                    // At log level 2 both the encrypted and the plain command and response are
                    // written in hex.
                    if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "ENCRYPTED COMMAND: " + Conversions.hexBytetoHexString(commandAPDU.getBytes()));
                        CommonGUIParameters.logger.log(Level.INFO, "ENCRYPTED RESPONSE: " + Conversions.hexBytetoHexString(responseAPDU.getBytes()));
                        CommonGUIParameters.logger.log(Level.INFO, "COMMAND: " + Conversions.hexBytetoHexString(command));
                        CommonGUIParameters.logger.log(Level.INFO, "OPEN RESPONSE: " + Conversions.hexBytetoHexString(openResponse));

                    }
                    return new ResponseAPDU(openResponse);
                } else {
                    if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "COMMAND: " + Conversions.hexBytetoHexString(commandAPDU.getBytes()));
                        CommonGUIParameters.logger.log(Level.INFO, "RESPONSE: " + Conversions.hexBytetoHexString(responseAPDU.getBytes()));
                    }
                    return responseAPDU;
                }
            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());

            }
        }
        // Null means no channel, or an encrypt, transmit or decrypt error. Callers must check for it.
        return null;
    }
}
