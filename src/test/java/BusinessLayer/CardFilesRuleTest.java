/*
 * Exercises AKS_Dir, AKS_getDFkeys and AKS_readFile against a card image kept on disk. Each test
 * writes DF folders, .ef contents and access files under StandIns.APP. It then calls the functions
 * with the parent FIDs wrapped as tree nodes and compares the results. Setup runs once and builds
 * one card object that all four tests share. relayImage runs after each test.
 */
package BusinessLayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import DataLayer.AkisCard;
import DataLayer.AkisKey;
import DataLayer.DFHeader;
import GUILayer.CommonGUIParameters;
import TestLayer.StandIns;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AKS_Dir, AKS_getDFkeys and AKS_readFile on the card stand-in (the image copy of
 * TestLayer.StandIns), with DFs and EFs the tests add under DF 5000 and take away again.
 */
class CardFilesRuleTest {

    private static AkisCard card;

    @BeforeAll
    static void connect() throws Exception {
        // Runs once for the whole class, so every test uses the same card object and reader list.
        StandIns.prepare();
        RuleSupport.loadMessages();
        JavaSmartCardIO.getReadersList();
        card = new AkisCard(0, 0, 0, "AKIS Reader 0");
    }

    @AfterEach
    void relay() {
        StandIns.relayImage();
    }

    /**
     * Wraps each FID in a tree node and keeps the argument order, since the functions take the
     * parents as a list of nodes.
     */
    private static List<TreeNode> parents(String... fids) {
        List<TreeNode> list = new ArrayList<>();
        for (String fid : fids) {
            list.add(new DefaultMutableTreeNode(fid));
        }
        return list;
    }

    @Test
    void dirReadsALongListInPartsAndParsesEveryEntry() throws Exception {
        // DF 5200 under 5000 with 14 entries: more than the 12 one answer holds
        Path df = StandIns.file(StandIns.APP + "5200");
        Files.createDirectories(df.resolve("52a0"));
        Files.writeString(df.resolve("name"), "UZUN-DF\n");
        Files.writeString(df.resolve("access"), "06\n");
        Files.writeString(df.resolve("52a0/name"), "ICTEKI DF 16 BYT\n");
        Files.writeString(df.resolve("52a0/access"), "82\n");
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            // For i = 1 the FID is 5201 with access 0x02 | 0x80 = 82, and for i = 2 it is 5202
            // with 06. Odd and even alternate in this way up to 520d.
            String fid = String.format("52%02x", i);
            String access = String.format("%02x", i % 2 == 0 ? 0x06 : 0x02 | 0x80);
            // Each EF's content length equals its number, from 1 to 13 bytes; the expected entries
            // do not depend on these lengths.
            Files.write(df.resolve(fid + ".ef"), new byte[i]);
            Files.writeString(df.resolve(fid + ".access"), access + "\n");
            // Every EF is expected with type 2f and a name of sixteen ff bytes.
            expected.add("2f " + fid + " " + "ff".repeat(16) + " " + access);
        }
        // The expected list has the thirteen EFs first and DF 52a0 last, in ascending FID order.
        // The name and access files of 5200 itself add no entry.
        expected.add("3d 52a0 " + Conversions.asciiStringtoHexString("ICTEKI DF 16 BYT") + " 82");

        DFHeader[] list = AKiSFunctions.AKS_Dir(card, "5200", parents("5000"), false);

        List<String> got = new ArrayList<>();
        for (DFHeader h : list) {
            got.add(Conversions.hexBytetoHexString(h.type) + " " + h + " " + Conversions.hexBytetoHexString(h.name)
                    + " " + Conversions.hexBytetoHexString(h.erisimKosulu));
        }
        assertEquals(expected, got);
    }

    @Test
    void dfTwoLevelsDownIsListedWithItsKeysAndItsFileIsRead() throws Exception {
        // DF 5110 under 5100 under 5000; parents nearest first, as PanelFileViewer passes them
        Path df = StandIns.file(StandIns.APP + "5100/5110");
        Files.createDirectories(df);
        // The assertion expects the first key's ID to be 0x21, the first value on this line.
        Files.writeString(df.resolve("keys"), "21 02 00 00\n");
        Files.writeString(df.resolve("5111.ef"), "Iki kat altta");
        Files.writeString(df.resolve("5111.access"), "06\n");

        DFHeader[] list = AKiSFunctions.AKS_Dir(card, "5110", parents("5100", "5000"), false);
        AkisKey[] keys = AKiSFunctions.AKS_getDFkeys(card, "5110", parents("5100", "5000"), false);
        // Reading the EF lists DF 5110 as its nearest parent, one level more than the DF calls
        // use. Mode 1 is expected to give the content as text.
        String[] text = AKiSFunctions.AKS_readFile(card, "5111", parents("5110", "5100", "5000"), 1, null, false);

        assertEquals("5111", list[0].toString());
        assertEquals(0x21, keys[0].ID);
        assertArrayEquals(new String[]{"Iki kat altta"}, text);
    }

    @Test
    void missingFileReadsAsNull() {
        // No 50ff.ef exists under 5000, so null is expected rather than an empty array.
        assertNull(AKiSFunctions.AKS_readFile(card, "50ff", parents("5000"), 0, null, false));
    }

    @Test
    void fileLongerThanOneReadIsReadWholeAndCutIntoLinesOf40() throws Exception {
        byte[] content = new byte[610];
        for (int i = 0; i < content.length; i++) {
            // the three parts of 255 bytes in upper, lower and upper case
            content[i] = (byte) ((i / 255 == 1 ? 'a' : 'A') + i % 26);
        }
        // The last byte is a newline, which the text view is expected to show as a dot.
        content[609] = 0x0A;
        Files.write(StandIns.file(StandIns.APP + "50aa.ef"), content);
        StandIns.write(StandIns.APP + "50aa.access", "06");

        String[] hex = AKiSFunctions.AKS_readFile(card, "50aa", parents("5000"), 0, null, false);
        // Mode 0 is expected to give hex lines and mode 1 text lines, with the same 40-byte split.
        String[] text = AKiSFunctions.AKS_readFile(card, "50aa", parents("5000"), 1, null, false);

        // 610 bytes give 16 lines: 15 full lines of 40 and a last one of 10 bytes (600 to 609).
        assertEquals(610, CommonGUIParameters.readFileSize);
        assertEquals(16, hex.length);
        assertEquals(16, text.length);
        String ascii = new String(content, StandardCharsets.ISO_8859_1).replace('\n', '.');
        for (int i = 0; i < 16; i++) {
            int end = Math.min(610, 40 * i + 40);
            assertEquals(Conversions.hexBytetoHexString(Arrays.copyOfRange(content, 40 * i, end)), hex[i], "line " + i);
            assertEquals(ascii.substring(40 * i, end), text[i], "line " + i);
        }
    }
}
