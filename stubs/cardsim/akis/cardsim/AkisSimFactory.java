// Stand-in for the card reader and the card: the TerminalFactorySpi of the "AkisSim" provider.
// It hands out the readers of the card image.
package akis.cardsim;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public class AkisSimFactory extends TerminalFactorySpi {

    /** TerminalFactory.getInstance passes its parameters object here; none is used. */
    public AkisSimFactory(Object params) {
    }

    @Override
    protected CardTerminals engineTerminals() {
        return new AkisSimTerminals();
    }
}
