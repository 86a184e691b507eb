/*
 * Builds the shared CardReaderList.readers from the PKCS#11 slot list and, using the PKCS11
 * instance from PKCS11Factory, opens and closes sessions, logs in and out, lists and reads card
 * objects, parses certificates and destroys objects. Reader entries are addressed by their
 * position in CardReaderList.readers. Each card keeps that position in readerListIndex and its
 * session handle in hSession, where 0 means no session. Several methods open a session on demand
 * when hSession is 0. Each call into the PKCS11 instance runs inside synchronized(pkcs11DllLock)
 * so threads never interleave calls on the shared library, and library failures are caught, logged
 * and turned into null, false or an unchanged list.
 */
package BusinessLayer;

import DataLayer.AkisCard;
import DataLayer.AkisObject;
import DataLayer.CardReader;
import DataLayer.CardReaderList;

import GUILayer.CommonGUIParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * This class provides implementation of PKCS11 functions using SUN wrapper classes.
 */

public class PKCS11Functions {
    /**
     * Holds one single-attribute template for each attribute that loadObjects searches by or
     * reads. Only tokenTemplate carries a value, which is the search criterion for
     * C_FindObjectsInit. Each of the others names an attribute type and receives its value from
     * C_GetAttributeValue, so one Templates instance holds whatever was read last, object by
     * object.
     */
    public static class Templates {

        CK_ATTRIBUTE[] tokenTemplate; //for token objects
        CK_ATTRIBUTE[] IDTemplate;
        CK_ATTRIBUTE[] labelTemplate;
        CK_ATTRIBUTE[] classTemplate;
        CK_ATTRIBUTE[] serialTemplate;
        public Templates() {
            tokenTemplate = new CK_ATTRIBUTE[1];
            IDTemplate = new CK_ATTRIBUTE[1];
            labelTemplate = new CK_ATTRIBUTE[1];
            classTemplate = new CK_ATTRIBUTE[1];
            serialTemplate = new CK_ATTRIBUTE[1];
            tokenTemplate[0] = new CK_ATTRIBUTE();
            tokenTemplate[0].type = PKCS11Constants.CKA_TOKEN;
            // Searching with CKA_TOKEN set to true limits C_FindObjects to objects stored on the
            // token, leaving out session objects.
            tokenTemplate[0].pValue = true;

            IDTemplate[0] = new CK_ATTRIBUTE();
            // pValue is left unset so the library fills it with the object's ID bytes.
            IDTemplate[0].type = PKCS11Constants.CKA_ID;


            labelTemplate[0] = new CK_ATTRIBUTE();
            // The library returns the label as a char[], which loadObjects turns into a String.
            labelTemplate[0].type = PKCS11Constants.CKA_LABEL;

            classTemplate[0] = new CK_ATTRIBUTE();
            // Receives the object's class as a Long, and that value picks the branch loadObjects
            // takes for the object.
            classTemplate[0].type = PKCS11Constants.CKA_CLASS;

            serialTemplate[0] = new CK_ATTRIBUTE();
            // Read only for certificates.
            serialTemplate[0].type = PKCS11Constants.CKA_SERIAL_NUMBER;


        }
    };
    public static String provider = "AKIS Smart Card CSP v1.0";
    /**
     * Serialises every call into the PKCS11 instance across threads. It is separate from the class
     * monitor that the synchronized static methods openSession and setPKCS15 take, so holding one
     * does not mean holding the other.
     */
    private static Object pkcs11DllLock = new Object();

    /**
     * Gets attached card readers and populate in CardReaderList.readers
     * Do not accept any user inputs
     * returns void
    */
    public static void loadReaders() {

        // Rebuilds CardReaderList.readers from the full slot list, because C_GetSlotList(false)
        // also returns slots without a token. If the list cannot be obtained, the previous readers
        // stay as they were. A slot whose info cannot be read is left out, so list positions need
        // not match slot order, and each card therefore records its own position in
        // readerListIndex.
        CommonGUIParameters.logger.log(Level.INFO, "ENTER");

        CK_SLOT_INFO sinfo = null;
        CK_TOKEN_INFO tinfo = null;
        long[] slotids = null;

        PKCS11 pPKCS11;
        // There is no null check here. If the factory yields no instance, the call below throws
        // inside the try and the method returns early.
        pPKCS11 = PKCS11Factory.getInstance();
        try {
            synchronized (pkcs11DllLock) {
                slotids = pPKCS11.C_GetSlotList(false);
            }
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            // no slot list (or no PKCS11 instance): the reader list is kept as it is
            return;
        }

        // The list is cleared only once the slot list is in hand, so a failed query never empties
        // it.
        CardReaderList.readers.clear();
        for (int i = 0; i < slotids.length; i++) {
            tinfo = null;
            sinfo = getSlotInfo(slotids[i]);
            if (sinfo != null) {
                // With a token present, token info is read and PKCS#15 state is taken from the
                // card. The trailing 0, 0 fill the positions where refreshReader passes the
                // session handle and list index, so a fresh entry starts with no session.
                if ((sinfo.flags & PKCS11Constants.CKF_TOKEN_PRESENT) == PKCS11Constants.CKF_TOKEN_PRESENT) {
                    tinfo = getTokenInfo(slotids[i]);
                    CardReader cr = new CardReader(sinfo, tinfo, (int)slotids[i], 0, 0);
                    CardReaderList.readers.add(cr);
                    // The index is looked up after add and stored in the card, so loadObjects and
                    // getObjectValue can go from a card back to its list entry.
                    int index = CardReaderList.readers.indexOf(cr);
                    cr.card.readerListIndex = index;
                    cr.card.setIsPKCS15();

                } else {
                    // With no token, tinfo stays null, the card is marked non-ICAO and setIsPKCS15
                    // is not called.
                    CardReader cr = new CardReader(sinfo, tinfo, (int) slotids[i], 0, 0);
                    CardReaderList.readers.add(cr);
                    int index = CardReaderList.readers.indexOf(cr);
                    CardReaderList.readers.get(index).card.readerListIndex = index;
                    cr.card.isICAO = false;
                }
            } else {
                // The slot is skipped rather than added with empty slot info.
                CommonGUIParameters.logger.log(Level.SEVERE, "sinfo = null");
            }
        }
        CommonGUIParameters.logger.log(Level.INFO, "EXIT");
    }

    /**
     * Gets attached card readers
     * Do not accept any user inputs
     * returns CardReader[] means list of readers
     *  
    */
    public static CardReader[] getSlotStatus() {
        // Builds a separate array of CardReader entries from slot info alone and never touches
        // CardReaderList.readers. Its logging depends on logLevel being above 2.
        if (CommonGUIParameters.logLevel > 2) {
            CommonGUIParameters.logger.log(Level.INFO, "ENTER");
        }
        CK_SLOT_INFO sinfo = null;
        long[] slotids = null;
        CardReader[] slots = null;

        PKCS11 pPKCS11;
        pPKCS11 = PKCS11Factory.getInstance();

        // With no PKCS11 instance the result is null, the same result as when C_GetSlotList fails
        // below.
        if (pPKCS11 == null) {
            return null;
        }
        try {
            synchronized (pkcs11DllLock) {
                slotids = pPKCS11.C_GetSlotList(false);
            }
            // Every slot gets an entry even when getSlotInfo returned null, so an entry can carry
            // null slot info. Token info is always null here.
            slots = new CardReader[slotids.length];
            for (int i = 0; i < slotids.length; i++) {
                sinfo = getSlotInfo(slotids[i]);
                slots[i] = new CardReader(sinfo, null, (int) slotids[i], 0, 0);
            }
        } catch (Exception ex) {
            if (CommonGUIParameters.logLevel > 2) {
                CommonGUIParameters.logger.log(Level.SEVERE, "C_GetSlotList: " + ex.toString());
            }
        }
        // This is null when C_GetSlotList threw.
        return slots;
    }

    /**
     * Gets PKCS11 Token Information of the slot
     * slot parameter gives slot Id
     *
     */
    public static CK_TOKEN_INFO getTokenInfo(long slotid) {
        // Returns null when C_GetTokenInfo fails, including when the slot holds no token. For that
        // reason loadReaders and refreshReader check the slot's CKF_TOKEN_PRESENT flag before
        // calling it.
        CommonGUIParameters.logger.log(Level.INFO, String.valueOf(slotid));
        CK_TOKEN_INFO tinfo = null;

        PKCS11 pPKCS11;
        pPKCS11 = PKCS11Factory.getInstance();
        try {
            synchronized (pkcs11DllLock) {
                tinfo = pPKCS11.C_GetTokenInfo(slotid);
            }
            CommonGUIParameters.logger.log(Level.INFO, "EXIT");
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, "EXIT" + ex.toString());
        }

        return tinfo;
    }

    /**
     * Gets PKCS11 Slot Information of the slot
     * slot parameter gives slot Id
     *
     */
    public static CK_SLOT_INFO getSlotInfo(long slotid) {
        // Returns null on any failure. loadReaders then skips the slot, and refreshReader leaves
        // the entry as it was. Errors are logged whatever the logLevel.
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, String.valueOf(slotid));
        }
        CK_SLOT_INFO sinfo = null;
        PKCS11 pPKCS11;
        pPKCS11 = PKCS11Factory.getInstance();
        try {
            synchronized (pkcs11DllLock) {
                sinfo = pPKCS11.C_GetSlotInfo(slotid);
            }
            if (CommonGUIParameters.logLevel > 1) {
                CommonGUIParameters.logger.log(Level.INFO, "EXIT");
            }
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, "EXIT" + ex.toString());
        }

        return sinfo;
    }

    /**
     * Refreshes reader information
     * readerIndex parameter gives index in reader list
     */
    public static void refreshReader(int readerIndex) {
        // Replaces the entry at readerIndex with a new CardReader built from current slot and
        // token info. It carries over the old card's slot number and session handle, so an open
        // session is kept across the refresh. readerIndex must be a valid position in
        // CardReaderList.readers, or get throws.
        CommonGUIParameters.logger.log(Level.INFO, String.valueOf(readerIndex));

        CK_SLOT_INFO sinfo = null;
        CK_TOKEN_INFO tinfo = null;

        tinfo = null;
        sinfo = getSlotInfo(CardReaderList.readers.get(readerIndex).card.deviceslotNo);

        if (sinfo != null) {
            if ((sinfo.flags & PKCS11Constants.CKF_TOKEN_PRESENT) == PKCS11Constants.CKF_TOKEN_PRESENT) {

                try {
                    // getTokenInfo takes the same lock itself, and because Java monitors are
                    // reentrant the nested acquire does not block. getTokenInfo also catches its
                    // own errors, so tinfo may simply come back null.
                    synchronized (pkcs11DllLock) {
                        tinfo = getTokenInfo(CardReaderList.readers.get(readerIndex).card.deviceslotNo);
                    }

                    CardReader cr = new CardReader(sinfo, tinfo, CardReaderList.readers.get(readerIndex).card.deviceslotNo, CardReaderList.readers.get(readerIndex).card.hSession, readerIndex);
                    CardReaderList.readers.set(readerIndex, cr);
                    CommonGUIParameters.logger.log(Level.INFO, "EXIT");

                    cr.card.setIsPKCS15();

                } catch (Exception ex) {
                    // This is the same rebuild as the try path, so the entry is replaced even if a
                    // step after the token query threw.
                    CardReader cr = new CardReader(sinfo, tinfo, CardReaderList.readers.get(readerIndex).card.deviceslotNo, CardReaderList.readers.get(readerIndex).card.hSession, readerIndex);
                    CardReaderList.readers.set(readerIndex, cr);
                    CommonGUIParameters.logger.log(Level.SEVERE, "EXIT" + "C_GetTokenInfo: " + ex.toString());

                    cr.card.setIsPKCS15();

                }
            } else {
                // With no token, the entry is rebuilt with null token info and isPKCS15Active is
                // set to " - " instead of calling setIsPKCS15.
                CardReader cr = new CardReader(sinfo, tinfo, CardReaderList.readers.get(readerIndex).card.deviceslotNo, CardReaderList.readers.get(readerIndex).card.hSession, readerIndex);
                cr.card.readerListIndex = readerIndex;
                CardReaderList.readers.set(readerIndex, cr);
                cr.card.isPKCS15Active = " - ";
                CommonGUIParameters.logger.log(Level.INFO, "EXIT");
            }
        } else {
            // When slot info cannot be read, the existing entry is left unchanged.
            CommonGUIParameters.logger.log(Level.SEVERE, "EXIT" + "sinfo = null");
        }
    }
    
    /**
     * Reads the object's CKA_VALUE through getObjectValue and parses it as an X.509 certificate.
     * If getObjectValue returns null, the ByteArrayInputStream constructor throws on the null
     * array and the method returns null. A parse failure also yields null.
     */
    public static X509Certificate getCert(AkisObject certObject) {
        CommonGUIParameters.logger.log(Level.INFO, "");
        ByteArrayInputStream inputStream;
        try {
            byte[] certValue = getObjectValue(certObject);
            inputStream = new ByteArrayInputStream(certValue);
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return null;
        }
        CertificateFactory cf = null;
        X509Certificate cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (CertificateException ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return null;
        }
        try {
            inputStream.close();
        } catch (IOException ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
        return cert;
    }
    /**
     * Opens session to perform read and write operations
     * readerIndex parameter gives index in reader list.
     */
    public synchronized static void openSession(int readerIndex) {

        // Opens a serial read/write session on the card's slot and stores the handle in
        // card.hSession, replacing any handle stored there. It returns without a session when the
        // card or its token info is null. On a library error, hSession keeps its previous value,
        // which is why loadObjects checks hSession again after calling it.
        CommonGUIParameters.logger.log(Level.INFO, " slotid: " + CardReaderList.readers.get(readerIndex).card.deviceslotNo);
        PKCS11 pPKCS11;
        pPKCS11 = PKCS11Factory.getInstance();
        if (CardReaderList.readers.get(readerIndex).card == null || CardReaderList.readers.get(readerIndex).card.getTokenInfo() == null) {
            CommonGUIParameters.logger.log(Level.SEVERE, "Open Session Failed or not Attempted.");
            return;
        }
        try {
            // When no session is held yet, JavaSmartCardIO.disconnectfromCard is called on the
            // card before C_OpenSession.
            if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
                JavaSmartCardIO.disconnectfromCard(CardReaderList.readers.get(readerIndex).card);
            }
            synchronized (pkcs11DllLock) {
                CardReaderList.readers.get(readerIndex).card.hSession = pPKCS11.C_OpenSession(CardReaderList.readers.get(readerIndex).card.deviceslotNo, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
            }
            // After a new session opens, isSecureMessagingSessionActive is set to false and
            // isPKCS15Loaded to true.
            CardReaderList.readers.get(readerIndex).card.isSecureMessagingSessionActive = false;
            CommonGUIParameters.logger.log(Level.INFO, "DONE, session:" + CardReaderList.readers.get(readerIndex).card.hSession + " slotid: " + CardReaderList.readers.get(readerIndex).card.deviceslotNo);
            CardReaderList.readers.get(readerIndex).card.isPKCS15Loaded = true;
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
    }

    /**
     * opens and closes a PKCS session 
     * change PKCS#11 support in card information
     * param AkisCard card
     */
    public static synchronized boolean setPKCS15(AkisCard card) {

        // Tests whether a PKCS#11 session can be opened on the card by opening one and closing it
        // again, with up to 10 tries. A card that already holds a session counts as success at
        // once, without any tries. A successful probe leaves hSession at 0 and isPKCS15Loaded
        // true.
        CommonGUIParameters.logger.log(Level.INFO, "setPKCS15, slotid: " + card.deviceslotNo);
        PKCS11 pPKCS11;
        pPKCS11 = PKCS11Factory.getInstance();
        int i = 0;
        boolean isPKCS15 = false;

        if (card == null) {
            return false;
        }

        boolean res = false;
        if (card.hSession != 0) {
            CommonGUIParameters.logger.log(Level.INFO, "setPKCS15, DONE, session:" + card.hSession);
            res = true;
        }
        // i counts tries from 1 to 10. A try where getTokenInfo() is null uses up its turn without
        // calling the library, so a card with no token info ends with false after 10 skipped
        // tries.
        while (i < 10 && !res) {
            i++;
            if (card.getTokenInfo() == null) {
                continue;
            }
            // Reset before each try, so it ends true only after C_OpenSession succeeds.
            card.isPKCS15Loaded = false;
            try {
                synchronized (pkcs11DllLock) {
                    try {
                        if (card.hSession == 0) {
                            JavaSmartCardIO.disconnectfromCard(card);
                        }
                        card.hSession = pPKCS11.C_OpenSession(card.deviceslotNo, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
                        CommonGUIParameters.logger.log(Level.INFO, "setPKCS15, OK");
                        card.isPKCS15Loaded = true;
                        isPKCS15 = true;
                        res = true;
                        try {
                            // If closing fails, hSession keeps the new handle and res stays true,
                            // so the card is reported as PKCS#15 with that session still stored.
                            pPKCS11.C_CloseSession(card.hSession);
                            card.hSession = 0;
                            res = isPKCS15;
                        } catch (Exception ex) {
                            CommonGUIParameters.logger.log(Level.SEVERE, "setPKCS15, C_CloseSession: " + ex.toString());
                        }
                    } catch (Exception ex) {
                        // An error whose text contains 80000006 ends all remaining tries at once.
                        // Any other error is logged and the loop tries again.
                        if (ex.toString().contains("80000006")) {
                            break;
                        } else {
                            CommonGUIParameters.logger.log(Level.SEVERE, "setPKCS15, C_OpenSession: " + ex.toString());
                        }
                        // isPKCS15 is still false on this path, so res stays false and another try
                        // follows.
                        res = isPKCS15;
                    }
                }
            } catch (Exception ex) {
                // Errors reaching this outer catch are logged only on the ninth try.
                if (i == 9) {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                }
            }

        }
        if (!res) {
            CommonGUIParameters.logger.log(Level.SEVERE, "Fail to open/close session");
        }
        return res;
    }

    /**
     * Closes PKCS#11 session
     * param int readerIndex
     * return void
     */
    public static void closeSession(int readerIndex) {
        CommonGUIParameters.logger.log(Level.INFO, "ENTER");
        PKCS11 pPKCS11;


        pPKCS11 = PKCS11Factory.getInstance();
        // Does nothing when no session is held. hSession is reset to 0 only after C_CloseSession
        // succeeds, so on failure the old handle stays stored.
        if (CardReaderList.readers.get(readerIndex).card.hSession != 0) {
            try {
                synchronized (pkcs11DllLock) {
                    pPKCS11.C_CloseSession(CardReaderList.readers.get(readerIndex).card.hSession);
                }
                CommonGUIParameters.logger.log(Level.INFO, "EXIT, session:" + CardReaderList.readers.get(readerIndex).card.hSession + " slotid: " + CardReaderList.readers.get(readerIndex).card.deviceslotNo);
                CardReaderList.readers.get(readerIndex).card.hSession = 0;
            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, "EXIT " + ex.toString());
            }
        }

    }

    /**
     * Gets all objects of card
     * fills ArrayList AkisCard.objectList
     * returns void
     */
    public static void loadObjects(AkisCard card) {
        // Replaces card.objectList with the token objects found through the card's session,
        // reading each object's class and then the attributes that fit that class. When no session
        // is held, it opens one through the card's readerListIndex, and it returns with the list
        // untouched if there is still no session.
        CommonGUIParameters.logger.log(Level.INFO, "ENTER ");
        PKCS11 pPKCS11 = PKCS11Factory.getInstance();
        Templates templates = new Templates();
        if (card.hSession == 0) {
            openSession(card.readerListIndex);
        }
        if (card.hSession == 0) {
            return;
        }

        try {
            // C_FindObjects is called only once with this maximum, so at most 25 objects are
            // listed and any further objects on the token are not fetched.
            long maxObjNum = 25;
            long[] objects;
            // Init, find and final run under one lock, so no other thread's call can land in the
            // middle of the open search on this session.
            synchronized (pkcs11DllLock) {

                pPKCS11.C_FindObjectsInit(card.hSession, templates.tokenTemplate);
                objects = pPKCS11.C_FindObjects(card.hSession, maxObjNum);
                pPKCS11.C_FindObjectsFinal(card.hSession);

            }

            card.objectList.clear();
            for (int i = 0; i < objects.length; i++) {
                try {
                    synchronized (pkcs11DllLock) {
                        pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.classTemplate);
                    }
                } catch (Exception ex) {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    // an object whose class cannot be read is left out, not given the previous one's
                    continue;
                }
                AkisObject cardObject = new AkisObject(card, objects[i]);
                // If the library left no value, type keeps whatever AkisObject set when it was
                // constructed.
                if (templates.classTemplate[0].pValue != null) {
                    cardObject.type = (Long) templates.classTemplate[0].pValue;
                }
                // Two zero bytes serve as the ID of any object whose class matches none of the
                // branches below.
                byte[] bos = new byte[]{0, 0};
                // Keys and data objects get their ID and label, and certificates also get their
                // serial number and the default-certificate check. Each attribute read fails on
                // its own: the error is logged, that field is left as it was, and the object is
                // still added.
                if (cardObject.type == PKCS11Constants.CKO_PRIVATE_KEY || cardObject.type == PKCS11Constants.CKO_PUBLIC_KEY) {

                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.IDTemplate);
                        }
                        cardObject.ID = (byte[]) templates.IDTemplate[0].pValue;
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.labelTemplate);
                        }
                        cardObject.label = new String((char[]) templates.labelTemplate[0].pValue);

                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                } else if (cardObject.type == PKCS11Constants.CKO_SECRET_KEY) {
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.IDTemplate);
                        }
                        cardObject.ID = (byte[]) templates.IDTemplate[0].pValue;
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.labelTemplate);
                        }
                        cardObject.label = new String((char[]) templates.labelTemplate[0].pValue);
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                } else if (cardObject.type == PKCS11Constants.CKO_CERTIFICATE) {
                    // For certificates the label is read first, because the default-certificate
                    // comparison below depends on it.
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.labelTemplate);
                        }
                        cardObject.label = new String((char[]) templates.labelTemplate[0].pValue);
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.IDTemplate);
                        }
                        cardObject.ID = (byte[]) templates.IDTemplate[0].pValue;
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.serialTemplate);
                        }
                        cardObject.serialNumber = (byte[]) templates.serialTemplate[0].pValue;
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    // If the card has no varsayilanCert yet, the label is compared with the value
                    // AKiSFunctions.AKS_PKCS15_getDeafultCertificate returns for this card.
                    // Otherwise it is compared with varsayilanCert's label.
                    if (card.varsayilanCert == null) {
                        cardObject.isVarsayilan = cardObject.label.equals(AKiSFunctions.AKS_PKCS15_getDeafultCertificate(card));
                    } else {
                        cardObject.isVarsayilan = cardObject.label.equals(card.varsayilanCert.label);
                    }

                    // A matching certificate is handed to the card's setVarsayilanSertifika.
                    if (cardObject.isVarsayilan) {
                        card.setVarsayilanSertifika(cardObject);
                    }
                } else if (cardObject.type.longValue() == PKCS11Constants.CKO_DATA) {
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.IDTemplate);
                        }
                        cardObject.ID = (byte[]) templates.IDTemplate[0].pValue;
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }
                    try {
                        synchronized (pkcs11DllLock) {
                            pPKCS11.C_GetAttributeValue(card.hSession, objects[i], templates.labelTemplate);
                        }
                        cardObject.label = new String((char[]) templates.labelTemplate[0].pValue);
                    } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    }

                }
                else {
                    cardObject.ID = bos;
                }
                card.objectList.add(cardObject);
            }

            CommonGUIParameters.logger.log(Level.INFO, "EXIT");

        } catch (Exception ex) {
            // This is reached when the search itself fails, which leaves the old list in place. It
            // is also reached when a step in the loop outside the per-attribute catches throws,
            // which leaves only the objects added so far.
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
    }

    /**
     * Gets value of object 
     * param AkisObject cardObject
     * returns saklı objenin içerigi(nesnenin degeri) byte[] dizi olarak
     */
    public static byte[] getObjectValue(AkisObject cardObject) {
        // Reads one object's CKA_VALUE through its owner card's session, first opening a session
        // by the owner's readerListIndex if none is held. It returns the value bytes, or null when
        // the read fails, and getCert relies on that null.
        CommonGUIParameters.logger.log(Level.INFO, "");
        if (cardObject.getOwner().hSession == 0) {
            openSession(cardObject.getOwner().readerListIndex);
        }
        PKCS11 pPKCS11 = PKCS11Factory.getInstance();
        CK_ATTRIBUTE[] valueTemplate = new CK_ATTRIBUTE[1];
        valueTemplate[0] = new CK_ATTRIBUTE();
        // The raw content of the object, e.g. a certificate's DER bytes.
        valueTemplate[0].type = PKCS11Constants.CKA_VALUE;
        synchronized (pkcs11DllLock) {
            try {
                // If the session is still 0 after openSession, JavaSmartCardIO.disconnectfromCard
                // is called and the read is still attempted with that handle.
                if (CardReaderList.readers.get(cardObject.getOwner().readerListIndex).card.hSession == 0) {
                    JavaSmartCardIO.disconnectfromCard(CardReaderList.readers.get(cardObject.getOwner().readerListIndex).card);
                }
                pPKCS11.C_GetAttributeValue(cardObject.getOwner().hSession, cardObject.getHandle(), valueTemplate);
                CommonGUIParameters.logger.log(Level.INFO, "DONE");
            } catch (Exception ex) {
                // Set to null so that the caller sees any failed read as null.
                valueTemplate[0].pValue = null;
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }
        }

        return (byte[]) valueTemplate[0].pValue;
    }
    /**
     * Logins to card
     * param String pin
     * param int readerIndex
     * return boolean
     */
    public static boolean login(String pin, int readerIndex) {
        // Logs in as CKU_USER on the card at readerIndex, and on success sets isLogin and reveals
        // private objects in the GUI. If AKiSFunctions.checkPINPUKTrialNumber rejects the card
        // first, the result is false and C_Login is never called, although the session steps below
        // still run.
        boolean res = true;

        CommonGUIParameters.logger.log(Level.INFO, "ENTER");
        PKCS11 pPKCS11 = PKCS11Factory.getInstance();



        if (!AKiSFunctions.checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 0, false, 0)) {
            res = false;
        }
        try{
            // With no session, JavaSmartCardIO.disconnectfromCard runs first and any error it
            // throws is ignored. openSession then tries to open a session.
            if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
                        JavaSmartCardIO.disconnectfromCard(CardReaderList.readers.get(readerIndex).card);
                }
        } catch(Exception ex){}

        if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
            openSession(readerIndex);
        }
        char[] PINchr = pin.toCharArray();
        if (res) {
            try {
                synchronized (pkcs11DllLock) {
                    pPKCS11.C_Login(CardReaderList.readers.get(readerIndex).card.hSession, PKCS11Constants.CKU_USER, PINchr);
                }
                CardReaderList.readers.get(readerIndex).card.isLogin = true;
                CommonGUIParameters.getInstance().revealPrivateObjects();
                CommonGUIParameters.logger.log(Level.INFO, "DONE");
            } catch (PKCS11Exception ex) {


                // This error message is shown for every PKCS#11 login failure, including a user
                // who is already logged in.
                CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_CannotLoggedIn"));
                // For a wrong or locked PIN, the trial counters are checked again using the
                // library's error code.
                if (ex.toString().contains("CKR_PIN_INCORRECT") || ex.toString().contains("CKR_PIN_LOCKED")) {
                    AKiSFunctions.checkPINPUKTrialNumber(CardReaderList.readers.get(readerIndex).card, 0, true, ex.getErrorCode());
                }
                // Already logged in counts as success, but on this path isLogin and the
                // private-object view are left unchanged.
                if (ex.toString().contains("CKR_USER_ALREADY_LOGGED_IN")) {
                    res = true;
                } else {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                    CardReaderList.readers.get(readerIndex).card.setIsPKCS15();
                    // The GUI's PKCS#15 text is refreshed from the card at selectedReaderIndex
                    // rather than from the card at readerIndex.
                    CommonGUIParameters.getInstance().setPkcs15_str(CommonGUIParameters.languages.getString("Loaded"), CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card.isPKCS15Active);

                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Logouts to card
     * param int readerIndex
     * return boolean
     */
    public static boolean logout(int readerIndex) {

        // Logs the user out of the card's session, opening one first if needed, then clears
        // isLogin and hides private objects. CKR_USER_NOT_LOGGED_IN counts as success but leaves
        // isLogin as it was. Other PKCS#11 errors return false and show a message, while any other
        // exception is only logged and true is returned.
        CommonGUIParameters.logger.log(Level.INFO, "");
        boolean res = true;

        PKCS11 pPKCS11 = PKCS11Factory.getInstance();
        if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
            openSession(readerIndex);
        }
        try {
            if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
                        JavaSmartCardIO.disconnectfromCard(CardReaderList.readers.get(readerIndex).card);
            }
            synchronized (pkcs11DllLock) {
                pPKCS11.C_Logout(CardReaderList.readers.get(readerIndex).card.hSession);
            }
            CardReaderList.readers.get(readerIndex).card.isLogin = false;
            CommonGUIParameters.getInstance().hidePrivateObjects();
            CommonGUIParameters.logger.log(Level.INFO, "OK");
        } catch (PKCS11Exception ex) {
            res = false;
            if (ex.getErrorCode() == PKCS11Exception.CKR_USER_NOT_LOGGED_IN) {
                CommonGUIParameters.logger.log(Level.WARNING, "CKR_USER_NOT_LOGGED_IN");
                res = true;
            }
            if (!res) {
                CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_CannotLoggedoff") + "\n" + ex.toString());
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }

        return res;
    }

    /**
     * Finds specified object on card and deletes
     * AkisObject the specified instance
     * int readerIndex means slot index
     * returns boolean 
     */
    public static boolean nesneSil(AkisObject cardObject, int readerIndex) {
        // Destroys one object by its handle in the session of the card at readerIndex, which must
        // be logged in, and returns false without touching the library otherwise. The card's
        // objectList is not changed, so it still lists the destroyed object until loadObjects runs
        // again.
        CommonGUIParameters.logger.log(Level.INFO, "");

        if (!CardReaderList.readers.get(readerIndex).card.isLogin) {
            return false;
        }

        if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
            openSession(readerIndex);
        }

        PKCS11 pPKCS11 = PKCS11Factory.getInstance();

        try {
            // If there is still no session after openSession, disconnectfromCard is called and the
            // destroy is still attempted with that handle.
            if (CardReaderList.readers.get(readerIndex).card.hSession == 0) {
                        JavaSmartCardIO.disconnectfromCard(CardReaderList.readers.get(readerIndex).card);
            }
            synchronized (pkcs11DllLock) {
                pPKCS11.C_DestroyObject(CardReaderList.readers.get(readerIndex).card.hSession, cardObject.getHandle());
            }
            CommonGUIParameters.logger.log(Level.INFO, "DONE");

        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return false;
        }
        return true;
    }

    /**
     * deletes all objects of card
     * param int readerIndex
     * return boolean
     */
    public static boolean kartSil(int readerIndex) {
        // Deletes every object in the card's objectList through nesneSil, so each delete again
        // checks isLogin and may open a session. An empty objectList gives true with no library
        // calls.
        CommonGUIParameters.logger.log(Level.INFO, "");
        if (!CardReaderList.readers.get(readerIndex).card.isLogin) {
            CommonGUIParameters.logger.log(Level.SEVERE, "can not login");
            return false;
        } else {
            // nesneSil never changes objectList, so this index loop visits every entry. A failed
            // delete does not stop the others, but false is returned.
            boolean res = true;
            for (int i = 0; i < CardReaderList.readers.get(readerIndex).card.objectList.size(); i++) {
                // nesneSil is placed before && res so that an earlier failure cannot short-circuit
                // the later deletes.
                res = nesneSil(CardReaderList.readers.get(readerIndex).card.objectList.get(i), readerIndex) && res;
            }
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
            return res;
        }

    }
}
