package BusinessLayer;

/**
 * Conversions between byte arrays, hexadecimal strings and text used by the card functions and
 * the screens.
 *
 */
public class Conversions {

    /**
     * Converts a byte array to a lowercase hexadecimal string without separators
     * @param data byte array, e.g. {0x3F, 0x00}
     * @return hexadecimal string, e.g. "3f00"; null when data is null
     */
    public static String hexBytetoHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(data[i] & 0x0F, 16));
        }
        return sb.toString();
    }

    /**
     * Converts one byte to a two-character lowercase hexadecimal string
     * @param data byte, e.g. 0x2F
     * @return hexadecimal string, e.g. "2f"
     */
    public static String hexBytetoHexString(byte data) {
        return hexBytetoHexString(new byte[]{data});
    }

    /**
     * Converts a hexadecimal string (upper or lower case, no separators) to bytes
     * @param hexStr hexadecimal string, e.g. "3f00"
     * @return byte array, e.g. {0x3F, 0x00}; null when hexStr is null
     */
    public static byte[] hexStringtohexByte(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        // Her iki karakter bir byte; tek sayıda karakter varsa sondaki yarım byte atlanır.
        // Onaltılık olmayan bir karakter NumberFormatException fırlatır.
        byte[] data = new byte[hexStr.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Converts bytes to text, one character per byte. Control bytes (below 0x20 and 0x7F) are
     * shown as '.', every other byte as the character with the same code (0x41 gives 'A', 0xC5
     * gives 'Å'), the same way the PKCS#11 wrapper turns CKA_LABEL bytes into characters.
     * @param data bytes to show
     * @param isDFName true for a 16-byte DF name: its trailing padding bytes (0xFF or 0x00) are
     *        dropped first. false for file lines and the label in EF 2000: every byte is kept.
     * @return text; null when data is null
     */
    public static String hexBytetoPrintableString(byte[] data, boolean isDFName) {
        if (data == null) {
            return null;
        }
        int length = data.length;
        if (isDFName) {
            // DF isimleri 16 byte'a FF (ya da 00) ile tamamlanır
            while (length > 0 && (data[length - 1] == (byte) 0xFF || data[length - 1] == 0x00)) {
                length--;
            }
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int c = data[i] & 0xFF;
            // kontrol karakterleri tabloda ve mesajlarda '.' olarak gösterilir
            if (c < 0x20 || c == 0x7F) {
                sb.append('.');
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Converts a hexadecimal line to text, one character per byte, as hexBytetoPrintableString
     * does for file lines
     * @param hexStr hexadecimal string, e.g. "41420a"
     * @return text, e.g. "AB."; null when hexStr is null
     */
    public static String hexStringtoAsciiString(String hexStr) {
        return hexBytetoPrintableString(hexStringtohexByte(hexStr), false);
    }

    /**
     * Converts text to a lowercase hexadecimal string, two digits per character (the low byte of
     * each character), so a label read through the PKCS#11 wrapper gives back its own bytes
     * @param asciiStr text, e.g. "AB"
     * @return hexadecimal string, e.g. "4142"; null when asciiStr is null
     */
    public static String asciiStringtoHexString(String asciiStr) {
        if (asciiStr == null) {
            return null;
        }
        byte[] data = new byte[asciiStr.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) asciiStr.charAt(i);
        }
        return hexBytetoHexString(data);
    }

    /**
     * AKiS v1.0i takes PIN digits as values, not as ASCII codes: each character minus '0' (0x30),
     * so "1234" becomes the characters 0x01 0x02 0x03 0x04. The caller sends getBytes() of the
     * result with Lc = length(), so the string keeps one character per PIN character.
     * @param pin PIN as typed
     * @return PIN digit values as characters; null when pin is null
     */
    public static String asciiStrtoHexStr_v10PIN(String pin) {
        if (pin == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(pin.length());
        for (int i = 0; i < pin.length(); i++) {
            sb.append((char) ((pin.charAt(i) - 0x30) & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Shows a certificate serial number or an object ID as lowercase hexadecimal. CKA_SERIAL_NUMBER
     * is the DER encoding of an INTEGER (02, length, value): when data is exactly such an INTEGER,
     * only the value is shown, without the 00 sign byte DER puts before a value whose first bit is
     * set (02 03 00 8A 01 gives "8a01"). Any other data (an object's CKA_ID) is shown whole.
     * @param data DER INTEGER or raw bytes
     * @return hexadecimal string; null when data is null
     */
    public static String asn1encoder(byte[] data) {
        if (data == null) {
            return null;
        }
        int start = 0;
        int end = data.length;
        if (data.length > 2 && data[0] == 0x02) {
            int len = data[1] & 0xFF;
            int offset = 2;
            if (len > 0 && offset + len == data.length) {
                start = offset;
                if (len > 1 && data[start] == 0x00 && (data[start + 1] & 0x80) != 0) {
                    start++;
                }
            }
        }
        byte[] value = new byte[end - start];
        System.arraycopy(data, start, value, 0, value.length);
        return hexBytetoHexString(value);
    }
}
