// Stand-in for the card reader and the card: one CardTerminal of the "AkisSim" provider, i.e. a
// reader directory readers/<n> of the card image. Its name is the file "name" (the same text the
// PKCS#11 stand-in gives as slot description); a card is present while the file "inserted" exists.
package akis.cardsim;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

public class AkisSimTerminal extends CardTerminal {

    private final File dir;
    private final String name;

    AkisSimTerminal(File dir) {
        this.dir = dir;
        String n = AkisSimCard.readText(new File(dir, "name"));
        this.name = (n == null) ? "AKIS Reader " + dir.getName() : n;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Gives a new card at the MF. Only T=1 (or "*") is offered. A pulled card throws a
     * CardException whose message holds the program's M_NoCardInReader text in both languages,
     * since JavaSmartCardIO.connecttoCard stops its connect retries only on that text.
     */
    @Override
    public Card connect(String protocol) throws CardException {
        if (!protocol.equals("T=1") && !protocol.equals("*")) {
            throw new CardException("Protocol not supported: " + protocol);
        }
        if (!isCardPresent()) {
            throw new CardException(noCardMessage());
        }
        File mf = new File(new File(dir, "card"), "3f00");
        if (!mf.isDirectory()) {
            throw new CardException("The card does not answer (no card/3f00 in " + dir + ")");
        }
        return new AkisSimCard(this, dir);
    }

    @Override
    public boolean isCardPresent() {
        return new File(dir, "plugged").exists() && new File(dir, "inserted").exists();
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        return waitFor(true, timeout);
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        return waitFor(false, timeout);
    }

    private boolean waitFor(boolean present, long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        long end = System.currentTimeMillis() + timeout;
        while (isCardPresent() != present) {
            if (timeout != 0 && System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                throw new CardException("interrupted", ex);
            }
        }
        return true;
    }

    private static String noCardMessage() {
        String message = "No card in reader";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String bundle : new String[] {"BusinessLayer/Messages.properties", "BusinessLayer/Messages_eng.properties"}) {
            try (InputStream in = loader.getResourceAsStream(bundle)) {
                Properties texts = new Properties();
                texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                message += " / " + texts.getProperty("M_NoCardInReader");
            } catch (Exception ex) {
                // the program's messages are not on the class path (e.g. a test program)
            }
        }
        return message;
    }

    @Override
    public String toString() {
        return "AkisSim terminal " + name;
    }
}
