// Stand-in for the card reader and the card: the basic CardChannel of an "AkisSim" card. It hands
// every command APDU to the card (AkisSimCard.process) and returns its answer.
package akis.cardsim;

import java.nio.ByteBuffer;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class AkisSimChannel extends CardChannel {

    private final AkisSimCard card;

    AkisSimChannel(AkisSimCard card) {
        this.card = card;
    }

    @Override
    public Card getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        card.checkConnected();
        return 0;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardException {
        return new ResponseAPDU(card.process(command));
    }

    @Override
    public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
        byte[] commandBytes = new byte[command.remaining()];
        command.get(commandBytes);
        byte[] answer = card.process(new CommandAPDU(commandBytes));
        response.put(answer);
        return answer.length;
    }

    @Override
    public void close() throws CardException {
        throw new IllegalStateException("The basic channel cannot be closed");
    }
}
