package TestLayer;

import BusinessLayer.InitializationFile;
import BusinessLayer.Main;
import BusinessLayer.Paths;

import DataLayer.CardReaderList;

import GUILayer.CommonGUIParameters;
import GUILayer.FrameMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Test fixture for the jobs: starts the program once per test JVM (pom.xml runs every test class
 * in its own JVM), presses its buttons, selects tree rows, reads texts, and answers every window
 * other than the main frame (JOptionPane messages and confirmations, DialogFileChooser,
 * DialogFolderChooser, DialogEnterPin, FrameCertificateViewer) from a watcher thread, so no
 * test waits on a modal dialog.
 */
public final class Gui {

    public static FrameMain frame;

    private Gui() {
    }

    // ---- start ------------------------------------------------------------------------------

    /**
     * Starts the program as BusinessLayer.Main does, on a settings copy with the given keys
     * (pairs: "USER_TYPE", "0", ...), and waits until the readers are loaded. Once per JVM; a
     * second call returns the same frame.
     */
    public static synchronized FrameMain start(String... settings) throws Exception {
        if (frame != null) {
            return frame;
        }
        StandIns.prepare();
        watch();
        Map<String, String> overrides = new LinkedHashMap<>();
        for (int i = 0; i + 1 < settings.length; i += 2) {
            overrides.put(settings[i], settings[i + 1]);
        }
        // Main.main's steps, with the settings file a copy (Main's own log file is not opened)
        Paths.setPaths();
        StandIns.settings(overrides);
        CommonGUIParameters.logger = Logger.getLogger("AkiaLog");
        InitializationFile.loadInitParameters();
        CommonGUIParameters.logLevel = InitializationFile.getLogLevel();
        CommonGUIParameters.languages = ResourceBundle.getBundle("BusinessLayer.Messages", new Locale(InitializationFile.getLanguage()));
        FrameMain.setDefaultLookAndFeelDecorated(true);
        frame = new FrameMain();
        frame.setVisible(true);
        waitForReaders();
        return frame;
    }

    /**
     * Calls BusinessLayer.Main.main itself (settings /etc/akis/akia.conf, log file as configured),
     * then points the settings at a copy so that nothing the test does writes /etc.
     */
    public static synchronized FrameMain startMain() throws Throwable {
        StandIns.prepare();
        watch();
        Main.main(new String[0]);
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrameMain && f.isShowing()) {
                frame = (FrameMain) f;
            }
        }
        StandIns.settings(Map.of());
        InitializationFile.loadInitParameters();
        waitForReaders();
        return frame;
    }

    /** Waits until PanelMain's poller has loaded every plugged reader of the image. */
    public static void waitForReaders() {
        int plugged = 0;
        for (int n = 0; StandIns.file("readers/" + n).toFile().isDirectory(); n++) {
            if (StandIns.file("readers/" + n + "/plugged").toFile().exists()) {
                plugged++;
            }
        }
        int want = plugged;
        waitFor("readers loaded", () -> CardReaderList.readers.size() == want && !CommonGUIParameters.showWaitIcon);
        settle();
    }

    // ---- waiting ----------------------------------------------------------------------------

    /** Waits up to 20 s for the condition, then fails; a condition that fails (e.g. no tree while readers reload) counts as not yet. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "; dialogs: " + dialogs);
            }
            sleep(50);
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError | RuntimeException e) {
            return false;
        }
    }

    /** Lets the poller finish a tick and the event queue drain. */
    public static void settle() {
        sleep(800);
        edt(() -> { });
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs on the event thread and waits (dialogs it opens are answered by the watcher). */
    public static void edt(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (java.lang.reflect.InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    // ---- the program's components -------------------------------------------------------------

    /** A private field of an object, e.g. field(frame.leftMenu, "Button_1_2_kartozellikleri"). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError("no field " + name + " in " + owner.getClass(), ex);
        }
    }

    /** A left-menu button (PanelLeftMenu's private JButton of that name). */
    public static JButton menu(String name) {
        return field(frame.leftMenu, name);
    }

    /** Presses a button on the event thread (fails if it is disabled). */
    public static void click(AbstractButton b) {
        if (!b.isEnabled()) {
            throw new AssertionError("button is disabled: " + b.getText());
        }
        edt(() -> b.doClick(0));
    }

    /** Presses the left-menu buttons in turn, e.g. press("Button1_Kartlar", "Button_1_2_kartozellikleri"). */
    public static void press(String... buttons) {
        for (String b : buttons) {
            click(menu(b));
        }
    }

    private static final String[] SECTIONS = {null, "Button1_Kartlar", "Button2_PinYonetimi", "Button3_SertifikaIslemleri",
        "Button4_NesneIslemleri", "Button5_Uygulamalar", "Button6_FileViewer"};

    /**
     * Opens left-menu section n (1 Common ... 6 File Management) by pressing its header unless it
     * is open already, then presses the given buttons of it.
     */
    public static void section(int n, String... buttons) {
        Component layer = field(frame.leftMenu, "Layer_Buttons" + n);
        if (!layer.isVisible()) {
            click(menu(SECTIONS[n]));
        }
        press(buttons);
    }

    /** Types the PIN into the main window's PIN field and presses Login (or Logoff). */
    public static void pressLogin(String pin) {
        edt(() -> ((JTextComponent) field(frame.mainPanel, "Text_Pin")).setText(pin));
        click(field(frame.mainPanel, "Button_KartaGir"));
    }

    /** Clicks a component with the mouse (MOUSE_PRESSED, RELEASED, CLICKED at its middle). */
    public static void mouseClick(Component c) {
        edt(() -> {
            int x = Math.max(1, c.getWidth() / 2), y = Math.max(1, c.getHeight() / 2);
            mouse(c, x, y);
        });
    }

    private static void mouse(Component c, int x, int y) {
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** The showing tree of the main window's left area (card viewer, applications or files). */
    public static JTree tree() {
        List<JTree> trees = new ArrayList<>();
        edt(() -> trees.addAll(find(frame, JTree.class, JTree::isShowing)));
        if (trees.isEmpty()) {
            throw new AssertionError("no tree is showing");
        }
        return trees.get(0);
    }

    /** The user objects of the showing tree's rows, in row order (all rows expanded first). */
    public static List<Object> rows() {
        JTree t = tree();
        List<Object> out = new ArrayList<>();
        edt(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                t.expandRow(i);
            }
            for (int i = 0; i < t.getRowCount(); i++) {
                out.add(((DefaultMutableTreeNode) t.getPathForRow(i).getLastPathComponent()).getUserObject());
            }
        });
        return out;
    }

    /** Selects, with the mouse, the first row of the showing tree whose user object's text matches. */
    public static Object select(Predicate<String> text) {
        return selectWhere(o -> text.test(String.valueOf(o)));
    }

    /** Selects, with the mouse, the first row of the showing tree whose user object passes. */
    public static Object selectWhere(Predicate<Object> userObject) {
        JTree t = tree();
        Object[] chosen = new Object[1];
        edt(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                t.expandRow(i);
            }
            for (int i = 0; i < t.getRowCount() && chosen[0] == null; i++) {
                Object o = ((DefaultMutableTreeNode) t.getPathForRow(i).getLastPathComponent()).getUserObject();
                if (userObject.test(o)) {
                    chosen[0] = o;
                    t.scrollRowToVisible(i);
                    java.awt.Rectangle r = t.getRowBounds(i);
                    mouse(t, r.x + Math.min(r.width / 2, 20), r.y + r.height / 2);
                }
            }
        });
        if (chosen[0] == null) {
            throw new AssertionError("no tree row matches; rows: " + rows());
        }
        return chosen[0];
    }

    /** Selects the certificate row of the card viewer (its public key has the same label). */
    public static DataLayer.AkisObject selectCertificate() {
        return (DataLayer.AkisObject) selectWhere(o -> o instanceof DataLayer.AkisObject && ((DataLayer.AkisObject) o).type == PKCS11Constants.CKO_CERTIFICATE);
    }

    /** Selects the row whose text is exactly this. */
    public static Object select(String text) {
        return select(text::equals);
    }

    /** Every component of the given class under root that passes the filter. */
    public static <T extends Component> List<T> find(Component root, Class<T> type, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && filter.test(type.cast(root))) {
            out.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                out.addAll(find(c, type, filter));
            }
        }
        return out;
    }

    /**
     * The visible texts under a component, one per line: labels, buttons, text fields and
     * areas, table cells, option-pane messages.
     */
    public static String texts(Component root) {
        StringBuilder sb = new StringBuilder();
        edt(() -> collect(root, sb));
        return sb.toString();
    }

    private static void collect(Component c, StringBuilder sb) {
        if (!c.isVisible()) {
            return;
        }
        if (c instanceof JOptionPane) {
            sb.append(((JOptionPane) c).getMessage()).append('\n');
        } else if (c instanceof JLabel) {
            sb.append(((JLabel) c).getText()).append('\n');
        } else if (c instanceof AbstractButton) {
            sb.append(((AbstractButton) c).getText()).append('\n');
        } else if (c instanceof JTextComponent && !(c instanceof JPasswordField)) {
            sb.append(((JTextComponent) c).getText()).append('\n');
        } else if (c instanceof JTable) {
            JTable t = (JTable) c;
            for (int r = 0; r < t.getRowCount(); r++) {
                for (int k = 0; k < t.getColumnCount(); k++) {
                    sb.append(t.getValueAt(r, k)).append(k + 1 < t.getColumnCount() ? " " : "\n");
                }
            }
        }
        if (c instanceof Container && !(c instanceof JOptionPane)) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, sb);
            }
        }
    }

    /** The texts of the main window's right-hand area (the brief or the panel a menu put there). */
    public static String right() {
        return texts((Component) field(frame.mainPanel, "panelRight"));
    }

    /** A localized message, as the program shows it. */
    public static String msg(String key) {
        return CommonGUIParameters.languages.getString(key);
    }

    // ---- windows other than the main frame ----------------------------------------------------

    /**
     * Title and texts of every window the watcher answered, in order ("title: texts"). Tests
     * clear it before an action and read it after.
     */
    public static final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());

    private static final Queue<Consumer<Window>> answers = new ConcurrentLinkedQueue<>();
    /** When the watcher first saw each window showing, and what it answered it (weak keys). */
    private static final Map<Window, Long> firstSeen = new WeakHashMap<>();
    private static final Map<Window, Consumer<Window>> answered = new WeakHashMap<>();
    private static final Map<Window, Long> answeredAt = new WeakHashMap<>();
    private static Thread watcher;

    /**
     * Queues what to do with the next windows that open, in order; a window with no queued
     * answer is closed (a confirmation then returns CLOSED_OPTION, a chooser or PIN prompt null).
     * Also clears Gui.dialogs.
     */
    @SafeVarargs
    public static void answer(Consumer<Window>... next) {
        answers.clear();
        dialogs.clear();
        Collections.addAll(answers, next);
    }

    /** Clicks an option of a JOptionPane (JOptionPane.YES_OPTION, NO_OPTION ...). */
    public static Consumer<Window> option(int option) {
        return w -> find(w, JOptionPane.class, p -> true).get(0).setValue(option);
    }

    /** Approves a DialogFileChooser / DialogFolderChooser with this file or folder. */
    public static Consumer<Window> choose(File file) {
        return w -> {
            JFileChooser fc = find(w, JFileChooser.class, p -> true).get(0);
            fc.setSelectedFile(file);
            fc.approveSelection();
        };
    }

    /** Types a PIN into DialogEnterPin and presses its default (OK) button. */
    public static Consumer<Window> pin(String pin) {
        return w -> {
            find(w, JPasswordField.class, p -> true).get(0).setText(pin);
            ((javax.swing.RootPaneContainer) w).getRootPane().getDefaultButton().doClick(0);
        };
    }

    /** Closes the window as its close box does. */
    public static Consumer<Window> close() {
        return w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Starts the watcher (Gui.start does): every window other than the main frame is answered
     * 200 ms after it shows (a JOptionPane resets its value when it is shown, so an earlier
     * answer would be lost); a window still showing a second after its answer gets it again.
     */
    public static synchronized void watch() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(() -> {
            while (true) {
                long now = System.currentTimeMillis();
                for (Window w : Window.getWindows()) {
                    if (w instanceof FrameMain || !(w instanceof javax.swing.RootPaneContainer) || !w.isShowing()) {
                        continue;
                    }
                    synchronized (firstSeen) {
                        Long seen = firstSeen.putIfAbsent(w, now);
                        if (seen == null || now - seen < 200) {
                            continue;
                        }
                        if (!answered.containsKey(w)) {
                            answered.put(w, null);
                            answeredAt.put(w, now);
                            SwingUtilities.invokeLater(() -> handle(w));
                        } else if (answered.get(w) != null && now - answeredAt.get(w) > 1000) {
                            Consumer<Window> again = answered.get(w);
                            answeredAt.put(w, now);
                            SwingUtilities.invokeLater(() -> {
                                if (w.isShowing()) {
                                    again.accept(w);
                                }
                            });
                        }
                    }
                }
                sleep(50);
            }
        }, "test-dialog-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static void handle(Window w) {
        String title = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
        StringBuilder sb = new StringBuilder();
        collect(w, sb);
        dialogs.add(title + ": " + sb.toString().trim());
        Consumer<Window> a = answers.poll();
        if (a == null) {
            a = close();
        }
        synchronized (firstSeen) {
            answered.put(w, a);
            answeredAt.put(w, System.currentTimeMillis());
        }
        a.accept(w);
    }

    /** True when an answered window's title or text contains the text. */
    public static boolean shown(String text) {
        synchronized (dialogs) {
            return dialogs.stream().anyMatch(d -> d.contains(text));
        }
    }
}
