// Stand-in for the card reader and the card: the javax.smartcardio Provider of type "AkisSim".
// It is registered by stubs/cardsim/java.security and chosen with
// -Djavax.smartcardio.TerminalFactory.DefaultType=AkisSim; the readers and cards it shows come
// from the card image ($AKIS_CARD_IMAGE, default /var/lib/akis/card-image).
package akis.cardsim;

import java.security.Provider;

public class AkisSimProvider extends Provider {

    public AkisSimProvider() {
        super("AkisSim", "1.0", "Stand-in card readers and AKIS cards read from the card image");
        put("TerminalFactory.AkisSim", AkisSimFactory.class.getName());
    }
}
