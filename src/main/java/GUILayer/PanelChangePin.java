/*
 * Lets the user change a PIN, change a PUK or unblock a PIN on the selected reader's card. The
 * operation is taken once from CommonGUIParameters in the constructor. It decides the title, the
 * field captions and whether the extra system PIN field appears. Pressing the button checks the
 * fields, applies the PIN policy and calls the AKiSFunctions method for the state. States 21 to 23
 * report success directly; states 51 to 53 report through showResult. The password fields are
 * cleared afterwards in every case.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.PinPolicy;

import DataLayer.AkisCard;
import DataLayer.AkisErrorCodes;
import DataLayer.CardReaderList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * PIN değiştirme, PUK değiştirme ve PIN kilidi çözme paneli. Yapılacak işlem, panel kurulurken
 * currentState'ten alınır: 21/22/23 PKCS#15 uygulaması için, 51/52/53 seçili uygulama (DF) için;
 * seçili uygulama MF ise sistem PIN'i ve PUK'u için.
 */
@SuppressWarnings("serial")
public class PanelChangePin extends JPanel {

	public PanelMain mainPanel;
	/**
	 * islem, pinDegistir and pukDegistir are copied from the shared state at construction, so
	 * later changes in CommonGUIParameters do not reach an existing panel.
	 */
	private int islem;
	private boolean pinDegistir;
	private boolean pukDegistir;

	public PanelChangePin(PanelMain mainPanel) {
		initComponents();
		this.mainPanel = mainPanel;
		// islem must be set before setTextSistemPini runs below, because isMF reads it.
		islem = CommonGUIParameters.currentState;
		pinDegistir = CommonGUIParameters.changePIN;
		pukDegistir = CommonGUIParameters.changePUK;

		Label_fidBaslik.setText(CommonGUIParameters.languages.getString("SelectedApplication"));
		Label_sistemPin.setText(CommonGUIParameters.languages.getString("SystemPIN") + ":");
		String baslik;
		// If both flags are set, PIN change wins, and if neither is set the operation is unblock.
		// setTextSistemPini and failMessage use the same order.
		if (pinDegistir)
			baslik = CommonGUIParameters.languages.getString("ChangePIN");
		else if (pukDegistir)
			baslik = CommonGUIParameters.languages.getString("ChangePUK");
		else
			baslik = CommonGUIParameters.languages.getString("UnblockPIN");
		Label_islem.setText(baslik);
		Button_Onayla.setText(baslik);

		setTextSistemPini();
		if (CommonGUIParameters.selectedApplication != null)
			setLabel_fid(CommonGUIParameters.selectedApplication.toString());
		else
			setLabel_fid(" - ");
	}

	public void setLabel_fid(String fid) {
		Label_fid.setText(fid);
	}

	/**
	 * True only for states above 50, so states 21 to 23 never take the system PIN path. The FID
	 * text is compared ignoring case, so 3F00 matches too.
	 */
	private boolean isMF() {
		return islem > 50 && CommonGUIParameters.selectedApplication != null
				&& CommonGUIParameters.selectedApplication.toString().equalsIgnoreCase("3f00");
	}

	/**
	 * Alan etiketlerini işleme göre yazar; seçili uygulama MF ise sistem PIN'i / PUK'u etiketleri
	 * kullanılır ve MF'nin PUK'u değiştirilirken sistem PIN'i alanı da gösterilir.
	 */
	public void setTextSistemPini() {
		String pin = "PIN";
		String puk = "PUK";
		if (isMF()) {
			pin = CommonGUIParameters.languages.getString("SystemPIN");
			puk = CommonGUIParameters.languages.getString("SystemPUK");
		}
		String current = CommonGUIParameters.languages.getString("Current");
		String yeni = CommonGUIParameters.languages.getString("New");
		String again = CommonGUIParameters.languages.getString("Again");
		if (pinDegistir) {
			Label_eski.setText(current + " " + pin + ":");
			Label_yeni.setText(yeni + " " + pin + ":");
			Label_yeni2.setText(yeni + " " + pin + " " + again + ":");
		}
		else if (pukDegistir) {
			Label_eski.setText(current + " " + puk + ":");
			Label_yeni.setText(yeni + " " + puk + ":");
			Label_yeni2.setText(yeni + " " + puk + " " + again + ":");
		}
		else {
			// For unblocking, the first field takes the PUK and the two new fields take the new
			// PIN.
			Label_eski.setText(puk + ":");
			Label_yeni.setText(yeni + " " + pin + ":");
			Label_yeni2.setText(yeni + " " + pin + " " + again + ":");
		}
		// The system PIN field shows only for state 53 on MF, where AKS_changeSystemPuk takes it
		// as an extra argument. It is emptied each time the labels are set.
		boolean sistemPin = isMF() && islem == 53;
		Label_sistemPin.setVisible(sistemPin);
		Text_sistemPin.setVisible(sistemPin);
		Text_sistemPin.setText("");
	}

	private void initComponents() {
		jLayeredPane1 = new JLayeredPane();
		Label_islem = new JLabel();
		Label_fidBaslik = new JLabel();
		Label_fid = new JLabel();
		Label_sistemPin = new JLabel();
		Text_sistemPin = new JPasswordField();
		Label_eski = new JLabel();
		Text_eski = new JPasswordField();
		Label_yeni = new JLabel();
		Text_yeni = new JPasswordField();
		Label_yeni2 = new JLabel();
		Text_yeni2 = new JPasswordField();
		Button_Onayla = new JButton();

		setBackground(new Color(192, 199, 212));
		setOpaque(false);
		setPreferredSize(new Dimension(283, 338));

		jLayeredPane1.setBorder(BorderFactory.createEtchedBorder());
		jLayeredPane1.setOpaque(true);

		Label_islem.setFont(new Font("Tahoma", 1, 12));
		Label_islem.setBounds(10, 10, 260, 15);
		jLayeredPane1.add(Label_islem, JLayeredPane.DEFAULT_LAYER);

		Label_fidBaslik.setText("Seçilen Uygulama:");
		Label_fidBaslik.setBounds(10, 35, 145, 14);
		jLayeredPane1.add(Label_fidBaslik, JLayeredPane.DEFAULT_LAYER);

		Label_fid.setFont(new Font("Tahoma", 1, 12));
		Label_fid.setForeground(new Color(37, 68, 159));
		Label_fid.setText(" - ");
		Label_fid.setBounds(160, 35, 110, 15);
		jLayeredPane1.add(Label_fid, JLayeredPane.DEFAULT_LAYER);

		// etiketler alanların üstünde, uzun etiketler de sığsın diye
		Label_sistemPin.setBounds(10, 62, 260, 14);
		jLayeredPane1.add(Label_sistemPin, JLayeredPane.DEFAULT_LAYER);
		Text_sistemPin.setBounds(10, 78, 260, 20);
		jLayeredPane1.add(Text_sistemPin, JLayeredPane.DEFAULT_LAYER);

		// Label and field pairs repeat every 44 px: labels at 62, 106, 150 and 194, each with its
		// field 16 px below.
		Label_eski.setBounds(10, 106, 260, 14);
		jLayeredPane1.add(Label_eski, JLayeredPane.DEFAULT_LAYER);
		Text_eski.setBounds(10, 122, 260, 20);
		jLayeredPane1.add(Text_eski, JLayeredPane.DEFAULT_LAYER);

		Label_yeni.setBounds(10, 150, 260, 14);
		jLayeredPane1.add(Label_yeni, JLayeredPane.DEFAULT_LAYER);
		Text_yeni.setBounds(10, 166, 260, 20);
		jLayeredPane1.add(Text_yeni, JLayeredPane.DEFAULT_LAYER);

		Label_yeni2.setBounds(10, 194, 260, 14);
		jLayeredPane1.add(Label_yeni2, JLayeredPane.DEFAULT_LAYER);
		Text_yeni2.setBounds(10, 210, 260, 20);
		jLayeredPane1.add(Text_yeni2, JLayeredPane.DEFAULT_LAYER);

		Button_Onayla.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				Button_OnaylaActionPerformed(evt);
			}
		});
		// The button starts at 245, which leaves 15 px below the last field (210 + 20 = 230).
		Button_Onayla.setBounds(120, 245, 150, 23);
		jLayeredPane1.add(Button_Onayla, JLayeredPane.DEFAULT_LAYER);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The layered pane fills the whole panel with no gaps, starting at 283 by 296.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jLayeredPane1, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
		);
	}

	/**
	 * Alanları denetler, işlemi yapar, sonucu gösterir ve alanları temizler.
	 */
	private void Button_OnaylaActionPerformed(java.awt.event.ActionEvent evt) {
		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "Enter");

		// getPassword returns a char array, which is turned into Strings here for the comparisons
		// and the AKiSFunctions calls.
		String eski = new String(Text_eski.getPassword());
		String yeni = new String(Text_yeni.getPassword());
		String yeni2 = new String(Text_yeni2.getPassword());
		String sistemPin = new String(Text_sistemPin.getPassword());
		try {
			// The system PIN is required only while its field is visible, which setTextSistemPini
			// limits to state 53 on MF.
			if (eski.equals("") || yeni.equals("") || yeni2.equals("") || (Text_sistemPin.isVisible() && sistemPin.equals(""))) {
				CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_DontEmpty"));
				// Returning inside the try still runs the finally block, so rejected input also
				// clears the fields. The closing DONE log is skipped on these returns.
				return;
			}
			if (!yeni.equals(yeni2)) {
				CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_NewValuesDiffer"));
				return;
			}
			if (CommonGUIParameters.selectedApplication == null) {
				CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_SelectApplication"));
				return;
			}
			int readerIndex = CommonGUIParameters.selectedReaderIndex;
			// An index outside the reader list throws here. The exception is caught below, which
			// shows the operation's failure message.
			AkisCard card = CardReaderList.readers.get(readerIndex).card;
			// yeni değer bir PIN ise (PIN değiştirme ve kilit çözme) PIN politikası denetlenir
			if (!pukDegistir) {
				// A non-null result is the policy message and is shown as the warning.
				String hata = PinPolicy.controlPinPolicy(yeni, card);
				if (hata != null) {
					CommonGUIParameters.getInstance().showWarningMessage(hata);
					return;
				}
			}

			// Only the calls for states 51 to 53 take this flag. The calls for 21 to 23 work from
			// the reader index alone.
			boolean sm = CommonGUIParameters.selectedApplication.isSecureMessagingActive();
			// A state outside these six values matches no case, so no card function is called.
			switch (islem) {
				case 21:
					// These calls return a boolean, and only success shows a message here.
					if (AKiSFunctions.changePin(eski, yeni, readerIndex))
						CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PINChanged"));
					break;
				case 22:
					if (AKiSFunctions.changePuk(eski, yeni, readerIndex))
						CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PUKChanged"));
					break;
				case 23:
					if (AKiSFunctions.unlockPin(eski, yeni, readerIndex))
						CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PINUnblocked"));
					break;
				case 51:
					if (isMF())
						showResult(AKiSFunctions.AKS_changeSystemPin(card, eski, yeni, sm));
					else
						showResult(AKiSFunctions.AKS_changeDFPin(card, eski, yeni, sm));
					break;
				case 52:
					if (isMF())
						showResult(AKiSFunctions.AKS_SystemKilitCoz(card, eski, yeni, sm));
					else
						showResult(AKiSFunctions.AKS_DFKilitCoz(card, eski, yeni, sm));
					break;
				case 53:
					// For MF the system PIN is passed first, then the current PUK and the new PUK.
					if (isMF())
						showResult(AKiSFunctions.AKS_changeSystemPuk(card, sistemPin, eski, yeni, sm));
					else
						showResult(AKiSFunctions.AKS_changeDFPuk(card, eski, yeni, sm));
					break;
			}
		} catch (Exception ex) {
			// Any exception from the checks or the card calls ends here. The exception text goes
			// to the log, and the user sees the operation's failure message.
			CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
			CommonGUIParameters.getInstance().showErrorMessage(failMessage());
		} finally {
			// Runs on success, failure and early return alike, so no entered value stays in the
			// fields.
			Text_sistemPin.setText("");
			Text_eski.setText("");
			Text_yeni.setText("");
			Text_yeni2.setText("");
		}
		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "DONE");
	}

	/**
	 * Chooses the failure text with the same precedence as the title: PIN change, then PUK change,
	 * otherwise unblock.
	 */
	private String failMessage() {
		if (pinDegistir)
			return CommonGUIParameters.languages.getString("M_PINChangeFail");
		if (pukDegistir)
			return CommonGUIParameters.languages.getString("M_PUKChangeFail");
		return CommonGUIParameters.languages.getString("M_UnblockPINFail");
	}

	/**
	 * AKS_ metotlarının dönüş kodunu gösterir: 0 başarı, 3 (6A86), 4 (6984), 63Cx yanlış değer ve
	 * kalan x deneme, diğerleri başarısızlık.
	 */
	private void showResult(int sonuc) {
		CommonGUIParameters.logger.log(Level.INFO, "sonuc: " + Integer.toHexString(sonuc));
		// 51'de denenen değer PIN, 52 ve 53'te PUK'tur
		boolean pin = pinDegistir;
		// The exact codes 0, 3 and 4 are matched first; the masked comparison is tried only after
		// them.
		if (sonuc == 0) {
			if (pinDegistir)
				CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PINChanged"));
			else if (pukDegistir)
				CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PUKChanged"));
			else
				CommonGUIParameters.getInstance().showInfoMessage(CommonGUIParameters.languages.getString("M_PINUnblocked"));
		}
		else if (sonuc == 3) {
			CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_WrongParameter"));
		}
		else if (sonuc == 4) {
			CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_InvalidData"));
		}
		else if ((sonuc & 0xFFFFFFF0) == AkisErrorCodes.PIN_HATALI) {
			int kalan = sonuc & 0x0F;
			// MF'nin PUK'u degistirilirken 63Cx, sistem PIN'inden de PUK'tan da gelebilir
			if (isMF() && islem == 53)
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString("M_WrongPINorPUK")
						+ " " + CommonGUIParameters.languages.getString("M_RemainingTries") + " " + kalan);
			else if (kalan == 0)
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString(pin ? "M_PINLocked" : "M_PUKLocked"));
			else if (kalan == 1)
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString(pin ? "M_WrongPINLastTrial" : "M_WrongPUKLastTrial"));
			else
				CommonGUIParameters.getInstance().showErrorMessage(CommonGUIParameters.languages.getString(pin ? "M_WrongPIN" : "M_WrongPUK")
						+ " " + CommonGUIParameters.languages.getString("M_RemainingTries") + " " + kalan);
		}
		else {
			// Any other code shows the generic failure message for the operation.
			CommonGUIParameters.getInstance().showErrorMessage(failMessage());
		}
	}

	private JLayeredPane jLayeredPane1;
	private JLabel Label_islem;
	private JLabel Label_fidBaslik;
	private JLabel Label_fid;
	private JLabel Label_sistemPin;
	private JPasswordField Text_sistemPin;
	private JLabel Label_eski;
	private JPasswordField Text_eski;
	private JLabel Label_yeni;
	private JPasswordField Text_yeni;
	private JLabel Label_yeni2;
	private JPasswordField Text_yeni2;
	private JButton Button_Onayla;
}
