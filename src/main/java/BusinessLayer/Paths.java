package BusinessLayer;

import GUILayer.CommonGUIParameters;

import com.sun.jna.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * Provides methods for store or get paths of files or libraries
 *
 */
public class Paths {

    /**
     * Raw map from the pathClass key names to path strings. Values come back as Object and are
     * joined with string concatenation, so a key that is absent would appear as "null". Only
     * setPaths fills it.
     */
    public static HashMap pathsMap = new HashMap();
    /**
     * Holds the key names in insertion order, used only to log entries in a fixed order. setPaths
     * appends without clearing, so calling it twice logs each key twice.
     */
    private static List<String> pathList = new ArrayList<String>();

    /**
     * Store Path names
     */
    public static class pathClass {

        /**
         * Equals the number of key names below. Nothing checks this count against pathsMap or
         * pathList.
         */
        public static int numberOfPaths = 15;
        public static String cDir = "dll_path";
        public static String programFiles_path = "programFiles_path";
        public static String akis_path = "akis_path";
        public static String akisTrace_path = "akisTrace_path";
        public static String AKISP11_path = "AKISP11_path";
        public static String AKISCSP_path = "AKISCSP_path";
        public static String AKISCSPsig_path = "AKISCSPsig_path";
        public static String akia_path = "akia_path";
        public static String akiaJar_path = "akiaJar_path";
        public static String akisLog_path = "akisLog_path";
        public static String akiaIni_path = "akiaIni_path";
        public static String akiaLog_path = "akiaLog_path";
        public static String AKISP11_fileName = "AKISP11_fileName";
        public static String AKISCSP_fileName = "AKISCSP_fileName";
        public static String AKISCSPsig_fileName = "AKISCSPsig_fileName";
    }

    /**
     * Fills pathsMap with the paths of files and libraries for the current
     * operating system as key-value pairs
     */
    public static void setPaths() {

        //Key names are combined both operating systems
        pathsMap.put(pathClass.cDir, "");
        // Every key is seeded with "" first, so both platform branches leave the same 15 keys
        // present, including those one platform does not use.
        pathList.add(pathClass.cDir);

        pathsMap.put(pathClass.programFiles_path, "");
        pathList.add(pathClass.programFiles_path);

        pathsMap.put(pathClass.akis_path, "");
        pathList.add(pathClass.akis_path);

        pathsMap.put(pathClass.akisTrace_path, "");
        pathList.add(pathClass.akisTrace_path);

        pathsMap.put(pathClass.AKISP11_path, "");
        pathList.add(pathClass.AKISP11_path);

        pathsMap.put(pathClass.AKISCSP_path, "");
        pathList.add(pathClass.AKISCSP_path);

        pathsMap.put(pathClass.AKISCSPsig_path, "");
        pathList.add(pathClass.AKISCSPsig_path);

        pathsMap.put(pathClass.akia_path, "");
        pathList.add(pathClass.akia_path);

        pathsMap.put(pathClass.akiaJar_path, "");
        pathList.add(pathClass.akiaJar_path);

        pathsMap.put(pathClass.akisLog_path, "");
        pathList.add(pathClass.akisLog_path);

        pathsMap.put(pathClass.akiaIni_path, "");
        pathList.add(pathClass.akiaIni_path);

        pathsMap.put(pathClass.akiaLog_path, "");
        pathList.add(pathClass.akiaLog_path);

        pathsMap.put(pathClass.AKISP11_fileName, "");
        pathList.add(pathClass.AKISP11_fileName);

        pathsMap.put(pathClass.AKISCSP_fileName, "");
        pathList.add(pathClass.AKISCSP_fileName);

        pathsMap.put(pathClass.AKISCSPsig_fileName, "");
        pathList.add(pathClass.AKISCSPsig_fileName);

        // Within each branch the order of puts matters. Later entries read cDir,
        // programFiles_path, akis_path, akisLog_path and akia_path, so those must be set before
        // the entries built from them.
        if (Platform.isWindows()) {
            //get operating system architecture
            if (Platform.is64Bit()) {
                //wow64 dir path is c:\windows\SysWOW64
                String path = System.getenv("winDir") + "\\" + "SysWOW64";
                // System.getenv returns null when the variable is unset, and concatenation then
                // gives a path starting with "null". The same applies to every getenv call below.
                pathsMap.put(pathClass.cDir, path);
            } //32 bit i386 x86 Operating systems
            else {
                //System32 dir path is c:\windows\System32
                String path = System.getenv("winDir") + "\\" + "system32";
                pathsMap.put(pathClass.cDir, path);
            }
            //get Windows Program Files Dir = c:\Program Files (x86)
            pathsMap.put(pathClass.programFiles_path, System.getenv("ProgramFiles"));
            //get Akis Manager Dir = C:\Program Files (x86)\AKIS
            pathsMap.put(pathClass.akis_path, pathsMap.get(pathClass.programFiles_path) + "\\AKIS");
            //get AkisLog Dir = c:\AkisLog
            pathsMap.put(pathClass.akisLog_path,
                    System.getenv("SystemDrive") + "\\AkisLog");
            //get AkisTrace.txt Path = c:\AkisLog\AkisTrace.txt
            pathsMap.put(pathClass.akisTrace_path, pathsMap.get(pathClass.akisLog_path) + "\\AkisTrace.txt");
            //get akisp11.dll Path = c:\windows\system32\akisp11.dll or c:\windows\SysWOW64\akisp11.dll
            pathsMap.put(pathClass.AKISP11_path, pathsMap.get(pathClass.cDir) + "\\akisp11.dll");
            //get akiscsp.dll Path = c:\windows\system32\akiscsp.dll or c:\windows\SysWOW64\akiscsp.dll
            pathsMap.put(pathClass.AKISCSP_path, pathsMap.get(pathClass.cDir) + "\\akiscsp.dll");
            //get akiscsp.sig Path = c:\windows\system32\akiscsp.sig or c:\windows\SysWOW64\akiscsp.sig
            pathsMap.put(pathClass.AKISCSPsig_path, pathsMap.get(pathClass.cDir) + "\\akiscsp.sig");
            //get AKiA Dir Path = c:\Program Files (x86)\AKIS\AKiA
            pathsMap.put(pathClass.akia_path, pathsMap.get(pathClass.akis_path) + "\\AKiA");
            //get AKiA.jar Path = c:\Program Files (x86)\AKIS\AKiA\AKiA.jar 
            pathsMap.put(pathClass.akiaJar_path, pathsMap.get(pathClass.akia_path) + "\\AKiA.jar");
            //get akia.ini Path = c:\AkisLog\akia.ini
            pathsMap.put(pathClass.akiaIni_path, pathsMap.get(pathClass.akisLog_path) + "\\akia.ini");
            //get AkiaLog.log Path = c:\AkisLog\AkiaLog.log
            pathsMap.put(pathClass.akiaLog_path, pathsMap.get(pathClass.akisLog_path) + "\\AkiaLog.log");

            // Bare file names are stored apart from the full paths so callers can use the library
            // name on its own.
            pathsMap.put(pathClass.AKISP11_fileName, "akisp11.dll");
            pathsMap.put(pathClass.AKISCSP_fileName, "akiscsp.dll");
            pathsMap.put(pathClass.AKISCSPsig_fileName, "akiscsp.sig");

            // Fills Registry.AKiSPackageVersion as a side effect; the returned table is not used.
            // If no package line is found, the field keeps its earlier value, which is "" at
            // start.
            Registry.getAkisPackageVersion();
            String[] temp = Registry.AKiSPackageVersion.split(" ");
            // Takes the last space-separated token. For example, "AKiS Yönetici X" gives "X".
            String version = temp[temp.length - 1];
            if (Registry.AKiSPackageVersion != null) {
                // Integer.valueOf(char) boxes the character's numeric code, not its digit value,
                // so the limits are compared against the codes at indexes 1, 3 and 4. A token
                // shorter than five characters throws StringIndexOutOfBoundsException, which is
                // caught and leaves the default log paths in place.
                try {
                    //older package versions use %SystemRoot%\AkisCSP as log directory
                    if (Integer.valueOf(version.charAt(1)) <= 49 && Integer.valueOf(version.charAt(3)) <= 51 && Integer.valueOf(version.charAt(4)) <= 54) {
                        // Both log entries are overwritten only when all three characters are
                        // within their limits.
                        pathsMap.put(pathClass.akisLog_path,
                                System.getenv("SystemRoot") + "\\AkisCSP");
                        pathsMap.put(pathClass.akiaLog_path, pathsMap.get(pathClass.akisLog_path) + "\\AkiaLog.log");
                    }
                } catch (Exception ex) {
                    //not any version information
                }
            }

        } else {
            //get AKIS P11 library name (libakisp11.so)
            pathsMap.put(pathClass.AKISP11_fileName, "libakisp11.so");

            //get AKIS CSP library name (akiscsp.dll)
            pathsMap.put(pathClass.AKISCSP_fileName, "");

            //get AKISCSP signature library name (akiscsp.sig)
            pathsMap.put(pathClass.AKISCSPsig_fileName, "");

            //get AKIS CSP library path (akiscsp.dll)
            pathsMap.put(pathClass.AKISCSP_path, "");

            //get AKISCSP signature library path (akiscsp.sig)
            pathsMap.put(pathClass.AKISCSPsig_path, "");

            //get Unix Program Files Dir = beacuse there are no folder same name kind of for Windows OS
            pathsMap.put(pathClass.programFiles_path, "");

            //beacuse there are no app folder kind of AKis Manager dir for Windows OS
            pathsMap.put(pathClass.akis_path, "");

            //get default Library Dir Path = /usr/lib
            pathsMap.put(pathClass.cDir, "/usr/lib");

            //get AKiA Dir in Share directory = /usr/share/akia
            pathsMap.put(pathClass.akia_path, "/usr/share/akia");

            //get AKiA.jar in AKiA directory = /usr/share/akia/akia.jar
            pathsMap.put(pathClass.akiaJar_path, pathsMap.get(pathClass.akia_path) + "/akia.jar");

            //get AKis LOG directory  = /var/log/akis
            pathsMap.put(pathClass.akisLog_path, "/var/log/akis");

            //get AKiA LOG file path = /var/log/akis/AkiaLog.log
            pathsMap.put(pathClass.akiaLog_path, pathsMap.get(pathClass.akisLog_path) + "/AkiaLog.log");

            //get akisp11 path in = /usr/lib/libakisp11.so
            pathsMap.put(pathClass.AKISP11_path, pathsMap.get(pathClass.cDir) + "/" + pathsMap.get(pathClass.AKISP11_fileName));

            //get akia.ini path in = /etc/akis/akia.conf
            pathsMap.put(pathClass.akiaIni_path, "/etc/akis/akia.conf");

            //get AKISTRACE.txt path Log file = /etc/akis/akis.conf
            pathsMap.put(pathClass.akisTrace_path, "/etc/akis/akis.conf");

        }

    }

    /**
     * Records path names to log file
     */
    public static void recordPaths() {

        // Logs the keys in the order setPaths added them. Logs nothing until setPaths has run.
        for (int i = 0; i < pathList.size(); i++) {
            CommonGUIParameters.logger.log(Level.INFO, pathList.get(i) + ": " + pathsMap.get(pathList.get(i)));
        }
    }

}
