// Stand-in for the card reader and the card: a connected AKIS card of the "AkisSim" provider.
// It answers the APDUs that the program (BusinessLayer.AKiSFunctions and AkisCIF) sends, from the
// card directory readers/<n>/card of the card image, which it reads on every command and into
// which it writes every change (PINs, PUKs, retry counters, EF contents). The session (current DF
// and EF, verified PINs, administration phase) lasts for one connection; every connect starts at
// the MF. It never asks for secure messaging.
//
// Card-level files under card/ (besides the DF tree 3f00/ of the contract), all text:
//   version  ATR version code, 4 hex digits (e.g. 1252 = AKIS_V121i), after the "UEKAE" marker
//   serial   the serial number that 80 1B 00 11 gives, hex digits
//   phase    life phase, 2 hex digits (a5 = operation); 00 CA 01 04 gives it at data[8]
// keys (optional, in a DF directory): one key per line, 4 hex bytes "ID ALGORITHM COMPONENTS
//   FEATURES" (algorithm 01 DES, 02 3DES, 04 AES, 0c RSA; components bit 20 = public key);
//   lines starting with # are skipped.
// Access byte (DF "access", EF "<fid>.access"): bit 02 = active, bit 04 = READ BINARY without PIN
//   (clear: the DF's PIN must be verified in this connection first), bit 01 = secure messaging.
package akis.cardsim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;

public class AkisSimCard extends Card {

    private final AkisSimTerminal terminal;
    private final File cardDir;
    private final File mf;
    private final ATR atr;
    private final AkisSimChannel channel;

    private boolean connected = true;
    private boolean removed = false;

    private File currentDF;
    private File currentEF;
    /** DF directories whose PIN was verified in this connection (the MF for the system PIN). */
    private final Set<File> verified = new HashSet<File>();
    private boolean admin = false;

    AkisSimCard(AkisSimTerminal terminal, File readerDir) {
        this.terminal = terminal;
        this.cardDir = new File(readerDir, "card");
        this.mf = new File(cardDir, "3f00");
        this.currentDF = mf;
        this.atr = new ATR(buildATR());
        this.channel = new AkisSimChannel(this);
    }

    /**
     * 3B 89 80 01, then 9 historical bytes 80 57 "UEKAE" v1 v2 (category 80, compact TLV tag 5 of
     * 7 bytes), then TCK. AkisCard.getVersion_usingHistoricalsinATR finds the marker 2 bytes after
     * the category byte and the version code after it.
     */
    private byte[] buildATR() {
        String version = readText(new File(cardDir, "version"));
        byte[] code = hexToBytes(version == null ? "1252" : version);
        byte[] hist = {(byte) 0x80, 0x57, 'U', 'E', 'K', 'A', 'E', code[0], code[1]};
        byte[] atrBytes = new byte[4 + hist.length + 1];
        atrBytes[0] = 0x3B;
        atrBytes[1] = (byte) (0x80 | hist.length);
        atrBytes[2] = (byte) 0x80;
        atrBytes[3] = 0x01;
        System.arraycopy(hist, 0, atrBytes, 4, hist.length);
        byte tck = 0;
        for (int i = 1; i < atrBytes.length - 1; i++) {
            tck ^= atrBytes[i];
        }
        atrBytes[atrBytes.length - 1] = tck;
        return atrBytes;
    }

    @Override
    public ATR getATR() {
        return atr;
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        checkConnected();
        return channel;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        checkConnected();
        throw new CardException("Logical channels are not supported");
    }

    @Override
    public void beginExclusive() throws CardException {
        checkConnected();
    }

    @Override
    public void endExclusive() throws CardException {
        checkConnected();
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        checkConnected();
        throw new CardException("Control commands are not supported");
    }

    @Override
    public void disconnect(boolean reset) throws CardException {
        connected = false;
        verified.clear();
        admin = false;
    }

    void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Card has been disconnected");
        }
    }

    /** Answers one command APDU: response data followed by SW1 SW2. */
    synchronized byte[] process(CommandAPDU apdu) throws CardException {
        checkConnected();
        if (removed || !terminal.isCardPresent()) {
            removed = true;
            throw new CardException("Card has been removed");
        }
        int cla = apdu.getCLA();
        int ins = apdu.getINS();
        int p1 = apdu.getP1();
        int p2 = apdu.getP2();
        byte[] data = apdu.getData();
        int ne = apdu.getNe();
        try {
            if ((cla & 0x0C) != 0) {
                return sw(0x6882);
            }
            if (cla == 0x00) {
                switch (ins) {
                    case 0xA4: return select(p1, data);
                    case 0xB0: return readBinary(p1, p2, ne);
                    case 0xD6: return updateBinary(p1, p2, data);
                    case 0x20: return verify(p1, p2, data);
                    case 0x24: return changeReferenceData(p1, p2, data);
                    case 0x2C: return resetRetryCounter(p1, p2, data);
                    case 0xCA: return getData(p1, p2);
                    case 0xDA: return putData(p1, p2, data);
                    case 0x04: return deactivateFile();
                    case 0xE4: return deleteFile(p1, data);
                    case 0xE0: return createFile(p1, data);
                    default: return sw(0x6D00);
                }
            }
            if (cla == 0x80) {
                switch (ins) {
                    case 0x18: return getDir(p1);
                    case 0x1B: return getSerial(p1, p2);
                    case 0x1F: return getKeys();
                    default: return sw(0x6D00);
                }
            }
            return sw(0x6E00);
        } catch (IOException ex) {
            return sw(0x6581); // memory failure: the image could not be read or written
        }
    }

    // ---------------------------------------------------------------- SELECT

    /**
     * P1 00 by FID (3F00, a child of the current DF, the parent DF or a child of it), 01 a child
     * DF (3F00 too), 02 an EF of the current DF, 04 a DF by name anywhere on the card.
     */
    private byte[] select(int p1, byte[] data) throws IOException {
        File target = null;
        if (p1 == 0x04) {
            target = findByName(mf, new String(data, StandardCharsets.ISO_8859_1));
        } else {
            if (data.length != 2) {
                return sw(0x6700);
            }
            String fid = toHex(data);
            if (fid.equals("3f00") && (p1 == 0x00 || p1 == 0x01)) {
                target = mf;
            } else if (p1 == 0x00) {
                target = child(currentDF, fid, true, true);
                if (target == null && !currentDF.equals(mf)) {
                    File parent = currentDF.getParentFile();
                    target = parent.getName().equals(fid) ? parent : child(parent, fid, true, true);
                }
            } else if (p1 == 0x01) {
                target = child(currentDF, fid, true, false);
            } else if (p1 == 0x02) {
                target = child(currentDF, fid, false, true);
            } else {
                return sw(0x6A86);
            }
        }
        if (target == null) {
            return sw(0x6A82);
        }
        if (target.isDirectory()) {
            currentDF = target;
            currentEF = null;
        } else {
            currentDF = target.getParentFile();
            currentEF = target;
        }
        return answer(fci(target), 0x9000);
    }

    /** FID(2) type 00 size(2), C0 01 access, 90 01 access, 83 02 FID. */
    private byte[] fci(File file) throws IOException {
        boolean isDF = file.isDirectory();
        byte[] fid = hexToBytes(fidOf(file));
        int size = isDF ? 0 : (int) Math.min(file.length(), 0xFFFF);
        int access = accessOf(file);
        return new byte[] {fid[0], fid[1], (byte) (isDF ? 0x3D : 0x2F), 0x00,
                (byte) (size >> 8), (byte) size,
                (byte) 0xC0, 0x01, (byte) access,
                (byte) 0x90, 0x01, (byte) access,
                (byte) 0x83, 0x02, fid[0], fid[1]};
    }

    private File findByName(File df, String name) {
        if (name.equals(readText(new File(df, "name")))) {
            return df;
        }
        for (File sub : childDFs(df)) {
            File found = findByName(sub, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- READ / UPDATE BINARY

    private byte[] readBinary(int p1, int p2, int ne) throws IOException {
        if (currentEF == null) {
            return sw(0x6986);
        }
        if ((p1 & 0x80) != 0) {
            return sw(0x6A86);
        }
        if ((accessOf(currentEF) & 0x04) == 0 && !verified.contains(currentDF)) {
            return sw(0x6982);
        }
        byte[] content = Files.readAllBytes(currentEF.toPath());
        int offset = (p1 << 8) | p2;
        if (offset > content.length || (offset == content.length && content.length > 0)) {
            return sw(0x6B00);
        }
        int n = Math.min(ne, content.length - offset);
        // Le 00 asks for whatever is there (up to 256); an explicit longer Le gets 6282 (end of file)
        int status = (n < ne && ne != 256) ? 0x6282 : 0x9000;
        return answer(Arrays.copyOfRange(content, offset, offset + n), status);
    }

    private byte[] updateBinary(int p1, int p2, byte[] data) throws IOException {
        if (currentEF == null) {
            return sw(0x6986);
        }
        if ((p1 & 0x80) != 0) {
            return sw(0x6A86);
        }
        if (!writable(currentDF)) {
            return sw(0x6982);
        }
        byte[] content = Files.readAllBytes(currentEF.toPath());
        int offset = (p1 << 8) | p2;
        if (offset > content.length) {
            return sw(0x6B00);
        }
        // the stand-in's EFs grow: a created (empty) EF then holds exactly what was written
        byte[] updated = Arrays.copyOf(content, Math.max(content.length, offset + data.length));
        System.arraycopy(data, 0, updated, offset, data.length);
        Files.write(currentEF.toPath(), updated);
        return sw(0x9000);
    }

    // ---------------------------------------------------------------- PINs and PUKs

    /** Reference 01/02: the system PIN/PUK (the MF's), 81/82: the current DF's PIN/PUK. */
    private File referenceDF(int p2) {
        return (p2 == 0x01 || p2 == 0x02) ? mf : currentDF;
    }

    private static String referenceKind(int p2) {
        if (p2 == 0x01 || p2 == 0x81) return "pin";
        if (p2 == 0x02 || p2 == 0x82) return "puk";
        return null;
    }

    /** VERIFY: without data 63Cx (x tries left); with data 9000, 63Cx on a wrong value, 6984 when blocked. */
    private byte[] verify(int p1, int p2, byte[] data) throws IOException {
        String kind = referenceKind(p2);
        if (p1 != 0 || kind == null) {
            return sw(0x6A86);
        }
        File df = referenceDF(p2);
        if (readText(new File(df, kind)) == null) {
            return sw(0x6A88);
        }
        int tries = readInt(new File(df, kind + "_tries"));
        if (data.length == 0) {
            return sw(0x63C0 | Math.min(tries, 15));
        }
        byte[] result = check(df, kind, data);
        if (result == null) {
            if (kind.equals("pin")) {
                verified.add(df);
            }
            return sw(0x9000);
        }
        return result;
    }

    /**
     * Compares value with the DF's PIN or PUK and keeps its retry counter: null when right (the
     * counter goes back to its maximum), 6984 when blocked, 63Cx when wrong.
     */
    private byte[] check(File df, String kind, byte[] value) throws IOException {
        File triesFile = new File(df, kind + "_tries");
        int tries = readInt(triesFile);
        if (tries <= 0) {
            return sw(0x6984);
        }
        byte[] secret = readText(new File(df, kind)).getBytes(StandardCharsets.ISO_8859_1);
        if (!Arrays.equals(secret, value)) {
            tries--;
            writeText(triesFile, String.valueOf(tries));
            return sw(0x63C0 | Math.min(tries, 15));
        }
        writeText(triesFile, String.valueOf(readInt(new File(df, kind + "_max"))));
        return null;
    }

    /** Splits the program's data layout: length, old value, length, new value. Null if it does not fit. */
    private static byte[][] splitPair(byte[] data) {
        if (data.length < 2) {
            return null;
        }
        int l1 = data[0] & 0xFF;
        if (1 + l1 >= data.length) {
            return null;
        }
        int l2 = data[1 + l1] & 0xFF;
        if (2 + l1 + l2 != data.length) {
            return null;
        }
        return new byte[][] {Arrays.copyOfRange(data, 1, 1 + l1), Arrays.copyOfRange(data, 2 + l1, data.length)};
    }

    /** CHANGE REFERENCE DATA 00 24 00 P2, data: length, old, length, new. */
    private byte[] changeReferenceData(int p1, int p2, byte[] data) throws IOException {
        String kind = referenceKind(p2);
        if (p1 != 0 || kind == null) {
            return sw(0x6A86);
        }
        byte[][] pair = splitPair(data);
        if (pair == null) {
            return sw(0x6A80);
        }
        File df = referenceDF(p2);
        if (readText(new File(df, kind)) == null) {
            return sw(0x6A88);
        }
        byte[] result = check(df, kind, pair[0]);
        if (result != null) {
            return result;
        }
        writeText(new File(df, kind), new String(pair[1], StandardCharsets.ISO_8859_1));
        if (kind.equals("pin")) {
            verified.add(df);
        }
        return sw(0x9000);
    }

    /** RESET RETRY COUNTER 00 2C 00 P2 (81 the DF's PIN, 01 the system PIN), data: length, PUK, length, new PIN. */
    private byte[] resetRetryCounter(int p1, int p2, byte[] data) throws IOException {
        if (p1 != 0 || (p2 != 0x81 && p2 != 0x01)) {
            return sw(0x6A86);
        }
        byte[][] pair = splitPair(data);
        if (pair == null) {
            return sw(0x6A80);
        }
        File df = referenceDF(p2);
        if (readText(new File(df, "puk")) == null || readText(new File(df, "pin")) == null) {
            return sw(0x6A88);
        }
        byte[] result = check(df, "puk", pair[0]);
        if (result != null) {
            return result;
        }
        writeText(new File(df, "pin"), new String(pair[1], StandardCharsets.ISO_8859_1));
        writeText(new File(df, "pin_tries"), String.valueOf(readInt(new File(df, "pin_max"))));
        return sw(0x9000);
    }

    // ---------------------------------------------------------------- phase

    private int phase() {
        if (admin) {
            return 0xA0;
        }
        String phase = readText(new File(cardDir, "phase"));
        return phase == null ? 0xA5 : Integer.parseInt(phase, 16);
    }

    /** GET DATA 00 CA 01 04: 10 bytes, the life phase at index 8. */
    private byte[] getData(int p1, int p2) {
        if (p1 != 0x01 || p2 != 0x04) {
            return sw(0x6A88);
        }
        byte[] object = new byte[10];
        object[8] = (byte) phase();
        return answer(object, 0x9000);
    }

    /** PUT DATA 00 DA 01 04 01 A0: the administration phase for this connection, after the system PIN. */
    private byte[] putData(int p1, int p2, byte[] data) {
        if (p1 != 0x01 || p2 != 0x04) {
            return sw(0x6A88);
        }
        if (data.length != 1 || data[0] != (byte) 0xA0) {
            return sw(0x6A80);
        }
        if (!verified.contains(mf)) {
            return sw(0x6982);
        }
        admin = true;
        return sw(0x9000);
    }

    // ---------------------------------------------------------------- file life cycle

    /** A DF with a PIN lets its files be changed only after that PIN was verified in this connection. */
    private boolean writable(File df) {
        return readText(new File(df, "pin")) == null || verified.contains(df);
    }

    /** DEACTIVATE FILE 00 04 00 00 of the current EF. */
    private byte[] deactivateFile() {
        if (currentEF == null) {
            return sw(0x6986);
        }
        if (!writable(currentDF)) {
            return sw(0x6982);
        }
        return sw(0x9000);
    }

    /** DELETE FILE 00 E4 00 00 02 FID of an EF of the current DF. */
    private byte[] deleteFile(int p1, byte[] data) {
        if (p1 != 0x00 || data.length != 2) {
            return sw(0x6A86);
        }
        String fid = toHex(data);
        File ef = child(currentDF, fid, false, true);
        if (ef == null) {
            return sw(child(currentDF, fid, true, false) == null ? 0x6A82 : 0x6985);
        }
        if (!writable(currentDF)) {
            return sw(0x6982);
        }
        ef.delete();
        new File(currentDF, fid + ".access").delete();
        if (ef.equals(currentEF)) {
            currentEF = null;
        }
        return sw(0x9000);
    }

    /** CREATE FILE 00 E0 00 00 Lc 62 L (82 01 01) (83 02 FID) [86 01 access]: an empty EF under the current DF. */
    private byte[] createFile(int p1, byte[] data) throws IOException {
        if (p1 != 0x00) {
            return sw(0x6A86);
        }
        if (data.length < 2 || data[0] != 0x62 || (data[1] & 0xFF) != data.length - 2) {
            return sw(0x6A80);
        }
        String fid = null;
        int access = 0x06;
        boolean transparentEF = false;
        for (int i = 2; i + 1 < data.length; ) {
            int tag = data[i] & 0xFF;
            int len = data[i + 1] & 0xFF;
            if (i + 2 + len > data.length) {
                return sw(0x6A80);
            }
            byte[] value = Arrays.copyOfRange(data, i + 2, i + 2 + len);
            if (tag == 0x82 && len >= 1) transparentEF = value[0] == 0x01;
            if (tag == 0x83 && len == 2) fid = toHex(value);
            if (tag == 0x86 && len == 1) access = value[0] & 0xFF;
            i += 2 + len;
        }
        if (fid == null || !transparentEF) {
            return sw(0x6A80);
        }
        if (child(currentDF, fid, true, true) != null) {
            return sw(0x6A89);
        }
        if (!writable(currentDF)) {
            return sw(0x6982);
        }
        File ef = new File(currentDF, fid + ".ef");
        Files.write(ef.toPath(), new byte[0]);
        writeText(new File(currentDF, fid + ".access"), String.format("%02x", access));
        currentEF = ef;
        return sw(0x9000);
    }

    // ---------------------------------------------------------------- proprietary (CLA 80)

    /**
     * 80 18 P1 00: the current DF's entries from entry P1 on, 20 bytes each (type 3D/2F, FID,
     * 16-byte name padded with FF, access byte), 12 per answer; 6D00 while more follow.
     */
    private byte[] getDir(int p1) throws IOException {
        List<File> entries = new ArrayList<File>(childDFs(currentDF));
        entries.addAll(childEFs(currentDF));
        entries.sort((a, b) -> fidOf(a).compareTo(fidOf(b)));
        int end = Math.min(entries.size(), p1 + 12);
        byte[] list = new byte[Math.max(0, end - p1) * 20];
        for (int i = p1; i < end; i++) {
            File file = entries.get(i);
            int at = (i - p1) * 20;
            byte[] fid = hexToBytes(fidOf(file));
            list[at] = (byte) (file.isDirectory() ? 0x3D : 0x2F);
            list[at + 1] = fid[0];
            list[at + 2] = fid[1];
            Arrays.fill(list, at + 3, at + 19, (byte) 0xFF);
            String name = file.isDirectory() ? readText(new File(file, "name")) : null;
            if (name != null) {
                byte[] nameBytes = name.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(nameBytes, 0, list, at + 3, Math.min(16, nameBytes.length));
            }
            list[at + 19] = (byte) accessOf(file);
        }
        return answer(list, end < entries.size() ? 0x6D00 : 0x9000);
    }

    /** 80 1B 00 11: the card serial. */
    private byte[] getSerial(int p1, int p2) {
        if (p1 != 0x00 || p2 != 0x11) {
            return sw(0x6A86);
        }
        String serial = readText(new File(cardDir, "serial"));
        if (serial == null) {
            return sw(0x6A88);
        }
        return answer(hexToBytes(serial), 0x9000);
    }

    /** 80 1F: the current DF's keys; count at data[2], 4-byte entries from data[5]. */
    private byte[] getKeys() throws IOException {
        List<byte[]> keys = new ArrayList<byte[]>();
        File keysFile = new File(currentDF, "keys");
        if (keysFile.isFile()) {
            for (String line : Files.readAllLines(keysFile.toPath(), StandardCharsets.ISO_8859_1)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    keys.add(hexToBytes(line));
                }
            }
        }
        byte[] answer = new byte[5 + 4 * keys.size()];
        answer[2] = (byte) keys.size();
        for (int i = 0; i < keys.size(); i++) {
            System.arraycopy(keys.get(i), 0, answer, 5 + 4 * i, Math.min(4, keys.get(i).length));
        }
        return answer(answer, 0x9000);
    }

    // ---------------------------------------------------------------- image helpers

    /** A child DF (<fid>/) and/or EF (<fid>.ef) of df, or null. */
    private static File child(File df, String fid, boolean wantDF, boolean wantEF) {
        if (wantDF && new File(df, fid).isDirectory()) {
            return new File(df, fid);
        }
        if (wantEF && new File(df, fid + ".ef").isFile()) {
            return new File(df, fid + ".ef");
        }
        return null;
    }

    private static List<File> childDFs(File df) {
        List<File> list = new ArrayList<File>();
        File[] files = df.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && f.getName().matches("[0-9a-f]{4}")) list.add(f);
            }
        }
        return list;
    }

    private static List<File> childEFs(File df) {
        List<File> list = new ArrayList<File>();
        File[] files = df.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().matches("[0-9a-f]{4}\\.ef")) list.add(f);
            }
        }
        return list;
    }

    private static String fidOf(File file) {
        return file.getName().substring(0, 4);
    }

    /** A DF's "access" or an EF's "<fid>.access" (2 hex digits); 06 when there is none. */
    private static int accessOf(File file) {
        File accessFile = file.isDirectory() ? new File(file, "access")
                : new File(file.getParentFile(), fidOf(file) + ".access");
        String access = readText(accessFile);
        return access == null ? 0x06 : Integer.parseInt(access, 16);
    }

    /** A text file's content without its line end, or null when it does not exist. */
    static String readText(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            while (text.endsWith("\n") || text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        } catch (IOException ex) {
            return null;
        }
    }

    private static int readInt(File file) {
        String text = readText(file);
        return text == null ? 0 : Integer.parseInt(text.trim());
    }

    private static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hexToBytes(String hex) {
        hex = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] answer(byte[] data, int sw) {
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) (sw >> 8);
        answer[data.length + 1] = (byte) sw;
        return answer;
    }

    @Override
    public String toString() {
        return "AkisSim card in " + terminal.getName();
    }
}
