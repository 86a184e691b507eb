package BusinessLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GUILayer.CommonGUIParameters;
import TestLayer.Gui;
import TestLayer.StandIns;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the PIN and PUK changes and unblocks return, on reader 0 of the running program: a wrong
 * old value (the card's 63Cx, x the tries left), a blocked counter, the right value (0, and the
 * image holds the new value).
 */
class PinChangeCodesRuleTest {

    private static final String NEW = "13572468";

    /** One change: old value (PIN or PUK) and new value; returns the function's code. */
    interface Change {
        int run(String old, String newValue) throws Exception;
    }

    @BeforeAll
    static void start() throws Exception {
        Gui.start("LANGUAGE", "ENG");
        Gui.select("AKIS Reader 0");
        Gui.settle();
    }

    @AfterEach
    void relay() {
        CommonGUIParameters.selectedApplication = null;
        StandIns.relayImage();
    }

    /**
     * Tries the change with a wrong old value, with the counter at 0, then with the right value.
     * dir: the DF in the image; tried: "pin" or "puk", the value the card checks; changed: the one
     * it sets.
     */
    private static void codes(String dir, String tried, String changed, Change change,
            int blocked) throws Exception {
        String right = StandIns.read(dir + tried);
        int left = Integer.parseInt(StandIns.read(dir + tried + "_tries")) - 1;
        assertEquals(0x63C0 | left, change.run("0000", NEW), "wrong " + tried);
        assertEquals(String.valueOf(left), StandIns.read(dir + tried + "_tries"));
        StandIns.write(dir + tried + "_tries", "0");
        assertEquals(blocked, change.run(right, NEW), "blocked " + tried);
        StandIns.write(dir + tried + "_tries", "3");
        assertEquals(0, change.run(right, NEW), "right " + tried);
        assertEquals(NEW, StandIns.read(dir + changed));
    }

    @Test
    void pkcs15() throws Exception {
        String dir = StandIns.PKCS15;
        RuleSupport.selectApplication(0x3D00);
        codes(dir, "pin", "pin", (o, n) -> AKiSFunctions.AKS_PKCS15_changePin(RuleSupport.reader0(), o, n, false), 4);
        codes(dir, "puk", "puk", (o, n) -> AKiSFunctions.AKS_PKCS15_changePuk(RuleSupport.reader0(), o, n, false), 4);
        // a blocked PUK: the no-unlock-chance message, 5
        Gui.answer();
        codes(dir, "puk", "pin", (o, n) -> AKiSFunctions.AKS_PKCS15_KilitCoz(RuleSupport.reader0(), o, n, false), 5);
        assertTrue(Gui.shown(Gui.msg("M_NO_UNLOCK_CHANCE")), Gui.dialogs::toString);
        assertEquals("3", StandIns.read(dir + "pin_tries"));
    }

    @Test
    void applicationDf() throws Exception {
        String dir = StandIns.APP;
        RuleSupport.selectApplication(0x5000);
        codes(dir, "pin", "pin", (o, n) -> AKiSFunctions.AKS_changeDFPin(RuleSupport.reader0(), o, n, false), 4);
        codes(dir, "puk", "puk", (o, n) -> AKiSFunctions.AKS_changeDFPuk(RuleSupport.reader0(), o, n, false), 4);
        codes(dir, "puk", "pin", (o, n) -> AKiSFunctions.AKS_DFKilitCoz(RuleSupport.reader0(), o, n, false), 4);
    }

    @Test
    void systemPinAndPuk() throws Exception {
        String dir = StandIns.MF;
        RuleSupport.selectApplication(0x3F00);
        // the old system PIN opens the administration phase: its blocked answer comes back as is
        codes(dir, "pin", "pin", (o, n) -> AKiSFunctions.AKS_changeSystemPin(RuleSupport.reader0(), o, n, false), 0x6984);
        String pin = StandIns.read(dir + "pin");
        codes(dir, "puk", "puk", (o, n) -> AKiSFunctions.AKS_changeSystemPuk(RuleSupport.reader0(), pin, o, n, false), 4);
        // a wrong system PUK gives 2, not the card's 63Cx; the unblock restores the PIN's counter
        StandIns.write(dir + "pin_tries", "1");
        assertEquals(2, AKiSFunctions.AKS_SystemKilitCoz(RuleSupport.reader0(), "0000", NEW, false));
        assertEquals("9", StandIns.read(dir + "puk_tries"));
        StandIns.write(dir + "puk_tries", "0");
        assertEquals(4, AKiSFunctions.AKS_SystemKilitCoz(RuleSupport.reader0(), StandIns.read(dir + "puk"), NEW, false));
        StandIns.write(dir + "puk_tries", "10");
        assertEquals(0, AKiSFunctions.AKS_SystemKilitCoz(RuleSupport.reader0(), StandIns.read(dir + "puk"), "11112222", false));
        assertEquals("11112222", StandIns.read(dir + "pin"));
        assertEquals("3", StandIns.read(dir + "pin_tries"));
        // a card already in the administration phase (A0) is not switched again: no system PIN is verified
        StandIns.write("readers/0/card/phase", "a0");
        assertEquals(0, AKiSFunctions.AKS_changeSystemPuk(RuleSupport.reader0(), "0000", NEW, "22223333", false));
        assertEquals("22223333", StandIns.read(dir + "puk"));
        assertEquals("3", StandIns.read(dir + "pin_tries"));
    }

    @Test
    void pkcs15MenusAnswerFalseOnAWrongValueAndKeepTheCard() throws Exception {
        String dir = StandIns.PKCS15;
        RuleSupport.selectApplication(0x3D00);
        Gui.answer();
        assertFalse(AKiSFunctions.changePin("000000", NEW, 0));
        assertFalse(AKiSFunctions.changePuk("00000000", NEW, 0));
        assertFalse(AKiSFunctions.unlockPin("00000000", NEW, 0));
        assertEquals("2", StandIns.read(dir + "pin_tries"));
        assertEquals("8", StandIns.read(dir + "puk_tries"));
        assertEquals(StandIns.readSource(dir + "pin"), StandIns.read(dir + "pin"));
        assertEquals(StandIns.readSource(dir + "puk"), StandIns.read(dir + "puk"));
        assertTrue(Gui.shown(Gui.msg("M_WrongPIN")), Gui.dialogs::toString);
    }
}
