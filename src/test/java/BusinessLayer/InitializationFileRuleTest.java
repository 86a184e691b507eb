/*
 * Tests InitializationFile's loading and writing against settings files in a JUnit temporary
 * directory, pointing Paths.pathsMap's akiaIni_path entry at each file before calling
 * loadInitParameters. The path entry and InitializationFile's static configFile and iniFile are
 * shared by the whole JVM, so each test saves them first and puts them back afterwards, and later
 * tests see the program's own settings again. Values are read through the static getters after a
 * load; writes go through setUpdateChoice and setPINPolicyChoice, followed by a reload to see what
 * reached the disk.
 */
package BusinessLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BusinessLayer.InitializationFile.UserType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * InitializationFile on copies of the shipped settings file (src/main/config/akia.conf), with
 * Paths' akiaIni_path pointed at the copy.
 */
@SuppressWarnings("unchecked")
class InitializationFileRuleTest {

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so no settings file
     * written here outlives its test.
     */
    @TempDir
    Path dir;

    private Object savedPath;
    private Properties savedConfig;
    private File savedFile;

    @BeforeEach
    void setUp() {
        // Saved before any test changes them; tearDown runs even when an assertion fails, so a
        // failing test still puts the shared state back.
        savedPath = Paths.pathsMap.get(Paths.pathClass.akiaIni_path);
        savedConfig = InitializationFile.configFile;
        savedFile = InitializationFile.iniFile;
    }

    @AfterEach
    void tearDown() {
        Paths.pathsMap.put(Paths.pathClass.akiaIni_path, savedPath);
        InitializationFile.configFile = savedConfig;
        InitializationFile.iniFile = savedFile;
    }

    /** Loads a settings file of these lines. */
    private void load(String... lines) throws Exception {
        // Every load writes the same file name, so a second load in one test replaces all earlier
        // lines rather than adding to them.
        Path conf = dir.resolve("akia.conf");
        // Written in ISO-8859-1, the encoding the write-back test also uses to read the file as
        // text.
        Files.write(conf, List.of(lines), StandardCharsets.ISO_8859_1);
        Paths.pathsMap.put(Paths.pathClass.akiaIni_path, conf.toString());
        InitializationFile.loadInitParameters();
    }

    private static String policy() {
        // Joins the five getters in the order length, lower case, upper case, digit, special, so
        // one string comparison checks the whole policy.
        return List.of(InitializationFile.getMinPinLength(), InitializationFile.getMinLowerCasePinLength(),
                InitializationFile.getMinUpperCasePinLength(), InitializationFile.getMinDigitPinLength(),
                InitializationFile.getMinSpecialPinLength()).toString();
    }

    @Test
    void pinPolicyIsFiveTwoDigitFieldsInOrder() throws Exception {
        // "1002010501" splits into 10, 02, 01, 05, 01 and reads as the ints [10, 2, 1, 5, 1],
        // leading zeros dropped.
        load("PIN_POLICY=1002010501");
        assertEquals("[10, 2, 1, 5, 1]", policy());
        // without the key: the program's default policy
        load("USER_TYPE=3");
        assertEquals("[5, 0, 0, 2, 0]", policy());
    }

    @Test
    void userTypesZeroToThreeInOrderAndNothingElse() throws Exception {
        // Indexed by the USER_TYPE value, so expected[i] is the type that the value i must give.
        UserType[] expected = {UserType.NORMALUSER, UserType.ABNORMALUSER, UserType.ADMIN, UserType.SUPERADMIN};
        for (int i = 0; i < 4; i++) {
            load("USER_TYPE=" + i);
            assertEquals(expected[i], InitializationFile.getUserType());
        }
        // A value past 3 gives null, unlike a file without USER_TYPE, which gives NORMALUSER.
        load("USER_TYPE=4");
        assertNull(InitializationFile.getUserType());
        load("LANGUAGE=ENG");
        assertEquals(UserType.NORMALUSER, InitializationFile.getUserType());
    }

    @Test
    void missingFileGivesTheDefaultsAndCannotBeWritten() throws Exception {
        // The directory "none" is never created, so the file neither exists nor can be written.
        Path missing = dir.resolve("none/akia.conf");
        Paths.pathsMap.put(Paths.pathClass.akiaIni_path, missing.toString());
        InitializationFile.loadInitParameters();
        assertEquals(UserType.NORMALUSER, InitializationFile.getUserType());
        assertEquals("TR", InitializationFile.getLanguage());
        assertEquals(0, InitializationFile.getLogLevel());
        assertEquals("YES", InitializationFile.getUpdateChoice());
        assertEquals("YES", InitializationFile.getPINPolicyChoice());
        assertEquals("[5, 0, 0, 2, 0]", policy());
        // The write reports false, and the next line checks that no file was created by it.
        assertFalse(InitializationFile.setUpdateChoice("NO"));
        assertFalse(Files.exists(missing));
    }

    @Test
    void choicesAreWrittenBackKeepingTheOtherSettings() throws Exception {
        Path conf = dir.resolve("akia.conf");
        // Copies the shipped file, taking the project directory from the basedir system property
        // or else the working directory.
        Files.copy(Path.of(System.getProperty("basedir", "."), "src/main/config/akia.conf"), conf);
        Paths.pathsMap.put(Paths.pathClass.akiaIni_path, conf.toString());
        InitializationFile.loadInitParameters();
        // After the two keys are set on it, before must equal the reloaded settings, so any other
        // key lost or changed by the write makes the test fail.
        Properties before = InitializationFile.configFile;

        assertTrue(InitializationFile.setUpdateChoice("YES"));
        assertTrue(InitializationFile.setPINPolicyChoice("YES"));

        InitializationFile.loadInitParameters();
        Properties after = InitializationFile.configFile;
        assertEquals("YES", InitializationFile.getUpdateChoice());
        assertEquals("YES", InitializationFile.getPINPolicyChoice());
        before.setProperty("SHOW_UPDATE", "YES");
        before.setProperty("SHOW_PINPOLICY", "YES");
        assertEquals(before, after);
        // setPINPolicyChoice writes the explanation of the keys back as the file's header
        String text = Files.readString(conf, StandardCharsets.ISO_8859_1);
        // The file's text is the failure message, so a failing check shows the whole written file.
        assertTrue(text.startsWith("# USER TYPE = 0 :"), text);
        assertTrue(text.contains("PIN_POLICY=1002010501"), text);
    }
}
