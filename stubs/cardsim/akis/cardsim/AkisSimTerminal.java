// Stand-in for the card reader and the card: one CardTerminal of the "AkisSim" provider, i.e. a
// reader directory readers/<n> of the card image. Its name is the file "name" (the same text the
// PKCS#11 stand-in gives as slot description); a card is present while the file "inserted" exists.
package akis.cardsim;

import java.io.File;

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
     * Gives a new card at the MF. Only T=1 (or "*") is offered.
     */
    @Override
    public Card connect(String protocol) throws CardException {
        if (!protocol.equals("T=1") && !protocol.equals("*")) {
            throw new CardException("Protocol not supported: " + protocol);
        }
        if (!isCardPresent()) {
            throw new CardException("No card in reader");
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

    /** The program polls through PKCS#11 and never waits here. */
    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        throw new UnsupportedOperationException("waitForCardPresent");
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        throw new UnsupportedOperationException("waitForCardAbsent");
    }

    @Override
    public String toString() {
        return "AkisSim terminal " + name;
    }
}
