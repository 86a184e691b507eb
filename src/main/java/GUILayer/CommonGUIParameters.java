/*
 * Holds the program's shared state in static fields and uses the single instance to announce
 * changes to observers. A caller sets a value through an instance setter, which stores it in the
 * static field and then calls notifyChange. The observers get update() on the same thread, read
 * changedObjectName to learn what changed, and then read the static fields directly. Some methods
 * send only a name with no value (lock, unlock, reveal, hide), and the panel-flag setters store
 * flags without any notification. The message dialogs also live here, so callers can show them
 * over mainPanel with titles from languages.
 */
package GUILayer;

import DataLayer.AkisKey;
import DataLayer.AkisObject;
import DataLayer.DFHeader;

import java.util.List;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardTerminal;
import javax.swing.JOptionPane;

/**
 * Programin ortak durumu ve haberci sinifi. Tek bir ornegi vardir (getInstance()); gozlemcileri
 * PanelMain ve PanelLeftMenu'dur. Her setter degeri yazar, changedObjectName'e degisen seyin adini
 * koyar ve gozlemcilere haber verir; gozlemciler update() icinde bu ada gore davranir.
 * Alanlar statiktir: hem CommonGUIParameters.x olarak hem de ornek uzerinden okunurlar.
 */
@SuppressWarnings("deprecation")
public class CommonGUIParameters extends Observable {

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static CommonGUIParameters instance = null;

    // genel==================
    public static ResourceBundle languages;
    /**
     * Shared logger; the INFO traces written to it, as in notifyChange, only appear when logLevel
     * is above 1.
     */
    public static Logger logger = Logger.getLogger("AkiaLog");
    /**
     * The default 0 keeps those INFO traces off; 2 and up turns them on.
     */
    public static int logLevel = 0;
    /**
     * Parent of every message dialog below; while it is null, JOptionPane places the dialogs over
     * a default frame.
     */
    public static PanelMain mainPanel;
    public static List<CardTerminal> cardTerminalList;
    // genel==================

    // secimler===============
    public static int selectedReaderIndex = -1;
    public static AkisObject selectedCardObject;
    public static DFHeader selectedFile;
    public static AkisKey selectedKey;
    public static DFHeader selectedApplication;
    // secimler===============

    public static int currentState = 0;
    /**
     * Name of the last change, written by notifyChange before observers run. It keeps that value
     * until the next change, so an observer reading it later sees only the latest name.
     */
    public static String changedObjectName = "";
    public static String PIN;
    public static int readFileSize = 0;
    public static boolean kartaGir = true;
    public static boolean isNewFiletoView = true;
    public static int HexorAscii = 0;
    public static boolean isStatus44 = false;
    public static boolean changePIN = false;
    public static boolean changePUK = false;
    public static boolean showWaitIcon = false;
    public static boolean ejectRigthPart = false;

    // sag alandaki panel: RB ozet, RF dosya okuma, OF nesne ozellikleri, DF dosya ozellikleri,
    // CP pin degistirme, CF kart ozellikleri, AI paket bilgisi
    public static boolean R_RB = false;
    public static boolean R_RF = false;
    public static boolean R_OF = false;
    public static boolean R_DF = false;
    public static boolean R_CP = false;
    public static boolean R_CF = false;
    public static boolean R_AI = false;
    // sol alandaki panel: CV kart agaci, FV dosya agaci, AV uygulamalar
    public static boolean L_CV = false;
    public static boolean L_FV = false;
    public static boolean L_AV = false;

    // ozet ve baslik yazilari
    public static String version_str = " - ";
    public static String serial_str = " - ";
    public static String pkcs15_str = " - ";
    public static String pkcs15_str2 = " - ";
    public static String manufacturer_str = " - ";
    public static String phase_str = " - ";
    public static String icao_str = " - ";
    public static String application_str = " - ";
    public static String baslik_str = "";

    // dosya/anahtar ozellikleri
    public static String DF_ID = " - ";
    public static String DF_type = " - ";
    public static String DF_isim = " - ";
    public static byte DF_erisim = 0x0;
    // nesne ozellikleri
    public static String OF_ID = " - ";
    public static String OF_type = " - ";
    public static String OF_isim = " - ";

    /**
     * Private so that getInstance is the only way to reach the object that observers register on.
     */
    private CommonGUIParameters() {
    }

    /**
     * Synchronized so that two threads calling at once still create a single instance; every later
     * call returns that same object.
     */
    public static synchronized CommonGUIParameters getInstance() {
        if (instance == null) {
            instance = new CommonGUIParameters();
        }
        return instance;
    }

    /**
     * Degisen seyin adini yazar ve gozlemcilere haber verir.
     */
    private void notifyChange(String name) {
        // Tracing each change name is gated by logLevel like the other INFO logs.
        if (logLevel > 1) {
            logger.log(Level.INFO, name);
        }
        // Written before notifying, since observers read it inside update().
        changedObjectName = name;
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag after notifying, so every call needs its own setChanged.
        setChanged();
        // Observers run here, on the caller's thread, before the setter returns.
        notifyObservers();
    }

    public void setSelectedReaderIndex(int selectedReaderIndex) {
        CommonGUIParameters.selectedReaderIndex = selectedReaderIndex;
        notifyChange("setSelectedReaderIndex");
    }

    public void setKartaGir(boolean kartaGir) {
        CommonGUIParameters.kartaGir = kartaGir;
        notifyChange("kartaGir");
    }

    public void setPkcs15_str(String pkcs15_str, String pkcs15_str2) {
        CommonGUIParameters.pkcs15_str = pkcs15_str;
        CommonGUIParameters.pkcs15_str2 = pkcs15_str2;
        // Both texts are stored first and one notification covers them, so an observer never sees
        // one updated without the other.
        notifyChange("pkcs15_str");
    }

    public void setSerial_str(String serial_str) {
        CommonGUIParameters.serial_str = serial_str;
        notifyChange("serial_str");
    }

    public void setVersion_str(String version_str) {
        CommonGUIParameters.version_str = version_str;
        notifyChange("version_str");
    }

    public void setManufacturer_str(String manufacturer_str) {
        CommonGUIParameters.manufacturer_str = manufacturer_str;
        notifyChange("manufacturer_str");
    }

    public void setPhase_str(String phase_str) {
        CommonGUIParameters.phase_str = phase_str;
        notifyChange("phase_str");
    }

    public void setIcao_str(String icao_str) {
        CommonGUIParameters.icao_str = icao_str;
        notifyChange("icao_str");
    }

    /**
     * Secili uygulamadan yazilir; secili uygulama yoksa " - ".
     */
    public void setApplication_str() {
        // Reads the current selectedApplication, so setSelectedApplication must run before this
        // when both change; the text is the DFHeader's toString.
        if (selectedApplication != null) {
            application_str = selectedApplication.toString();
        } else {
            application_str = " - ";
        }
        notifyChange("application_str");
    }

    public void setSelectedApplication(DFHeader selectedApplication) {
        CommonGUIParameters.selectedApplication = selectedApplication;
        notifyChange("selectedApplication");
    }

    public void setBaslik_str(String baslik_str) {
        CommonGUIParameters.baslik_str = baslik_str;
        notifyChange("baslik_str");
    }

    public void setCurrentState(int currentState) {
        CommonGUIParameters.currentState = currentState;
        notifyChange("currentState");
    }

    /**
     * 0 hex, 1 ASCII.
     */
    public void setHexorAscii(int hexorAscii) {
        CommonGUIParameters.HexorAscii = hexorAscii;
        notifyChange("HexorAscii");
    }

    public void setEjectRigthPart(boolean ejectRigthPart) {
        CommonGUIParameters.ejectRigthPart = ejectRigthPart;
        notifyChange("ejectRigthPart");
    }

    public void setWaitIcon(boolean showWaitIcon) {
        CommonGUIParameters.showWaitIcon = showWaitIcon;
        notifyChange("showWaitIcon");
    }

    /**
     * A name-only notification: no field changes, and the observers act on the name alone.
     */
    public void lockLeftMenu() {
        notifyChange("lockLeftMenu");
    }

    public void unlockLeftMenu() {
        notifyChange("unlockLeftMenu");
    }

    public void lockMainFrame(boolean lock) {
        // One method covers both directions by sending one of two names.
        if (lock) {
            notifyChange("lockMainFrame");
        } else {
            notifyChange("unlockMainFrame");
        }
    }

    public void revealPrivateObjects() {
        notifyChange("revealPrivateObjects");
    }

    public void hidePrivateObjects() {
        notifyChange("hidePrivateObjects");
    }

    public void setDF_ID(String DF_ID) {
        CommonGUIParameters.DF_ID = DF_ID;
        notifyChange("DF_ID");
    }

    public void setDF_type(String DF_type) {
        CommonGUIParameters.DF_type = DF_type;
        notifyChange("DF_type");
    }

    public void setDF_isim(String DF_isim) {
        CommonGUIParameters.DF_isim = DF_isim;
        notifyChange("DF_isim");
    }

    public void setDF_erisim(byte DF_erisim) {
        CommonGUIParameters.DF_erisim = DF_erisim;
        notifyChange("DF_erisim");
    }

    // sag alanda hangi panelin oldugu
    public void setR_RB() {
        // Like the other right-panel setters, this sets exactly one flag true, clears the other
        // six and sends no notification.
        setR(true, false, false, false, false, false, false);
    }

    public void setR_RF() {
        setR(false, true, false, false, false, false, false);
    }

    public void setR_OF() {
        setR(false, false, true, false, false, false, false);
    }

    public void setR_DF() {
        setR(false, false, false, true, false, false, false);
    }

    public void setR_CP() {
        setR(false, false, false, false, true, false, false);
    }

    public void setR_CF() {
        setR(false, false, false, false, false, true, false);
    }

    public void setR_AI() {
        setR(false, false, false, false, false, false, true);
    }

    /**
     * Parameter order follows the fields RB, RF, OF, DF, CP, CF, AI; a value in the wrong position
     * would mark a different panel as shown.
     */
    private void setR(boolean rb, boolean rf, boolean of, boolean df, boolean cp, boolean cf, boolean ai) {
        R_RB = rb;
        R_RF = rf;
        R_OF = of;
        R_DF = df;
        R_CP = cp;
        R_CF = cf;
        R_AI = ai;
    }

    // sol alanda hangi panelin oldugu
    public void setL_CV() {
        // Exactly one left-panel flag is true after each of these setters; like setR, they do not
        // notify observers.
        L_CV = true;
        L_FV = false;
        L_AV = false;
    }

    public void setL_FV() {
        L_CV = false;
        L_FV = true;
        L_AV = false;
    }

    public void setL_AV() {
        L_CV = false;
        L_FV = false;
        L_AV = true;
    }

    // mesaj pencereleri
    public void showWarningMessage(String message) {
        // languages must be loaded before any dialog is shown, since its keys give the window
        // titles.
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
    }

    public void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("Error"), JOptionPane.ERROR_MESSAGE);
    }

    public void showInfoMessage(String message) {
        JOptionPane.showMessageDialog(mainPanel, message, languages.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Evet/hayir sorar; JOptionPane'in cevabini dondurur: 0 evet, 1 hayir.
     */
    public int showConfirmationDialog(String message) {
        // JOptionPane returns -1 (CLOSED_OPTION) when the window is closed without an answer. A
        // test for 0 therefore treats closing like no, while a test for "not 1" treats it like
        // yes.
        return JOptionPane.showConfirmDialog(mainPanel, message, languages.getString("Confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
