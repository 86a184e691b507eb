package TestLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BusinessLayer.InitializationFile;

import GUILayer.CommonGUIParameters;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User types switching menus and buttons, on a program started with USER_TYPE=0 and
 * LANGUAGE=ENG (the start's other language).
 */
class UserTypeJobsTest {

    /** Buttons that only some user types get (the Windows-only 3_4 and 3_5 are off on Linux for all). */
    static final List<String> LIMITED = List.of("Button_2_2_PKCSChangePuk", "Button_2_3_PKCSKilitCoz",
            "Button_3_3_varsayılan", "Button_4_1_NesneSil", "Button_4_2_KartSil");

    @BeforeAll
    static void start() throws Exception {
        Gui.start("USER_TYPE", "0", "LANGUAGE", "ENG");
    }

    static boolean enabled(String button) {
        return Gui.menu(button).isEnabled();
    }

    static boolean shown(String layer) {
        return ((Component) Gui.field(Gui.frame.leftMenu, layer)).isVisible();
    }

    /** LANGUAGE=ENG gives the English texts. */
    @Test
    void englishTexts() {
        ResourceBundle tr = ResourceBundle.getBundle("BusinessLayer.Messages", new java.util.Locale("TR"));
        assertEquals("Card Readers", Gui.menu("Button1_Kartlar").getText());
        assertNotEquals(tr.getString("PINManagement"), Gui.menu("Button2_PinYonetimi").getText());
        assertEquals(CommonGUIParameters.languages.getString("PINManagement"), Gui.menu("Button2_PinYonetimi").getText());
        assertTrue(Gui.rows().contains("No card in the reader"), "rows " + Gui.rows());
    }

    /** Type 0 hides object and application management and turns the limited buttons off; 1, 2, 3 turn them on in steps. */
    @Test
    void userTypesSwitchMenus() throws Exception {
        assertFalse(shown("Layer_Slider4") || shown("Layer_Slider5"));
        assertTrue(shown("Layer_Slider6") && enabled("Button_2_1_PKCSChangePin") && enabled("Button_6_2_readFile"));
        assertTrue(LIMITED.stream().noneMatch(UserTypeJobsTest::enabled));
        assertFalse(enabled("Button_3_4_sistemeYukle") || enabled("Button_3_5_PfxYukle"));

        // the settings are read again and the menu unlocked, as the program does after each reader change
        String[][] on = {
            {"Button_2_2_PKCSChangePuk", "Button_2_3_PKCSKilitCoz"},
            {"Button_2_2_PKCSChangePuk", "Button_2_3_PKCSKilitCoz", "Button_3_3_varsayılan", "Button_4_1_NesneSil", "Button_4_2_KartSil"},
            {"Button_2_2_PKCSChangePuk", "Button_2_3_PKCSKilitCoz", "Button_3_3_varsayılan", "Button_4_1_NesneSil", "Button_4_2_KartSil"}};
        for (int type = 1; type <= 3; type++) {
            StandIns.settings(Map.of("USER_TYPE", String.valueOf(type), "LANGUAGE", "ENG"));
            InitializationFile.loadInitParameters();
            Gui.edt(() -> CommonGUIParameters.getInstance().unlockLeftMenu());
            List<String> expected = List.of(on[type - 1]);
            for (String b : LIMITED) {
                assertEquals(expected.contains(b), enabled(b), "USER_TYPE " + type + ": " + b);
            }
            assertFalse(enabled("Button_3_4_sistemeYukle") || enabled("Button_3_5_PfxYukle"));
        }
    }
}
