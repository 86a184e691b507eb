/*
 * A PIN prompt: the constructor builds and sizes the window, and getPassword shows it and returns
 * once it is disposed. The OK button copies the password field into password before disposing.
 * Cancel and the window's close box both dispose without touching it, so getPassword returns null
 * in either case. The DF label only shows the name the caller passes in.
 */
package GUILayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * PIN prompt naming the DF whose PIN is asked, used to read a PIN-protected file. getPassword
 * shows the dialog and gives the typed PIN, or null on cancel.
 */
public class DialogEnterPin extends JDialog {

        /**
         * The typed PIN; stays null when the dialog is cancelled or closed.
         */
        private String password = null;

        public DialogEnterPin(Frame parent, boolean modal, String dfName) {
                super(parent, modal);
                // Components are created here, so every setText below must come after this call;
                // those texts replace the placeholders that initComponents writes.
                initComponents();
                setTitle(CommonGUIParameters.languages.getString("EnterPIN"));
                Label_df.setText("DF:");
                Text_df.setText(dfName);
                Button_OK.setText(CommonGUIParameters.languages.getString("OK"));
                Button_Cancel.setText(CommonGUIParameters.languages.getString("Cancel"));
                // Pressing Enter in the PIN field triggers OK.
                getRootPane().setDefaultButton(Button_OK);
                // Sized after the final texts are set, so the window fits the translated button
                // labels.
                pack();
                // Centered over parent, or on the screen when parent is null.
                setLocationRelativeTo(parent);
        }

        /**
         * Shows the dialog and, being modal, returns after it is closed.
         */
        public String getPassword() {
                // With modal true, setVisible blocks until OK, Cancel or the close box disposes
                // the window. With modal false it returns at once, and the result is still null.
                setVisible(true);
                return password;
        }

        private void initComponents() {
                Label_df = new JLabel();
                Text_df = new JLabel();
                Label_pin = new JLabel();
                Text_Pin = new JPasswordField();
                Button_OK = new JButton();
                Button_Cancel = new JButton();

                // Closing by the title bar disposes without setting password, so a close ends the
                // same way as a cancel.
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                setResizable(false);
                getContentPane().setBackground(new Color(192, 199, 212));

                Text_df.setFont(new Font("Tahoma", 1, 12));
                Text_df.setForeground(new Color(37, 68, 159));
                Text_df.setText(" - ");

                Label_pin.setText("PIN:");

                Button_OK.setText("Tamam");
                Button_OK.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                // An empty field gives "" rather than null, so the caller can tell
                                // an empty entry from a cancel.
                                password = new String(Text_Pin.getPassword());
                                dispose();
                        }
                });

                Button_Cancel.setText("İptal");
                Button_Cancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                // Leaves password null.
                                dispose();
                        }
                });

                // Two columns: the labels on the left, and on the right the DF name, the PIN field
                // and the button row, the first two with a 180-pixel preferred width.
                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(Label_df)
                                        .addComponent(Label_pin))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(Text_df, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                        .addComponent(Text_Pin, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(Button_OK)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(Button_Cancel)))
                                .addContainerGap())
                );
                // OK and Cancel get the same width, that of the wider one.
                layout.linkSize(SwingConstants.HORIZONTAL, Button_OK, Button_Cancel);
                // Three baseline-aligned rows: the DF name, then the PIN with its field fixed at
                // 20 pixels high, then the buttons after a larger gap.
                layout.setVerticalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(Label_df)
                                        .addComponent(Text_df))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(Label_pin)
                                        .addComponent(Text_Pin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(Button_OK)
                                        .addComponent(Button_Cancel))
                                .addContainerGap())
                );
        }

        /**
         * Assigned only in initComponents, which the constructor runs before using them.
         */
        private JButton Button_Cancel;
        private JButton Button_OK;
        private JLabel Label_df;
        private JLabel Label_pin;
        private JPasswordField Text_Pin;
        private JLabel Text_df;
}
