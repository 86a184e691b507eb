package BusinessLayer;

import DataLayer.AkisCard;

import GUILayer.CommonGUIParameters;

/**
 * 
 * Checking of pin properties
 *
 */
public class PinPolicy {

     /**
     * Verifies Pin codes applicating rules
     * @param pin: newly created Pin value
     * @param card : current AKis class object kept current card's properties
     * @return returns pin policy error message, It if is null then pin can be created
     */
    public static String controlPinPolicy(String pin, AkisCard card) {

        // The checks run in order and stop at the first failure: card length, then Turkish
        // characters, then initialization-file rules. Only that first message is returned.
        String error = PinPolicy.controlPinLength(pin, card);

        if (error == null) {
            error = PinPolicy.containsTurkishCaracter(pin);
            if (error == null) {
                error = PinPolicy.controlInitFilePinOptions(pin);
            }
        }

        return error;
    }

    /**
     * Checks the pin length against the card's minimum and maximum pin lengths.
     * @param pin string new pin value
     * @param card current AKis class object kept current card's properties
     * @return returns error message or null
     */
    public static String controlPinLength(String pin, AkisCard card) {

        // Length counts UTF-16 chars. A null pin throws NullPointerException. An empty pin fails
        // here before the card limits are checked, even when ulMinPinLen is zero.
        if (pin.length() == 0) {
            return CommonGUIParameters.languages.getString("M_PINlengthZero");
        }
        // Both bounds are inclusive: a pin of exactly ulMinPinLen or ulMaxPinLen characters
        // passes.
        if (pin.length() < card.ulMinPinLen) {
            return CommonGUIParameters.languages.getString("M_InsufficientPINLength");
        }
        if (pin.length() > card.ulMaxPinLen) {
            return CommonGUIParameters.languages.getString("M_VeryLongPINLength");
        }

        return null;
    }

    /**
     * Checks pin requirements from the initialization file like min length and
     * counts of lower case, upper case, digit and special characters
     * @param pin string new pin code
     * @return returns error message or null 
     */
    public static String controlInitFilePinOptions(String pin) {

        int lowerCase = 0;
        int upperCase = 0;
        int digit = 0;
        int special;

        // The length checks are repeated because this method is public and can be called on its
        // own.
        if (pin.length() == 0) {
            return CommonGUIParameters.languages.getString("M_PINlengthZero");
        }
        if (pin.length() < InitializationFile.getMinPinLength()) {
            return CommonGUIParameters.languages.getString("M_InsufficientPINLength");
        }

        // Each character falls into at most one class. Character.isDigit also accepts non-ASCII
        // digits, and non-ASCII letters count as lower or upper case.
        for (int i = 0; i < pin.length(); i++) {
            if (Character.isLowerCase(pin.charAt(i))) {
                lowerCase++;
            } else if (Character.isUpperCase(pin.charAt(i))) {
                upperCase++;
            } else if (Character.isDigit(pin.charAt(i))) {
                digit++;
            }
        }
        // Anything not counted above is special, including spaces. For example, "aB3!x" gives 2
        // lower, 1 upper, 1 digit and 1 special.
        special = pin.length() - lowerCase - upperCase - digit;

        if (lowerCase < InitializationFile.getMinLowerCasePinLength()) {
            return CommonGUIParameters.languages.getString("M_InsufficientLowCase");
        }
        if (upperCase < InitializationFile.getMinUpperCasePinLength()) {
            return CommonGUIParameters.languages.getString("M_InsufficientHighCase");
        }
        if (digit < InitializationFile.getMinDigitPinLength()) {
            return CommonGUIParameters.languages.getString("M_InsufficientDigit");
        }
        if (special < InitializationFile.getMinSpecialPinLength()) {
            return CommonGUIParameters.languages.getString("M_InsufficientSpecialChar");
        }
        return null;
    }

    /**
     * Checks Turkish caracters in pin code 
     * @param pin new created pin code string value
     * @return returns null or error message
     */
    public static String containsTurkishCaracter(String pin) {

        // Matching is by exact character, so both cases of each letter are listed.
        String[] turkceStr = new String[]{"ç", "ı", "ğ", "ö", "ş", "ü", "Ç", "İ", "Ğ", "Ö", "Ş", "Ü"};

        for (int i = 0; i < turkceStr.length; i++) {
            if (pin.contains(turkceStr[i])) {
                return CommonGUIParameters.languages.getString("M_NoTurkishCharPIN");
            }
        }
        return null;
    }

}
