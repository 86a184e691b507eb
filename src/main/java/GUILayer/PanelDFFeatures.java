/*
 * Shows the ID, type, name and access conditions of one DF or file as caption and value rows. The
 * ID, type and name setters each replace the text of one label. setText_fileErisim reads the
 * shared CommonGUIParameters.DF_erisim byte and writes it as HTML lines into a taller label. Only
 * the labels hold state, so each call simply replaces what was shown before.
 */
package GUILayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Details of the file viewer's selection: FID, type, name and access conditions. The values
 * arrive through the setters, which PanelMain.update calls on the DF_ notifications.
 */
public class PanelDFFeatures extends JPanel {

        /**
         * initComponents must run first, because it creates the caption labels written below.
         */
        public PanelDFFeatures() {
                initComponents();
                // The ID caption is fixed text, while the other three come from the language
                // bundle.
                Label_id.setText("ID:");
                Label_type.setText(CommonGUIParameters.languages.getString("Type"));
                Label_name.setText(CommonGUIParameters.languages.getString("Name"));
                Label_erisim.setText(CommonGUIParameters.languages.getString("Access"));
        }

        /**
         * The setters turn null into " - ".
         */
        public void setText_id(String Text_id) {
                if (Text_id == null) {
                        Text_id = " - ";
                }
                // this. refers to the label field, which the parameter of the same name hides.
                this.Text_id.setText(Text_id);
        }

        public void setText_type(String Text_type) {
                if (Text_type == null) {
                        Text_type = " - ";
                }
                this.Text_type.setText(Text_type);
        }

        public void setText_fileName(String Text_fileName) {
                if (Text_fileName == null) {
                        Text_fileName = " - ";
                }
                this.Text_fileName.setText(Text_fileName);
        }

        /**
         * Shows CommonGUIParameters.DF_erisim as the conditions the code reads from that byte, one
         * per line: bit 0x01 set is secure messaging, bit 0x02 clear is locked (set is active), bit
         * 0x04 clear means a PIN is needed to read.
         */
        public void setText_fileErisim() {
                // The byte is read at call time, so DF_erisim must already hold the new value when
                // this is called.
                byte erisim = CommonGUIParameters.DF_erisim;
                // The html wrapper makes the JLabel render each br as a line break. For 0x06 the
                // text is the active line alone. For 0x01 it is the locked line, then secure
                // messaging, then the PIN line.
                String text = "<html>";
                // The byte is widened to int before the &, but each mask keeps only low bits, so a
                // negative byte still tests correctly. For (byte) 0x82, bit 0x02 is set (active),
                // 0x01 is clear (no secure messaging line) and 0x04 is clear (PIN line added).
                if ((erisim & 0x02) == 0) {
                        text += CommonGUIParameters.languages.getString("DF_LOCKED");
                } else {
                        text += CommonGUIParameters.languages.getString("DF_ACTIVE");
                }
                if ((erisim & 0x01) != 0) {
                        text += "<br>" + CommonGUIParameters.languages.getString("SECURE_MESSAGING");
                }
                if ((erisim & 0x04) == 0) {
                        text += "<br>" + CommonGUIParameters.languages.getString("PINtoRead");
                }
                Text_erisim.setText(text + "</html>");
        }

        private void initComponents() {
                jLayeredPane1 = new JLayeredPane();
                Label_id = new JLabel();
                Label_type = new JLabel();
                Label_name = new JLabel();
                Label_erisim = new JLabel();
                Text_id = new JLabel();
                Text_type = new JLabel();
                Text_fileName = new JLabel();
                Text_erisim = new JLabel();

                setBackground(new Color(192, 199, 212));
                setOpaque(false);
                setPreferredSize(new Dimension(283, 338));

                jLayeredPane1.setBorder(BorderFactory.createEtchedBorder());
                jLayeredPane1.setOpaque(true);

                // Captions sit at x=10 and values at x=110, one row every 20 pixels; the access
                // value may take several lines.
                Label_id.setBounds(10, 10, 90, 14);
                jLayeredPane1.add(Label_id, JLayeredPane.DEFAULT_LAYER);
                Label_type.setBounds(10, 30, 90, 14);
                jLayeredPane1.add(Label_type, JLayeredPane.DEFAULT_LAYER);
                Label_name.setBounds(10, 50, 90, 14);
                jLayeredPane1.add(Label_name, JLayeredPane.DEFAULT_LAYER);
                Label_erisim.setBounds(10, 70, 90, 14);
                jLayeredPane1.add(Label_erisim, JLayeredPane.DEFAULT_LAYER);

                // Style 1 is Font.BOLD. All four values share this font and colour, and show the
                // placeholder until a setter runs.
                Text_id.setFont(new Font("Tahoma", 1, 12));
                Text_id.setForeground(new Color(37, 68, 159));
                Text_id.setText(" - ");
                Text_id.setBounds(110, 10, 150, 15);
                jLayeredPane1.add(Text_id, JLayeredPane.DEFAULT_LAYER);

                Text_type.setFont(new Font("Tahoma", 1, 12));
                Text_type.setForeground(new Color(37, 68, 159));
                Text_type.setText(" - ");
                Text_type.setBounds(110, 30, 150, 15);
                jLayeredPane1.add(Text_type, JLayeredPane.DEFAULT_LAYER);

                Text_fileName.setFont(new Font("Tahoma", 1, 12));
                Text_fileName.setForeground(new Color(37, 68, 159));
                Text_fileName.setText(" - ");
                Text_fileName.setBounds(110, 50, 150, 15);
                jLayeredPane1.add(Text_fileName, JLayeredPane.DEFAULT_LAYER);

                Text_erisim.setFont(new Font("Tahoma", 1, 12));
                Text_erisim.setForeground(new Color(37, 68, 159));
                Text_erisim.setText(" - ");
                // With TOP alignment the first line stays level with the Access caption however
                // many lines follow. The label is 60 px high, against 15 px for the single-line
                // values.
                Text_erisim.setVerticalAlignment(SwingConstants.TOP);
                Text_erisim.setBounds(110, 70, 150, 60);
                jLayeredPane1.add(Text_erisim, JLayeredPane.DEFAULT_LAYER);

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                // Default container gaps surround a layered pane that starts at 263 by 316 and
                // grows with the panel.
                layout.setHorizontalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                                .addContainerGap())
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                                .addContainerGap())
                );
        }

        private JLabel Label_erisim;
        private JLabel Label_id;
        private JLabel Label_name;
        private JLabel Label_type;
        private JLabel Text_erisim;
        private JLabel Text_fileName;
        private JLabel Text_id;
        private JLabel Text_type;
        private JLayeredPane jLayeredPane1;
}
