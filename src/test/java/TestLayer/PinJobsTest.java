package TestLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GUILayer.CommonGUIParameters;
import GUILayer.PanelChangePin;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Log in and out with the PIN field, change the PKCS#15 PIN, change its PUK, unblock
 * its PIN. Each test starts logged out with reader 0 selected and lays the image again after.
 */
class PinJobsTest {

    static final String PIN = "123456";
    static final String PUK = "12345678";
    static final String TRIES = StandIns.PKCS15 + "pin_tries";

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    @BeforeEach
    void selectReader() {
        Gui.select("AKIS Reader 0");
        if (!CommonGUIParameters.kartaGir) {
            Gui.click(loginButton());
        }
        Gui.answer();
    }

    @AfterEach
    void relay() {
        StandIns.relayImage();
    }

    static AbstractButton loginButton() {
        return Gui.field(Gui.frame.mainPanel, "Button_KartaGir");
    }

    static long certLabelRows() {
        return Gui.rows().stream().filter(r -> r.toString().equals("AKIS Test Sertifika")).count();
    }

    /** The right PIN shows the private key and turns the button to Logoff; logging off hides it again. */
    @Test
    void loginAndLogout() {
        assertEquals(2, certLabelRows());
        Gui.pressLogin(PIN);
        assertEquals(Gui.msg("Logoff"), loginButton().getText());
        assertEquals(3, certLabelRows(), "rows " + Gui.rows());
        assertTrue(Gui.dialogs.isEmpty(), "dialogs: " + Gui.dialogs);
        Gui.click(loginButton());
        assertEquals(Gui.msg("Login"), loginButton().getText());
        assertEquals(2, certLabelRows());
    }

    /** A logout the card refuses (the module was loaded afresh, so the session is gone) is shown, and Logoff stays. */
    @Test
    void refusedLogout() {
        Gui.pressLogin(PIN);
        Gui.answer();
        StandIns.relayTokens();
        Gui.click(loginButton());
        String button = loginButton().getText();
        Gui.edt(() -> Gui.frame.mainPanel.refreshReaders());
        Gui.settle();
        assertTrue(Gui.shown(Gui.msg("M_CannotLoggedoff")), "dialogs: " + Gui.dialogs);
        assertEquals(Gui.msg("Logoff"), button);
    }

    /** An empty, a short, a wrong and a locked PIN are refused with their messages. */
    @Test
    void refusedPins() {
        Gui.pressLogin("");
        assertTrue(Gui.shown(Gui.msg("M_DontEmpty")), "dialogs: " + Gui.dialogs);
        Gui.answer();
        Gui.pressLogin("123");
        assertTrue(Gui.shown(Gui.msg("M_InsufficientPINLength")), "dialogs: " + Gui.dialogs);

        Gui.answer();
        Gui.pressLogin("000000");
        assertTrue(Gui.shown(Gui.msg("M_CannotLoggedIn")) && Gui.shown(Gui.msg("M_WrongPIN")), "dialogs: " + Gui.dialogs);
        assertEquals("2", StandIns.read(TRIES));

        StandIns.write(TRIES, "0");
        Gui.answer();
        Gui.pressLogin(PIN);
        assertTrue(Gui.shown(Gui.msg("M_PINLocked")), "dialogs: " + Gui.dialogs);
        assertEquals("0", StandIns.read(TRIES));
        assertEquals(Gui.msg("Login"), loginButton().getText());
    }

    /** Fills the PanelChangePin the menu put on the right and presses its button. */
    static void confirm(String old, String new1, String new2) {
        PanelChangePin pcp = Gui.frame.mainPanel.pcp;
        Gui.edt(() -> {
            ((JTextComponent) Gui.field(pcp, "Text_eski")).setText(old);
            ((JTextComponent) Gui.field(pcp, "Text_yeni")).setText(new1);
            ((JTextComponent) Gui.field(pcp, "Text_yeni2")).setText(new2);
        });
        Gui.answer();
        Gui.click((JButton) Gui.field(pcp, "Button_Onayla"));
    }

    /** A new PIN against the PIN policy is refused; a good one is written to the card. */
    @Test
    void changePin() {
        Gui.section(2, "Button_2_1_PKCSChangePin");
        assertTrue(CommonGUIParameters.R_CP);
        confirm(PIN, "abcdefg", "abcdefg");
        assertEquals(1, Gui.dialogs.size(), "dialogs: " + Gui.dialogs);
        assertEquals(PIN, StandIns.read(StandIns.PKCS15 + "pin"));
        confirm(PIN, "654321", "654321");
        assertTrue(Gui.shown(Gui.msg("M_PINChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("654321", StandIns.read(StandIns.PKCS15 + "pin"));
    }

    /** The PUK is changed on the card. */
    @Test
    void changePuk() {
        Gui.section(2, "Button_2_2_PKCSChangePuk");
        confirm(PUK, "87654321", "87654321");
        assertTrue(Gui.shown(Gui.msg("M_PUKChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("87654321", StandIns.read(StandIns.PKCS15 + "puk"));
    }

    /** A locked PIN is unblocked with the PUK and set anew; its tries are back. */
    @Test
    void unblockPin() {
        StandIns.write(TRIES, "0");
        Gui.section(2, "Button_2_3_PKCSKilitCoz");
        confirm(PUK, "112233", "112233");
        assertTrue(Gui.shown(Gui.msg("M_PINUnblocked")), "dialogs: " + Gui.dialogs);
        assertEquals("112233", StandIns.read(StandIns.PKCS15 + "pin"));
        assertEquals(StandIns.read(StandIns.PKCS15 + "pin_max"), StandIns.read(TRIES));
    }
}
