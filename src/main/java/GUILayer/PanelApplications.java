/*
 * Builds a JTree for the card in the reader chosen by CommonGUIParameters.selectedReaderIndex and
 * places it in a scroll pane. Without a valid reader or card, the root is a message String;
 * otherwise the root is a locally built MF header and its children are the card's applications. A
 * new tree and listener replace the old ones each time showApplicationTree runs. Selecting a node
 * that holds a DFHeader stores it as the selected application.
 */
package GUILayer;

import DataLayer.AkisCard;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.awt.Color;
import java.awt.Dimension;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Seçili karttaki uygulamaları listeler: kökte MF (3f00), altında kartın getAppList() ile dönen
 * DF'leri. Bir uygulama seçildiğinde seçili uygulama CommonGUIParameters'a yazılır.
 */
@SuppressWarnings("serial")
public class PanelApplications extends JPanel {

	public PanelMain mainPanel;
	public DefaultMutableTreeNode root;
	public JTree tree;

	public PanelApplications(PanelMain mainPanel) {
		// Scroll_tree is created here and must exist before showApplicationTree puts the tree into
		// it.
		initComponents();
		this.mainPanel = mainPanel;
		showApplicationTree();
	}

	private void initComponents() {
		Scroll_tree = new JScrollPane();

		setBackground(new Color(192, 199, 212));
		setPreferredSize(new Dimension(296, 216));

		Scroll_tree.setBackground(new Color(192, 199, 212));
		Scroll_tree.setBorder(BorderFactory.createEtchedBorder());

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
				.addContainerGap())
		);
	}

	/**
	 * Ağacı kurar. Kart yoksa tek bir metin düğümü gösterilir; varsa kök MF, çocukları kartın DF'leridir.
	 */
	public void showApplicationTree() {
		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "Enter");

		if (CommonGUIParameters.selectedReaderIndex < 0 || CommonGUIParameters.selectedReaderIndex >= CardReaderList.readers.size()) {
			// A negative index, or one past the end of the reader list, shows only a message node,
			// so nothing selectable is offered.
			root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("NoCardReaderSelected"));
		}
		else if (!CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).isTokenPresent()
				|| CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card == null) {
			root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("NoCardInReader"));
		}
		else {
			AkisCard card = CardReaderList.readers.get(CommonGUIParameters.selectedReaderIndex).card;
			// The MF header is built here rather than read from the card. Because it is a
			// DFHeader, selecting the root selects the MF like any other application.
			DFHeader mf = new DFHeader();
			mf.FID[0] = 0x3f;
			mf.FID[1] = 0x00;
			mf.type = 0x3d;
			root = new DefaultMutableTreeNode(mf);

			DFHeader[] appList = null;
			// If reading the list fails, the error is logged and the tree shows the MF alone.
			try {
				appList = card.getAppList();
			} catch (Exception ex) {
				CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
			}
			// MF altındaki kayıtlardan yalnızca DF'ler (tip 3d) uygulamadır
			if (appList != null)
				for (int i = 0; i < appList.length; i++)
					if (appList[i].type == 0x3d)
						root.add(new DefaultMutableTreeNode(appList[i]));
		}

		float[] hsb2 = null;
		// The panel's background colour goes through HSB and back, so the tree and the unselected
		// cells match the panel.
		hsb2 = Color.RGBtoHSB(192, 199, 212, hsb2);
		Color bg2 = Color.getHSBColor(hsb2[0], hsb2[1], hsb2[2]);

		CustomIconRenderer iconRenderer = new CustomIconRenderer();
		iconRenderer.setBackgroundNonSelectionColor(bg2);

		// A new tree is built on every call; setting it as the viewport view drops the previous
		// tree and its listener from view.
		tree = new JTree(new DefaultTreeModel(root));
		tree.setBackground(bg2);
		tree.setCellRenderer(iconRenderer);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				treeValueChanged(e);
			}
		});
		Scroll_tree.setViewportView(tree);

		// Hiding and showing the scroll pane again makes it redraw with the new tree.
		Scroll_tree.setVisible(false);
		Scroll_tree.setVisible(true);

		if (CommonGUIParameters.logLevel > 1) CommonGUIParameters.logger.log(Level.INFO, "DONE");
	}

	/**
	 * Seçilen düğüm bir DF ise seçili uygulama yapılır ve özet paneldeki uygulama metni güncellenir.
	 */
	private void treeValueChanged(TreeSelectionEvent e) {
		// The new lead path is null when the selection is cleared, which leaves the stored
		// application unchanged.
		if (e.getNewLeadSelectionPath() == null)
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
		// Message nodes hold Strings, so they pass this test and change nothing.
		if (node.getUserObject() instanceof DFHeader) {
			CommonGUIParameters.getInstance().setSelectedApplication((DFHeader) node.getUserObject());
			// The application text is refreshed only after the new selection has been stored.
			CommonGUIParameters.getInstance().setApplication_str();
		}
	}

	private JScrollPane Scroll_tree;
}
