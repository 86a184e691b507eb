package GUILayer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.logging.Level;

/**
 * Ana pencere. Solda menu (PanelLeftMenu), yaninda ana panel (PanelMain: kart agaci ve sag alan).
 * Iki panel de CommonGUIParameters'in gozlemcisidir. Pencere, ejectRigthPart dogru iken ana
 * panelin sag alanini gosterecek kadar genisler, yanlis iken menu ve agaca daralir.
 */
@SuppressWarnings({"serial", "deprecation"})
public class FrameMain extends javax.swing.JFrame {

    // ana panelin dar (yalnizca agac) ve genis (agac ve sag alan) gorunen genislikleri
    private static final int DAR_GENISLIK = 305;
    private static final int GENIS_GENISLIK = 615;
    private static final int MENU_GENISLIK = 162;
    private static final int YUKSEKLIK = 400;

    public PanelMain mainPanel;
    public PanelLeftMenu leftMenu;

    public FrameMain() {
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        initComponents();
        CommonGUIParameters.getInstance().addObserver(mainPanel);
        CommonGUIParameters.getInstance().addObserver(leftMenu);
        // PanelMain'in zamanlayicisi okuyuculari gozlemciler eklenmeden once yukleyip bitirmis
        // olabilir; o zaman menuyu acan bildirim kaybolur ve menu kilitli kalir. Menu burada acilir.
        CommonGUIParameters.getInstance().unlockLeftMenu();
        eject();
        setLocationRelativeTo(null);
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("AKİA");
        setResizable(false);
        getContentPane().setLayout(null);
        getContentPane().setBackground(new Color(229, 231, 237));

        mainPanel = new PanelMain(this);
        leftMenu = new PanelLeftMenu(mainPanel);

        leftMenu.setBounds(5, 5, MENU_GENISLIK, YUKSEKLIK - 10);
        // PanelMain yerlesimini kendi GroupLayout'una gore kurar; sigmayan sag kismi pencere kirpar
        Dimension size = mainPanel.getLayout().preferredLayoutSize(mainPanel);
        mainPanel.setBounds(MENU_GENISLIK + 10, 0, size.width, size.height);

        getContentPane().add(leftMenu);
        getContentPane().add(mainPanel);
    }

    /**
     * PanelMain'in "ejectRigthPart" bildiriminde cagrilir: sag alan acilacaksa pencere genisler,
     * kapanacaksa daralir.
     */
    public void eject() {
        int genislik = MENU_GENISLIK + 10 + (CommonGUIParameters.ejectRigthPart ? GENIS_GENISLIK : DAR_GENISLIK);
        getContentPane().setPreferredSize(new Dimension(genislik, YUKSEKLIK));
        pack();
        repaint();
    }
}
