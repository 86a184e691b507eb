package DataLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BusinessLayer.Conversions;
import BusinessLayer.RuleSupport;
import DataLayer.AkisCard.OSVersion;
import GUILayer.CommonGUIParameters;

import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * AkisCard.getHistorical (where the historical bytes of an ATR start) and the OS version looked
 * up from them. The ATRs come from a terminal of this test's own, put in the terminal list that
 * JavaSmartCardIO.connecttoCard searches by reader name.
 */
class AkisCardAtrRuleTest {

    private List<CardTerminal> saved;

    @BeforeEach
    void setUp() {
        RuleSupport.loadMessages();
        saved = CommonGUIParameters.cardTerminalList;
    }

    @AfterEach
    void tearDown() {
        CommonGUIParameters.cardTerminalList = saved;
    }

    private static byte[] atr(String hex) {
        return Conversions.hexStringtohexByte(hex.replace(" ", ""));
    }

    @Test
    void historicalBytesFollowEveryInterfaceByte() {
        AkisCard card = new AkisCard(0, 0, 0, "r");
        // T0 8F, TD1 80, TD2 01: 15 historical bytes from index 4
        assertTrue(card.getHistorical(atr("3B 8F 80 01 80 4F 0C A0 00 00 03 06 03 00 01 00 00 00 00 6A")));
        assertEquals(4, card.histOffset);
        assertEquals(15, card.histLen);
        // TA1 TB1 TC1 without TD1: from index 5
        assertTrue(card.getHistorical(atr("3B 7A 11 22 33 00 01 02 03 04 05 06 07 08 09")));
        assertEquals(5, card.histOffset);
        assertEquals(10, card.histLen);
        // TA1 TC1 TD1(TA2 TD2), TD2 without more: from index 7
        assertTrue(card.getHistorical(atr("3B D5 18 FF 91 FE 01 01 02 03 04 05")));
        assertEquals(7, card.histOffset);
        assertEquals(5, card.histLen);
    }

    @Test
    void badAtrIsRefusedAndKeepsTheLastValues() {
        AkisCard card = new AkisCard(0, 0, 0, "r");
        card.getHistorical(atr("3B 7A 11 22 33 00 01 02 03 04 05 06 07 08 09"));
        // 34 bytes
        assertFalse(card.getHistorical(new byte[34]));
        // TA1 TB1 TC1 TD1 announced, the ATR ends before them
        assertFalse(card.getHistorical(atr("3B F0 11 22")));
        // TD1 announced, the ATR ends with T0
        assertFalse(card.getHistorical(atr("3B 80")));
        assertEquals(5, card.histOffset);
        assertEquals(10, card.histLen);
    }

    private static OSVersion versionOf(String atrHex) {
        CommonGUIParameters.cardTerminalList = List.of(new Terminal("AKIS Reader 7", atr(atrHex)));
        return new AkisCard(7, 0, 0, "AKIS Reader 7").getVersion();
    }

    @Test
    void versionCodeAfterTheUekaeMarker() {
        // category 80 or 00: "UEKAE" two bytes on, the code after it
        assertEquals(OSVersion.AKIS_V121i, versionOf("3B 89 80 01 80 57 55 45 4B 41 45 12 52 F5"));
        assertEquals(OSVersion.UKIS_V121s, versionOf("3B 09 00 57 55 45 4B 41 45 12 A1"));
        assertEquals(OSVersion.AKIS_V122n, versionOf("3B 09 00 57 55 45 4B 41 45 12 93"));
        // the marker as the first historical byte: v1.0i, whatever follows
        assertEquals(OSVersion.AKIS_V10i, versionOf("3B 07 55 45 4B 41 45 13 12"));
        // an unknown code, a wrong marker, no card in the list
        assertEquals(OSVersion.Unknown, versionOf("3B 09 80 57 55 45 4B 41 45 12 99"));
        assertEquals(OSVersion.Unknown, versionOf("3B 09 80 57 55 45 4B 41 58 12 52"));
        // a card with no historical bytes, and one with category 80 and five of them
        assertEquals(OSVersion.Unknown, versionOf("3B 00"));
        assertEquals(OSVersion.Unknown, versionOf("3B 05 80 57 55 45 4B"));
        CommonGUIParameters.cardTerminalList = List.of();
        assertEquals(OSVersion.Unknown, new AkisCard(7, 0, 0, "AKIS Reader 7").getVersion());
    }

    /** A reader with a card in it that answers nothing but its ATR. */
    private static final class Terminal extends CardTerminal {
        private final String name;
        private final byte[] atr;

        Terminal(String name, byte[] atr) {
            this.name = name;
            this.atr = atr;
        }

        public String getName() {
            return name;
        }

        public boolean isCardPresent() {
            return true;
        }

        public boolean waitForCardPresent(long timeout) {
            return true;
        }

        public boolean waitForCardAbsent(long timeout) {
            return false;
        }

        public Card connect(String protocol) {
            return new Card() {
                public ATR getATR() {
                    return new ATR(atr);
                }

                public String getProtocol() {
                    return protocol;
                }

                public CardChannel getBasicChannel() {
                    throw new IllegalStateException();
                }

                public CardChannel openLogicalChannel() {
                    throw new IllegalStateException();
                }

                public void beginExclusive() {
                }

                public void endExclusive() {
                }

                public byte[] transmitControlCommand(int code, byte[] command) {
                    throw new IllegalStateException();
                }

                public void disconnect(boolean reset) {
                }
            };
        }
    }
}
