/*
 * Displays the card readers and each card's objects as a tree, built from the shared
 * CardReaderList.readers. Each call to showReadersTree creates a new JTree, puts it in the scroll
 * pane and attaches a mouse listener. A single click on a reader or object node looks up the
 * reader's index in the current list and passes it to readerSelected or objectSelected. Those
 * write the selection into CommonGUIParameters and have PanelMain show the matching view. A small
 * wait icon under the tree is switched by setIconVisible and setIconInvisible.
 */
package GUILayer;

import DataLayer.AkisObject;
import DataLayer.CardReader;
import DataLayer.CardReaderList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Kart okuyucularini ve kartlarindaki nesneleri (sertifika, acik/ozel/gizli anahtar, veri nesnesi)
 * agac olarak gosterir. Okuyucu yoksa ya da okuyucuda kart yoksa bir yazi dugumu gosterilir.
 * Okuyucuya tiklamak onu secer ve o anki ekrani onun icin yeniden gosterir; nesneye tiklamak
 * nesneyi ve okuyucusunu secer ve nesnenin ozelliklerini sag alanda gosterir.
 */
@SuppressWarnings("serial")
public class PanelCardViewer extends JPanel {

    /**
     * Rebuilt on each showReadersTree call. It is either a ReaderList node with one child per
     * reader, or a lone M_NoReader node with no children.
     */
    public DefaultMutableTreeNode root;
    public JTree tree;
    public PanelMain mainPanel;

    /**
     * Agac, olusturuldugu andaki CardReaderList.readers'tan kurulur; okuyucu listesi degisince
     * PanelMain yeni bir PanelCardViewer olusturur.
     */
    public PanelCardViewer(PanelMain mainPanel) {
        this.mainPanel = mainPanel;
        initComponents();
        showReadersTree();
        // The wait icon starts hidden once the tree is in place.
        setIconInvisible();
    }

    private void initComponents() {
        Scroll_tree = new JScrollPane();
        // okuyucular yuklenirken gosterilen bekleme resmi
        waitIcon = new PanelImage(new ImageIcon(getClass().getResource("/BusinessLayer/Resimler/bekle.png")).getImage(), 16, 16);

        setBackground(new Color(192, 199, 212));
        setPreferredSize(new Dimension(294, 296));

        Scroll_tree.setBackground(new Color(192, 199, 212));
        Scroll_tree.setBorder(BorderFactory.createEtchedBorder());

        // The scroll pane takes all spare room. The wait icon keeps its 16 by 16 size, is pushed
        // to the right edge by a flexible gap before it, and has 4 px above and below it.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(waitIcon, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(Scroll_tree, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addComponent(waitIcon, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4))
        );
    }

    /**
     * Koke her okuyucu icin bir dugum, her okuyucunun altina da kartinin nesneleri eklenir. Kart
     * takili degilse okuyucunun altinda "NoCardInReader" yazisi durur.
     */
    public void showReadersTree() {
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "Enter");
        }
        CustomIconRenderer iconRenderer = new CustomIconRenderer();

        if (CardReaderList.readers.size() > 0) {
            root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("ReaderList"));
            for (int i = 0; i < CardReaderList.readers.size(); i++) {
                CardReader reader = CardReaderList.readers.get(i);
                DefaultMutableTreeNode readerNode = new DefaultMutableTreeNode(reader);
                // The || short-circuits, so reader.card is not read when no token is present. A
                // reader whose card has a null objectList gets no children at all.
                if (!reader.isTokenPresent() || reader.card == null) {
                    readerNode.add(new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("NoCardInReader")));
                } else if (reader.card.objectList != null) {
                    for (int j = 0; j < reader.card.objectList.size(); j++) {
                        readerNode.add(new DefaultMutableTreeNode(reader.card.objectList.get(j)));
                    }
                }
                root.add(readerNode);
            }
        } else {
            root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("M_NoReader"));
        }

        Color bg = new Color(192, 199, 212);
        // Each call makes a fresh tree and model, and the listener added below belongs to this
        // tree only.
        tree = new JTree(new DefaultTreeModel(root));
        tree.setBackground(bg);
        // The renderer gets the same background colour, so unselected rows match the tree.
        iconRenderer.setBackgroundNonSelectionColor(bg);
        tree.setCellRenderer(iconRenderer);
        // okuyucularin nesneleri acik gelsin
        for (int i = 0; i < tree.getRowCount(); i++) {
            // getRowCount is read again on each pass. Rows revealed by expanding an earlier row
            // are therefore visited too, which opens every reader node below the root.
            tree.expandRow(i);
        }
        Scroll_tree.setViewportView(tree);

        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                JTree t = (JTree) e.getSource();
                int row = t.getRowForLocation(e.getX(), e.getY());
                // getRowForLocation gives -1 for a press outside any row. Only single presses act,
                // so the second press of a double click is ignored.
                if (row == -1 || e.getClickCount() != 1) {
                    return;
                }
                TreePath path = t.getPathForRow(row);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                // Text nodes such as NoCardInReader hold Strings and match neither branch. The
                // index is looked up in the current reader list at click time. If the reader is no
                // longer in that list, indexOf returns -1 and the selection methods return at
                // once.
                if (node.getUserObject() instanceof CardReader) {
                    readerSelected(CardReaderList.readers.indexOf(node.getUserObject()));
                } else if (node.getUserObject() instanceof AkisObject) {
                    // Objects are added directly under their reader node, so the parent's user
                    // object is the CardReader.
                    DefaultMutableTreeNode readerNode = (DefaultMutableTreeNode) node.getParent();
                    objectSelected(CardReaderList.readers.indexOf(readerNode.getUserObject()), (AkisObject) node.getUserObject());
                }
            }
        });
        if (CommonGUIParameters.logLevel > 1) {
            CommonGUIParameters.logger.log(Level.INFO, "DONE");
        }
    }

    /**
     * Okuyucuyu secer, onceki nesne secimini birakir ve o anki ekrani (currentState) yeni okuyucu
     * icin yeniden gosterir.
     */
    private void readerSelected(int readerIndex) {
        if (readerIndex == -1) {
            return;
        }
        // Cleared first, so an object from the previously selected reader is not kept as the
        // selection.
        CommonGUIParameters.selectedCardObject = null;
        CommonGUIParameters.getInstance().setSelectedReaderIndex(readerIndex);
        // Passing the current state back in re-applies the same screen for the newly chosen
        // reader.
        CommonGUIParameters.getInstance().setCurrentState(CommonGUIParameters.currentState);
    }

    /**
     * Nesneyi ve okuyucusunu secer, nesnenin ozelliklerini sag alanda gosterir.
     */
    private void objectSelected(int readerIndex, AkisObject cardObject) {
        if (readerIndex == -1) {
            return;
        }
        // The reader index is set before the object, so both are in place before
        // showObjectFeatures runs.
        CommonGUIParameters.getInstance().setSelectedReaderIndex(readerIndex);
        CommonGUIParameters.selectedCardObject = cardObject;
        mainPanel.showObjectFeatures();
        mainPanel.acKapatPencere(true);
    }

    /**
     * Okuyucular yeniden yuklenirken bekleme resmi gosterilir.
     */
    public void setIconVisible() {
        waitIcon.setVisible(true);
    }

    public void setIconInvisible() {
        waitIcon.setVisible(false);
    }

    private JScrollPane Scroll_tree;
    private PanelImage waitIcon;
}
