package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.Conversions;
import BusinessLayer.InitializationFile;
import BusinessLayer.PKCS11Functions;

import DataLayer.AkisCard.OSVersion;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import com.sun.jna.Platform;

import java.awt.Color;
import java.awt.Cursor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

import javax.smartcardio.CardException;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Bu sınıf sol menüyü oluşturur.
 *
 */
@SuppressWarnings("serial")
public class PanelLeftMenu extends JPanel implements Observer{

	//Menümüzdeki sekme alanları açılıp kapanırken, sekmelerin arkaplan renklerinin değişimi burada belirleniyor
    public boolean jpane1 = false;//Layer_Slider1
    public boolean jpane2 = false;//Layer_Slider2
    public boolean jpane3 = false;//Layer_Slider3
    public boolean jpane4 = false;//Layer_Slider4
    public boolean jpane5 = false;//Layer_Slider5
    public boolean jpane6 = false;//Layer_Slider6
	
    //genel==================
    PanelMain mainPanel;//ana panel referansı
    CommonGUIParameters commonParam;
    //genel==================
    
    //ufak dokunuşlar========
    Color acikMavi; //sekmelerin arkaplan renkleri
    Color koyuMavi;//sekmelerin arkaplan renkleri
    
    //ufak dokunuşlar========
    
    public static String userDir = new String("user.dir");
    public static String tmpDir = new String("java.io.tmpdir");
    
    // <editor-fold defaultstate="collapsed" desc=" Variables ">                          
    private javax.swing.JButton Button1_Kartlar;
    private javax.swing.JButton Button2_PinYonetimi;
    private javax.swing.JButton Button3_SertifikaIslemleri;
    private javax.swing.JButton Button4_NesneIslemleri;
    private javax.swing.JButton Button5_Uygulamalar;
    private javax.swing.JButton Button6_FileViewer;
    private javax.swing.JButton Button_1_1_kartListesi;
    private javax.swing.JButton Button_1_2_kartozellikleri;
    private javax.swing.JButton Button_1_3_akiaBilgisi;
    private javax.swing.JButton Button_2_1_PKCSChangePin;
    private javax.swing.JButton Button_2_2_PKCSChangePuk;
    private javax.swing.JButton Button_2_3_PKCSKilitCoz;
    private javax.swing.JButton Button_3_1_showCertificates;
    private javax.swing.JButton Button_3_2_disariAktar;
    private javax.swing.JButton Button_3_3_varsayılan;
    private javax.swing.JButton Button_3_4_sistemeYukle;
    private javax.swing.JButton Button_3_5_PfxYukle;
    private javax.swing.JButton Button_4_1_NesneSil;
    private javax.swing.JButton Button_4_2_KartSil;
    private javax.swing.JButton Button_5_1_ChangePin;
    private javax.swing.JButton Button_5_2_KilitCoz;
    private javax.swing.JButton Button_5_3_ChangePuk;
    private javax.swing.JButton Button_6_1_viewFiles;
    private javax.swing.JButton Button_6_2_readFile;
    private javax.swing.JLayeredPane Layer_Buttons1;
    private javax.swing.JLayeredPane Layer_Buttons2;
    private javax.swing.JLayeredPane Layer_Buttons3;
    private javax.swing.JLayeredPane Layer_Buttons4;
    private javax.swing.JLayeredPane Layer_Buttons5;
    private javax.swing.JLayeredPane Layer_Buttons6;
    private javax.swing.JLayeredPane Layer_Slider1;
    private javax.swing.JLayeredPane Layer_Slider2;
    private javax.swing.JLayeredPane Layer_Slider3;
    private javax.swing.JLayeredPane Layer_Slider4;
    private javax.swing.JLayeredPane Layer_Slider5;
    private javax.swing.JLayeredPane Layer_Slider6;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;



    // </editor-fold>   

    /**
     * Bu purucu metot sol menü panelini oluşturur.
     * @param mainPanel Sol menü paneli, ana panele COMPOSTITION ilişkisiyle bağlı olduğu için, bu sınıfa ait yapıcıya ana panel referansı parametre olarak geçiliyor.
     */
    @SuppressWarnings("static-access")
	public PanelLeftMenu(PanelMain mainPanel) {
        initComponents();
        
        //dil .properties dosyasından yukarıdaki panele çekiliyor
        Button1_Kartlar.setText(commonParam.languages.getString("Common"));
        Button_1_3_akiaBilgisi.setText(commonParam.languages.getString("AkiaInfo"));
        Button_1_1_kartListesi.setText(commonParam.languages.getString("ReaderList"));
        Button_1_2_kartozellikleri.setText(commonParam.languages.getString("CardFeatures"));
        Button2_PinYonetimi.setText(commonParam.languages.getString("PINManagement"));
        Button_2_1_PKCSChangePin.setText(commonParam.languages.getString("ChangePIN"));
        Button_2_2_PKCSChangePuk.setText(commonParam.languages.getString("ChangePUK"));
        Button_2_3_PKCSKilitCoz.setText(commonParam.languages.getString("UnblockPIN"));
        Button3_SertifikaIslemleri.setText(commonParam.languages.getString("CertificateManagement"));
        Button_4_1_NesneSil.setText(commonParam.languages.getString("DeleteObject"));
        Button_4_2_KartSil.setText(commonParam.languages.getString("DeleteAllObjects"));
        Button4_NesneIslemleri.setText(commonParam.languages.getString("ObjectManagement"));
        Button_3_1_showCertificates.setText(commonParam.languages.getString("ShowCertificate"));
        Button_3_2_disariAktar.setText(commonParam.languages.getString("Export"));
        Button_3_3_varsayılan.setText(commonParam.languages.getString("SetDefault"));
        Button_3_4_sistemeYukle.setText(commonParam.languages.getString("UploadtoSystem"));
        Button_3_5_PfxYukle.setText(commonParam.languages.getString("UploadPFX"));
        Button5_Uygulamalar.setText(commonParam.languages.getString("ApplicationManagement"));
        Button_5_1_ChangePin.setText(commonParam.languages.getString("ChangePIN"));
        Button_5_2_KilitCoz.setText(commonParam.languages.getString("UnblockPIN"));
        Button_5_3_ChangePuk.setText(commonParam.languages.getString("ChangePUK"));
        Button6_FileViewer.setText(commonParam.languages.getString("FileManagement"));
        Button_6_1_viewFiles.setText(commonParam.languages.getString("ViewFiles"));
        Button_6_2_readFile.setText(commonParam.languages.getString("ReadFile"));
               
               
    	
        this.mainPanel=mainPanel;
        this.commonParam = CommonGUIParameters.getInstance();
                
        //ek panellerin hepsini kapıyoruz
        Layer_Slider1.setBounds(0,0,162, 300);
        Layer_Slider2.setBounds(0, 100, 162, 270);
        Layer_Buttons1.setVisible(true);
        Layer_Buttons2.setVisible(false);
        Layer_Buttons3.setVisible(false);
        Layer_Buttons4.setVisible(false);
        Layer_Buttons5.setVisible(false);
        Layer_Buttons6.setVisible(false);
        
    	//kullanıcının tipine göre gerekli butonlar kapatılıyor
        if(InitializationFile.getUserType() != InitializationFile.UserType.SUPERADMIN){
    		Layer_Slider5.setVisible(false);    		
    		if(InitializationFile.getUserType() != InitializationFile.UserType.ADMIN){
    			Layer_Slider4.setVisible(false);
        		Button_3_5_PfxYukle.setEnabled(false);
    			Button_3_3_varsayılan.setEnabled(false);
    			if(InitializationFile.getUserType() != InitializationFile.UserType.ABNORMALUSER){
	    			Button_2_2_PKCSChangePuk.setEnabled(false);
	    			Button_2_3_PKCSKilitCoz.setEnabled(false);
    			}
    		}    		
    	}
        if(!Platform.isWindows()){
    		Button_3_5_PfxYukle.setEnabled(false);    
    		Button_3_4_sistemeYukle.setEnabled(false);
    	}

        
        
        jpane1 = true;//başlangıçta açık bir arkaplan var; panel1 açık panel
        //sekmelerimizin arka plan renkleri hsv renk tonu esas alınarak renk ayarları yapılıyor
        float[] koyuHsb = null;
        koyuHsb=Color.RGBtoHSB(192, 199, 212, koyuHsb);
        koyuMavi=koyuMavi.getHSBColor(koyuHsb[0],koyuHsb[1],koyuHsb[2]);
        float[] acikHsb = null;
        acikHsb=Color.RGBtoHSB(229,231,237, acikHsb);
        acikMavi=acikMavi.getHSBColor(acikHsb[0],acikHsb[1],acikHsb[2]);
        
        Layer_Slider1.setBackground(acikMavi);
        
        commonParam.getInstance().lockLeftMenu();
        lockButtons();
        
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        Layer_Slider1 = new javax.swing.JLayeredPane();
        Button1_Kartlar = new javax.swing.JButton();
        Layer_Buttons1 = new javax.swing.JLayeredPane();
        Button_1_1_kartListesi = new javax.swing.JButton();
        Button_1_2_kartozellikleri = new javax.swing.JButton();
        Button_1_3_akiaBilgisi = new javax.swing.JButton();
        Layer_Slider2 = new javax.swing.JLayeredPane();
        Button2_PinYonetimi = new javax.swing.JButton();
        Layer_Slider3 = new javax.swing.JLayeredPane();
        Button3_SertifikaIslemleri = new javax.swing.JButton();
        Layer_Buttons3 = new javax.swing.JLayeredPane();
        Button_3_2_disariAktar = new javax.swing.JButton();
        Button_3_1_showCertificates = new javax.swing.JButton();
        Button_3_3_varsayılan = new javax.swing.JButton();
        Button_3_4_sistemeYukle = new javax.swing.JButton();
        Button_3_5_PfxYukle = new javax.swing.JButton();
        Layer_Slider4 = new javax.swing.JLayeredPane();
        Button4_NesneIslemleri = new javax.swing.JButton();
        Layer_Buttons4 = new javax.swing.JLayeredPane();
        Button_4_1_NesneSil = new javax.swing.JButton();
        Button_4_2_KartSil = new javax.swing.JButton();
        Layer_Slider5 = new javax.swing.JLayeredPane();
        Button5_Uygulamalar = new javax.swing.JButton();
        Layer_Buttons5 = new javax.swing.JLayeredPane();
        Button_5_2_KilitCoz = new javax.swing.JButton();
        Button_5_3_ChangePuk = new javax.swing.JButton();
        Button_5_1_ChangePin = new javax.swing.JButton();
        Layer_Slider6 = new javax.swing.JLayeredPane();
        Button6_FileViewer = new javax.swing.JButton();
        Layer_Buttons6 = new javax.swing.JLayeredPane();
        Button_6_1_viewFiles = new javax.swing.JButton();
        Button_6_2_readFile = new javax.swing.JButton();
        Layer_Buttons2 = new javax.swing.JLayeredPane();
        Button_2_1_PKCSChangePin = new javax.swing.JButton();
        Button_2_2_PKCSChangePuk = new javax.swing.JButton();
        Button_2_3_PKCSKilitCoz = new javax.swing.JButton();

        Layer_Slider1.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider1.setOpaque(true);
        Layer_Slider1.setPreferredSize(new java.awt.Dimension(162, 300));

        Button1_Kartlar.setText("Kart Okuyucuları");
        Button1_Kartlar.setPreferredSize(new java.awt.Dimension(90, 25));
        Button1_Kartlar.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button1_KartlarActionPerformed(evt);
            }
        });
        Button1_Kartlar.setBounds(0, 0, 160, 25);
        Layer_Slider1.add(Button1_Kartlar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_1_kartListesi.setText("Kart Bilgisi");
        Button_1_1_kartListesi.setOpaque(false);
        Button_1_1_kartListesi.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_1_kartListesiActionPerformed(evt);
            }
        });
        Button_1_1_kartListesi.setBounds(0, 0, 130, 20);
        Layer_Buttons1.add(Button_1_1_kartListesi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_2_kartozellikleri.setText("Kart Özellikleri");
        Button_1_2_kartozellikleri.setOpaque(false);
        Button_1_2_kartozellikleri.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_2_kartozellikleriActionPerformed(evt);
            }
        });
        Button_1_2_kartozellikleri.setBounds(0, 20, 130, 20);
        Layer_Buttons1.add(Button_1_2_kartozellikleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_3_akiaBilgisi.setText("Paket Bilgisi");
        Button_1_3_akiaBilgisi.setOpaque(false);
        Button_1_3_akiaBilgisi.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_3_akiaBilgisiActionPerformed(evt);
            }
        });
        Button_1_3_akiaBilgisi.setBounds(0, 40, 130, 20);
        Layer_Buttons1.add(Button_1_3_akiaBilgisi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons1.setBounds(20, 30, 130, 75);
        Layer_Slider1.add(Layer_Buttons1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider2.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider2.setOpaque(true);

        Button2_PinYonetimi.setText("Pin Yönetimi");
        Button2_PinYonetimi.setPreferredSize(new java.awt.Dimension(90, 25));
        Button2_PinYonetimi.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button2_PinYonetimiActionPerformed(evt);
            }
        });
        Button2_PinYonetimi.setBounds(0, 0, 160, 25);
        Layer_Slider2.add(Button2_PinYonetimi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider3.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider3.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider3.setOpaque(true);

        Button3_SertifikaIslemleri.setText("Nesne İşlemleri");
        Button3_SertifikaIslemleri.setPreferredSize(new java.awt.Dimension(90, 25));
        Button3_SertifikaIslemleri.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button3_SertifikaIslemleriActionPerformed(evt);
            }
        });
        Button3_SertifikaIslemleri.setBounds(0, 0, 160, 25);
        Layer_Slider3.add(Button3_SertifikaIslemleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons3.setOpaque(true);
        Layer_Buttons3.setPreferredSize(new java.awt.Dimension(140, 100));

        Button_3_2_disariAktar.setText("Dışarı Aktar");
        Button_3_2_disariAktar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_2_disariAktar.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_2_disariAktarActionPerformed(evt);
            }
        });
        Button_3_2_disariAktar.setBounds(10, 20, 120, 20);
        Layer_Buttons3.add(Button_3_2_disariAktar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_1_showCertificates.setText("Sertifika Göster");
        Button_3_1_showCertificates.setIconTextGap(0);
        Button_3_1_showCertificates.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_1_showCertificates.setOpaque(false);
        Button_3_1_showCertificates.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_1_showCertificatesActionPerformed(evt);
            }
        });
        Button_3_1_showCertificates.setBounds(10, 0, 120, 20);
        Layer_Buttons3.add(Button_3_1_showCertificates, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_3_varsayılan.setText("Varsayılan Yap");
        Button_3_3_varsayılan.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_3_varsayılan.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_3_varsayılanActionPerformed(evt);
            }
        });
        Button_3_3_varsayılan.setBounds(10, 40, 120, 20);
        Layer_Buttons3.add(Button_3_3_varsayılan, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_4_sistemeYukle.setText("Sisteme Yükle");
        Button_3_4_sistemeYukle.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_4_sistemeYukle.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_4_sistemeYukleActionPerformed(evt);
            }
        });
        Button_3_4_sistemeYukle.setBounds(10, 60, 120, 20);
        Layer_Buttons3.add(Button_3_4_sistemeYukle, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_5_PfxYukle.setText("PFX Yükle");
        Button_3_5_PfxYukle.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_5_PfxYukle.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_5_PfxYukleActionPerformed(evt);
            }
        });
        Button_3_5_PfxYukle.setBounds(10, 80, 120, 20);
        Layer_Buttons3.add(Button_3_5_PfxYukle, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons3.setBounds(10, 30, 140, 100);
        Layer_Slider3.add(Layer_Buttons3, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider4.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider4.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider4.setOpaque(true);

        Button4_NesneIslemleri.setText("Sertifika İşlemleri");
        Button4_NesneIslemleri.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button4_NesneIslemleri.setPreferredSize(new java.awt.Dimension(90, 25));
        Button4_NesneIslemleri.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button4_NesneIslemleriActionPerformed(evt);
            }
        });
        Button4_NesneIslemleri.setBounds(0, 0, 160, 25);
        Layer_Slider4.add(Button4_NesneIslemleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons4.setOpaque(true);

        Button_4_1_NesneSil.setText("Nesne Sil");
        Button_4_1_NesneSil.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_4_1_NesneSil.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_4_1_NesneSilActionPerformed(evt);
            }
        });
        Button_4_1_NesneSil.setBounds(10, 0, 120, 20);
        Layer_Buttons4.add(Button_4_1_NesneSil, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_4_2_KartSil.setText("Kart Sil");
        Button_4_2_KartSil.setMargin(new java.awt.Insets(0, 2, 0, 2));
        Button_4_2_KartSil.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_4_2_KartSilActionPerformed(evt);
            }
        });
        Button_4_2_KartSil.setBounds(10, 20, 120, 20);
        Layer_Buttons4.add(Button_4_2_KartSil, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons4.setBounds(10, 30, 140, 40);
        Layer_Slider4.add(Layer_Buttons4, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider5.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider5.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider5.setOpaque(true);

        Button5_Uygulamalar.setText("Karttaki Diğer DF'ler");
        Button5_Uygulamalar.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button5_Uygulamalar.setPreferredSize(new java.awt.Dimension(90, 25));
        Button5_Uygulamalar.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button5_UygulamalarActionPerformed(evt);
            }
        });
        Button5_Uygulamalar.setBounds(0, 0, 160, 25);
        Layer_Slider5.add(Button5_Uygulamalar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons5.setOpaque(true);

        Button_5_2_KilitCoz.setText("Kilit Çöz");
        Button_5_2_KilitCoz.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_2_KilitCozActionPerformed(evt);
            }
        });
        Button_5_2_KilitCoz.setBounds(10, 20, 120, 20);
        Layer_Buttons5.add(Button_5_2_KilitCoz, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_5_3_ChangePuk.setText("Puk Değiştir");
        Button_5_3_ChangePuk.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_3_ChangePukActionPerformed(evt);
            }
        });
        Button_5_3_ChangePuk.setBounds(10, 40, 120, 20);
        Layer_Buttons5.add(Button_5_3_ChangePuk, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_5_1_ChangePin.setText("Pin Değiştir");
        Button_5_1_ChangePin.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_1_ChangePinActionPerformed(evt);
            }
        });
        Button_5_1_ChangePin.setBounds(10, 0, 120, 20);
        Layer_Buttons5.add(Button_5_1_ChangePin, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons5.setBounds(10, 30, 130, 70);
        Layer_Slider5.add(Layer_Buttons5, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider6.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider6.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        Layer_Slider6.setMinimumSize(new java.awt.Dimension(162, 175));
        Layer_Slider6.setOpaque(true);
        Layer_Slider6.setRequestFocusEnabled(false);
        Layer_Slider6.setVerifyInputWhenFocusTarget(false);

        Button6_FileViewer.setText("Dosya Görüntüleyici");
        Button6_FileViewer.setPreferredSize(new java.awt.Dimension(90, 25));
        Button6_FileViewer.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button6_FileViewerActionPerformed(evt);
            }
        });
        Button6_FileViewer.setBounds(0, 0, 160, 25);
        Layer_Slider6.add(Button6_FileViewer, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons6.setOpaque(true);

        Button_6_1_viewFiles.setText("Dosya Yapısı");
        Button_6_1_viewFiles.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button_6_1_viewFiles.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_6_1_viewFilesActionPerformed(evt);
            }
        });
        Button_6_1_viewFiles.setBounds(10, 0, 120, 20);
        Layer_Buttons6.add(Button_6_1_viewFiles, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_6_2_readFile.setText("Dosya İçeriği");
        Button_6_2_readFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_6_2_readFileActionPerformed(evt);
            }
        });
        Button_6_2_readFile.setBounds(10, 20, 120, 20);
        Layer_Buttons6.add(Button_6_2_readFile, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons6.setBounds(10, 30, 140, 50);
        Layer_Slider6.add(Layer_Buttons6, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider6.setBounds(0, 25, 162, 230);
        Layer_Slider5.add(Layer_Slider6, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider5.setBounds(0, 25, 162, 250);
        Layer_Slider4.add(Layer_Slider5, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider4.setBounds(0, 25, 162, 270);
        Layer_Slider3.add(Layer_Slider4, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider3.setBounds(0, 25, 162, 300);
        Layer_Slider2.add(Layer_Slider3, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons2.setOpaque(true);

        Button_2_1_PKCSChangePin.setText("Pin Değiştir");
        Button_2_1_PKCSChangePin.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_1_PKCSChangePinActionPerformed(evt);
            }
        });
        Button_2_1_PKCSChangePin.setBounds(10, 0, 120, 20);
        Layer_Buttons2.add(Button_2_1_PKCSChangePin, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_2_2_PKCSChangePuk.setText("Puk Değiştir");
        Button_2_2_PKCSChangePuk.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_2_PKCSChangePukActionPerformed(evt);
            }
        });
        Button_2_2_PKCSChangePuk.setBounds(10, 40, 120, 20);
        Layer_Buttons2.add(Button_2_2_PKCSChangePuk, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_2_3_PKCSKilitCoz.setText("Kilit Çöz");
        Button_2_3_PKCSKilitCoz.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_3_PKCSKilitCozActionPerformed(evt);
            }
        });
        Button_2_3_PKCSKilitCoz.setBounds(10, 20, 120, 20);
        Layer_Buttons2.add(Button_2_3_PKCSKilitCoz, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons2.setBounds(10, 30, 140, 60);
        Layer_Slider2.add(Layer_Buttons2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider2.setBounds(0, 25, 162, 320);
        Layer_Slider1.add(Layer_Slider2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(Layer_Slider1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(Layer_Slider1, javax.swing.GroupLayout.PREFERRED_SIZE, 355, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>     
   
    /**
     * Bu metot menüdeki tüm butonları kilitlemek için kullanılıyor.
     */
    public void lockButtons(){
    	setEnabled(false);
		Button1_Kartlar.setEnabled(false);
		Button2_PinYonetimi.setEnabled(false);
		Button3_SertifikaIslemleri.setEnabled(false);
		Button4_NesneIslemleri.setEnabled(false);
		Button5_Uygulamalar.setEnabled(false);
		Button6_FileViewer.setEnabled(false);
		Button_1_3_akiaBilgisi.setEnabled(false);
		Button_1_1_kartListesi.setEnabled(false);
		Button_1_2_kartozellikleri.setEnabled(false);
		Button_2_1_PKCSChangePin.setEnabled(false);
		Button_2_2_PKCSChangePuk.setEnabled(false);
		Button_2_3_PKCSKilitCoz.setEnabled(false);
		Button_4_1_NesneSil.setEnabled(false);
		Button_4_2_KartSil.setEnabled(false);
		Button_3_1_showCertificates.setEnabled(false);
		Button_3_2_disariAktar.setEnabled(false);
		Button_3_3_varsayılan.setEnabled(false);
		Button_3_4_sistemeYukle.setEnabled(false);
		Button_3_5_PfxYukle.setEnabled(false);
		Button_5_1_ChangePin.setEnabled(false);
		Button_5_2_KilitCoz.setEnabled(false);
		Button_5_3_ChangePuk.setEnabled(false);
		Button_6_1_viewFiles.setEnabled(false);
		Button_6_2_readFile.setEnabled(false);
    }
    /**
     * Bu metot menüdeki tüm butonların kilidini açmak için kullanılıyor. Kullanıcı tipine ve işletim sistemine göre kullanılması uygun olmayan butonları tekrar kilitliyor.
     */
    public void unLockButtons(){
    	setEnabled(true);
    	Layer_Slider1.setEnabled(true);
		Button1_Kartlar.setEnabled(true);
		Button2_PinYonetimi.setEnabled(true);
		Button3_SertifikaIslemleri.setEnabled(true);
		Button4_NesneIslemleri.setEnabled(true);
		Button5_Uygulamalar.setEnabled(true);
		Button6_FileViewer.setEnabled(true);
		Button_1_3_akiaBilgisi.setEnabled(true);
		Button_1_1_kartListesi.setEnabled(true);
		Button_1_2_kartozellikleri.setEnabled(true);
		Button_2_1_PKCSChangePin.setEnabled(true);
		Button_2_2_PKCSChangePuk.setEnabled(true);
		Button_2_3_PKCSKilitCoz.setEnabled(true);
		Button_4_1_NesneSil.setEnabled(true);
		Button_4_2_KartSil.setEnabled(true);
		Button_3_1_showCertificates.setEnabled(true);
		Button_3_2_disariAktar.setEnabled(true);
		Button_3_3_varsayılan.setEnabled(true);
		Button_3_4_sistemeYukle.setEnabled(true);
		Button_3_5_PfxYukle.setEnabled(true);
		Button_5_1_ChangePin.setEnabled(true);
		Button_5_2_KilitCoz.setEnabled(true);
		Button_5_3_ChangePuk.setEnabled(true);
		Button_6_1_viewFiles.setEnabled(true);
		Button_6_2_readFile.setEnabled(true);

	    
	    //eğer kullanıcı zayıf değilse yani tüm yetkilere sahipse, tüm butonlar açılıyor
    	//kullanıcının tipine göre gerekli butonlar kapatılıyor
    	if(InitializationFile.getUserType() != InitializationFile.UserType.SUPERADMIN){
    		Layer_Slider5.setVisible(false);
    		if(InitializationFile.getUserType() != InitializationFile.UserType.ADMIN){
    			Layer_Slider4.setVisible(false);
    			Button_4_1_NesneSil.setEnabled(false);
    			Button_4_2_KartSil.setEnabled(false);
    			Button_3_5_PfxYukle.setEnabled(false);        		
    			Button_3_3_varsayılan.setEnabled(false);
    			if(InitializationFile.getUserType() != InitializationFile.UserType.ABNORMALUSER){
	    			Button_2_2_PKCSChangePuk.setEnabled(false);
	    			Button_2_3_PKCSKilitCoz.setEnabled(false);
    			}
    		}
    		
    	}
        
    	if(!Platform.isWindows()){
    		Button_3_5_PfxYukle.setEnabled(false);    
    		Button_3_4_sistemeYukle.setEnabled(false);

    	} 
    }
    
    /**
     * Bu metot genel duruma dönmek için kullanılıyor. Ortak parametreler sıfırlandıktan sonra ortam ana panele geçiriliyor.
     */
    public void setDefaultState(){
        commonParam.currentState = 0;
        commonParam.selectedApplication = null;
        commonParam.selectedFile = null;
        commonParam.selectedKey = null;
        commonParam.setBaslik_str(commonParam.languages.getString("Common"));

        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        mainPanel.showRigthBrief();

        mainPanel.mainFrame.repaint();
    }
    
    /**
     * Bu metot 'Kart Okuyucuları' sekmesine tıklandığında çalışmaya başlıyor. Seçimler sıfırlanıyor ve sekme açılıp kapatılıyor.
     * @param evt
     */
    private void Button1_KartlarActionPerformed(java.awt.event.ActionEvent evt) {
    	commonParam.logger.entering("PanelLeftMenu","Button1_KartlarActionPerformed");
        commonParam.currentState=0;
        setCurrentState();

        commonParam.setBaslik_str(commonParam.languages.getString("Common"));
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        
        if (!jpane1) {
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                this.jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                this.jpane3 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                this.jpane4 = false;                
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                this.jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                this.jpane6 = false;
            }
            Layer_Slider1.setBounds(0, 0, 162, 350);
            Layer_Slider2.setBounds(0, 100, 162, 350);
            Layer_Buttons1.setVisible(true);
            Layer_Slider1.setBackground(acikMavi);
            this.jpane1 = true;
        } else {
            Layer_Slider2.setBounds(0, 25, 162, 350);
            Layer_Buttons1.setVisible(false);
            Layer_Slider1.setBackground(koyuMavi);
            this.jpane1 = false;
        }
    }

    /**
     * Bu metot 'Pin Yönetimi' sekmesine tıklandığında çalışmaya başlıyor. 
     * @param evt
     */
    private void Button2_PinYonetimiActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.currentState=0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;

        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement"));

        if (!jpane2) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                this.jpane1 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                this.jpane3 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                this.jpane4 = false;                
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                this.jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                this.jpane6 = false;
            }
            Layer_Slider3.setBounds(0, 100, 162, 350);
            Layer_Buttons2.setVisible(true);
            Layer_Slider2.setBackground(acikMavi);
            this.jpane2 = true;
        } else {
            Layer_Slider3.setBounds(0, 25, 162, 350);
            Layer_Buttons2.setVisible(false);
            Layer_Slider2.setBackground(koyuMavi);
            this.jpane2 = false;
        }
		String newPINPolicy = "01.01.2011 tarihinden sonra üretilen Nitelikli Elektronik Sertifika'ları (NES),\n" +
				"içeren akıllı kartların, \"Kilit Çöz\" işlemi http:\\nesbireysel.kamusm.gov.tr (Bireysel İşlemler)\n" +
				"web adresinden çevrim içi olarak gerçekleştirilecektir.\n\n" +
				"Bu mesajı bir daha görmek istiyor musunuz?";
		if(InitializationFile.getPINPolicyChoice().contains("YES")){
			int choice = CommonGUIParameters.getInstance().showConfirmationDialog(newPINPolicy);
			if(choice == JOptionPane.YES_OPTION)
				InitializationFile.setPINPolicyChoice("YES");
			if(choice == JOptionPane.NO_OPTION)
				InitializationFile.setPINPolicyChoice("NO");
		}
    }

    /**
     * Bu metot 'Sertifika İşlemleri' sekmesine tıklandığında çalışmaya başlıyor. 
     * @param evt
     */
    private void Button3_SertifikaIslemleriActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.currentState=0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setSelectedApplication(null);

        commonParam.setBaslik_str(commonParam.languages.getString("CertificateManagement"));

        if (!jpane3) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                this.jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                this.jpane2 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                this.jpane4 = false;                
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                this.jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                this.jpane6 = false;
            }
            Layer_Slider4.setBounds(0, 140, 162, 350);
            Layer_Buttons3.setVisible(true);
            Layer_Slider3.setBackground(acikMavi);
            this.jpane3 = true;
        } else {
            Layer_Slider4.setBounds(0, 25, 162, 350);
            Layer_Buttons3.setVisible(false);
            Layer_Slider3.setBackground(koyuMavi);
            this.jpane3 = false;
        }
    }

    /**
     * Bu metot 'Karttaki Diğer DF'ler' sekmesine tıklandığında çalışmaya başlıyor. 
     * @param evt
     */
    private void Button5_UygulamalarActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.currentState=5;
        mainPanel.mainFrame.repaint();

        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement"));
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;

        if(!commonParam.L_AV)
            mainPanel.showApplications();

        mainPanel.showRigthBrief();

        if (!jpane5) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                this.jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                this.jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                this.jpane3 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                this.jpane4 = false;                
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                this.jpane6 = false;
            }
            Layer_Slider6.setBounds(0,100, 162, 350);
            Layer_Buttons5.setVisible(true);
            Layer_Slider5.setBackground(acikMavi);
            this.jpane5 = true;
        } else {
            Layer_Slider6.setBounds(0, 25, 162, 350);
            Layer_Buttons5.setVisible(false);
            Layer_Slider5.setBackground(koyuMavi);
            this.jpane5 = false;
        }
    }
    
    
    /**
     * Bu metot 'Karttaki Diğer DF'ler' altında yer alan 'Kilit Çöz' alt sekmesine tıklandığında çalışmaya başlıyor.
     * @param evt
     */
    private void Button_5_2_KilitCozActionPerformed(java.awt.event.ActionEvent evt) { 
    	commonParam.changePIN=false;
    	commonParam.changePUK=false;
        commonParam.currentState=52;
        
        if(!commonParam.L_AV)
            mainPanel.showApplications();

        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement")+"/"+commonParam.languages.getString("UnblockPIN"));

	    if (CardReaderList.readers.size() < 1) {
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
	        return;
	    }
	    if (commonParam.selectedReaderIndex >= 0 && CardReaderList.readers.get(commonParam.selectedReaderIndex) != null) {
	        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
	            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
	            return;
	        } else if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == OSVersion.Unknown) {
	        	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
	            return;
	        } else if (commonParam.selectedApplication == null) {
	        	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectApplication"));
	            return;
	        }
	    } 
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	        return;
	    }
	    PanelChangePin pcp = new PanelChangePin(mainPanel);
	    mainPanel.showChangePin(pcp);
	    mainPanel.acKapatPencere(true);
    }
    
    /**
     * Bu metot 'Karttaki Diğer DF'ler' altında yer alan 'Puk Değiştir' alt sekmesine tıklandığında çalışmaya başlıyor.
     * @param evt
     */
    private void Button_5_3_ChangePukActionPerformed(java.awt.event.ActionEvent evt){
    	commonParam.changePUK=true;
    	commonParam.changePIN=false;
        commonParam.currentState=53;
        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement")+"/"+commonParam.languages.getString("ChangePUK"));
		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));			
				return;
			}
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
				return;
			}
			else if(commonParam.selectedApplication==null){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectApplication"));
				return;				
			}
		}
		else{
			this.commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}
		
		PanelChangePin pcp = new PanelChangePin(mainPanel);
		mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }
    
    /**
     * Bu metot 'Karttaki Diğer DF'ler' altında yer alan 'Pin Değiştir' alt sekmesine tıklandığında çalışmaya başlıyor.
     * @param evt
     */
    private void Button_5_1_ChangePinActionPerformed(java.awt.event.ActionEvent evt){
        commonParam.changePIN=true;
    	commonParam.changePUK=false;
    	commonParam.currentState=51;
    	
        if(!commonParam.L_AV)
            mainPanel.showApplications();

        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement")+"/"+commonParam.languages.getString("ChangePIN"));
		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
			}
			
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
				return;
			}
			
			else if(commonParam.selectedApplication==null){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectApplication"));
				return;				
			}
		}
		
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}

		PanelChangePin pcp = new PanelChangePin(mainPanel);
		mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }
    
    /**
     * Bu metot 'Dosya Görüntüleyici' sekmesine tıklandığında çalışmaya başlıyor. 
     * @param evt
     */
    private void Button6_FileViewerActionPerformed(java.awt.event.ActionEvent evt) {                                               
        
        commonParam.currentState=0;
    	setCurrentState();
    	commonParam.setBaslik_str(commonParam.languages.getString("FileManagement"));
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;

        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        mainPanel.showRigthBrief();
        if (!jpane6) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                this.jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                this.jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                this.jpane3 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                this.jpane4 = false;                
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                this.jpane5 = false;
            }
            Layer_Buttons6.setVisible(true);
            Layer_Slider6.setBackground(acikMavi);
            this.jpane6 = true;
        } else {
            Layer_Buttons6.setVisible(false);
            Layer_Slider6.setBackground(koyuMavi);
            this.jpane6 = false;
        }
    }                                              

    /**
     * Bu metot 'Dosya Görüntüleyici' altında yer alan 'Dosya Yapısı' alt sekmesine tıklandığında çalışmaya başlıyor. Kök dizin (3f00) altındaki dosya yapısı listeleniyor. 
     * @param evt
     */
    private void Button_6_1_viewFilesActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        commonParam.currentState=61;
        mainPanel.showDFFeatures();
        
        commonParam.currentState=61;
        commonParam.setBaslik_str(commonParam.languages.getString("FileManagement")+"/"+commonParam.languages.getString("ViewFiles"));
        DFHeader[] dfList = null;

	    if (CardReaderList.readers.size() < 1) {
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
	        return;
	    }

	    if (commonParam.selectedReaderIndex >= 0 && CardReaderList.readers.get(commonParam.selectedReaderIndex) != null) {
		    if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == OSVersion.Unknown) {
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
		    	commonParam.currentState=1;
				setCurrentState();
		        return;
		    }
		    else if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
		        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				commonParam.currentState=1;
				setCurrentState();
		        return;
		    }
		    else{
		    	try {
					dfList = AKiSFunctions.AKS_Dir(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, "3f00", null,false);
				} catch (CardException ex) {
					commonParam.logger.log(Level.SEVERE, ex.toString());
					commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_ConnectionFailed"));
					return;

				} catch (UnsupportedEncodingException ex) {
					commonParam.logger.log(Level.SEVERE, ex.toString());

				}
		    }
	    } else {
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	        return;
	    }
    	PanelFileViewer pfv = new PanelFileViewer(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, dfList, mainPanel);
    	mainPanel.showFileViewer(pfv);
    	mainPanel.showDFFeatures();
    }                             

    /**
     * Bu metot 'Nesne Sil' alt sekmesine tıklandığında çalışıyor. Bu metodun çalışması için; bir nesnenin seçilmiş olması, kartın bilinen AKiS kartı olması ve 'Login' olunmuş olması gerekiyor. Silme işlemi için kullanıcıdan onay alınıyor, ardından PKCS11Functions sınıfından silme metodu çağırılıyor.
     * @param evt
     */
    private void Button_4_1_NesneSilActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.currentState=31;

        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement")+"/"+commonParam.languages.getString("DeleteObject"));

	    if(commonParam.selectedReaderIndex!=-1){
	    	if(commonParam.selectedCardObject!=null){
				if(CardReaderList.readers.size()<1){
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
					return;
				}
				else if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
					if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
						commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
						return;
					}
					else if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin){
						commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotLoggedIn"));
				        return;
					}
				}
				else{
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
					return;
				}

				int sileyimmi=commonParam.showConfirmationDialog(commonParam.languages.getString("M_WanttoDeleteObject"));
				if(sileyimmi==JOptionPane.YES_OPTION){
					if(PKCS11Functions.nesneSil(commonParam.selectedCardObject, commonParam.selectedReaderIndex)){
						commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_ObjectDeleted"));
						mainPanel.refreshReader(commonParam.selectedReaderIndex);
						CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin=true;
					}
					else{
				        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_ObjectNotDeleted"));
					}
				}
	    	}
	    	else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
	    		commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
	    	}
	    	else{
	    		commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectObject"));
	    	}
	    }
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	    }
    }

    /**
     * Bu metot 'Sertifika İşlemleri' altında yer alan 'Sertifika Göster' alt sekmesine tıklandığında çalışıyor. Seçilen nesne bir sertifika ise sertifika görüntüleniyor.
     * @param evt
     */
    private void Button_3_1_showCertificatesActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.currentState=41;

        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

    	commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement")+"/"+commonParam.languages.getString("ShowCertificate"));

	    if(CardReaderList.readers.size()<1){
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
	    }

	    if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
		    if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
		    }
		    else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
		        return;
		    }
		    else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
				return;
		    }
	    }
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
	    }

		if(commonParam.selectedCardObject!=null){
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				X509Certificate cert = PKCS11Functions.getCert(commonParam.selectedCardObject);
				if (commonParam.selectedCardObject.type.longValue() != PKCS11Constants.CKO_CERTIFICATE) {
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
				}
				else{
					FileOutputStream out = null;
					try{
						out = new FileOutputStream("C:\\Program Files\\temp.cer");
						PrintStream print = new PrintStream(out);
						byte[] certValue = PKCS11Functions.getObjectValue(commonParam.selectedCardObject);
						print.write(certValue);
						print.close();
					}
					catch(Exception e){
						commonParam.logger.log(Level.SEVERE, e.toString());
						if(out!=null)
							out.close();
					}
					String OS = System.getProperty("os.name");
					if(!OS.contains("Windows1") && cert!=null){
						new FrameCertificateViewer(mainPanel.mainFrame, true, cert);
						commonParam.getInstance().lockMainFrame(true);
					}
					else{
						// sertifika alınamadıysa geçici dosya sistemdeki uygulamayla açılıyor
						Runtime.getRuntime().exec("cmd /c \"C:/Program Files/temp.cer\" ");
					}
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			catch(Exception ex){
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				commonParam.getInstance().showErrorMessage(ex.toString());
			}
		}
		else{
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
		}
    }

    /**
     * Bu metot 'Pin Yönetimi' altında yer alan 'Pin Değiştir' alt sekmesine tıklandığında çalışıyor. PKCS-15 uygulaması seçili uygulama yapılarak PIN değiştirme paneli açılıyor.
     * @param evt
     */
    private void Button_2_1_PKCSChangePinActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.changePIN=true;
    	commonParam.changePUK=false;
        commonParam.currentState=21;

        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement")+"/"+commonParam.languages.getString("ChangePIN"));
		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
			}
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
				return;
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}

		DFHeader pkcs = new DFHeader();
		byte[] pkcs15AID = {80, 75, 67, 83, 45, 49, 53};
		pkcs.FID = AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, pkcs15AID, false);
		commonParam.getInstance().setSelectedApplication(pkcs);

		PanelChangePin pcp = new PanelChangePin(mainPanel);
		mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * Bu metot 'Pin Yönetimi' altında yer alan 'Puk Değiştir' alt sekmesine tıklandığında çalışıyor. PKCS-15 uygulaması seçili uygulama yapılarak PUK değiştirme paneli açılıyor.
     * @param evt
     */
    private void Button_2_2_PKCSChangePukActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.changePUK=true;
    	commonParam.changePIN=false;
        commonParam.currentState=22;

        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement")+"/"+commonParam.languages.getString("ChangePUK"));
		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
			}
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
				return;
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}

		DFHeader pkcs = new DFHeader();
		byte[] pkcs15AID = {80, 75, 67, 83, 45, 49, 53};
		pkcs.FID = AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, pkcs15AID, false);
		commonParam.getInstance().setSelectedApplication(pkcs);

		PanelChangePin pcp = new PanelChangePin(mainPanel);
		mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * Bu metot 'Pin Yönetimi' altında yer alan 'Kilit Çöz' alt sekmesine tıklandığında çalışıyor. PKCS-15 uygulaması seçili uygulama yapılarak kilit çözme paneli açılıyor.
     * @param evt
     */
    private void Button_2_3_PKCSKilitCozActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.changePIN=false;
    	commonParam.changePUK=false;
        commonParam.currentState=23;

        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement")+"/"+commonParam.languages.getString("UnblockPIN"));
		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
			}
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
				return;
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}

		DFHeader pkcs = new DFHeader();
		byte[] pkcs15AID = {80, 75, 67, 83, 45, 49, 53};
		pkcs.FID = AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, pkcs15AID, false);
		commonParam.getInstance().setSelectedApplication(pkcs);

		PanelChangePin pcp = new PanelChangePin(mainPanel);
		mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * Bu metot 'Dosya İçeriği' alt sekmesine tıklandığında çalışıyor. Bir dosya seçilmemişse dosya seçmek için kullanıcı uyarılıyor. Seçilen dosyada 'Hex Text' önizlemesi başlatılıyor.
     * @param evt
     */
    private void Button_6_2_readFileActionPerformed(java.awt.event.ActionEvent evt) { 
    	commonParam.currentState=62; 
    	commonParam.setBaslik_str(commonParam.languages.getString("FileManagement")+"/"+commonParam.languages.getString("ReadFile"));

	    if(commonParam.selectedReaderIndex!=-1){
			if(CardReaderList.readers.size()<1){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
				return;
			}
			else if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
				if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
			        commonParam.currentState=1;
					setCurrentState();
			        return;
			    }						
			}
			else{
				this.commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
				return;
			}

    	}	
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	        return;
	    }
			
		if (commonParam.selectedFile==null) {
			commonParam.getInstance().currentState=61;
			
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectFile"));
            if(!commonParam.R_DF)
                mainPanel.showDFFeatures();
		}
		else{
            mainPanel.showReadFile();
            mainPanel.acKapatPencere(true);
		}
    }                                               

    /**
     * Bu metot 'Kart Sil' alt sekmesine tıklandığında çalışıyor. Bu metodun çalışması için; bir kart okuyucusunun seçilmiş olması, kartın bilinen AKiS kartı olması, kartta nesne bulunması ve 'Login' olunmuş olması gerekiyor. Kart silme işlemi için kullanıcıdan onay alınıyor, ardından PKCS11Functions sınıfından silme metodu çağırılıyor.
     * @param evt
     */
    private void Button_4_2_KartSilActionPerformed(java.awt.event.ActionEvent evt) {                                               
        commonParam.currentState=32;

        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement")+"/"+commonParam.languages.getString("DeleteObject"));

	    if(commonParam.selectedReaderIndex!=-1){
			if(CardReaderList.readers.size()<1){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
				return;
			}
			else if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
				if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
					return;
				}
				else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
				    return;
				}
				else if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin){
					commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NotLoggedIn"));
			        return;
				}
			}
			else{
				this.commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
				return;
			}

    	}
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	        return;
	    }

		int sileyimmi=commonParam.showConfirmationDialog(commonParam.languages.getString("M_WanttoDeleteObjects"));
		if(sileyimmi==JOptionPane.YES_OPTION){
			if(PKCS11Functions.kartSil(commonParam.selectedReaderIndex)){
				commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_ObjectsDeleted"));
				mainPanel.refreshReader(commonParam.selectedReaderIndex);
				CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin=true;//bu tekrar logine gerek kalmadan login olmuş gibi davranması için
				
			}
			else{
		        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_ObjectsNotDeleted"));
			}
				
		}
    }                                              

    /**
     * Bu metot 'Nesne İşlemleri' sekmesine tıklandığında çalışıyor.
     * @param evt
     */
    private void Button4_NesneIslemleriActionPerformed(java.awt.event.ActionEvent evt) {                                               
        commonParam.currentState=0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setSelectedApplication(null);

        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement"));

        if (!jpane4) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                this.jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                this.jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                this.jpane3 = false;
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                this.jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                this.jpane6 = false;
            }
            Layer_Slider5.setBounds(0, 80, 162, 350);
            Layer_Buttons4.setVisible(true);
            Layer_Slider4.setBackground(acikMavi);
            this.jpane4 = true;
        } else {
            Layer_Slider5.setBounds(0, 25, 162, 350);
            Layer_Buttons4.setVisible(false);
            Layer_Slider4.setBackground(koyuMavi);
            this.jpane4 = false;
        }
    }                                              

    /**
     * Bu metot 'Sertifika İşlemleri' altında yer alan 'Dışarı Aktar' alt sekmesine tıklandığında çalışıyor. Bu metodun çalışması için; nesnenin seçilmiş olması, kullanılan kart okuyucusunda kart bulunması, kartın bilinen bir AKiS kartı olması, kartta herhangi bir nesne bulunması ve seçilen nesnenin bir 'Sertifika' nesnesi olması gerekiyor. Sertifika seçilen dosyaya aktarılıyor. 
     * @param evt
     */
    private void Button_3_2_disariAktarActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        commonParam.currentState=42;
        
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        if(!commonParam.isStatus44)
        	commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement")+"/"+commonParam.languages.getString("Export"));
   
	    if (CardReaderList.readers.size() < 1) {
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
	        return;
	    }
	    
	    if (commonParam.selectedReaderIndex >= 0 && CardReaderList.readers.get(commonParam.selectedReaderIndex) != null) {
		    if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
		        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
		        return;
		    }
		    if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == OSVersion.Unknown) {
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
		        return;
		    }				
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
	        	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
	            return;
			}
		}
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
	        return;
	    }
			
		String outStr=null;
		if(commonParam.selectedCardObject!=null){
			FileOutputStream out = null;
			try{
	            if (commonParam.selectedCardObject.type.longValue() != PKCS11Constants.CKO_CERTIFICATE) {
	            	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
	                return;
	            }
	            String certName = commonParam.selectedCardObject.label + ".cer";

	            if(!commonParam.isStatus44){
                    DialogFileChooser fileChooser;
                    fileChooser = new DialogFileChooser(mainPanel.mainFrame, true, certName);
                    outStr = fileChooser.getDirectoryPath();
	            }
	            else
	            	outStr =  (System.getProperty(tmpDir) + "\\Sertifika.cer");
	            try{
			    	out = new FileOutputStream(outStr);

		            PrintStream print = new PrintStream(out);
			        byte[] certValue = PKCS11Functions.getObjectValue(commonParam.selectedCardObject);
			        print.write(certValue);
			        print.close();

	            }
                catch (Exception e){
                    if(!commonParam.isStatus44 && out!=null){
	                    commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotExported")+": "+e.getMessage());
	            	}
                    if(out!=null)
                        out.close();
                    return;
                }
	        }
			catch(Exception ex){
                if(!commonParam.isStatus44 )
                    commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotExported"));
                return;
			}
					
		}
		
		else{
			if(!commonParam.isStatus44)
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
			
			return;
		}
		if(!commonParam.isStatus44)
	        commonParam.getInstance().showInfoMessage(commonParam.languages.getString("CreatedFile")+outStr);
        
    }                                                     

    /**
     * Bu metot 'Sertifika İşlemleri' altında yer alan 'Varsayılan Yap' alt sekmesine tıklandığında çalışıyor. Bu metodun çalışması için; nesnenin seçilmiş olması, kullanılan kart okuyucusunda kart bulunması, kartın bilinen bir AKiS kartı olması, kartta herhangi bir nesne bulunması, 'Login' olunmuş olması ve seçilen nesnenin bir 'Sertifika' nesnesi olması gerekiyor. 
     * @param evt
     */
    private void Button_3_3_varsayılanActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        commonParam.currentState=43;
        
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

    	commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement")+"/"+commonParam.languages.getString("SetDefault"));

	    if(CardReaderList.readers.size()<1){
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
	    }
		
	    if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
		    if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
		    }
		    else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
		        return;
		    }
		    else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
				return;
		    }
		    else if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin){
		        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotLoggedIn"));
	             return;
		    }
	    }
	    else{
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
	    }
			
		if(commonParam.selectedCardObject!=null){
			if (commonParam.selectedCardObject.type.longValue() != PKCS11Constants.CKO_CERTIFICATE) {
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
	            return;
	        }
			boolean sonuc = false;
			String asciiStr = commonParam.selectedCardObject.label;
			String hexStr = Conversions.asciiStringtoHexString(asciiStr);
			byte[] certLabel = Conversions.hexStringtohexByte(hexStr);
			
			sonuc = AKiSFunctions.AKS_PKCS15_setDefaultCertificate(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, certLabel);
			if(sonuc){
				CardReaderList.readers.get(commonParam.selectedReaderIndex).card.setVarsayilanSertifika(commonParam.selectedCardObject);				
				mainPanel.showCardViewer();  

				commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_BecomeDefault"));
			}
			else
		        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotDefault"));
			
		}
		else{
	        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
		}

    }                                                     

    /**
     * Bu metot 'Sertifika İşlemleri' altında yer alan 'Sisteme Yükle' alt sekmesine tıklandığında çalışıyor. Bu metodun çalışması için; kullanılan kart okuyucusunda kart bulunması, kartın bilinen bir AKiS kartı olması, kartta herhangi bir nesne bulunması ve seçilen nesnenin bir 'Sertifika' nesnesi olması gerekiyor.Yüklenmek istenen sertifikayı yüklemeden önce dışarıya aktarıp aynı adla sisteme yüklüyor. SertifikaYükleyici uygulaması çağırılıyor ve sertifikayı yüklüyor.
     * @param evt
     */
    private void Button_3_4_sistemeYukleActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        commonParam.currentState=44;
        commonParam.isStatus44=false;
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

    	commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement")+"/"+commonParam.languages.getString("UploadtoSystem"));

		if(CardReaderList.readers.size()<1){
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
		
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
		    if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
		        return;
		    }
		    else if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
		        commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
		    }
		    else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size()==0){
		    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
				return;
		    }
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}			
		if(commonParam.selectedCardObject!=null){
			if (commonParam.selectedCardObject.type.longValue() == PKCS11Constants.CKO_CERTIFICATE) {
				try{
					commonParam.isStatus44=true;
					Button_3_2_disariAktar.doClick(1);
					commonParam.currentState=44;					
					Process p;
					String command = System.getProperty(userDir) + "\\SertifikaYukleyici.exe";
					String path = System.getProperty(tmpDir) + "\\Sertifika.cer";
					String name = commonParam.selectedCardObject.label;
					p = Runtime.getRuntime().exec(new String[]{command, path, name});
					int r = -1;
					try{
						r = p.waitFor();
						switch (r) {
							case 4:
								//Sertifika Dosyası Okunamadı	
								commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpFileNotRead"));
								commonParam.logger.log(Level.SEVERE,  commonParam.languages.getString("M_CertUpFileNotRead"));

								break;	
							case 3:
								//Sertifika Dosyasi Açılamadı
								commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpFileNotOpen"));
								commonParam.logger.log(Level.SEVERE,  commonParam.languages.getString("M_CertUpFileNotOpen"));
								
								break;	
							case 2:
								//Nul Parametre
								commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpNullParam"));
								commonParam.logger.log(Level.SEVERE,  commonParam.languages.getString("M_CertUpNullParam"));
								
								break;	
							case 1:
								//Eksik Parametre							
								commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpMissingParam"));
								commonParam.logger.log(Level.SEVERE,  commonParam.languages.getString("M_CertUpMissingParam"));
								
								break;	
							case 0:
								commonParam.getInstance().showInfoMessage(commonParam.languages.getString("CertificateUploaded"));
								break;
						}
					}
					catch (InterruptedException ex) {
						commonParam.getInstance().showWarningMessage(ex.toString());
						commonParam.logger.log(Level.SEVERE, ex.toString());
						commonParam.isStatus44=false;
						return;
					}
				}
				catch(IOException ex){
					commonParam.logger.log(Level.SEVERE, ex.toString());
					commonParam.getInstance().showErrorMessage(ex.toString());
				}	
			} 
			else {
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
		}
		
		commonParam.isStatus44=false;

    }                                                     

    /**
     * Bu metot 'Sertifika İşlemleri' altında yer alan 'PFX Yükle' alt sekmesine tıklandığında çalışıyor. Kart okuyucusunda kart var mı, kart bilinen bir AKiS kartı mı gibi kontroller yapılıyor. Başarılı bir kontrolden sonra ilgili yükleyici uygulaması çağırılıyor. 
     * @param evt
     */
    private void Button_3_5_PfxYukleActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        commonParam.currentState=45;
        
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

    	commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement")+"/"+commonParam.languages.getString("UploadPFX"));
	
	    //*1* kart var mı/kart okunabiliyor mu
	    if(CardReaderList.readers.size()<1){
	    	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
	    }
		if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
			if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.Unknown){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
			    return;
			}
			if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}
		try {//Pfx Yukle
			String command = "\"" + System.getProperty(userDir) + "\\PFX Yukleyici" +  "\\PFX_Okuyucu.exe" + "\"";
			Process p = Runtime.getRuntime().exec("cmd /c" + command);
			commonParam.lockMainFrame(true);

			try{		
				p.waitFor();
			}
			catch(Exception ex){
				commonParam.logger.log(Level.SEVERE, ex.toString());
                commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen")+" \n"+ex);
		        return;
			}
			commonParam.lockMainFrame(false);
			
			if(p.exitValue()!=0){
				commonParam.logger.log(Level.SEVERE,  commonParam.languages.getString("M_PFXLoadernotOpen"));
			
		        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen"));
			}
			else{
				PKCS11Functions.closeSession(commonParam.selectedReaderIndex);
				mainPanel.refreshReader(commonParam.selectedReaderIndex);

			}
		}
		catch (IOException ex) {
			commonParam.logger.log(Level.SEVERE, ex.toString());
			commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen"));
		}
    }                                                     

    /**
     * Bu metot 'Kartlar' altında yer alan ve seçilen kart okuyucusunun kartı hakkındaki detaylı bilgileri barındıran 'Kart Bilgisi' alt sekmesine tıklandığında çalışıyor.
     * @param evt
     */
    private void Button_1_1_kartListesiActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        commonParam.currentState=11;
        Button1_KartlarActionPerformed(evt);
        Button1_KartlarActionPerformed(evt);

        commonParam.setBaslik_str(commonParam.languages.getString("Common")+"/"+commonParam.languages.getString("CardInfo"));
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        mainPanel.showRigthBrief();
        mainPanel.acKapatPencere(true);
    }                                                    

    /**
     * Bu metot 'Kartlar' altında yer alan 'Paket Bilgisi' sekmesine tıklandığında çalışıyor. AkiaInfo bir panel olduğundan sağ panele yerleştiriliyor.
     * @param evt
     */
    private void Button_1_3_akiaBilgisiActionPerformed(java.awt.event.ActionEvent evt) {                                                       
        commonParam.currentState=13;

        commonParam.setBaslik_str(commonParam.languages.getString("Common")+"/"+commonParam.languages.getString("AkiaInfo"));
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        mainPanel.showAkiaInfo();
        mainPanel.acKapatPencere(true);
    }                                                      

    /**
     * Bu metot 'Kartlar' altında yer alan ve seçilen karrt okuyucusundaki kart hakkındaki özet bilgileri barındıran 'Kart Özellikleri' alt sekmesine tıklandığında çalışıyor.
     * @param evt
     */
    private void Button_1_2_kartozellikleriActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        commonParam.currentState=12;
        if(CardReaderList.readers.size()<1){
        	commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoReader"));
			return;
		}
        if(commonParam.selectedReaderIndex>=0 && CardReaderList.readers.get(commonParam.selectedReaderIndex)!=null){
        	if(!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()){
        		commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NoCardInReader"));
				return;
	        }
			else if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion().equals(OSVersion.Unknown)){
				commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_UnkownCard"));
			    return;
			}
		}
		else{
			commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
			return;
		}
        commonParam.setBaslik_str(commonParam.languages.getString("Common")+"/"+commonParam.languages.getString("CardFeatures"));

        String[] labelList = new String[8];
		       
    	OSVersion OSVersion = null;
    	String serial = null;
        String version = null;
        String phase = null;
        String memFree = null;
        String memTot = null;
        String maxPinLen = null;
        String minPinLen = null;
        String uretici = null;

    	if(CardReaderList.readers.size()>0 && CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent() && CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null){
        	
            try {
            	serial = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getSerial();
            } catch (CardException ex) {
            	commonParam.logger.log(Level.SEVERE, ex.toString());

            }
            if(serial == null) serial = " - ";
            OSVersion = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion();
            if(OSVersion == null || OSVersion == OSVersion.Unknown)
            	if(CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent())
            		version = commonParam.languages.getString("Unknown");
            	else
            		version = " - ";
            else
          	  	version = OSVersion.toString();

            phase = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getPhase();
            
            memFree = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulFreePublicMemory);
            if(memFree == null) memFree = " - ";
            memTot = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulTotalPublicMemory);
            if(memTot == null) memTot = " - ";
            maxPinLen = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulMaxPinLen);
            if(maxPinLen == null) maxPinLen = " - ";
            minPinLen = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulMinPinLen);
            if(minPinLen == null) minPinLen = " - ";
            
            if(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.manufacturerID != null)
	        	uretici = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.manufacturerID);
	        if(uretici != null){
                char[] uretici_char = uretici.toCharArray();
            	for (int i=0; i < uretici_char.length; i++){
	    			if(uretici_char[i] == '\u0000'){
	    				uretici = uretici.substring(0, i);
	    				break;
	    			}
	    		}
            }else{
            	uretici = " - ";
            }
    	}else{
        	serial = " - ";
            version = " - ";
            phase = " - ";
            memFree = " - ";
            memTot = " - ";
            maxPinLen = " - ";
            minPinLen = " - ";
            uretici = " - ";
        }

       	    	
        labelList[0] = serial;
        labelList[1] = version;
        labelList[2] = phase;
    	labelList[3] = memTot;
    	labelList[4] = memFree;
    	labelList[5] = maxPinLen;
    	labelList[6] = minPinLen;
    	labelList[7] = uretici;

		PanelCardFeatures pcf = new PanelCardFeatures(labelList);
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();

        mainPanel.showCardFeatures(pcf);
        mainPanel.acKapatPencere(true);
    }    

    /**
     * Bu metot ekranda nelerin görüntüleneceğini kontrol ediyor. Her görünümün kendine ait bir durum kodu bulunuyor. Bu kodlar kullanılarak görüntülemesi gereken nesne tespit edilerek ilgili metoda gidiliyor.
     */
    public void setCurrentState(){
    	switch(commonParam.currentState){
            case 0:
                setDefaultState();
                break;
            case 1:
                setDefaultState();
                break;
            case 5:
                Button5_Uygulamalar.doClick(2);
                break;
            case 11:
                Button_1_1_kartListesi.doClick(2);
                break;
            case 12:
                Button_1_2_kartozellikleri.doClick(2);
                break;
            case 21:
                Button_2_1_PKCSChangePin.doClick(2);
                break;
            case 22:
                Button_2_2_PKCSChangePuk.doClick(2);
                break;
            case 23:
                Button_2_3_PKCSKilitCoz.doClick(2);
                break;
            case 31:
                Button_4_1_NesneSil.doClick(2);
                break;
            case 32:
                Button_4_2_KartSil.doClick(2);
                break;
            case 41:
                Button_3_1_showCertificates.doClick(2);
                break;
            case 42:
                Button_3_2_disariAktar.doClick(2);
                break;
            case 43:
                Button_3_3_varsayılan.doClick(2);
                break;
            case 44:
                Button_3_4_sistemeYukle.doClick(2);
                break;
            case 45:
                Button_3_5_PfxYukle.doClick(2);
                break;
            case 51:
                Button_5_1_ChangePin.doClick(2);
                break;
            case 52:
                Button_5_2_KilitCoz.doClick(2);
                break;
            case 53:
                Button_5_3_ChangePuk.doClick(2);
                break;
            case 61:
                Button_6_1_viewFiles.doClick(2);
                break;
            case 62:
                Button_6_2_readFile.doClick(2);
                break;
        }
    	
    	
    }

    /**
     * Bu metot seçili kartın AKIS_V10i sürümünde olup olmadığını kontrol ediyor; eşleşme durumunda bir işlem yapılmıyor.
     * @throws CardException
     */
    public void setVersionButton() throws CardException{
        if (commonParam.selectedReaderIndex != -1 && CardReaderList.readers.size() > 0 && CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent() && CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion()==OSVersion.AKIS_V10i) {
        }
    }  
    
    @Override
	public void update(Observable o, Object arg) {  
        if((commonParam.changedObjectName).equals("lockLeftMenu")){
            Layer_Slider1.setEnabled(false);
            lockButtons();
            repaint();
        }  
        if((commonParam.changedObjectName).equals("unlockLeftMenu")){
        	Layer_Slider1.setEnabled(true);
            unLockButtons();
            repaint();
        }
        if((commonParam.changedObjectName).equals("version_str")){
			try {
				setVersionButton();
			}
			catch (CardException ex) {
				commonParam.logger.log(Level.SEVERE, ex.toString());

			}
        }
        if((commonParam.changedObjectName).equals("currentState")){
        	setCurrentState();
        }
        if((commonParam.changedObjectName).equals("HexorAscii")){
    		if(!commonParam.isNewFiletoView)
    			mainPanel.prf.reverseText();
            else
            	mainPanel.showReadFile();
        }	

	}

}
