package GUILayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

/**
 * Save dialog that proposes a file name (certificate export). getDirectoryPath shows it and gives
 * the chosen file's full path, or null on cancel.
 */
public class DialogFileChooser extends JDialog {

        /**
         * Full path of the chosen file; stays null when the dialog is cancelled or closed.
         */
        private String directoryPath = null;

        public DialogFileChooser(Frame parent, boolean modal, String fileName) {
                super(parent, modal);
                initComponents();
                setTitle(CommonGUIParameters.languages.getString("Export"));
                fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName));
                pack();
                setLocationRelativeTo(parent);
        }

        /**
         * Shows the dialog and, being modal, returns after it is closed.
         */
        public String getDirectoryPath() {
                setVisible(true);
                return directoryPath;
        }

        private void initComponents() {
                fileChooser = new JFileChooser();

                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())
                                        && fileChooser.getSelectedFile() != null) {
                                        directoryPath = fileChooser.getSelectedFile().getAbsolutePath();
                                }
                                dispose();
                        }
                });

                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(fileChooser, BorderLayout.CENTER);
        }

        private JFileChooser fileChooser;
}
