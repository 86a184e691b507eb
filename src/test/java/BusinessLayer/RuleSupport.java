package BusinessLayer;

import DataLayer.AkisCard;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;
import GUILayer.CommonGUIParameters;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Shared by the rule tests. Methods that return an AkisCard live here, not in the test classes:
 * JUnit reads the test classes' method signatures in the Maven JVM, which cannot load AkisCard
 * (its superclass is in a package jdk.crypto.cryptoki does not export there).
 */
public class RuleSupport {

    /** The English messages, as Main loads them for LANGUAGE=ENG. */
    public static void loadMessages() {
        CommonGUIParameters.languages = ResourceBundle.getBundle("BusinessLayer.Messages", new Locale("ENG"));
    }

    public static String msg(String key) {
        return CommonGUIParameters.languages.getString(key);
    }

    /** A card in no reader with these PIN length limits. */
    public static AkisCard card(long minPin, long maxPin) {
        AkisCard card = new AkisCard(0, 0, 0, "no reader");
        card.ulMinPinLen = minPin;
        card.ulMaxPinLen = maxPin;
        return card;
    }

    /** The card in reader 0 as the running program holds it. */
    public static AkisCard reader0() {
        return CardReaderList.readers.get(0).card;
    }

    /** The application (DF) selected, as the menus leave CommonGUIParameters.selectedApplication. */
    public static void selectApplication(int fid) {
        DFHeader df = new DFHeader();
        df.FID = new byte[]{(byte) (fid >> 8), (byte) fid};
        CommonGUIParameters.selectedApplication = df;
    }
}
