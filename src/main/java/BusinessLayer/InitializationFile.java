/*
 * Loads a key/value settings file, whose path comes from Paths.pathsMap, into a shared static
 * Properties object and serves typed readings of it: a ten-digit PIN_POLICY string cut into five
 * two-digit minimums, a USER_TYPE number mapped to the UserType enum, plus log level, language and
 * two YES/NO display switches. loadInitParameters must run first, because every getter reads
 * configFile and both setters rewrite the iniFile it records. When the file cannot be opened or
 * parsed, fixed defaults are put in memory and nothing is written to disk. Each getter also falls
 * back to its own default when its key is missing. The two setters reread the file from disk,
 * replace one key's value and rewrite the whole file without touching configFile.
 */
package BusinessLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class prepare initialization file that includes parameters as log level
 * language, pin policy, user type, show update parameters
 *
 * ************** master algorithm *********************
 * InitializationFile.loadInitParameters(); InitializationFile.getLogLevel();
 * InitializationFile.getLanguage(); InitializationFile.getMinPinLength();
 * InitializationFile.getMinUpperCasePinLength();
 * InitializationFile.getMinLowerCasePinLength();
 * InitializationFile.getMinDigitPinLength();
 * InitializationFile.getMinSpecialPinLength();
 * InitializationFile.getUpdateChoice();
 *
 */
public class InitializationFile {

    /**
     * Shared by all getters and null until loadInitParameters runs, so a getter called earlier
     * throws NullPointerException.
     */
    public static Properties configFile;
    /**
     * Last value parsed by getLogLevel; nothing in this class reads it back.
     */
    private static int logLevel = 0;
    static InputStream in = null;
    /**
     * Assigned by loadInitParameters before the read is attempted, so it is set even when reading
     * fails; both setters reuse it as the file to rewrite.
     */
    static File iniFile;
    /**
     * Header that setPINPolicyChoice hands to Properties.store, which prefixes the first line with
     * '#' and keeps the '#' already opening each later line.
     */
    public static String comments = " USER TYPE = 0 : (end user) uygulama,dosya ve nesne yönetimi kapali, pfx yükle, varsayilan sertifika yap, kilit coz ve puk degistir deaktif\n"
            + "# USER TYPE = 1 :  uygulama,dosya ve nesne yönetimi kapali, pfx yükle ve varsayilan sertifika yap deaktif\n"
            + "# USER TYPE = 2 :  uygulama ve dosya yönetimi kapali\n"
            + "# USER TYPE = 3 : (admin) tüm fonksiyonlar acik\n"
            + "# LOG_LEVEL = 0/1/2\n"
            + "# LANGUAGE = TR / ENG\n"
            + "# MinPinLength: ilk iki basamaktaki decimal deger (10)\n"
            + "# MinLowerCase : sonraki iki basamaktaki decimal deger (2)\n"
            + "# MinUpperCase: ilk iki basamaktaki decimal deger (1)\n"
            + "# MinDigit : sonraki iki basamaktaki decimal deger (5)\n"
            + "# MinSpecialCharacter : sonraki iki basamaktaki decimal deger (1)\n"
            + "# örn: PIN_POLICY=1002010501\n"
            + "# internette yeni bir sürüm var mesajini göster(YES)/gösterme(NO)\n"
            + "# 2011 sonrasi sertifikalarda puk islemleri ksm den yapilir bilgisini göster(YES)/gösterme(NO)\n";

    /**
     * load init parameters to properties
     *
     * @throws IOException
     */
    public static void loadInitParameters() throws IOException {
        configFile = new Properties();

        try {
            // A missing path gives new File a null argument; the resulting exception is caught
            // below and the defaults are used.
            iniFile = new File((String) Paths.pathsMap.get(Paths.pathClass.akiaIni_path));
            in = new FileInputStream(iniFile);
            configFile.load(in);
            in.close();
        } catch (Exception ex) {
            // properties dosyasi acilamaz ya da okunamaz
            // default proeprties setleri yap 
            configFile.setProperty("PIN_POLICY", "0500000200");
            // The PIN_POLICY default "0500000200" reads as minimum length 5, then 0, 0, 2 and 0
            // for the four character-class fields; user type "0" maps to NORMALUSER.
            configFile.setProperty("USER_TYPE", "0");
            configFile.setProperty("LOG_LEVEL", "0");
            configFile.setProperty("LANGUAGE", "TR");
            configFile.setProperty("SHOW_UPDATE", "YES");
            configFile.setProperty("SHOW_PINPOLICY", "YES");
        }
    }

    /**
     * get min pin length
     *
     * @return
     */
    public static int getMinPinLength() {
        String policy = configFile.getProperty("PIN_POLICY");

        if (policy == null) {
            policy = "0500000200";
        }
        // The policy is five two-digit decimal fields, and this one is characters 0-1, so
        // "0500000200" gives 5. A policy shorter than a field's end index throws
        // StringIndexOutOfBoundsException, and a non-digit field throws NumberFormatException.
        return Integer.parseInt(policy.substring(0, 2));
    }

    /**
     * get default min lowercase pin length
     *
     * @return
     */
    public static int getMinLowerCasePinLength() {

        String policy = configFile.getProperty("PIN_POLICY");

        if (policy == null) {
            policy = "0500000200";
        }
        // Characters 2-3, returned as the lowercase minimum; "0500000200" gives 0.
        return Integer.parseInt(policy.substring(2, 4));
    }

    /**
     * get default min uppercase pin length
     *
     * @return
     */
    public static int getMinUpperCasePinLength() {

        String policy = configFile.getProperty("PIN_POLICY");

        if (policy == null) {
            policy = "0500000200";
        }
        // Characters 4-5, returned as the uppercase minimum.
        return Integer.parseInt(policy.substring(4, 6));
    }

    /**
     * get default min digit pin length
     *
     * @return
     */
    public static int getMinDigitPinLength() {

        String policy = configFile.getProperty("PIN_POLICY");

        if (policy == null) {
            policy = "0500000200";
        }
        // Characters 6-7; "0500000200" gives 2.
        return Integer.parseInt(policy.substring(6, 8));
    }

    /**
     * get default min special character pin length
     *
     * @return
     */
    public static int getMinSpecialPinLength() {
        String policy = configFile.getProperty("PIN_POLICY");

        if (policy == null) {
            policy = "0500000200";
        }

        // Last field, characters 8-9; anything after the tenth character is ignored.
        return Integer.parseInt(policy.substring(8, 10));
    }

    /**
     * get update choice variable YES: check for updates when app starts and
     * show a message, NO: don't check and don't show
     *
     * @return
     */
    public static String getUpdateChoice() {

        String update = configFile.getProperty("SHOW_UPDATE");

        if (update == null) {
            update = "YES";
        }
        // Returned as stored, with no trimming or case change; Main tests it with contains("YES").
        return update;
    }

    /**
     * get pin policy var
     *
     * @return
     */
    public static String getPINPolicyChoice() {
        String showPinPolicy = configFile.getProperty("SHOW_PINPOLICY");

        if (showPinPolicy == null) {
            showPinPolicy = "YES";
        }

        return showPinPolicy;
    }

    public enum UserType {

        NORMALUSER, ABNORMALUSER, ADMIN, SUPERADMIN
    };

    /**
     * get user type var
     *
     * @return
     */
    public static UserType getUserType() {

        String user = configFile.getProperty("USER_TYPE");

        if (user == null) {
            user = "0";
        }

        // A non-numeric USER_TYPE throws NumberFormatException here.
        int type = Integer.parseInt(user);

        UserType enumType = null;

        if (type == 0) {
            enumType = UserType.NORMALUSER;
        } else if (type == 1) {
            enumType = UserType.ABNORMALUSER;
        } else if (type == 2) {
            enumType = UserType.ADMIN;
        } else if (type == 3) {
            enumType = UserType.SUPERADMIN;
        }

        // Values 0 to 3 map in order to the four constants; any other number leaves enumType null,
        // so the caller gets null.
        return enumType;
    }

    /**
     * get log level var
     *
     * @return
     */
    public static int getLogLevel() {
        String log = configFile.getProperty("LOG_LEVEL");
        if (log == null) {
            log = "0";
        }

        // Parsed on every call and cached in logLevel; a non-numeric value throws
        // NumberFormatException.
        logLevel = Integer.parseInt(log);
        return logLevel;
    }

    /**
     * get language var
     *
     * @return
     */
    public static String getLanguage() {
        String lang = configFile.getProperty("LANGUAGE");
        if (lang == null) {
            lang = "TR";
        }

        // Main passes this value to new Locale, so it selects which Messages resource bundle is
        // loaded.
        return lang;
    }

    /**
     * set update choice
     *
     * @param choice
     * @return
     */
    public static boolean setUpdateChoice(String choice) {
        // If loadInitParameters never ran, or the file cannot be opened, the exception lands in
        // the catch and the method returns false.
        try {
            // init dosyası okunuyor
            InputStream iniStream = new FileInputStream(iniFile);
            Enumeration propNames = null;

            if (iniFile.exists()) {
                Properties prop = new Properties(), newprop = new Properties();
                prop.load(iniStream);
                propNames = prop.propertyNames();
                iniStream.close();
                String key = null, value = null;

                // Copies every key into a fresh Properties and substitutes choice for SHOW_UPDATE;
                // when the file has no SHOW_UPDATE key, none is added, yet the method still
                // returns true.
                while (propNames.hasMoreElements()) {
                    key = propNames.nextElement().toString();
                    value = prop.getProperty(key);

                    if (key.equals("SHOW_UPDATE")) {
                        value = choice;
                    }

                    newprop.put(key, value);
                }
                OutputStream outStream = new FileOutputStream(iniFile);
                // Rewrites the whole file with an empty header; comments in the file are not
                // carried over, because Properties.load keeps none, and key order follows
                // Properties iteration.
                newprop.store(outStream, "");
                outStream.close();
            }


            // configFile is not updated, so getUpdateChoice keeps returning the value loaded at
            // start.
            return true;
        } catch (Exception ex) {
            new Throwable("Akia.ini yazılamadı: " + ex);
            return false;
        }
    }

    /**
     * set pin policy choice
     *
     * @param choice
     * @return
     */
    public static boolean setPINPolicyChoice(String choice) {
        try {
            // init dosyası okunuyor
            InputStream iniStream = new FileInputStream(iniFile);
            Enumeration propNames = null;

            if (iniFile.exists()) {
                Properties prop = new Properties(), newprop = new Properties();
                prop.load(iniStream);
                propNames = prop.propertyNames();
                iniStream.close();
                String key = null, value = null;

                // Same copy-and-replace as setUpdateChoice, but for SHOW_PINPOLICY.
                while (propNames.hasMoreElements()) {
                    key = propNames.nextElement().toString();
                    value = prop.getProperty(key);

                    if (key.equals("SHOW_PINPOLICY")) {
                        value = choice;
                    }

                    newprop.put(key, value);
                }

                OutputStream outStream = new FileOutputStream(iniFile);
                // Unlike setUpdateChoice, this writes the comments text as the file header.
                newprop.store(outStream, InitializationFile.comments);
                outStream.close();

            }

            // As in setUpdateChoice, the in-memory configFile keeps the old SHOW_PINPOLICY value.
            return true;

        } catch (Exception ex) {
            new Throwable("Akia.ini yazılamadı: " + ex);
            return false;
        }
    }
}
