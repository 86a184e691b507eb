package TestLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BusinessLayer.InitializationFile;

import DataLayer.CardReaderList;

import GUILayer.CommonGUIParameters;
import GUILayer.PanelAkiaInfo;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start, package information, update check, window widening, narrowing and closing.
 */
class StartJobsTest {

    /** AkiaLog.log and the AkiaLog.log.N that FileHandler takes while another AKiA holds the first. */
    static final Map<Path, Long> logSizes = new HashMap<>();

    /** The settings Main read and wrote back: /etc/akis/akia.conf, restored after the start. */
    static final Path CONF = Path.of("/etc/akis/akia.conf");
    static String confAfterStart;

    @BeforeAll
    static void start() throws Throwable {
        Path log = Path.of("/var/log/akis/AkiaLog.log"); // Paths' akiaLog_path on Linux
        for (int i = 0; i < 10; i++) {
            Path p = i == 0 ? log : Path.of(log + "." + i);
            logSizes.put(p, Files.exists(p) ? Files.size(p) : 0L);
        }
        // A newer version is offered at UPDATE_URL on this machine, SHOW_UPDATE=YES, and the
        // update question Main asks at start is answered NO
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/akia-version", exchange -> {
            byte[] body = "9.1\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
        byte[] installed = Files.readAllBytes(CONF);
        try {
            String conf = new String(installed, StandardCharsets.UTF_8).replaceAll("(?m)^(SHOW_UPDATE|UPDATE_URL)=.*\\R", "")
                    + "SHOW_UPDATE=YES\nUPDATE_URL=http://127.0.0.1:" + server.getAddress().getPort() + "/akia-version\n";
            Files.writeString(CONF, conf);
            Gui.answer(Gui.option(JOptionPane.NO_OPTION));
            Gui.startMain();
            confAfterStart = Files.readString(CONF);
        } finally {
            Files.write(CONF, installed);
            server.stop(0);
        }
    }

    /** Main opens the window (menu, reader tree, detail area) in the settings' language and logs. */
    @Test
    void mainOpensTheWindow() throws Exception {
        assertTrue(Gui.frame.isShowing());
        assertTrue(Gui.frame.leftMenu.isShowing() && Gui.frame.mainPanel.isShowing());
        assertEquals("TR", InitializationFile.getLanguage());
        assertEquals("Kart Okuyucuları", Gui.menu("Button1_Kartlar").getText());
        assertTrue(Gui.rows().contains(Gui.msg("NoCardInReader")), "reader tree: " + Gui.rows());
        assertTrue(Gui.rows().stream().anyMatch(r -> r.toString().equals("AKIS Reader 0")));
        assertTrue(Gui.right().contains(Gui.msg("PKCS15")), Gui.right());
        // LOG_LEVEL=1 in the installed settings: Main logs through LogFormatter into AkiaLog.log
        String added = "";
        for (Map.Entry<Path, Long> e : logSizes.entrySet()) {
            if (Files.exists(e.getKey()) && Files.size(e.getKey()) > e.getValue()) {
                byte[] all = Files.readAllBytes(e.getKey());
                added += new String(all, e.getValue().intValue(), all.length - e.getValue().intValue(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(added.matches("(?s)(.*\\n)?\\d{4}-\\d\\d-\\d\\d [\\d:.]+ INFO BusinessLayer\\.Main\\.main: #####  START  ##### ?\\R.*"), added);
    }

    /** Common / Package Info shows this program's version (the registry tables are empty off Windows). */
    @Test
    void packageInfo() {
        Gui.section(1, "Button_1_3_akiaBilgisi");
        assertTrue(CommonGUIParameters.R_AI);
        String right = Gui.right();
        assertTrue(right.contains(Gui.msg("Version")) && right.contains(PanelAkiaInfo.akiaVersion), right);
    }

    /** Main announced the newer version at UPDATE_URL and wrote the NO answer back to the settings. */
    @Test
    void updateCheck() {
        assertTrue(Gui.shown(Gui.msg("M_Update")), "dialogs: " + Gui.dialogs);
        assertTrue(confAfterStart.contains("SHOW_UPDATE=NO"), confAfterStart);
        assertTrue(!confAfterStart.contains("SHOW_UPDATE=YES"), confAfterStart);
    }

    /**
     * >> widens the window, << narrows it, the close label exits the program; also after the
     * selected reader with the card was unplugged and plugged again (the poller then stays idle).
     */
    @Test
    void widenNarrowAndClose() {
        Gui.select("AKIS Reader 0");
        StandIns.setFlag(0, "plugged", false);
        Gui.waitFor("reader 0 unplugged", () -> CardReaderList.readers.size() == 1);
        StandIns.setFlag(0, "plugged", true);
        Gui.waitForReaders();
        JLabel toggle = Gui.field(Gui.frame.mainPanel, "labelAcKapat");
        if (toggle.getText().equals("<<")) {
            Gui.mouseClick(toggle);
        }
        int narrow = Gui.frame.getWidth();
        Gui.mouseClick(toggle);
        assertEquals("<<", toggle.getText());
        assertTrue(Gui.frame.getWidth() > narrow + 200, "wide " + Gui.frame.getWidth() + " narrow " + narrow);
        Gui.mouseClick(toggle);
        Gui.settle();
        assertEquals(">>", toggle.getText());
        assertEquals(narrow, Gui.frame.getWidth());

        Component close = Gui.field(Gui.frame.mainPanel, "labelkapat");
        assertTrue(close.isShowing());
        int[] status = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            Gui.mouseClick(close);
        } catch (SecurityException expected) {
            // the exit was asked for on the event thread and stopped
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, status[0]);
    }
}
