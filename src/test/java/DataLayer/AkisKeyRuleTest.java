/*
 * Builds bare AkisKey objects, sets their algorithm and components bytes, calls setProperties and
 * turns type and the three flags into one string, so each assertion checks every derived field at
 * once.
 */
package DataLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * AkisKey.setProperties: the algorithm code names the key type and marks secret keys; bit 0x20
 * of the components marks a public key.
 */
class AkisKeyRuleTest {

    private static String props(int algorithm, int components) {
        AkisKey key = new AkisKey();
        // The ints are cast to byte, so 0xA0 and 0xDF become negative bytes; the public flag still
        // follows bit 0x20 alone.
        key.algorithm = (byte) algorithm;
        key.components = (byte) components;
        key.setProperties();
        return key.type + " secret=" + key.isSecret + " public=" + key.isPublic + " private=" + key.isPrivate;
    }

    @Test
    void algorithmCodesNameTheKeyAndMarkSecretKeys() {
        assertEquals("DES secret=true public=false private=false", props(0x01, 0x00));
        assertEquals("3DES secret=true public=false private=false", props(0x02, 0x00));
        assertEquals("AES secret=true public=false private=false", props(0x04, 0x00));
        assertEquals("RSA secret=false public=false private=false", props(0x0C, 0x00));
        // An algorithm code outside the named ones gives the plain type "Key" and no flag.
        assertEquals("Key secret=false public=false private=false", props(0x03, 0x00));
    }

    @Test
    void onlyComponentBit20MarksAPublicKey() {
        assertEquals("RSA secret=false public=true private=false", props(0x0C, 0x20));
        // 0xA0 has bit 0x20 and 0x80 set, so the key is public; 0xDF sets every bit except 0x20,
        // so it is not.
        assertEquals("RSA secret=false public=true private=false", props(0x0C, 0xA0));
        assertEquals("RSA secret=false public=false private=false", props(0x0C, 0xDF));
        assertEquals("RSA secret=false public=false private=false", props(0x0C, 0x80));
    }
}
