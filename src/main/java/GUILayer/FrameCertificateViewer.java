/*
 * Builds a two-column, read-only table of seven certificate fields and sizes the window to it. In
 * each row the left cell is a translated label and the right cell is the value read from the
 * X509Certificate. Both the OK button and the window's close box go through closeViewer, so the
 * main frame is unlocked however the viewer is closed.
 */
package GUILayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Window showing a certificate's subject, issuer, serial number, validity and algorithms. It
 * shows itself in the constructor and returns at once; PanelLeftMenu then locks the main frame,
 * and closing this window unlocks it. A frame cannot be modal, so modal is not used; the locked
 * main frame plays that part.
 */
public class FrameCertificateViewer extends JFrame {

        /**
         * cert must not be null, because every row reads one of its fields directly; parent is
         * used only to centre the window.
         */
        public FrameCertificateViewer(Frame parent, boolean modal, X509Certificate cert) {
                if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "Enter");
                }
                initComponents();
                setTitle(CommonGUIParameters.languages.getString("Certificate"));
                // initComponents must run first because it creates Button_OK; this replaces the
                // placeholder text set there with the translated one.
                Button_OK.setText(CommonGUIParameters.languages.getString("OK"));

                // Day, month and year, then a 24-hour time to the second, formatted in the JVM's
                // default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // Column 0 holds resource keys that are translated when the rows are added; column
                // 1 holds the displayed values. The serial number is shown in lower-case hex
                // without leading zeros, so a serial of 255 shows as "ff".
                String[][] rows = {
                        {"Subject", cert.getSubjectX500Principal().toString()},
                        {"Issuer", cert.getIssuerX500Principal().toString()},
                        {"SerialNumber", cert.getSerialNumber().toString(16)},
                        {"ValidFrom", dateFormat.format(cert.getNotBefore())},
                        {"ValidTo", dateFormat.format(cert.getNotAfter())},
                        {"SignatureAlgorithm", cert.getSigAlgName()},
                        {"PublicKeyAlgorithm", cert.getPublicKey().getAlgorithm()}};
                // The model starts with zero rows and two columns, and the isCellEditable override
                // keeps every cell from being edited.
                DefaultTableModel model = new DefaultTableModel(0, 2) {
                        public boolean isCellEditable(int row, int column) {
                                return false;
                        }
                };
                for (int i = 0; i < rows.length; i++) {
                        model.addRow(new Object[]{CommonGUIParameters.languages.getString(rows[i][0]), rows[i][1]});
                }
                Table_cert.setModel(model);
                // With the header removed, the table shows only label and value pairs and the
                // scroll pane has no column header.
                Table_cert.setTableHeader(null);
                // 170 plus 380 gives 550, the preferred width of the scroll pane, so both columns
                // fit without a horizontal squeeze.
                Table_cert.getColumnModel().getColumn(0).setPreferredWidth(170);
                Table_cert.getColumnModel().getColumn(1).setPreferredWidth(380);

                // pack must follow the model setup so the size reflects the table, and centring on
                // parent needs that final size.
                pack();
                setLocationRelativeTo(parent);
                // setVisible on a JFrame does not block, so the constructor returns while the
                // window stays open.
                setVisible(true);
                if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "DONE");
                }
        }

        /**
         * Unlocks the main frame that PanelLeftMenu locked when this window was opened.
         */
        private void closeViewer() {
                CommonGUIParameters.getInstance().lockMainFrame(false);
                dispose();
        }

        private void initComponents() {
                jScrollPane1 = new JScrollPane();
                Table_cert = new JTable();
                Button_OK = new JButton();

                // The close box does nothing by itself; the windowClosing handler calls
                // closeViewer, so the main frame is unlocked exactly as with OK.
                setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent evt) {
                                closeViewer();
                        }
                });
                getContentPane().setBackground(new Color(192, 199, 212));

                jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
                // At a row height of 18, the seven rows need 126 pixels, so a 130-pixel viewport
                // shows all of them without scrolling.
                jScrollPane1.setPreferredSize(new Dimension(550, 130));
                Table_cert.setRowHeight(18);
                jScrollPane1.setViewportView(Table_cert);

                Button_OK.setText("Tamam");
                Button_OK.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                closeViewer();
                        }
                });

                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                                        .addComponent(Button_OK, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(Button_OK)
                                .addContainerGap())
                );
        }

        private JButton Button_OK;
        private JTable Table_cert;
        private JScrollPane jScrollPane1;
}
