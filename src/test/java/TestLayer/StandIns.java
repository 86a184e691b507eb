package TestLayer;

import BusinessLayer.PKCS11Factory;
import BusinessLayer.Paths;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Test fixture: the tests work on their own copies of the card image and the SoftHSM tokens, never
 * on /var/lib/akis/card-image or SoftHSM's token directory. pom.xml gives the test JVM
 * AKIS_CARD_IMAGE=target/card-image and SOFTHSM2_CONF=target/softhsm2.conf; prepare() fills them
 * (once per JVM, before anything loads the PKCS#11 module) and relayImage()/relayTokens() lay
 * them again after a test changed them. Settings files are copies too (settings()).
 */
public final class StandIns {

    /** What setup.sh laid; copied, never written. */
    public static final Path IMAGE_SOURCE = Path.of("/var/lib/akis/card-image");
    public static final Path SETTINGS_SOURCE = Path.of("/etc/akis/akia.conf");
    public static final Path SOFTHSM_SOURCE_CONF = Path.of("/etc/softhsm/softhsm2.conf");

    /** The test copies (from the environment pom.xml sets). */
    public static final Path IMAGE = envPath("AKIS_CARD_IMAGE");
    public static final Path SOFTHSM_CONF = envPath("SOFTHSM2_CONF");
    public static final Path TOKENS = SOFTHSM_CONF.resolveSibling("softhsm-tokens");
    /** A pristine copy of the tokens, taken once, to lay TOKENS again from. */
    private static final Path TOKENS_SAVED = SOFTHSM_CONF.resolveSibling("softhsm-tokens.saved");

    private static boolean prepared = false;
    private static int settingsCount = 0;

    private StandIns() {
    }

    private static Path envPath(String name) {
        String value = System.getenv(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException(name + " is not set: run the tests through Maven (pom.xml sets it)");
        }
        Path p = Path.of(value).toAbsolutePath();
        if (p.startsWith("/var/lib") || p.startsWith("/etc")) {
            throw new IllegalStateException(name + " points at the machine's own copy: " + p);
        }
        return p;
    }

    /**
     * Copies the card image and the SoftHSM tokens into target/ and writes target/softhsm2.conf.
     * Call it before anything loads the PKCS#11 module (Gui.start does); later calls do nothing.
     */
    public static synchronized void prepare() {
        if (prepared) {
            return;
        }
        try {
            Path tokenSource = tokenDir();
            copyTree(tokenSource, TOKENS_SAVED);
            copyTree(TOKENS_SAVED, TOKENS);
            List<String> conf = new ArrayList<>();
            for (String line : Files.readAllLines(SOFTHSM_SOURCE_CONF)) {
                conf.add(line.trim().startsWith("directories.tokendir") ? "directories.tokendir = " + TOKENS + "/" : line);
            }
            Files.write(SOFTHSM_CONF, conf);
            copyTree(IMAGE_SOURCE, IMAGE);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        prepared = true;
    }

    /** SoftHSM's token directory as /etc/softhsm/softhsm2.conf names it. */
    private static Path tokenDir() throws IOException {
        for (String line : Files.readAllLines(SOFTHSM_SOURCE_CONF)) {
            String l = line.trim();
            if (l.startsWith("directories.tokendir")) {
                return Path.of(l.substring(l.indexOf('=') + 1).trim());
            }
        }
        throw new IOException("no directories.tokendir in " + SOFTHSM_SOURCE_CONF);
    }

    /** Lays the card image copy again (PINs, counters, EF 2000, readers plugged, cards in). */
    public static synchronized void relayImage() {
        prepare();
        try {
            syncTree(IMAGE_SOURCE, IMAGE);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Lays the tokens copy again (after a test deleted objects) and makes the program load the
     * PKCS#11 module afresh (PKCS11Factory.renewInstance: C_Finalize, then C_Initialize reads the
     * tokens). Sessions the program kept are gone after this; reload the readers (PanelMain.refreshReaders).
     */
    public static synchronized void relayTokens() {
        prepare();
        try {
            syncTree(TOKENS_SAVED, TOKENS);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        PKCS11Factory.renewInstance();
    }

    // ---- the card image -------------------------------------------------------------------

    /** A file of the image copy, e.g. file("readers/0/card/3f00/3d00/pin_tries"). */
    public static Path file(String relative) {
        return IMAGE.resolve(relative);
    }

    /** First line of an image file, trimmed; null if it does not exist. */
    public static String read(String relative) {
        try {
            Path p = file(relative);
            return Files.exists(p) ? Files.readAllLines(p, StandardCharsets.UTF_8).stream().findFirst().orElse("").trim() : null;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Raw bytes of an image file (an EF). */
    public static byte[] bytes(String relative) {
        try {
            return Files.readAllBytes(file(relative));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Writes one line to an image file. */
    public static void write(String relative, String line) {
        try {
            Files.writeString(file(relative), line + "\n");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Creates (present=true) or removes a marker file, e.g. setFlag(1, "plugged", false). */
    public static void setFlag(int reader, String flag, boolean present) {
        try {
            Path p = file("readers/" + reader + "/" + flag);
            if (present) {
                if (!Files.exists(p)) {
                    Files.createFile(p);
                }
            } else {
                Files.deleteIfExists(p);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Directory of reader 0's card root, "readers/0/card/3f00/". */
    public static final String MF = "readers/0/card/3f00/";
    /** The PKCS#15 DF of reader 0's card. */
    public static final String PKCS15 = MF + "3d00/";
    /** The application DF of reader 0's card. */
    public static final String APP = MF + "5000/";

    /** First line of a file of the machine's image (never written). */
    public static String readSource(String relative) {
        try {
            return Files.readAllLines(IMAGE_SOURCE.resolve(relative)).get(0).trim();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // ---- settings files ---------------------------------------------------------------------

    /**
     * Writes a new copy of /etc/akis/akia.conf under target/ with the given keys set (others kept)
     * and points Paths' akiaIni_path at it; returns the copy. Call after Paths.setPaths (Gui.start
     * does both). Does not reload: InitializationFile.loadInitParameters() reads it.
     */
    public static Path settings(Map<String, String> overrides) {
        prepare();
        try {
            Map<String, String> values = new LinkedHashMap<>();
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(SETTINGS_SOURCE, StandardCharsets.ISO_8859_1)) {
                int eq = line.indexOf('=');
                String key = eq > 0 && !line.startsWith("#") ? line.substring(0, eq).trim() : null;
                if (key != null && overrides.containsKey(key)) {
                    values.put(key, overrides.get(key));
                    lines.add(key + "=" + overrides.get(key));
                } else {
                    lines.add(line);
                }
            }
            for (Map.Entry<String, String> e : overrides.entrySet()) {
                if (!values.containsKey(e.getKey())) {
                    lines.add(e.getKey() + "=" + e.getValue());
                }
            }
            Path copy = IMAGE.resolveSibling("akia-" + (++settingsCount) + ".conf");
            Files.write(copy, lines, StandardCharsets.ISO_8859_1);
            Paths.pathsMap.put(Paths.pathClass.akiaIni_path, copy.toString());
            return copy;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // ---- files ------------------------------------------------------------------------------

    /** Replaces dest by a copy of src (files and directories). */
    public static void copyTree(Path src, Path dest) throws IOException {
        deleteTree(dest);
        syncTree(src, dest);
    }

    /**
     * Makes dest equal to src in place: files are overwritten, missing ones created, extra ones
     * deleted afterwards. A running program polling the image never sees it half gone.
     */
    public static void syncTree(Path src, Path dest) throws IOException {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path d = dest.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(d);
                } else {
                    Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        try (Stream<Path> s = Files.walk(dest)) {
            for (Path d : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                if (!Files.exists(src.resolve(dest.relativize(d).toString()))) {
                    Files.delete(d);
                }
            }
        }
    }

    public static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(q);
            }
        }
    }
}
