/*
 * Shows the contents of the card file selected in CommonGUIParameters.selectedFile as a table, in
 * hex or ascii, and can export it to disk. The constructor checks that a file is selected and that
 * its type byte is "2f". It then reads the content through mainPanel.pfv, with a PIN when the
 * access-condition bit calls for one, and keeps the resulting lines in the text field. setText and
 * resizeText split text into rows of lineSize bytes and install a new JTable in the scroll pane.
 * The radio buttons only record the chosen mode in shared static state. The export button writes
 * text to a chosen path, converting it first when ascii is selected.
 */
package GUILayer;

import BusinessLayer.Conversions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class PanelReadFile extends javax.swing.JPanel {

        /**
         * Owner panel; supplies pfv for reading the card and showDFFeatures for falling back to
         * the DF view.
         */
        public PanelMain mainPanel;
        /**
         * Cleared whenever no content can be shown (no file selected, wrong file type, or a failed
         * read), so the caller can tell the panel should not be displayed.
         */
        public boolean isShowable = true;
        /**
         * Records the last radio button clicked: 0 after construction, 1 after a Hex click and 2
         * after an Ascii click; reverseText uses it to decide which branch may run.
         */
        public int nullHexAscii = 0;
        /**
         * Bytes per table row: the table gets lineSize data columns plus one row-number column,
         * and hex rows hold twice as many characters.
         */
        public int lineSize = 8;
        /**
         * Content lines as returned by getFileContent, kept as hex strings; ascii views and ascii
         * exports are derived from it by conversion, never stored back into it.
         */
        public String text[] = null;
        public String asciiText[] = null;
        /**
         * Replaced by a new JTable on every redraw in resizeText.
         */
        JTable table;

        /** Creates new form PanelReadFile
         * @param mainPanel
         * @throws javax.smartcardio.CardException
         * @throws java.io.UnsupportedEncodingException
         */
        public PanelReadFile(PanelMain mainPanel) throws CardException, UnsupportedEncodingException {
                // initComponents must run first because every widget used below is created there.
                initComponents();

                table = null;
                nullHexAscii = 0;
                jLabel1.setText(CommonGUIParameters.languages.getString("FileLength(byte)"));
                Button_Export.setText(CommonGUIParameters.languages.getString("Export"));
                this.mainPanel = mainPanel;
                this.setBounds(0, 0, 283, 177);

                // Both failure branches warn the user, clear isShowable and return before any card
                // access, so text stays null and the table is never built.
                if (CommonGUIParameters.selectedFile == null) {
                        CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_SelectFile"));
                        if (!CommonGUIParameters.R_DF) {
                                mainPanel.showDFFeatures();
                        }
                        isShowable = false;
                        return;
                } else if (!Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.type).equals("2f")) {
                        CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_NotFile"));
                        // Records the not-a-file condition in shared state before leaving; the
                        // number itself is only a state code in CommonGUIParameters.
                        CommonGUIParameters.currentState = 61;
                        if (!CommonGUIParameters.R_DF) {
                                mainPanel.showDFFeatures();
                        }
                        isShowable = false;
                        return;

                }
                // The panel always opens in hex mode, and the shared HexorAscii flag is reset to
                // match the selected button.
                RadioButton_Hex.setSelected(true);
                CommonGUIParameters.HexorAscii = 0;
                // The PIN path is taken when bit 0x4 of the access condition is clear, as computed
                // in isReadablewithPin.
                if (isReadablewithPin()) {
                        text = getTextWithPin();
                } else {
                        text = getText();
                }
                label_dfName.setText(CommonGUIParameters.selectedFile.toString());
                // setText handles a null result itself (error message and fallback view), so
                // nothing here checks for null before it.
                setText(text);

                // The mode buttons are enabled only for real content; a failed read (null) or the
                // localized empty-file placeholder leaves both disabled.
                if (text != null && !text[0].equals(CommonGUIParameters.languages.getString("EmptyFile"))) {
                        RadioButton_Ascii.setEnabled(true);
                        RadioButton_Hex.setEnabled(true);
                        RadioButton_Hex.setSelected(true);
                        CommonGUIParameters.HexorAscii = 0;
                } else {
                        RadioButton_Ascii.setEnabled(false);
                        RadioButton_Hex.setEnabled(false);
                }

        }

        /**
         *
         * @return
         * @throws javax.smartcardio.CardException
         * @throws java.io.UnsupportedEncodingException
         */
        public String[] getText() throws CardException, UnsupportedEncodingException {
                // Without a pfv there is nothing to read from, and the null result is reported by
                // setText as an unreadable file.
                if (mainPanel.pfv == null) {
                        return null;
                }
                // A null password asks for the content without PIN verification.
                return mainPanel.pfv.getFileContent(null);
        }

        public String[] getTextWithPin() {
                if (mainPanel.pfv == null) {
                        return null;
                }
                // The parent node's name is passed to the PIN dialog so the user can see which DF
                // the PIN belongs to.
                String parent=mainPanel.pfv.selectedNode.getParent().toString();
                DialogEnterPin dlgEnterPin = new DialogEnterPin(mainPanel.mainFrame, true,parent);
                String password=dlgEnterPin.getPassword();
                // A cancelled dialog (null) or an empty entry ends the read with null, so the card
                // is never sent an empty PIN.
                if (password != null &&!password.isEmpty()) {
                       return mainPanel.pfv.getFileContent(password);
                }
                return null;
        }

        public boolean isReadablewithPin() {
                if (CommonGUIParameters.selectedFile == null) {
                        return false;
                } else if ((CommonGUIParameters.selectedFile.erisimKosulu | 0xfffffffb) != -1) {
                        return true;
                }
                return false;
        }

        public void setText(String[] text) {
                // A null read is reported with a message chosen by the file type: an unreadable
                // "2f" file versus a selection that is not a file at all.
                if (text == null) {
                        if(Conversions.hexBytetoHexString(CommonGUIParameters.selectedFile.type).equals("2f")){
                                 CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_CannotShowFile"));
                        }else{
                                 CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_NotFile"));
                        }
                       
                        isShowable = false;
                        if (!CommonGUIParameters.R_DF) {
                                mainPanel.showDFFeatures();
                        }

                } else {
                        // Passing null makes resizeText draw from the text field using the
                        // currently selected mode.
                        this.resizeText(null);

                        // The size label shows the shared readFileSize value, which is assumed to
                        // be set by the read that produced text.
                        label_size.setText(String.valueOf(CommonGUIParameters.readFileSize));
                }


        }

        public void reverseText() {
                if (text == null) {
                        return; // Hata Mesajı Eklenecek
                }
                String[] asciiText = null;
                // The ascii branch runs only while Ascii is selected and the last click was not on
                // Ascii; the hex branch likewise requires Hex selected and a last click other than
                // Hex.
                if (nullHexAscii != 2 && RadioButton_Ascii.isSelected()) {
                        // The local array is always freshly declared as null here, so each call
                        // converts every hex line again and nothing is cached between calls.
                        if (asciiText == null) {
                                asciiText = new String[text.length];
                                for (int i = 0; i < text.length; i++) {
                                        asciiText[i] = Conversions.hexStringtoAsciiString(text[i]);
                                }
                        }
                        resizeText(asciiText);
                } else if (nullHexAscii != 1 && RadioButton_Hex.isSelected()) {
                        this.resizeText(null);
                }
        }

        public void resizeText(String[] textArray) {
                // With no array given, the hex content in text is drawn; if text is also null the
                // method returns without touching the table.
                if (textArray == null) {
                        textArray = text;
                }
                String temp = "";
                if (textArray == null) {
                        return;
                }
                // All lines are joined into one string so that row breaks depend only on lineSize,
                // not on how getFileContent split its result.
                for (int i = 0; i < textArray.length; i++) {
                        temp += textArray[i];
                }
                // The localized empty-file placeholder is not tabulated; text is reset to that
                // single line and the previous table, if any, stays in place.
                if (temp.equals(CommonGUIParameters.languages.getString("EmptyFile"))) {
                        text = new String[1];
                        text[0] = CommonGUIParameters.languages.getString("EmptyFile");
                        return;
                } else {
                        int lineLength = lineSize;
                        int hop = 1;
                        // In hex mode each byte is two characters, so a row is 16 characters and
                        // each cell takes 2 (hop); in ascii mode a row is 8 characters with one
                        // per cell.
                        if (RadioButton_Hex.isSelected()) {
                                hop = 2;
                                lineLength = lineLength * 2;
                        }
                        // Ceiling division: 20 hex characters give 20/16 = 1, and since 16 < 20
                        // the row count becomes 2. An empty string gives 0 rows and an empty
                        // table.
                        int newLineNumber = temp.length() / lineLength;
                        if (newLineNumber * lineLength < temp.length()) {
                                newLineNumber++;
                        }

                        String[] yeniText = new String[newLineNumber];
                        int rowCount = yeniText.length;
                        // One extra column holds the 1-based row number, headed "#"; the data
                        // columns are headed "1" to lineSize.
                        int columnCount = lineSize + 1;
                        Object[][] data = new Object[rowCount][columnCount];
                        //Figure out column Names
                        String[] ColumnNames = new String[columnCount];
                        for (int i = 0; i < columnCount; i++) {
                                ColumnNames[i] = Integer.toString(i);
                        }
                        ColumnNames[0] = "#";
                        //parse data into table rows
                        for (int i = 0; i < yeniText.length; i++) {
                                // Only the last row can be short: with 20 characters and 2 rows
                                // the end index is 16 + (16 - (32 - 20)) = 20, so the row gets the
                                // remaining 4 characters.
                                if ((i + 1) == yeniText.length && (newLineNumber * lineLength) > temp.length()) {
                                        yeniText[i] = temp.substring(i * lineLength, (i * lineLength) + (lineLength - ((newLineNumber * lineLength) - temp.length())));
                                } else {
                                        yeniText[i] = temp.substring(i * lineLength, (i * lineLength) + lineLength);
                                }
                                data[i][0] = (i + 1);
                                for (int k = 0; k < columnCount - 1; k++) {
                                        // Cells past the end of a short row are left empty; a
                                        // 4-character hex row fills columns 1 and 2 and leaves
                                        // columns 3 to 8 as "".
                                        if (yeniText[i].length() <= k * hop) {
                                                data[i][1 + k] = "";
                                        } else {
                                                data[i][1 + k] = yeniText[i].substring(k * hop, (k * hop) + hop);
                                        }
                                }
                        }
                        table = new JTable(data, ColumnNames);
                        table.sizeColumnsToFit(20);
                        // A new viewport holding the new table replaces the scroll pane's old one,
                        // so each redraw discards the previous table entirely.
                        JViewport jview = new JViewport();
                        jview.add(table);
                        jScrollPane1.setViewport(jview);
                }
        }

        /** This method is called from within the constructor to
         * initialize the form.
         * WARNING: Do NOT modify this code. The content of this method is
         * always regenerated by the Form Editor.
         */
        @SuppressWarnings("unchecked")
        // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        private void initComponents() {
                // The form is built by the form editor; the constructor overrides the label and
                // button texts afterwards with localized strings.
                buttonGroup1 = new ButtonGroup();
                jPanel1 = new JPanel();
                Button_Export = new JButton();
                RadioButton_Ascii = new JRadioButton();
                RadioButton_Hex = new JRadioButton();
                label_size = new JLabel();
                jLabel1 = new JLabel();
                label_dfName = new JLabel();
                jLabel2 = new JLabel();
                jScrollPane1 = new JScrollPane();

                setBackground(new Color(192, 199, 212));
                setAutoscrolls(true);
                setPreferredSize(new Dimension(283, 338));

                jPanel1.setBackground(new Color(192, 199, 212));
                jPanel1.setBorder(BorderFactory.createEtchedBorder());
                jPanel1.setPreferredSize(new Dimension(263, 276));

                Button_Export.setText("Export File");
                Button_Export.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                Button_ExportActionPerformed(evt);
                        }
                });

                RadioButton_Ascii.setBackground(new Color(192, 199, 212));
                // Both radio buttons share one ButtonGroup, so selecting one deselects the other.
                buttonGroup1.add(RadioButton_Ascii);
                RadioButton_Ascii.setText("Ascii");
                RadioButton_Ascii.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                RadioButton_AsciiActionPerformed(evt);
                        }
                });

                RadioButton_Hex.setBackground(new Color(192, 199, 212));
                buttonGroup1.add(RadioButton_Hex);
                // Hex is preselected here, and the constructor selects it again after the file
                // checks.
                RadioButton_Hex.setSelected(true);
                RadioButton_Hex.setText("Hex");
                RadioButton_Hex.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                RadioButton_HexActionPerformed(evt);
                        }
                });

                label_size.setHorizontalAlignment(SwingConstants.RIGHT);
                // " - " is the placeholder shown until setText writes the real size.
                label_size.setText(" - ");

                jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
                jLabel1.setText("Dosya Boyu(B):");

                label_dfName.setText("DF Name");

                jLabel2.setText("FID:");

                jScrollPane1.setAutoscrolls(true);
                jScrollPane1.setFocusTraversalPolicyProvider(true);

                GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel2)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(label_dfName, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jLabel1)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(label_size, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(RadioButton_Hex)
                                                .addGap(2, 2, 2)
                                                .addComponent(RadioButton_Ascii)
                                                .addPreferredGap(ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
                                                .addComponent(Button_Export, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
                                .addContainerGap())
                );
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(label_size, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(label_dfName)
                                        .addComponent(jLabel1))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(RadioButton_Ascii)
                                                .addComponent(RadioButton_Hex))
                                        .addComponent(Button_Export))
                                .addContainerGap())
                );

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                                .addContainerGap())
                );
        }// </editor-fold>//GEN-END:initComponents

        private void RadioButton_AsciiActionPerformed(ActionEvent evt) {//GEN-FIRST:event_RadioButton_AsciiActionPerformed
                // Clicking a mode button only updates shared state and nullHexAscii; the table
                // itself is redrawn elsewhere, through reverseText.
                CommonGUIParameters.isNewFiletoView = false;
                
                // Ascii is stored as 1 in the shared HexorAscii setting, and Hex as 0.
                CommonGUIParameters.getInstance().setHexorAscii(1);
                nullHexAscii = 2;
        }//GEN-LAST:event_RadioButton_AsciiActionPerformed

        private void RadioButton_HexActionPerformed(ActionEvent evt) {//GEN-FIRST:event_RadioButton_HexActionPerformed
                CommonGUIParameters.isNewFiletoView = false;
                
                // Mirrors the Ascii handler with value 0, and marks Hex as the last clicked mode
                // with 1.
                CommonGUIParameters.getInstance().setHexorAscii(0);
                nullHexAscii = 1;
        }//GEN-LAST:event_RadioButton_HexActionPerformed

        private void Button_ExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Button_ExportActionPerformed
                // Export is refused with a warning when there are no lines or when the only line
                // is the empty-file placeholder.
                if (label_dfName.toString().equals(" - ") || text.length == 0 || text[0].equals(CommonGUIParameters.languages.getString("EmptyFile"))) {
                	CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_FileIsnotExported"));
                        return;
                }
                try {
                        // The export mode follows the radio button at click time, not the mode the
                        // table was last drawn in.
                        boolean isAscii = RadioButton_Ascii.isSelected();
                        String extension;
                        if(isAscii==true){
                        	extension ="ascii";
                        }else{
                        	extension ="hex";
                        }
                        String filePath = null;
                        // The suggested name is the label text plus the mode and ".akis"; for a
                        // label "X" in hex mode it is "X.hex.akis".
                        String fileName= label_dfName.getText()+"."+extension+".akis";
                        DialogFolderChooser folderChooser= new DialogFolderChooser(null,true,fileName);
                        folderChooser.setBounds(300, 300, 465, 310);
                        // A null path means the chooser was dismissed, in which case nothing is
                        // written and no message is shown.
                        filePath=folderChooser.getDirectoryPath();
                        if (filePath != null) {
                                FileWriter fstream = new FileWriter(filePath);
                                BufferedWriter out = new BufferedWriter(fstream);
                                int lineCount = text.length;
                                // Lines are written back to back with no separators, so the file
                                // holds one continuous hex or ascii string regardless of how text
                                // was split.
                                for (int i = 0; i < lineCount; i++) {
                                        if (isAscii) {
                                                out.write(Conversions.hexStringtoAsciiString(text[i]));
                                        } else {
                                                out.write(text[i]);
                                        }
                                }
                                out.close();
                                // The success message appends the full path that was written.
                                CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_FileExportedAs") + filePath);
                        }
                } catch (IOException ex) {
                        // An IOException is logged and shown to the user instead of the success
                        // message.
                        Logger.getLogger(PanelReadFile.class.getName()).log(Level.SEVERE, null, ex);
                        CommonGUIParameters.getInstance().showErrorMessage(ex.toString());
                }
        }//GEN-LAST:event_Button_ExportActionPerformed
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JButton Button_Export;
        private JRadioButton RadioButton_Ascii;
        private JRadioButton RadioButton_Hex;
        private ButtonGroup buttonGroup1;
        private JLabel jLabel1;
        private JLabel jLabel2;
        private JPanel jPanel1;
        private JScrollPane jScrollPane1;
        /**
         * Shows the selected file's name and also supplies the base of the export file name.
         */
        private JLabel label_dfName;
        /**
         * Shows CommonGUIParameters.readFileSize after a successful read.
         */
        private JLabel label_size;
        // End of variables declaration//GEN-END:variables
}
