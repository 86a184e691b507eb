/*
 * Shows the name, ID, type and serial number of the card object held in
 * CommonGUIParameters.selectedCardObject. The object is read once, in the constructor, and the
 * four value labels are filled through null-tolerant setters. Certificates get an ASN.1-encoded
 * serial, and all other object types show " - " as the serial. The labels sit in an inner panel
 * inside an etched scroll pane.
 */
package GUILayer;

import BusinessLayer.Conversions;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import sun.security.pkcs11.wrapper.PKCS11Constants;

public class PanelObjectFeatures extends javax.swing.JPanel {


    /**
     * initComponents must come first because it creates the labels. The localized captions set
     * next replace the Turkish captions it assigns.
     */
    public PanelObjectFeatures() {
    	
        initComponents();
        jLabel8.setText(CommonGUIParameters.languages.getString("Name"));
        jLabel5.setText("ID");
        jLabel6.setText(CommonGUIParameters.languages.getString("Type"));
        jLabel7.setText(CommonGUIParameters.languages.getString("SerialNumber"));
        
        
        // Without a selected object, the serial keeps the " - " that initComponents gave it.
        if(CommonGUIParameters.selectedCardObject!=null)
        {
	        // equals compares against the constant boxed as a Long, so only a Long value matches; an
	        // Integer would fall through to the generic key branch.
	        if(CommonGUIParameters.selectedCardObject.type.equals(PKCS11Constants.CKO_CERTIFICATE))
	        {
	        	// Both the serial number and the ID are passed through Conversions.asn1encoder
	        	// before being shown; a null ID shows " - ".
	        	setText_serial(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.serialNumber));
	        	if(CommonGUIParameters.selectedCardObject.ID!=null)
	        		setText_id(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.ID));
	        	else
	        		setText_id(" - ");
	        	setText_type(CommonGUIParameters.languages.getString("Certificate"));
	        	setText_fileName(CommonGUIParameters.selectedCardObject.label);
	        	
	        }
	        
	        else if(CommonGUIParameters.selectedCardObject.type.equals(PKCS11Constants.CKO_PUBLIC_KEY))
	        {
	        	setText_type(CommonGUIParameters.languages.getString("PublicKey"));
	        	setText_fileName(CommonGUIParameters.selectedCardObject.label);
	        	// On the line holding the else, setText_serial follows the else statement rather
	        	// than being part of it, so the serial is cleared whether or not the ID is null.
	        	if(CommonGUIParameters.selectedCardObject.ID!=null)
	        		setText_id(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.ID));
	        	else
	        		setText_id(" - ");	        	setText_serial(" - ");
	        }
	        else if(CommonGUIParameters.selectedCardObject.type.equals(PKCS11Constants.CKO_PRIVATE_KEY))
	        {
	        	setText_type(CommonGUIParameters.languages.getString("PrivateKey"));
	        	setText_fileName(CommonGUIParameters.selectedCardObject.label);
	        	if(CommonGUIParameters.selectedCardObject.ID!=null)
	        		setText_id(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.ID));
	        	else
	        		setText_id(" - ");	        	
	        	setText_serial(" - ");
	        }
	        else if(CommonGUIParameters.selectedCardObject.type.equals(PKCS11Constants.CKO_SECRET_KEY))
	        {
	        	setText_type(CommonGUIParameters.languages.getString("SecretKey"));
	        	setText_fileName(CommonGUIParameters.selectedCardObject.label);
	        	if(CommonGUIParameters.selectedCardObject.ID!=null)
	        		setText_id(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.ID));
	        	else
	        		setText_id(" - ");
	        	setText_serial(" - ");
	        }
	        else
	        {
	        	// Any type value that matches none of the four PKCS#11 class constants falls here
	        	// and is labelled with the generic "Key" text.
	        	setText_type(CommonGUIParameters.languages.getString("Key"));
	        	setText_fileName(CommonGUIParameters.selectedCardObject.label);
	        
	        	if(CommonGUIParameters.selectedCardObject.ID!=null)
	        		setText_id(Conversions.asn1encoder(CommonGUIParameters.selectedCardObject.ID));
	        	else
	        		setText_id(" - ");
	        	setText_serial(" - ");
	        }
        }
        else
        {
        	setText_id(" - ");
        	setText_type(" - ");
        	setText_fileName(" - ");
        }
        this.setBounds(0, 0, 297,177);
    }
    
    
    /**
     * A null argument is shown as an empty label rather than passed to JLabel; the other three
     * setters apply the same rule.
     */
    public void setText_id(String Text_id) 
    {
    	if(Text_id==null)
    		Text_id="";
    	this.Text_id.setText(Text_id);
    }
    
    public void setText_serial(String Text_serial) 
    {
    	if(Text_serial==null)
    		Text_serial="";
    	this.Text_serial.setText(Text_serial);
    }
    
    public void setText_type(String Text_type) 
    {
    	if(Text_type==null)
    		Text_type="";
    	this.Text_type.setText(Text_type);
    }
    
    public void setText_fileName(String Text_fileName) 
    {
    	if(Text_fileName==null)
    		Text_fileName="";
    	this.Text_fileName.setText(Text_fileName);
    }
 
    private void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        jLabel8 = new JLabel();
        Text_fileName = new JLabel();
        jLabel5 = new JLabel();
        Text_id = new JLabel();
        jLabel6 = new JLabel();
        Text_type = new JLabel();
        jLabel7 = new JLabel();
        Text_serial = new JLabel();

        setBackground(new Color(192, 199, 212));

        jScrollPane1.setBackground(new Color(192, 199, 212));
        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jPanel1.setBackground(new Color(192, 199, 212));

        // Captions set here are overwritten by localized text in the constructor; the values start
        // as " - " until the constructor fills them.
        jLabel8.setText("Isim:");
        Text_fileName.setFont(new Font("Tahoma", 1, 12)); 
        Text_fileName.setForeground(new Color(37, 68, 159));
        Text_fileName.setText(" - ");

        jLabel5.setText("ID:");
        Text_id.setFont(new Font("Tahoma", 1, 12)); 
        Text_id.setForeground(new Color(37, 68, 159));
        Text_id.setText(" - ");

        jLabel6.setText("Tip:");
        Text_type.setFont(new Font("Tahoma", 1, 12));
        Text_type.setForeground(new Color(37, 68, 159));
        Text_type.setText(" - ");

        jLabel7.setText("Serial No:");

        Text_serial.setFont(new Font("Tahoma", 1, 12)); 
        Text_serial.setForeground(new Color(37, 68, 159));
        Text_serial.setText(" - ");

        // Captions form one non-resizable column and values a second column, and the value
        // column's preferred widths set how wide the content can get before the scroll pane is
        // needed.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                    .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)                    
                    .addComponent(jLabel8))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(Text_type,GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                    .addComponent(Text_fileName,GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .addComponent(Text_id,GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(Text_serial,GroupLayout.Alignment.LEADING))
                .addContainerGap(13, Short.MAX_VALUE))
        );
        // Both vertical sequences use the same gaps, including the fixed 3 pixels after the ID, so
        // each caption stays level with its value.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(Text_fileName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Text_id)
                        .addGap(3, 3, 3)
                        .addComponent(Text_serial)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Text_type))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)
                        .addGap(3, 3, 3)
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6)))
                .addContainerGap(60, Short.MAX_VALUE))
        );

        jScrollPane1.setViewportView(jPanel1);

         GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
    
    /**
     * Value labels written by the public setters; they use a bold 12-point font in dark blue so
     * they stand apart from the captions.
     */
    private JLabel Text_id;
    private JLabel Text_fileName;
    private JLabel Text_serial;
    private JLabel Text_type;
    /**
     * Caption labels: jLabel8 name, jLabel5 ID, jLabel7 serial number and jLabel6 type, in display
     * order top to bottom.
     */
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
}
