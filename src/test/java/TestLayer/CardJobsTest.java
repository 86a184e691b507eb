/*
 * Runs the whole program through Gui against the card image of StandIns, which has a card in
 * reader 0 and reader 1 empty. Tests read the tree rows, select nodes, and check the right-hand
 * panel text and the brief strings in CommonGUIParameters. StandIns.setFlag pulls and inserts the
 * card and unplugs and plugs a reader, and Gui.waitFor polls until the program has caught up.
 * After each test relayImage restores the image and waitForReaders waits for the program to see
 * the readers again, so no test depends on another's changes.
 */
package TestLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataLayer.AkisObject;
import DataLayer.CardReaderList;

import GUILayer.CommonGUIParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The reader and card tree with the brief, readers and cards coming and going, the card features.
 */
class CardJobsTest {

    /**
     * The labels of the card's two certificates and its data object, as they appear as tree rows.
     */
    static final String CERT = "AKIS Test Sertifika";
    static final String DATA = "AKIS Test Veri";

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    @AfterEach
    void relay() {
        StandIns.relayImage();
        Gui.waitForReaders();
    }

    /** The tree lists both readers and the card's public objects; a reader's and an object's brief. */
    @Test
    void treeAndBrief() {
        // Rows are turned into strings, so root label, readers, objects and placeholders compare
        // as text.
        List<String> rows = Gui.rows().stream().map(String::valueOf).toList();
        assertEquals(List.of(Gui.msg("ReaderList"), "AKIS Reader 0"), rows.subList(0, 2), "rows " + rows);
        // the card's objects come in the order the PKCS#11 library returns them, which differs between machines
        assertEquals(List.of(CERT, CERT, DATA), rows.subList(2, 5).stream().sorted().toList(), "rows " + rows);
        // Reader 1 is followed only by the no-card row, so this image gives seven rows in all.
        assertEquals(List.of("AKIS Reader 1", Gui.msg("NoCardInReader")), rows.subList(5, rows.size()), "rows " + rows);

        Gui.select("AKIS Reader 0");
        assertEquals("AKIS Reader 0", ((JLabel) Gui.field(Gui.frame.mainPanel, "Text_KartOkuyucu")).getText());
        // These brief strings are filled in by selecting the reader; " - " is what they hold
        // without a card, as the pull test checks.
        assertEquals("AKIS_V121i", CommonGUIParameters.version_str);
        assertEquals(Gui.msg("Loaded"), CommonGUIParameters.pkcs15_str);
        assertNotEquals(" - ", CommonGUIParameters.serial_str);
        assertNotEquals(" - ", CommonGUIParameters.manufacturer_str);
        String brief = Gui.right();
        assertTrue(brief.contains("AKIS_V121i") && brief.contains(CommonGUIParameters.serial_str), brief);

        AkisObject cert = Gui.selectCertificate();
        assertEquals(CERT, cert.label);
        String features = Gui.right();
        assertTrue(features.contains(CERT) && features.contains(Gui.msg("Certificate")), features);
        // No dialog may appear anywhere in this test, so an error message fails it.
        assertEquals(0, Gui.dialogs.size(), "dialogs: " + Gui.dialogs);
    }

    /** Pulling and inserting the card, unplugging and plugging a reader; the tree and brief follow. */
    @Test
    void readersAndCardsComeAndGo() {
        Gui.select("AKIS Reader 0");
        StandIns.setFlag(0, "inserted", false);
        // Waits until both the reader model and the tree have lost the card.
        Gui.waitFor("card pulled", () -> !CardReaderList.readers.get(0).isTokenPresent() && !Gui.rows().contains(DATA));
        Gui.settle();
        // One no-card row per reader once both are empty.
        assertEquals(2, Gui.rows().stream().filter(r -> r.equals(Gui.msg("NoCardInReader"))).count(), "rows " + Gui.rows());
        assertEquals(" - ", CommonGUIParameters.version_str);

        StandIns.setFlag(0, "inserted", true);
        Gui.waitFor("card inserted", () -> Gui.rows().stream().anyMatch(r -> r.toString().equals(DATA)));

        // Unplugging reader 1 must shrink the reader list to one entry and remove its row.
        StandIns.setFlag(1, "plugged", false);
        Gui.waitFor("reader 1 unplugged", () -> CardReaderList.readers.size() == 1
                && Gui.rows().stream().noneMatch(r -> r.toString().equals("AKIS Reader 1")));
        StandIns.setFlag(1, "plugged", true);
        Gui.waitFor("reader 1 plugged", () -> CardReaderList.readers.size() == 2
                && Gui.rows().stream().anyMatch(r -> r.toString().equals("AKIS Reader 1")));
    }

    /** A card pulled from another reader leaves the selected reader selected; the poller changes the views on the event thread. */
    @Test
    void cardPulledElsewhereKeepsSelection() {
        Gui.select("AKIS Reader 1");
        // Synchronized because notifications may run on another thread while the test thread reads
        // the list.
        List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<>());
        Observer probe = (o, arg) -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        CommonGUIParameters.getInstance().addObserver(probe);
        StandIns.setFlag(0, "inserted", false);
        Gui.waitFor("card pulled", () -> Gui.rows().stream().noneMatch(r -> r.toString().equals(DATA)));
        Gui.settle();
        // Removed before the assertions, so later tests are not observed.
        CommonGUIParameters.getInstance().deleteObserver(probe);
        assertEquals(1, CommonGUIParameters.selectedReaderIndex);
        assertEquals("AKIS Reader 1", ((JLabel) Gui.field(Gui.frame.mainPanel, "Text_KartOkuyucu")).getText());
        // The list must not be empty, or the event-thread check would pass with no notification at
        // all.
        assertTrue(!onEventThread.isEmpty() && !onEventThread.contains(false), "on the event thread: " + onEventThread);
    }

    /** Common / Card Features shows the card's serial, version, phase, memory, PIN lengths and maker. */
    @Test
    void cardFeatures() {
        Gui.select("AKIS Reader 0");
        // Opens section 1 and presses the card features button; the press must leave R_CF true.
        Gui.section(1, "Button_1_2_kartozellikleri");
        assertTrue(CommonGUIParameters.R_CF);
        String features = Gui.right();
        for (String key : new String[] {"SerialNumber", "Version", "Phase"}) {
            assertTrue(features.contains(Gui.msg(key)), key + " in " + features);
        }
        assertTrue(features.contains("AKIS_V121i") && features.contains(Gui.msg("Operation")), features);
        // Phase and maximum PIN length are taken from the card model, not fixed strings, so the
        // check holds for the card in the image.
        assertTrue(features.contains(CardReaderList.readers.get(0).card.getPhase()), features);
        assertTrue(features.contains(String.valueOf(CardReaderList.readers.get(0).card.ulMaxPinLen)), features);
        assertEquals(0, Gui.dialogs.size(), "dialogs: " + Gui.dialogs);
    }
}
