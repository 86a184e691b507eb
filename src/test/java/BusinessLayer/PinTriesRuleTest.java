/*
 * Calls AKiSFunctions.checkPINPUKTrialNumber on reader 0's card after writing a try counter into
 * the card image, with Gui.answer setting how any dialog is answered and Gui.dialogs recording
 * what was shown. The tests pass 0 with the PIN counter and 1 with the PUK counter; the call with
 * true in the third argument shows a warning rather than a question.
 */
package BusinessLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import TestLayer.Gui;
import TestLayer.StandIns;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AKiSFunctions.checkPINPUKTrialNumber on reader 0 of the running program, the PKCS#15
 * application selected as the PIN field and the PIN Management buttons leave it. A wrong PIN
 * with 2 tries left and a blocked PIN (0) at log in are TestLayer.PinJobsTest's.
 */
class PinTriesRuleTest {

    @BeforeAll
    static void start() throws Exception {
        Gui.start("LANGUAGE", "ENG");
        Gui.select("AKIS Reader 0");
        Gui.settle();
    }

    @AfterEach
    void relay() {
        // Restores the card image, so the counters written here do not reach the next test.
        StandIns.relayImage();
    }

    @Test
    void twoTriesLeftGoesOnWithoutAsking() {
        RuleSupport.selectApplication(0x3D00);
        StandIns.write(StandIns.PKCS15 + "pin_tries", "2");
        Gui.answer();
        assertTrue(AKiSFunctions.checkPINPUKTrialNumber(RuleSupport.reader0(), 0, false, 0));
        // With two tries left the check passes and no dialog appears at all.
        assertEquals(List.of(), Gui.dialogs);
    }

    @Test
    void lastPukTryAsksBeforeAndWarnsAfter() {
        RuleSupport.selectApplication(0x3D00);
        StandIns.write(StandIns.PKCS15 + "puk_tries", "1");
        // Declining the question on the last PUK try makes the check return false.
        Gui.answer(Gui.option(JOptionPane.NO_OPTION));
        assertFalse(AKiSFunctions.checkPINPUKTrialNumber(RuleSupport.reader0(), 1, false, 0));
        assertTrue(Gui.shown(Gui.msg("M_LastPUKTrial")), Gui.dialogs::toString);
        Gui.answer(Gui.option(JOptionPane.YES_OPTION));
        assertTrue(AKiSFunctions.checkPINPUKTrialNumber(RuleSupport.reader0(), 1, false, 0));
        Gui.answer();
        assertTrue(AKiSFunctions.checkPINPUKTrialNumber(RuleSupport.reader0(), 1, true, 0));
        // Passing true yields one dialog, the last-trial warning, and still returns true.
        assertEquals(1, Gui.dialogs.size(), Gui.dialogs::toString);
        assertTrue(Gui.shown(Gui.msg("M_WrongPUKLastTrial")), Gui.dialogs::toString);
    }
}
