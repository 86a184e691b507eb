package TestLayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataLayer.AkisObject;

import GUILayer.CommonGUIParameters;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Show, export and set default a certificate; delete one object and all of
 * them. After each test the image and the tokens are laid again and the readers reloaded.
 */
class CertificateJobsTest {

    static final String CERT = "AKIS Test Sertifika";
    static final String DATA = "AKIS Test Veri";

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    @BeforeEach
    void selectReader() {
        Gui.select("AKIS Reader 0");
        if (!CommonGUIParameters.kartaGir) {
            Gui.click(PinJobsTest.loginButton());
        }
        Gui.answer();
    }

    @AfterEach
    void relay() {
        StandIns.relayImage();
        StandIns.relayTokens();
        Gui.edt(() -> Gui.frame.mainPanel.refreshReaders());
        Gui.settle();
    }

    static void login() {
        Gui.pressLogin(PinJobsTest.PIN);
        assertEquals(Gui.msg("Logoff"), PinJobsTest.loginButton().getText());
        Gui.answer();
    }

    /** Show opens the certificate viewer with the certificate's subject; closing it frees the window. */
    @Test
    void showCertificate() {
        Gui.section(3);
        Gui.selectCertificate();
        Gui.answer();
        Gui.press("Button_3_1_showCertificates");
        Gui.waitFor("certificate viewer", () -> Gui.shown("CN=" + CERT));
        assertTrue(Gui.shown(Gui.msg("Certificate") + ":"), "dialogs: " + Gui.dialogs);
        Gui.waitFor("main window unlocked", () -> Gui.frame.isEnabled());
    }

    /** A certificate that cannot be read (the library started afresh, its sessions gone) is reported and the wait cursor goes. */
    @Test
    void showUnreadableCertificate() {
        Gui.section(3);
        Gui.selectCertificate();
        StandIns.relayTokens();
        Gui.answer();
        Gui.press("Button_3_1_showCertificates");
        assertTrue(Gui.shown(Gui.msg("Error") + ":"), "dialogs: " + Gui.dialogs);
        assertEquals(Cursor.DEFAULT_CURSOR, Gui.frame.leftMenu.getCursor().getType());
    }

    /** Export writes the certificate to the .cer file chosen in the file dialog. */
    @Test
    void exportCertificate() throws Exception {
        Gui.section(3);
        Gui.selectCertificate();
        File out = tmp.resolve("exported.cer").toFile();
        Gui.answer(Gui.choose(out));
        Gui.press("Button_3_2_disariAktar");
        assertTrue(Gui.shown(Gui.msg("CreatedFile") + out), "dialogs: " + Gui.dialogs);
        try (FileInputStream in = new FileInputStream(out)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            assertTrue(cert.getSubjectX500Principal().getName().contains("CN=" + CERT));
        }
    }

    /** Set Default writes the certificate's label to EF 2000 and marks it in the tree. */
    @Test
    void setDefault() {
        StandIns.write(StandIns.PKCS15 + "2000.ef", "BASKA");
        Gui.edt(() -> Gui.frame.mainPanel.refreshReaders());
        Gui.select("AKIS Reader 0");
        login();
        Gui.section(3);
        assertFalse(Gui.selectCertificate().isVarsayilan);
        Gui.press("Button_3_3_varsayılan");
        assertTrue(Gui.shown(Gui.msg("M_BecomeDefault")), "dialogs: " + Gui.dialogs);
        assertArrayEquals(CERT.getBytes(StandardCharsets.US_ASCII), StandIns.bytes(StandIns.PKCS15 + "2000.ef"));
        assertTrue(Gui.rows().stream().anyMatch(o -> o instanceof AkisObject && ((AkisObject) o).type == PKCS11Constants.CKO_CERTIFICATE && ((AkisObject) o).isVarsayilan));
    }

    /** Delete Object, confirmed, deletes the selected object from the card. */
    @Test
    void deleteObject() {
        login();
        Gui.section(4);
        Gui.select(DATA);
        Gui.answer(Gui.option(JOptionPane.YES_OPTION));
        Gui.press("Button_4_1_NesneSil");
        assertTrue(Gui.shown(Gui.msg("M_WanttoDeleteObject")) && Gui.shown(Gui.msg("M_ObjectDeleted")), "dialogs: " + Gui.dialogs);
        assertTrue(Gui.rows().stream().noneMatch(r -> r.toString().equals(DATA)), "rows " + Gui.rows());
        assertTrue(Gui.rows().stream().anyMatch(r -> r.toString().equals(CERT)));
    }

    /** Delete All, confirmed, leaves the card without objects. */
    @Test
    void deleteAllObjects() {
        login();
        Gui.section(4);
        Gui.answer(Gui.option(JOptionPane.YES_OPTION));
        Gui.press("Button_4_2_KartSil");
        assertTrue(Gui.shown(Gui.msg("M_WanttoDeleteObjects")) && Gui.shown(Gui.msg("M_ObjectsDeleted")), "dialogs: " + Gui.dialogs);
        assertTrue(Gui.rows().stream().noneMatch(r -> r instanceof AkisObject), "rows " + Gui.rows());
    }

    /** When the deletes fail (the module was loaded afresh, so the session is gone), Delete All says so. */
    @Test
    void deleteAllObjectsFails() {
        login();
        StandIns.relayTokens();
        Gui.section(4);
        Gui.answer(Gui.option(JOptionPane.YES_OPTION));
        Gui.press("Button_4_2_KartSil");
        assertTrue(Gui.shown(Gui.msg("M_ObjectsNotDeleted")), "dialogs: " + Gui.dialogs);
    }
}
