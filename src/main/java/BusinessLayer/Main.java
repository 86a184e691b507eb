package BusinessLayer;

import GUILayer.CommonGUIParameters;
import GUILayer.FrameMain;
import GUILayer.PanelAkiaInfo;

import com.sun.jna.Platform;

import java.awt.Window;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.swing.JOptionPane;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Main class for AKİA run
 *
 */
public class Main {

    /**
     * This is run all modules and start app
     *
     * @param args
     * @throws PKCS11Exception
     * @throws IOException
     * @throws CardException
     * @throws Throwable
     */
    public static void main(String args[])
            throws PKCS11Exception, IOException, CardException, Throwable {

        // set paths variables
        Paths.setPaths();

        //check java version
        String javaVersion = System.getProperty("java.runtime.version");

        if (javaVersion == null) {
            javaVersion = "0.0.0_0";
        }

        // A "1.x" version is read by digits at fixed positions. For example "1.6.0_10-b33"
        // gives versionValue 1*100+6*10+0=160 and update 1*10+0=10. A version without the "1."
        // prefix (Java 9 and later, e.g. "17.0.15+6") counts as new enough.
        int versionValue = 999;
        int update = 99;
        if (javaVersion.startsWith("1.") || javaVersion.startsWith("0.")) {
        versionValue = Integer.parseInt(String.valueOf(javaVersion.charAt(0))) * 100
                + Integer.parseInt(String.valueOf(javaVersion.charAt(2))) * 10
                + Integer.parseInt(String.valueOf(javaVersion.charAt(4)));
        update = Integer.parseInt(String.valueOf(javaVersion.charAt(6))) * 10
                + Integer.parseInt(String.valueOf(javaVersion.charAt(7)));
        }

        // "1.6.0_10" is the lowest version accepted: 1.6.0 from update 10, later ones with any.
        if (!(versionValue > 160 || (versionValue == 160 && update >= 10))) {
            if (Platform.isWindows()) {
                String runCPP = "Cpp-AkisKartIzlemeAraci.exe";
                // The native tool is started by name, relative to the working directory.
                Runtime.getRuntime().exec(runCPP);
            } else {
                JOptionPane.showMessageDialog(null, "JRE 6.10 or an upper version is required", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {

            // set logger
            CommonGUIParameters.logger = Logger.getLogger("AkiaLog");

            String logPath = null;

            // load init parameters 
            InitializationFile.loadInitParameters();
            // set log level
            CommonGUIParameters.logLevel = InitializationFile.getLogLevel();
            // get language
            InitializationFile.getLanguage();

            // A log file is opened only when LOG_LEVEL is above 0. Levels above 1 add the
            // Enter/DONE traces and APDU dumps.
            if (CommonGUIParameters.logLevel > 0) {
                logPath = (String) Paths.pathsMap.get(Paths.pathClass.akiaLog_path);

                try {
                    // true appends to the existing log instead of overwriting it.
                    FileHandler fh = new FileHandler(logPath, true);
                    CommonGUIParameters.logger.addHandler(fh);
                    CommonGUIParameters.logger.setLevel(Level.ALL);
                    fh.setFormatter(new LogFormatter());
                } catch (Exception ex) {
                }

                CommonGUIParameters.logger.info("#####  START  ##### \n\n\n\n");

                // write paths varibale to logs
                Paths.recordPaths();
            }


            Locale locale = new Locale(InitializationFile.getLanguage());

            // Must be set before FrameMain is built and before any card connection, since both
            // read localized messages.
            CommonGUIParameters.languages = ResourceBundle.getBundle("BusinessLayer.Messages", locale);

            // let the look and feel decorate frames
            FrameMain.setDefaultLookAndFeelDecorated(true);
            Window mainframe = new FrameMain();
            mainframe.setVisible(true);

            if (InitializationFile.getUpdateChoice().contains("YES")) {

                // there is a new update 
                if (PanelAkiaInfo.isThereNewUpdate()) {
                    int choice = CommonGUIParameters.getInstance().showConfirmationDialog(CommonGUIParameters.languages.getString("M_Update"));

                    // Yes keeps YES, and No writes NO so the check is skipped on later starts. Any
                    // other result leaves the file unchanged.
                    if (choice == JOptionPane.YES_OPTION) {
                        InitializationFile.setUpdateChoice("YES");
                    }

                    if (choice == JOptionPane.NO_OPTION) {
                        InitializationFile.setUpdateChoice("NO");
                    }
                }// if there is new vers - are we going to show 

            }
        }// if not correct java
    }
}
