// Stand-in for the card reader and the card: the CardTerminals of the "AkisSim" provider.
// Every call reads the card image again: one terminal per directory readers/<n> (in n order)
// that holds the file "plugged"; a card is present while "inserted" exists.
package akis.cardsim;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

public class AkisSimTerminals extends CardTerminals {

    /**
     * Card presence per reader name when the last waitForChange began and when it returned; null
     * before the first one. CARD_INSERTION and CARD_REMOVAL report the change between the two.
     */
    private Map<String, Boolean> previousState = null;
    private Map<String, Boolean> lastState = null;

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

    private static Map<String, Boolean> currentState() {
        Map<String, Boolean> state = new HashMap<String, Boolean>();
        for (AkisSimTerminal terminal : pluggedTerminals()) {
            state.put(terminal.getName(), terminal.isCardPresent());
        }
        return state;
    }

    @Override
    public List<CardTerminal> list(State state) throws CardException {
        if (state == null) {
            throw new NullPointerException("state");
        }
        List<CardTerminal> result = new ArrayList<CardTerminal>();
        for (AkisSimTerminal terminal : pluggedTerminals()) {
            boolean present = terminal.isCardPresent();
            Boolean before = (previousState == null) ? null : previousState.get(terminal.getName());
            Boolean after = (lastState == null) ? null : lastState.get(terminal.getName());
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
                case CARD_INSERTION:
                    if (before != null && !before && after != null && after) result.add(terminal);
                    break;
                case CARD_REMOVAL:
                    if (before != null && before && after != null && !after) result.add(terminal);
                    break;
            }
        }
        return result;
    }

    /**
     * Polls the image until a card or a reader comes or goes. As the API asks, a change since the
     * previous call returns at once, and the first call only blocks.
     */
    @Override
    public boolean waitForChange(long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        Map<String, Boolean> start = currentState();
        if (lastState != null && !start.equals(lastState)) {
            previousState = lastState;
            lastState = start;
            return true;
        }
        long end = System.currentTimeMillis() + timeout;
        while (timeout == 0 || System.currentTimeMillis() < end) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                throw new CardException("interrupted", ex);
            }
            Map<String, Boolean> now = currentState();
            if (!now.equals(start)) {
                previousState = start;
                lastState = now;
                return true;
            }
        }
        previousState = start;
        lastState = start;
        return false;
    }
}
