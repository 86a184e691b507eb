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
 * Folder choice for exporting a file's content. getDirectoryPath shows the dialog and gives the
 * chosen folder joined with the file name, or null on cancel.
 */
public class DialogFolderChooser extends JDialog {

        private String fileName;
        /**
         * Chosen folder joined with fileName; stays null when the dialog is cancelled or closed.
         */
        private String directoryPath = null;

        public DialogFolderChooser(Frame parent, boolean modal, String fileName) {
                super(parent, modal);
                this.fileName = fileName;
                initComponents();
                setTitle(CommonGUIParameters.languages.getString("Export") + ": " + fileName);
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
                folderChooser = new JFileChooser();

                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                folderChooser.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())
                                        && folderChooser.getSelectedFile() != null) {
                                        directoryPath = new File(folderChooser.getSelectedFile(), fileName).getAbsolutePath();
                                }
                                dispose();
                        }
                });

                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(folderChooser, BorderLayout.CENTER);
        }

        private JFileChooser folderChooser;
}
