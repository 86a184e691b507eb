/*
 * Calls PinPolicy.controlPinPolicy with candidate PINs and cards built by RuleSupport.card,
 * expecting null for an accepted PIN and otherwise the English message text of the first rule
 * broken. The policy string is set in an empty Properties installed as
 * InitializationFile.configFile, so PIN_POLICY is the only setting the check can see; the saved
 * object is restored after each test.
 */
package BusinessLayer;

import static BusinessLayer.RuleSupport.card;
import static BusinessLayer.RuleSupport.msg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import DataLayer.AkisCard;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PinPolicy.controlPinPolicy: the card's length limits first, then Turkish letters, then the
 * PIN_POLICY of the settings file.
 */
class PinPolicyRuleTest {

    private Properties saved;

    @BeforeEach
    void setUp() {
        RuleSupport.loadMessages();
        saved = InitializationFile.configFile;
        // Empty, so no key from the real settings file or another test reaches the check.
        InitializationFile.configFile = new Properties();
    }

    @AfterEach
    void tearDown() {
        InitializationFile.configFile = saved;
    }

    private static void policy(String value) {
        InitializationFile.configFile.setProperty("PIN_POLICY", value);
    }

    @Test
    void cardLimitsAreInclusiveAndComeFirst() {
        // An all-zero policy demands nothing, which leaves only the card's limits to reject a PIN.
        policy("0000000000");
        AkisCard card = card(4, 8);
        assertNull(PinPolicy.controlPinPolicy("1234", card));
        assertNull(PinPolicy.controlPinPolicy("12345678", card));
        assertEquals(msg("M_InsufficientPINLength"), PinPolicy.controlPinPolicy("123", card));
        assertEquals(msg("M_VeryLongPINLength"), PinPolicy.controlPinPolicy("123456789", card));
        // With a card minimum of 0 an empty PIN is still refused, with its own zero-length
        // message.
        assertEquals(msg("M_PINlengthZero"), PinPolicy.controlPinPolicy("", card(0, 8)));
        // the card's limits win over a Turkish letter in a too long PIN
        assertEquals(msg("M_VeryLongPINLength"), PinPolicy.controlPinPolicy("ş12345678", card));
    }

    @Test
    void turkishLettersOfBothCasesAreRefusedBeforeTheFilePolicy() {
        // Demands 5 digits, so "abcu", with the plain letters c and u, passes the letter check and
        // fails on digits instead.
        policy("0000000500");
        AkisCard card = card(1, 16);
        for (String letter : new String[]{"ç", "ı", "ğ", "ö", "ş", "ü", "Ç", "İ", "Ğ", "Ö", "Ş", "Ü"}) {
            assertEquals(msg("M_NoTurkishCharPIN"), PinPolicy.controlPinPolicy("ab" + letter, card), letter);
        }
        assertEquals(msg("M_InsufficientDigit"), PinPolicy.controlPinPolicy("abcu", card));
    }

    @Test
    void filePolicyCountsEveryCharacterClass() {
        // length 10, 2 lower, 1 upper, 5 digits, 1 special
        policy("1002010501");
        AkisCard card = card(4, 16);
        // Length 10: lower a and b (2), upper C (1), digits 12345 (5), and the space and "!" as
        // special characters.
        assertNull(PinPolicy.controlPinPolicy("ab C12345!", card));
        // Eight characters against the required 10, though every class is present.
        assertEquals(msg("M_InsufficientPINLength"), PinPolicy.controlPinPolicy("aB12345!", card));
        assertEquals(msg("M_InsufficientLowCase"), PinPolicy.controlPinPolicy("aBC123456!", card));
        assertEquals(msg("M_InsufficientHighCase"), PinPolicy.controlPinPolicy("abc123456!", card));
        assertEquals(msg("M_InsufficientDigit"), PinPolicy.controlPinPolicy("abCdef123!", card));
        assertEquals(msg("M_InsufficientSpecialChar"), PinPolicy.controlPinPolicy("abCd123456", card));
    }
}
