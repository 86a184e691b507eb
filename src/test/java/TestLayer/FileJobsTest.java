package TestLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GUILayer.CommonGUIParameters;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applications and their PINs and PUKs (and the MF's system PIN and PUK), the file viewer,
 * reading and exporting files.
 */
class FileJobsTest {

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    @BeforeEach
    void selectReader() {
        Gui.section(1, "Button_1_1_kartListesi");
        Gui.select("AKIS Reader 0");
        Gui.answer();
    }

    @AfterEach
    void relay() {
        StandIns.relayImage();
    }

    /** Fills the change panel on the right (system PIN only where shown) and presses its button. */
    static void confirm(String systemPin, String old, String new1) {
        Object pcp = Gui.frame.mainPanel.pcp;
        Gui.edt(() -> {
            if (systemPin != null) {
                ((JTextComponent) Gui.field(pcp, "Text_sistemPin")).setText(systemPin);
            }
            ((JTextComponent) Gui.field(pcp, "Text_eski")).setText(old);
            ((JTextComponent) Gui.field(pcp, "Text_yeni")).setText(new1);
            ((JTextComponent) Gui.field(pcp, "Text_yeni2")).setText(new1);
        });
        Gui.answer();
        Gui.click((AbstractButton) Gui.field(pcp, "Button_Onayla"));
    }

    /** The applications are listed; DF 5000's PIN is changed, unblocked with its PUK, its PUK changed. */
    @Test
    void applicationPinAndPuk() {
        Gui.section(5);
        assertEquals(List.of("3f00", "3d00", "5000"), Gui.rows().stream().map(String::valueOf).toList());
        Gui.select("5000");
        assertEquals("5000", CommonGUIParameters.application_str);

        Gui.press("Button_5_1_ChangePin");
        confirm(null, "24680", "13579");
        assertTrue(Gui.shown(Gui.msg("M_PINChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("13579", StandIns.read(StandIns.APP + "pin"));

        StandIns.write(StandIns.APP + "pin_tries", "0");
        Gui.press("Button_5_2_KilitCoz");
        confirm(null, "97531864", "86420");
        assertTrue(Gui.shown(Gui.msg("M_PINUnblocked")), "dialogs: " + Gui.dialogs);
        assertEquals("86420", StandIns.read(StandIns.APP + "pin"));
        assertEquals("3", StandIns.read(StandIns.APP + "pin_tries"));

        Gui.press("Button_5_3_ChangePuk");
        confirm(null, "97531864", "11112222");
        assertTrue(Gui.shown(Gui.msg("M_PUKChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("11112222", StandIns.read(StandIns.APP + "puk"));
    }

    /** With the MF selected the same buttons change the system PIN and, with the system PIN, the system PUK. */
    @Test
    void systemPinAndPuk() {
        Gui.section(5);
        Gui.select("3f00");
        Gui.press("Button_5_1_ChangePin");
        confirm(null, "11223344", "44332211");
        assertTrue(Gui.shown(Gui.msg("M_PINChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("44332211", StandIns.read(StandIns.MF + "pin"));

        Gui.press("Button_5_3_ChangePuk");
        assertTrue(Gui.right().contains(Gui.msg("SystemPIN")), Gui.right());
        confirm("44332211", "55667788", "88776655");
        assertTrue(Gui.shown(Gui.msg("M_PUKChanged")), "dialogs: " + Gui.dialogs);
        assertEquals("88776655", StandIns.read(StandIns.MF + "puk"));
    }

    /** The file tree from 3F00; a DF's children and keys; FID, type, name and access of the selection. */
    @Test
    void fileViewer() {
        Gui.section(6, "Button_6_1_viewFiles");
        assertEquals(List.of("3f00", "3d00", "5000", "6001"), Gui.rows().stream().map(String::valueOf).toList());
        // 3D00 is loaded and stays expanded while 5000 is clicked; subfolders and files come
        // first, then the DF's keys (from its keys file)
        Gui.select("3d00");
        Gui.select("5000");
        assertEquals(List.of("3f00", "3d00", "2000", "5000", "5001", "5002", "5100", "RSA - 01", "RSA - 02"),
                Gui.rows().stream().map(String::valueOf).toList().subList(0, 9));
        String df = Gui.right();
        assertTrue(df.contains("(FID) 5000") && df.contains(Gui.msg("Folder")) && df.contains("TEST-UYGULAMA"), df);
        assertTrue(df.contains(Gui.msg("Access")), df);

        Gui.select("5100");
        List<String> rows = Gui.rows().stream().map(String::valueOf).toList();
        assertEquals("AES - 11", rows.get(rows.indexOf("5100") + 1), "rows " + rows);

        Gui.select("5001");
        String ef = Gui.right();
        assertTrue(ef.contains("(FID) 5001") && ef.contains(Gui.msg("File")), ef);
        Gui.select("RSA - 02");
        String key = Gui.right();
        assertTrue(key.contains("RSA") && key.contains(Gui.msg("PublicKey")), key);
        assertTrue(Gui.dialogs.isEmpty(), "dialogs: " + Gui.dialogs);
    }

    /** A free file read as hex and ASCII and exported; a PIN-protected file read after the PIN prompt. */
    @Test
    void readAndExportFiles() throws Exception {
        String free = new String(StandIns.bytes(StandIns.APP + "5001.ef"), StandardCharsets.US_ASCII);
        Gui.section(6, "Button_6_1_viewFiles");
        Gui.select("5000");
        Gui.select("5001");
        Gui.press("Button_6_2_readFile");
        assertTrue(CommonGUIParameters.R_RF, "dialogs: " + Gui.dialogs);
        String hex = Gui.right();
        assertTrue(hex.contains(Gui.msg("FileLength(byte)") + "\n" + free.length()) || hex.contains("\n" + free.length() + "\n"), hex);
        assertTrue(hex.contains("\n1 42 75 20 64 6f 73 79 61\n"), hex);

        Gui.click((AbstractButton) Gui.field(Gui.frame.mainPanel.prf, "RadioButton_Ascii"));
        String ascii = Gui.right();
        assertTrue(ascii.contains("\n1 B u   d o s y a\n"), ascii);
        Gui.answer(Gui.choose(tmp.toFile()));
        Gui.click((AbstractButton) Gui.field(Gui.frame.mainPanel.prf, "Button_Export"));
        Path out = tmp.resolve("5001.ascii.akis");
        assertTrue(Gui.shown(Gui.msg("M_FileExportedAs") + out), "dialogs: " + Gui.dialogs);
        assertTrue(Files.readString(out, StandardCharsets.ISO_8859_1).startsWith("Bu dosya PIN girmeden okunabilir"));

        // the read view stays: selecting another file reads it at once, here through the PIN prompt
        Gui.answer(Gui.pin("24680"));
        Gui.select("5002");
        assertEquals(1, Gui.dialogs.size(), "dialogs: " + Gui.dialogs);
        assertTrue(Gui.dialogs.get(0).startsWith(Gui.msg("EnterPIN") + ":") && Gui.dialogs.get(0).contains("\n5000\n"), Gui.dialogs.get(0));
        String secret = Gui.right();
        int size = StandIns.bytes(StandIns.APP + "5002.ef").length;
        assertTrue(secret.contains("5002") && secret.contains("\n" + size + "\n"), secret);
        assertTrue(secret.contains("\n2 20 54 45 53 54 2d 55 59\n"), secret); // second row: " TEST-UY"

        // a PIN-protected file right under the MF: the PIN is sent as typed
        Gui.answer(Gui.pin("11223344"));
        Gui.select("6001");
        String root = Gui.right();
        int rootSize = StandIns.bytes(StandIns.MF + "6001.ef").length;
        assertTrue(root.contains("6001") && root.contains("\n" + rootSize + "\n"), root);
    }
}
