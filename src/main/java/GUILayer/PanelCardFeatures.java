/*
 * Shows eight card properties as caption and value rows. The constructor first has initComponents
 * build the labels. It then fills each caption from the language bundle and each value from the
 * given array by the same index, so labelList[i] appears next to caption i.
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

/**
 * Card features of the selected reader's card, each under its caption. The values come ready as
 * texts from PanelLeftMenu in this order: serial, version, phase, total memory, free memory,
 * maximum PIN length, minimum PIN length, manufacturer.
 */
public class PanelCardFeatures extends JPanel {

        /**
         * labelList must hold at least eight entries. A shorter array throws
         * ArrayIndexOutOfBoundsException partway through the loop, after the earlier rows are
         * already set. Entries past the eighth are ignored.
         */
        public PanelCardFeatures(String[] labelList) {
                // Must run before the loop, because it creates the label objects the loop writes
                // to.
                initComponents();
                String[] captions = {"SerialNumber", "Version", "Phase", "TotalMemory", "FreeMemory",
                        "MaxPINLength", "MinPINLength", "Manufacturer"};
                for (int i = 0; i < captions.length; i++) {
                        captionLabels[i].setText(CommonGUIParameters.languages.getString(captions[i]));
                        valueLabels[i].setText(labelList[i]);
                }
        }

        private void initComponents() {
                jLayeredPane1 = new JLayeredPane();

                setBackground(new Color(192, 199, 212));
                setOpaque(false);
                setPreferredSize(new Dimension(283, 338));

                jLayeredPane1.setBorder(BorderFactory.createEtchedBorder());
                jLayeredPane1.setOpaque(true);

                // Captions sit at x=8 and values at x=132, one row every 20 pixels.
                for (int i = 0; i < 8; i++) {
                        // JLayeredPane has no layout manager, so setBounds alone places each
                        // label. Row i sits at y = 10 + 20*i, so the last row (i = 7) is at y =
                        // 150.
                        captionLabels[i] = new JLabel();
                        captionLabels[i].setBounds(8, 10 + 20 * i, 122, 14);
                        jLayeredPane1.add(captionLabels[i], JLayeredPane.DEFAULT_LAYER);

                        valueLabels[i] = new JLabel();
                        // Style 1 is Font.BOLD.
                        valueLabels[i].setFont(new Font("Tahoma", 1, 12));
                        valueLabels[i].setForeground(new Color(37, 68, 159));
                        // The placeholder stays only until the constructor overwrites it.
                        valueLabels[i].setText(" - ");
                        valueLabels[i].setBounds(132, 10 + 20 * i, 132, 15);
                        jLayeredPane1.add(valueLabels[i], JLayeredPane.DEFAULT_LAYER);
                }

                // The layered pane fills the panel with the default container gaps on each side.
                // It starts at 263 by 316 and can grow without limit.
                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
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

        /**
         * Field initializers run before the constructor body, so both arrays exist when
         * initComponents fills them. The size 8 must match the caption count in the constructor
         * and the loop bound in initComponents.
         */
        private JLabel[] captionLabels = new JLabel[8];
        private JLabel[] valueLabels = new JLabel[8];
        private JLayeredPane jLayeredPane1;
}
