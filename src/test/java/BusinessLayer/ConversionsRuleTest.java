package BusinessLayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Conversions as the card functions and the screens use them: FIDs and APDU data as hex, DF
 * names and file lines as text, v1.0i PINs as digit values, serial numbers from DER.
 */
class ConversionsRuleTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    void hexBothWaysKeepsHighBytes() {
        assertEquals("3f00ff80", Conversions.hexBytetoHexString(bytes(0x3F, 0x00, 0xFF, 0x80)));
        assertEquals("0a", Conversions.hexBytetoHexString((byte) 0x0A));
        assertArrayEquals(bytes(0x3F, 0x00, 0xFF, 0x80), Conversions.hexStringtohexByte("3F00ff80"));
        assertEquals("414220c5", Conversions.asciiStringtoHexString("AB Å"));
    }

    @Test
    void textShowsControlBytesAsDotsAndTrimsOnlyDfNames() {
        byte[] name = bytes('P', 'K', 'C', 'S', '-', '1', '5', 0x00, 0xFF, 0xFF);
        assertEquals("PKCS-15", Conversions.hexBytetoPrintableString(name, true));
        assertEquals("PKCS-15.ÿÿ", Conversions.hexBytetoPrintableString(name, false));
        assertEquals("A.B.Å", Conversions.hexBytetoPrintableString(bytes('A', 0x0A, 'B', 0x7F, 0xC5), false));
        assertEquals("AB.", Conversions.hexStringtoAsciiString("41420a"));
    }

    @Test
    void v10PinBecomesDigitValues() {
        String pin = Conversions.asciiStrtoHexStr_v10PIN("1290");
        assertArrayEquals(bytes(1, 2, 9, 0), pin.getBytes());
        assertEquals(4, pin.length());
    }

    @Test
    void serialIsTheDerIntegerValueAndAnIdIsShownWhole() {
        assertEquals("8a01", Conversions.asn1encoder(bytes(0x02, 0x03, 0x00, 0x8A, 0x01)));
        assertEquals("007f", Conversions.asn1encoder(bytes(0x02, 0x02, 0x00, 0x7F)));
        // a CKA_ID, and bytes that only look like an INTEGER of another length
        assertEquals("01", Conversions.asn1encoder(bytes(0x01)));
        assertEquals("020500", Conversions.asn1encoder(bytes(0x02, 0x05, 0x00)));
    }
}
