/*
 * Main Swing panel of a smart-card tool. The top row shows the selected reader, a PIN field and a
 * single login/logoff button. Below it, a left area holds a card or file tree view and a right
 * area holds a details view, and the show* methods replace the single child of each area. In the
 * constructor, a java.util.Timer polls PKCS11 slot status every 700 ms on the Swing event thread.
 * Each tick keeps CardReaderList.readers in step with the slots by description and reloads any
 * reader whose token presence changed. State is shared through the static commonParam: the code
 * here writes to it through setters, and update, the Observer callback, reads
 * commonParam.changedObjectName to decide which labels or child panels to refresh.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.JavaSmartCardIO;
import BusinessLayer.PKCS11Factory;
import BusinessLayer.PKCS11Functions;

import DataLayer.AkisCard;
import DataLayer.CardReader;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.tree.TreeNode;

import sun.security.pkcs11.wrapper.PKCS11;

/**
 * A JPanel split into a left area, Panel_TreeView, and a right area, panelRight, each holding one
 * child panel at a time. Card state lives in the static commonParam and in CardReaderList.readers,
 * and both the poller in the constructor and the button handlers read and change it.
 */
public class PanelMain extends javax.swing.JPanel implements Observer{

    /**
     * Replaces the static commonParam that every PanelMain and the anonymous poller share; the
     * constructor calls it with CommonGUIParameters.getInstance().
     */
    public static void setCommonParam(CommonGUIParameters commonParam) {
        PanelMain.commonParam = commonParam;
    }

    private boolean isInit;
    private int mainFrameState;
    public JTree tree;

    public FrameMain mainFrame;
    public PanelChangePin pcp;
    public PanelFileViewer pfv;
    public PanelRigthBrief prb;
    public PanelDFFeatures pdf;
    public PanelAkiaInfo pai;
    public PanelObjectFeatures pof;
    public PanelCardViewer pcv;
    
    /**
     * Assigned by showReadFile; it stays null until a PanelReadFile has been built there.
     */
    public PanelReadFile prf = null;
    public String systemPin = null;
    JPasswordField eskiPinF = new JPasswordField();
    JPasswordField yeniPinF = new JPasswordField();
    JPasswordField yeniPin2F= new JPasswordField();
    List<CardTerminal> CardTerminalsList;
    int selectedObjIndex = 0;
    TreeNode selectednode = null;

    /**
     * Because the field is static, all instances and the poller see the same object; code below
     * also reaches it as PanelMain.this.commonParam, which resolves to this same static field.
     */
    public static CommonGUIParameters commonParam;


    /**
     * paneli kendi olusturulmus handler'i ile olusturan constructor
     */
    public PanelMain(FrameMain mainFrame) {
        // initComponents must run first, because the label and button texts set on the next lines
        // need the widgets it creates.
        initComponents();
        this.baslikLabel.setText("");
        // The lines below read commonParam's static fields before setCommonParam assigns it from
        // CommonGUIParameters.getInstance().
        this.baslikLabel1.setText(commonParam.languages.getString("SelectedCard"));
        Button_KartaGir.setText(commonParam.languages.getString("Login"));
        Text_KartOkuyucu.setText(commonParam.languages.getString("NoCardReaderSelected"));

        // The same state value 11 is set again by the poller and by addRemoveReader before they
        // change readers.
        commonParam.currentState = 11;

        setCommonParam(CommonGUIParameters.getInstance());

		// java.util.Timer ticks on its own background thread and hands each run of the task to the
		// Swing event thread (see scheduleAtFixedRate below). The thread is non-daemon, so it stays
		// alive until System.exit in labelkapatMouseClicked.
		java.util.Timer timer = new java.util.Timer();
        // Builds the left card viewer from CardReaderList.readers as it stands before polling
        // starts.
        showCardViewer();
        PKCS11 pPKCS11 = PKCS11Factory.getInstance();

        // A null PKCS11 instance only produces a warning; construction and polling still go ahead.
        if (pPKCS11 == null) {
            commonParam.showWarningMessage(commonParam.languages.getString("M_NO_DLL"));
        }

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Each tick compares the slot list from PKCS11Functions.getSlotStatus with
                // CardReaderList.readers and takes one path: no slots, sizes that differ, or sizes
                // that are equal.
                boolean foundFlag = false;
                CardReader[] slotList = PKCS11Functions.getSlotStatus();
                // With a null or empty slot list, the reader list is left as it is and only the
                // left menu is unlocked.
                if (slotList == null || 0 == slotList.length)
                    CommonGUIParameters.getInstance().unlockLeftMenu();
                else if(slotList.length != CardReaderList.readers.size())
                {
                    // When the reader list is empty but slots exist, the whole list is rebuilt
                    // through mode 2, which calls refreshReaders.
                    if(CardReaderList.readers.size() == 0) {
                                addRemoveReader(null, 0, 2);
                    }
                    else
                    {
                    
                    // Readers are matched by slot description. For example, with readers A,B and
                    // slots A,C, reader B (index 1) is removed here and C is appended by the loop
                    // below. After a removal the next reader has moved into index j, so j is
                    // checked again.
                    for(int j = 0; j < CardReaderList.readers.size(); j++) {
                        foundFlag = false;
                        for(int i = 0; i < slotList.length; i++)
                        {
                            if(slotList[i].getSlotDescription().equals(CardReaderList.readers.get(j).getSlotDescription()))
                                foundFlag = true;
                        }    

                        if(!foundFlag)
                        {
                                addRemoveReader(null, j, 0);
                                j--;
                        }
                    }
                    // Second pass: every slot whose description is not in the list is inserted
                    // through mode 1 at its index in the slot list.
                    for(int i = 0; i < slotList.length; i++) {
                        foundFlag = false;
                        for(int j = 0; j < CardReaderList.readers.size(); j++)
                        {
                            if(slotList[i].getSlotDescription().equals(CardReaderList.readers.get(j).getSlotDescription()))
                                foundFlag = true;
                        }
                        if(!foundFlag)
                        {
                                addRemoveReader(slotList[i], i, 1);
                        }
                    }
                        
                    }
                }
                else if (slotList.length != 0) {
                    // In this branch the sizes are equal, so entries are compared by index. That
                    // relies on the list being in slot order, which mode 1 keeps by inserting each
                    // reader at its slot's index.
                    boolean flag = false;
                    for (int i = 0; i < slotList.length; i++) {
                        // Only a change in token presence triggers work. For example, if slot 1
                        // reports a token and readers[1] does not, reader 1 alone is reloaded.
                        if (slotList[i].isTokenPresent() != CardReaderList.readers.get(i).isTokenPresent()) {
                            flag = true;
                            commonParam.setCurrentState(11);
                            // The wait cursor, wait icon and menu lock are set once for each
                            // changed reader, but they are undone only once, after the loop, when
                            // flag is true.
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                            CommonGUIParameters.getInstance().setWaitIcon(true);
                            CommonGUIParameters.getInstance().lockLeftMenu();

                                    // The reader's hSession is zeroed before refreshReader(i)
                                    // reloads that reader and rebuilds the card viewer.
                                    CardReaderList.readers.get(i).card.hSession = 0;
                                PanelMain.this.refreshReader(i);

                            // The index is set to its own value and the right brief is rebuilt.
                            // update handles a change named setSelectedReaderIndex by updating the
                            // reader label and the login button state.
                            if (commonParam.selectedReaderIndex != -1) {
                                PanelMain.this.commonParam.setSelectedReaderIndex(commonParam.selectedReaderIndex);
                                PanelMain.this.showRigthBrief();
                                commonParam.selectedApplication = null;
                                commonParam.selectedCardObject = null;
                                commonParam.selectedFile = null;
                                commonParam.selectedKey = null;
                                // The selections within the card are cleared; the reader stays
                                // selected.
                            }
                        }
                    }
                    // flag is true when at least one reader's token presence changed during this
                    // tick.
                    if (flag) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                        CommonGUIParameters.getInstance().setWaitIcon(false);
                        CommonGUIParameters.getInstance().unlockLeftMenu();
                    }
                }
                else
                    CommonGUIParameters.getInstance().unlockLeftMenu();
            }
        };

        // Hemen baslayan, her 700 ms'de bir gerceklesecek sekilde ayar. The timer thread runs the
        // task on the Swing event thread and waits for it, so the reader list and the panels are
        // changed only there, one tick at a time, and an exception of a tick does not stop the
        // timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Only InterruptedException and InvocationTargetException are caught, and the
                    // latter wraps whatever task threw. With a fixed rate and a first delay of 0,
                    // the first tick runs at once, and a tick that overruns 700 ms makes later
                    // ticks run back to back to catch up.
                    SwingUtilities.invokeAndWait(task);
                } catch (InterruptedException | InvocationTargetException ex) {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                }
            }
        }, 0, 700);
        // The brief panel is built here only when R_RB is false.
        if(!commonParam.R_RB)
            showRigthBrief();

        // When readers exist, the first one becomes selected; otherwise the selection keeps
        // whatever value it already had.
        if(CardReaderList.readers.size() > 0)
            commonParam.setSelectedReaderIndex(0);
        this.mainFrame = mainFrame;
        mainFrame.repaint();
        // As the last step of construction, this panel is published through the static
        // CommonGUIParameters.mainPanel.
        CommonGUIParameters.mainPanel = this;
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        // Creates the widgets, fonts, colors and handlers and places them with GroupLayout.
        // panelRight and Panel_TreeView start with no child; the show* methods fill them later.
        jLabel3 = new javax.swing.JLabel();
        panelRight = new javax.swing.JPanel();
        Panel_TreeView = new javax.swing.JPanel();
        baslikLabel = new javax.swing.JLabel();
        Text_KartOkuyucu = new javax.swing.JLabel();
        baslikLabel1 = new javax.swing.JLabel();
        labelkapat = new javax.swing.JLabel();
        Text_Pin = new javax.swing.JPasswordField();
        jLabel1 = new javax.swing.JLabel();
        Button_KartaGir = new javax.swing.JButton();
        labelAcKapat = new javax.swing.JLabel();

        jLabel3.setText("jLabel3");

        setMaximumSize(new java.awt.Dimension(650, 320));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(600, 317));

        panelRight.setBackground(new java.awt.Color(192, 199, 212));
        panelRight.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        panelRight.setPreferredSize(new java.awt.Dimension(300, 382));

        javax.swing.GroupLayout panelRightLayout = new javax.swing.GroupLayout(panelRight);
        panelRight.setLayout(panelRightLayout);
        panelRightLayout.setHorizontalGroup(
            panelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 296, Short.MAX_VALUE)
        );
        panelRightLayout.setVerticalGroup(
            panelRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 298, Short.MAX_VALUE)
        );

        Panel_TreeView.setBackground(new java.awt.Color(192, 199, 212));
        Panel_TreeView.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        Panel_TreeView.setAlignmentX(0.0F);
        Panel_TreeView.setAlignmentY(0.0F);
        Panel_TreeView.setAutoscrolls(true);
        Panel_TreeView.setPreferredSize(new java.awt.Dimension(300, 272));

        javax.swing.GroupLayout Panel_TreeViewLayout = new javax.swing.GroupLayout(Panel_TreeView);
        Panel_TreeView.setLayout(Panel_TreeViewLayout);
        Panel_TreeViewLayout.setHorizontalGroup(
            Panel_TreeViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 295, Short.MAX_VALUE)
        );
        Panel_TreeViewLayout.setVerticalGroup(
            Panel_TreeViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 298, Short.MAX_VALUE)
        );

        baslikLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        // The constructor replaces this default text with an empty string, and update later sets
        // it from baslik_str.
        baslikLabel.setText("Kart Okuyucu Listesi");

        Text_KartOkuyucu.setFont(new java.awt.Font("Tahoma", 1, 12));
        Text_KartOkuyucu.setForeground(new java.awt.Color(37, 68, 159));
        Text_KartOkuyucu.setText(" - ");

        baslikLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
        // The constructor replaces this text with the localized SelectedCard string.
        baslikLabel1.setText("Seçilen Kart:");

        // Clicking this icon ends the whole process through labelkapatMouseClicked.
        labelkapat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/BusinessLayer/Resimler/kapat2.PNG")));
        labelkapat.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labelkapatMouseClicked(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabel1.setText("PIN:");

        Button_KartaGir.setText("Karta Gir");
        Button_KartaGir.setPreferredSize(new java.awt.Dimension(75, 20));
        // One button serves for both login and logoff; Button_KartaGirActionPerformed chooses
        // between them by commonParam.kartaGir.
        Button_KartaGir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_KartaGirActionPerformed(evt);
            }
        });

        labelAcKapat.setFont(new java.awt.Font("Tahoma", 1, 11));
        labelAcKapat.setText(">>");
        // A click toggles the right part, and the label's own text, >> or <<, records the current
        // state.
        labelAcKapat.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                labelAcKapatMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(281, 281, 281)
                .addComponent(labelAcKapat)
                .addGap(461, 461, 461))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(baslikLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(labelkapat)
                        .addGap(139, 139, 139))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(baslikLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Text_KartOkuyucu, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(Text_Pin, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(Button_KartaGir, javax.swing.GroupLayout.PREFERRED_SIZE, 168, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(154, 154, 154))
            .addGroup(layout.createSequentialGroup()
                .addComponent(Panel_TreeView, javax.swing.GroupLayout.PREFERRED_SIZE, 299, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelRight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(Text_Pin, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1)
                            .addComponent(baslikLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(Button_KartaGir, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(baslikLabel1)
                            .addComponent(Text_KartOkuyucu)))
                    .addComponent(labelkapat))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(panelRight, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                    .addComponent(Panel_TreeView, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE))
                .addGap(4, 4, 4)
                .addComponent(labelAcKapat)
                .addGap(86, 86, 86))
        );
    }

    /**
     * The text >> means the right part is not ejected, so a click ejects it, shows << and hides
     * the close icon; any other text reverses all three steps. acKapatPencere does the same from a
     * Boolean argument.
     */
    private void labelAcKapatMouseClicked(java.awt.event.MouseEvent evt) {
        if(labelAcKapat.getText().equals(">>")) {
            commonParam.setEjectRigthPart(true);
            labelAcKapat.setText("<<");
            labelkapat.setVisible(false);
        }
        else {
             commonParam.setEjectRigthPart(false);
             labelAcKapat.setText(">>");
             labelkapat.setVisible(true);
        }
}

    private void Button_KartaGirActionPerformed(ActionEvent evt) {
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        // kartaGir true means logged out, so a click logs in; false means logged in, so a click
        // logs off.
        if (commonParam.kartaGir) {
            // commonParam.PIN is overwritten on every login click, even when a later check rejects
            // the PIN.
            commonParam.PIN = Text_Pin.getText();
            if (commonParam.selectedReaderIndex != -1) {
                // Login needs a selected reader that has a card object; otherwise the M_SelectCard
                // warning is shown and the field is cleared.
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null) {

                    DFHeader header = new DFHeader();
                    // The FID for this AID is looked up on the selected card and stored as the
                    // selected application before the token and PKCS15 checks run.
                    byte[] pkcs15AID = {0x50, 0x4b, 0x43, 0x53, 0x2d, 0x31, 0x35};
                    header.FID = AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, pkcs15AID, false);
                    CommonGUIParameters.getInstance().setSelectedApplication(header);

                    if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
                        CommonGUIParameters.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
                        return;
                    } else if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isPKCS15Loaded) {
                        commonParam.showWarningMessage(commonParam.languages.getString("M_NoPKCS15"));
                        Text_Pin.setText("");
                        return;
                    }


                    // The empty check comes before the length check. For example, "" gives
                    // M_DontEmpty, "123" gives M_InsufficientPINLength and clears the field, and
                    // "1234" goes on to login.
                    if (Text_Pin.getText().equals("")) {
                        CommonGUIParameters.getInstance().showWarningMessage(commonParam.languages.getString("M_DontEmpty"));
                        return;
                    } else {
                        if (Text_Pin.getText().length() < 4) {
                            CommonGUIParameters.getInstance().showWarningMessage(commonParam.languages.getString("M_InsufficientPINLength"));
                            Text_Pin.setText("");
                            return;
                        }
                    }
                    
                    // login uses commonParam.PIN, which was copied from the field at the start of
                    // this method, before the checks.
                    boolean result = PKCS11Functions.login(commonParam.PIN, commonParam.selectedReaderIndex);
                    // On success the flag becomes false, and update turns that into a disabled PIN
                    // field and a Logoff button. The card is marked logged in, its objects are
                    // reloaded, and both areas are rebuilt.
                    if (result) {
                        PanelMain.commonParam.setKartaGir(false);
                        CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin = true;
                        PKCS11Functions.loadObjects(CardReaderList.readers.get(commonParam.selectedReaderIndex).card);
                        showCardViewer();
                        showRigthBrief();
                        PanelMain.this.commonParam.setSelectedReaderIndex(commonParam.selectedReaderIndex);
                        
                    } else {
                        // A failed login only clears the PIN field here.
                        Text_Pin.setText("");
                    }
                } else {
                    commonParam.showWarningMessage(commonParam.languages.getString("M_SelectCard"));

                    Text_Pin.setText("");
                }
            } else {

                commonParam.showWarningMessage(commonParam.languages.getString("M_SelectCard"));
                Text_Pin.setText("");
            }
        } else {
            // The logoff path needs the same conditions: a selected reader that has a card object.
            if (commonParam.selectedReaderIndex != -1) {
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null) {
                    // On success the flag returns to true, the card is marked logged out, its
                    // objects are reloaded and the card viewer is rebuilt; the right area is left
                    // as it is.
                    boolean result = PKCS11Functions.logout(commonParam.selectedReaderIndex);
                    if (result) {
                        commonParam.setKartaGir(true);
                        CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin = false;
                        PKCS11Functions.loadObjects(CardReaderList.readers.get(commonParam.selectedReaderIndex).card);
                        showCardViewer();
                    }
                } else {
                    commonParam.showWarningMessage(commonParam.languages.getString("M_SelectCard"));

                }
            } else {
                commonParam.showWarningMessage(commonParam.languages.getString("M_SelectCard"));

            }
            // The field is cleared after every logoff click, whether or not logout succeeded.
            Text_Pin.setText("");
        }
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    private void labelkapatMouseClicked(java.awt.event.MouseEvent evt) {
        // Ends the JVM with status 0, which also stops the non-daemon polling timer.
        System.exit(0);
    }

    /**
     * Both arguments are ignored, and the method dispatches on commonParam.changedObjectName. A
     * name not listed here does nothing apart from the log lines.
     */
    public void update(Observable obs, Object changedObj) {
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        if (commonParam.changedObjectName.equals("setSelectedReaderIndex")) {
            mainFrame.repaint();
            // Index -1 means no reader is selected. Otherwise the reader's toString is shown, and
            // the login state follows the card's isLogin flag; with no card object, the login
            // state is left unchanged.
            if (commonParam.selectedReaderIndex == -1) {
                Text_KartOkuyucu.setText(commonParam.languages.getString("NoCardReaderSelected"));
            } else {
                Text_KartOkuyucu.setText(CardReaderList.readers.get(commonParam.selectedReaderIndex).toString());
                
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null) {
                    if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin)
                        PanelMain.commonParam.setKartaGir(true);
                    else
                        PanelMain.commonParam.setKartaGir(false);
                }
                        
            }
        } else if (commonParam.changedObjectName.equals("callShowCardViewer")) {
            showCardViewer();
        } else if (commonParam.changedObjectName.equals("hidePrivateObjects")) {
            // Hiding or revealing private objects reloads the selected reader only when L_CV is
            // set.
            if (commonParam.L_CV) {
                refreshReader(commonParam.selectedReaderIndex);
            }
        } else if (commonParam.changedObjectName.equals("revealPrivateObjects")) {
            if (commonParam.L_CV) {
                refreshReader(commonParam.selectedReaderIndex);
            }
        } else if (commonParam.changedObjectName.equals("showWaitIcon")) {
            // Showing the wait icon is followed by a repaint and a 100 ms sleep of the calling
            // thread; an interrupt during that sleep is ignored.
            if (commonParam.showWaitIcon) {
                pcv.setIconVisible();
                mainFrame.repaint();
                try {
                Thread.sleep(100);
                }
                catch(InterruptedException ex)
                {

                }
            } else {
                pcv.setIconInvisible();
                mainFrame.repaint();
            }
        } else if (commonParam.changedObjectName.equals("lockMainFrame")) {
            // Locking disables the whole main frame together with its input.
            mainFrame.setEnabled(false);
        } else if (commonParam.changedObjectName.equals("unlockMainFrame")) {
            mainFrame.setEnabled(true);
        } else if (commonParam.changedObjectName.equals("ejectRigthPart")) {
            // Unlike the other branches, this one clears changedObjectName after ejecting.
            mainFrame.eject();
            commonParam.changedObjectName = "";
        } else if (commonParam.changedObjectName.equals("pkcs15_str")) {
            // prb is the brief panel last built by showRigthBrief, and these branches write the
            // card details into it.
            prb.setText_Pkcs15(commonParam.pkcs15_str, commonParam.pkcs15_str2);
        } else if (commonParam.changedObjectName.equals("serial_str")) {
            prb.setText_Serial(commonParam.serial_str);
        } else if (commonParam.changedObjectName.equals("version_str")) {
            prb.setText_Version(commonParam.version_str);
        } else if (commonParam.changedObjectName.equals("manufacturer_str")) {
            prb.setText_Manufacturer(commonParam.manufacturer_str);
        } else if (commonParam.changedObjectName.equals("application_str")) {
            prb.setText_Application(commonParam.application_str);
        } else if (commonParam.changedObjectName.equals("selectedApplication")) {
            // pcp stays null until showChangePin has run. With a selected application it shows
            // that application's text; otherwise it shows " - ".
            if (pcp != null)
            {
                if (commonParam.selectedApplication != null) 
                {
                    pcp.setTextSistemPini();
                    pcp.setLabel_fid(commonParam.selectedApplication.toString());
                }
                else
                {
                    pcp.setLabel_fid(" - ");
                }
            }
            
        } else if (commonParam.changedObjectName.equals("baslik_str")) {
            baslikLabel.setText(commonParam.baslik_str);
        } else if (commonParam.changedObjectName.equals("DF_ID")) {
            // pdf and pof are the panels last built by showDFFeatures and showObjectFeatures.
            pdf.setText_id(commonParam.DF_ID);
        } else if (commonParam.changedObjectName.equals("DF_type")) {
            pdf.setText_type(commonParam.DF_type);
        } else if (commonParam.changedObjectName.equals("DF_erisim")) {
            pdf.setText_fileErisim();
        } else if (commonParam.changedObjectName.equals("DF_isim")) {
            pdf.setText_fileName(commonParam.DF_isim);
        } else if (commonParam.changedObjectName.equals("OF_ID")) {
            pof.setText_id(commonParam.OF_ID);
        } else if (commonParam.changedObjectName.equals("OF_type")) {
            pof.setText_type(commonParam.OF_type);
        } else if (commonParam.changedObjectName.equals("OF_isim")) {
            pof.setText_fileName(commonParam.OF_isim);
        } else if (commonParam.changedObjectName.equals("kartaGir")) {
            // When true, the field is enabled and empty and the button reads Login. When false,
            // the field is disabled and holds a fixed text, and the button reads Logoff.
            if (commonParam.kartaGir)
            {
                Text_Pin.setEnabled(true);
                Text_Pin.setText("");
                Button_KartaGir.setText(commonParam.languages.getString("Login"));
            }
            else
            {
                Text_Pin.setEnabled(false);
                Text_Pin.setText("12345");
                Button_KartaGir.setText(commonParam.languages.getString("Logoff"));
            }
        }
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    /**
     * Each call builds a new PanelCardViewer from the current reader list and makes it the left
     * area's only child, dropping the old viewer.
     */
    public void showCardViewer() {
        pcv = new PanelCardViewer(this);
        pcv.setBounds(2, 2, 294, 296);
        pcv.show();
        Panel_TreeView.removeAll();
        Panel_TreeView.add(pcv);

        // Hiding and then showing the panel makes JComponent revalidate and repaint it with its
        // new child.
        Panel_TreeView.setVisible(false);
        Panel_TreeView.setVisible(true);
        
        // Passes the current ejectRigthPart value back to its setter, then records through setL_CV
        // that the card viewer is showing.
        commonParam.setEjectRigthPart(commonParam.ejectRigthPart);
        commonParam.setL_CV();
    }

    /**
     * showBrief runs only after prb is assigned, because update's serial_str, pkcs15_str and
     * similar branches write into prb.
     */
    public void showRigthBrief() {
        prb = new PanelRigthBrief();
        prb.setBounds(2, 2, 294, 296);
        prb.show();
        panelRight.removeAll();
        panelRight.add(prb);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        showBrief();
        commonParam.setR_RB();
    }

    /**
     * pai.run is called after the panel is on screen and setR_AI has recorded it.
     */
    public void showAkiaInfo() {
        pai = new PanelAkiaInfo();
        pai.setBounds(2, 2, 294, 296);
        pai.show();
        panelRight.removeAll();
        panelRight.add(pai);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        commonParam.setR_AI();
        pai.run();
    }

    public void showDFFeatures() {
        pdf = new PanelDFFeatures();
        pdf.setBounds(2, 2, 294, 296);
        pdf.show();
        panelRight.removeAll();
        panelRight.add(pdf);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        commonParam.setR_DF();
    }

    public void showObjectFeatures() {
        pof = new PanelObjectFeatures();
        pof.setBounds(2, 2, 294, 296);
        pof.show();
        panelRight.removeAll();
        panelRight.add(pof);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        commonParam.setR_OF();
    }

    /**
     * Unlike the other right-area views, the PanelCardFeatures is built by the caller and is not
     * kept in a field.
     */
    public void showCardFeatures(PanelCardFeatures pcf) {
        pcf.setBounds(2, 2, 294, 296);
        pcf.show();
        panelRight.removeAll();
        panelRight.add(pcf);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        commonParam.setR_CF();
    }

    /**
     * The caller's PanelChangePin is kept in pcp so that update can fill its FID label when the
     * selected application changes.
     */
    public void showChangePin(PanelChangePin pcp) {
        this.pcp = pcp;
        this.pcp.setBounds(2, 2, 294, 296);
        this.pcp.show();
        panelRight.removeAll();
        panelRight.add(this.pcp);

        panelRight.setVisible(false);
        panelRight.setVisible(true);
        commonParam.setR_CP();
    }

    /**
     * Keeps the caller's viewer in pfv, shows it in the left area and records that state through
     * setL_FV.
     */
    public void showFileViewer(PanelFileViewer pfv) {
        this.pfv = pfv;
        this.pfv.setBounds(2, 2, 294, 296);
        this.pfv.show();
        Panel_TreeView.removeAll();
        Panel_TreeView.add(this.pfv);

        Panel_TreeView.setVisible(false);
        Panel_TreeView.setVisible(true);
        commonParam.setL_FV();
    }

    /**
     * A constructor failure is logged and reported with M_CannotShowFile. A panel whose isShowable
     * is false stays in prf but is not shown, so the right area keeps its old content.
     */
    public void showReadFile() {
        try {
            prf = new PanelReadFile(this);
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            commonParam.showErrorMessage(commonParam.languages.getString("M_CannotShowFile"));
            return;
        }
        if (prf.isShowable) {
            prf.setBounds(2, 2, 294, 296);
            prf.show();
            panelRight.removeAll();
            panelRight.add(prf);

            panelRight.setVisible(false);
            panelRight.setVisible(true);
            commonParam.setR_RF();
        }
    }

    /**
     * A constructor failure is only logged, with no message, and the left area keeps its old
     * content.
     */
    public void showApplications() {
        PanelApplications pa = null;
        try {
            pa = new PanelApplications(this);
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return;
        }
        pa.setBounds(2, 2, 294, 296);
        pa.show();
        Panel_TreeView.removeAll();
        Panel_TreeView.add(pa);

        Panel_TreeView.setVisible(false);
        Panel_TreeView.setVisible(true);
        commonParam.setL_AV();
    }

    /**
     * Sets the login flag and simulates a button press held for 2 ms. doClick runs the action
     * listener on the calling thread, so true performs a login with the field's text and false
     * performs a logoff.
     */
    public void kartaGir(boolean gir) {
        commonParam.kartaGir = gir;
        Button_KartaGir.doClick(2);
    }
    /**
     * kart okuyuculari yeniden yukleyip kart_tree'de yollama. 
     */
    public void refreshReaders() {
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        // A failure of JavaSmartCardIO.getReadersList is logged and the reload continues.
        // loadReaders then rebuilds CardReaderList.readers, objects are loaded for each reader
        // that has both a card and a token, and a new card viewer is built.
        try {
            JavaSmartCardIO.getReadersList();
        } catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
        PKCS11Functions.loadReaders();
        for (int i = 0; i < CardReaderList.readers.size(); i++) {
            if ((CardReaderList.readers.get(i).card != null) && (CardReaderList.readers.get(i).isTokenPresent())) {
                PKCS11Functions.loadObjects(CardReaderList.readers.get(i).card);
            }
        }
        showCardViewer();
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    public void refreshReader(int readerIndex) {
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        
        // PKCS11Functions refreshes the entry at readerIndex first, so the token check below sees
        // its new state. Objects are loaded only when a token is present, and the card viewer is
        // rebuilt either way.
        PKCS11Functions.refreshReader(readerIndex);

        if ((CardReaderList.readers.get(readerIndex).isTokenPresent())) {
            PKCS11Functions.loadObjects(CardReaderList.readers.get(readerIndex).card);
        }
        showCardViewer();
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    /**
     * mode selects the action: 0 removes the reader at readerIndex, 1 inserts cardReader at
     * readerIndex and loads its objects, 2 reloads every reader, and any other value changes
     * nothing but still rebuilds the views.
     */
    public void addRemoveReader(CardReader cardReader, int readerIndex, int mode){//mode == 0 ise remove
        // Every selection inside the card is dropped. The reader index is written directly as 0,
        // bypassing the setter, and the setter is used only at the end, with -1.
        commonParam.setCurrentState(11);
        commonParam.selectedApplication = null;
        commonParam.selectedCardObject = null;
        commonParam.selectedFile = null;
        commonParam.selectedKey = null;
        commonParam.selectedReaderIndex = 0;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        CommonGUIParameters.getInstance().lockLeftMenu();
        CommonGUIParameters.getInstance().setWaitIcon(true);
        // A CardException from getReadersList is logged, and the chosen mode still runs.
        try {
            JavaSmartCardIO.getReadersList();
        } catch (CardException ex) {
            Logger.getLogger(PanelMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        switch(mode) {
            case 0:
                // Removing an entry shifts later readers down by one place; the poller's j--
                // depends on this shift.
                CardReaderList.readers.remove(readerIndex);
                break;
            case 1:
                // The new reader takes its slot's index, so the list stays in the slot list's
                // order that the poller compares by index. For example, with slots A,B and the
                // list B, A is inserted at index 0.
                CardReaderList.readers.add(readerIndex, cardReader);
                // The new entry is refreshed in place, and its objects are loaded only if a token
                // is present; the viewer is rebuilt once, below the switch.
                PKCS11Functions.refreshReader(readerIndex);
                if (CardReaderList.readers.get(readerIndex).isTokenPresent()) {
                        PKCS11Functions.loadObjects(CardReaderList.readers.get(readerIndex).card);
                }
                break;
            case 2:
                refreshReaders();
                break;
            default:
                break;
        }
        showCardViewer();
        CommonGUIParameters.getInstance().unlockLeftMenu();

        // Whatever the mode, the method ends with no reader selected, and update shows the
        // NoCardReaderSelected text for -1.
        commonParam.setSelectedReaderIndex(-1);
        showRigthBrief();

        CommonGUIParameters.getInstance().setWaitIcon(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // The login button is re-enabled and the PIN field emptied whichever mode ran.
        Button_KartaGir.setEnabled(true);
        Text_Pin.setText("");
    }


    /**
     * Fills commonParam's brief fields for the selected reader. Each value is first reset to " - "
     * and then replaced by the card's version, chip firm, serial and PKCS15 state.
     */
    public void showBrief() {
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        // The card is read only when the index is within the list and that reader has a token. For
        // example, index 2 with two readers, or index -1, takes the reset-only branch at the end.
        if ((PanelMain.commonParam != null) && (CardReaderList.readers != null) && (PanelMain.commonParam.selectedReaderIndex != -1) && (CardReaderList.readers.size() > commonParam.selectedReaderIndex)  && CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            PanelMain.commonParam.setSerial_str(" - ");
            PanelMain.commonParam.setPhase_str(" - ");
            PanelMain.commonParam.setVersion_str(" - ");
            PanelMain.commonParam.setManufacturer_str(" - ");
            PanelMain.commonParam.setPkcs15_str(" - ", " - ");
            PanelMain.commonParam.setIcao_str(" - ");
            PanelMain.commonParam.setApplication_str();
            try {
                String str;
                {
                    AkisCard.OSVersion versionObj = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion();
                    // A version of Unknown shows the localized Unknown text and returns early.
                    // That leaves serial, firm and PKCS15 at " - " and skips the closing DONE log.
                    if (versionObj != AkisCard.OSVersion.Unknown) {
                        // A null version shows " - " here, but the firm and serial are still read.
                        if (versionObj == null) {
                            str = " - ";
                        } else {
                            str = versionObj.toString();
                        }
                        PanelMain.commonParam.setVersion_str(str);
                        str = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getChipFirm();
                        PanelMain.commonParam.setManufacturer_str(str);
                        str = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getSerial();
                        PanelMain.commonParam.setSerial_str(str);

                        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null)
                        {
                            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isPKCS15Loaded) {
                                // A loaded PKCS15 structure shows Loaded together with the card's
                                // isPKCS15Active value; an unloaded one shows Unloaded and " - ".
                                PanelMain.commonParam.setPkcs15_str(commonParam.languages.getString("Loaded"), CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isPKCS15Active);
                            }
                            else if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card == null)
                                PanelMain.commonParam.setPkcs15_str(" - ", " - ");
                            else
                                PanelMain.commonParam.setPkcs15_str(commonParam.languages.getString("Unloaded"), " - ");
                        }
                        if (commonParam.selectedApplication != null) {
                            PanelMain.commonParam.setApplication_str();
                        }
                    } else {
                        PanelMain.commonParam.setVersion_str(commonParam.languages.getString("Unknown"));
                        PanelMain.commonParam.setApplication_str();
                        if (commonParam.logLevel > 1) {
                            CommonGUIParameters.logger.log(Level.WARNING, "Unknown");
                        }
                        return;
                    }
                }
            } catch (Exception ex) {
                // Any exception while reading the card is logged only when logLevel is above 1,
                // and the fields already written keep their values.
                if (commonParam.logLevel > 1) {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                }
            }
        } else if (PanelMain.commonParam != null) {
            // Without a readable selected card, every brief field shows " - " and the application
            // text is refreshed.
            PanelMain.commonParam.setSerial_str(" - ");
            PanelMain.commonParam.setPhase_str(" - ");
            PanelMain.commonParam.setVersion_str(" - ");
            PanelMain.commonParam.setManufacturer_str(" - ");
            PanelMain.commonParam.setPkcs15_str(" - ", " - ");
            PanelMain.commonParam.setApplication_str();
        }
        if (commonParam.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }
    // Variables declaration - do not modify
    private javax.swing.JButton Button_KartaGir;
    private javax.swing.JPanel Panel_TreeView;
    private javax.swing.JLabel Text_KartOkuyucu;
    private javax.swing.JPasswordField Text_Pin;
    private javax.swing.JLabel baslikLabel;
    private javax.swing.JLabel baslikLabel1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel labelAcKapat;
    private javax.swing.JLabel labelkapat;
    private javax.swing.JPanel panelRight;
    // End of variables declaration

    public void acKapatPencere(Boolean ac) {
        // Performs the same toggle as labelAcKapatMouseClicked, but driven by the argument: true
        // ejects and shows <<, false restores >> and the close icon. A null Boolean fails when it
        // is unboxed here.
        if(ac)
        {
            commonParam.setEjectRigthPart(true);

            labelAcKapat.setText("<<");
            labelkapat.setVisible(false);
        }
        else
        {
            commonParam.setEjectRigthPart(false);
            labelAcKapat.setText(">>");
            labelkapat.setVisible(true);
        }
    }
}
