package BusinessLayer;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.wrapper.PKCS11;

/**
 * PKCS#11 Factory class
 * get AkisP11.dll and return the as PKCS11 wrapper instance
 * 
 */
public class PKCS11Factory {

    private PKCS11Factory() {
    }
    public static boolean isPKCS11dllExist = true;
    public static String OS = null;

    public enum OSType {

        Windows, Linux
    }

    /**
     * getInstance method return the C_GetFunctionList as PKCS11 instance
     *
     * @return PKCS11
     */
    public synchronized static PKCS11 getInstance() {

        // A failed load is swallowed and leaves instance null, so the next call tries again.
        if (instance == null && isPKCS11dllExist) {
            try {
                instance = PKCS11.getInstance(
                        (String) Paths.pathsMap.get(Paths.pathClass.AKISP11_path),
                        "C_GetFunctionList", null, false);
            } catch (Exception ex) {
            }
            isPKCS11dllExist = true;
        }

        return instance;
    }

    /**
     * renewInstance method drops the cached module and loads the PKCS11
     * instance again
     */
    public synchronized static void renewInstance() {

        // Paths are reloaded first so that a changed library location is used.
        Paths.setPaths();

        String pkcs11config = "name=SmartCard" + "\n" + "library="
                + Paths.pathsMap.get(Paths.pathClass.AKISP11_path) + "\n";
        Provider pkcs11provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11config);

        Map m = new HashMap();
        try {
            // moduleMap is a static field of PKCS11, so the object passed to get() is ignored.
            // Removing the library path makes the getInstance call below load the module again
            // instead of returning the cached one.
            Field field = PKCS11.class.getDeclaredField("moduleMap");
            field.setAccessible(true);
            m = (Map) field.get(pkcs11provider);
            m.remove(Paths.pathsMap.get(Paths.pathClass.AKISP11_path));
        } catch (Exception ex) {
        }

        try {
            if (instance != null) {
                try {
                    // The old module is finalized before the new one is loaded.
                    instance.C_Finalize(null);
                } catch (Throwable ex) {
                    Logger.getLogger(PKCS11Factory.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // addProvider does nothing when a provider with the same name is already installed, so
            // repeated renewals add it only once.
            Security.addProvider(pkcs11provider);
            instance = PKCS11.getInstance(
                    (String) Paths.pathsMap.get(Paths.pathClass.AKISP11_path),
                    "C_GetFunctionList", null, false);
        } catch (Exception ex) {
            // the old module may be finalized already: getInstance loads it again on its next call
            instance = null;
        }

        isPKCS11dllExist = true;

    }

    /**
     * Replaces the cached instance without finalizing the previous one.
     */
    public static void setInstance(PKCS11 ins) {
        instance = ins;
    }
    /** cached PKCS#11 wrapper instance */
    private static PKCS11 instance = null;
}
