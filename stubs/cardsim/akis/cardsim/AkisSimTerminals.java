// Stand-in for the card reader and the card: the CardTerminals of the "AkisSim" provider.
// Every call reads the card image again: one terminal per directory readers/<n> (in n order)
// that holds the file "plugged"; a card is present while "inserted" exists.
package akis.cardsim;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

public class AkisSimTerminals extends CardTerminals {

    /** Image root: $AKIS_CARD_IMAGE, default /var/lib/akis/card-image. */
    static File imageRoot() {
        String root = System.getenv("AKIS_CARD_IMAGE");
        if (root == null || root.isEmpty()) {
            root = "/var/lib/akis/card-image";
        }
        return new File(root);
    }

    /** The plugged readers of the image, in the numeric order of their directories. */
    static List<AkisSimTerminal> pluggedTerminals() {
        List<AkisSimTerminal> terminals = new ArrayList<AkisSimTerminal>();
        File[] dirs = new File(imageRoot(), "readers").listFiles();
        if (dirs == null) {
            return terminals;
        }
        Arrays.sort(dirs, (a, b) -> Integer.compare(number(a), number(b)));
        for (File dir : dirs) {
            if (number(dir) >= 0 && new File(dir, "plugged").exists()) {
                terminals.add(new AkisSimTerminal(dir));
            }
        }
        return terminals;
    }

    private static int number(File dir) {
        try {
            return Integer.parseInt(dir.getName());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    @Override
    public List<CardTerminal> list(State state) throws CardException {
        if (state == null) {
            throw new NullPointerException("state");
        }
        List<CardTerminal> result = new ArrayList<CardTerminal>();
        for (AkisSimTerminal terminal : pluggedTerminals()) {
            boolean present = terminal.isCardPresent();
            switch (state) {
                case ALL:
                    result.add(terminal);
                    break;
                case CARD_PRESENT:
                    if (present) result.add(terminal);
                    break;
                case CARD_ABSENT:
                    if (!present) result.add(terminal);
                    break;
                default:
                    // CARD_INSERTION and CARD_REMOVAL follow waitForChange, which the program does not use
                    break;
            }
        }
        return result;
    }

    /** The program polls through PKCS#11 and never waits here. */
    @Override
    public boolean waitForChange(long timeout) throws CardException {
        throw new UnsupportedOperationException("waitForChange");
    }
}
