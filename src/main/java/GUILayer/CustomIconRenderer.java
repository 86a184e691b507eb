/*
 * Draws each tree cell with the default renderer, then replaces its icon, and for a default
 * certificate also its font, according to the kind of object the node holds. The choice goes from
 * the node's user object to its class. For card objects it then uses the PKCS#11 object class, and
 * for files the DFHeader type byte.
 */
package GUILayer;

import DataLayer.AkisKey;
import DataLayer.AkisObject;
import DataLayer.CardReader;
import DataLayer.DFHeader;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Agaclardaki dugumlere turlerine gore ikon koyar: kart okuyucu, sertifika (varsayilan sertifika
 * ayrica ve kalin yazilir), anahtar, veri nesnesi; dosya gorunumunde klasor (DF, 0x3D), dosya
 * (EF, 0x2F) ve kart anahtari (AkisKey). Baska dugumler varsayilan ikonlarla cizilir.
 */
@SuppressWarnings("serial")
public class CustomIconRenderer extends DefaultTreeCellRenderer {

    private static final String RESIM_YOLU = "/BusinessLayer/Resimler/";

    /**
     * Each renderer instance loads all eight images from the classpath when it is created.
     */
    private ImageIcon okuyucuIcon = resim("okuyucu.png");
    private ImageIcon sertifikaIcon = resim("sertifika.png");
    private ImageIcon varsayilanIcon = resim("varsayilan.png");
    private ImageIcon anahtarIcon = resim("anahtar.png");
    private ImageIcon nesneIcon = resim("nesne.png");
    private ImageIcon klasorIcon = resim("klasor.png");
    private ImageIcon dosyaIcon = resim("dosya.png");
    private ImageIcon kartAnahtariIcon = resim("kartanahtari.png");

    private ImageIcon resim(String isim) {
        return new ImageIcon(getClass().getResource(RESIM_YOLU + isim));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The base call sets the text, colors and a default icon first; the setIcon calls below
        // only override it, so nodes that match no case keep the default.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        Object nesne = value;
        if (value instanceof DefaultMutableTreeNode) {
            nesne = ((DefaultMutableTreeNode) value).getUserObject();
        }
        // The same component draws every cell, so the font is reset to plain each time. Without
        // this, the bold of a default certificate would carry over to the cells drawn after it.
        Font font = tree.getFont();
        if (font != null) {
            setFont(font.deriveFont(Font.PLAIN));
        }

        if (nesne instanceof CardReader) {
            setIcon(okuyucuIcon);
        } else if (nesne instanceof AkisObject) {
            AkisObject akisObject = (AkisObject) nesne;
            // A null type counts as 0, which matches none of the classes tested below, so such an
            // object gets the data-object icon.
            long tip = (akisObject.type == null) ? 0L : akisObject.type.longValue();
            if (tip == PKCS11Constants.CKO_CERTIFICATE) {
                if (akisObject.isVarsayilan) {
                    setIcon(varsayilanIcon);
                    if (font != null) {
                        setFont(font.deriveFont(Font.BOLD));
                    }
                } else {
                    setIcon(sertifikaIcon);
                }
            } else if (tip == PKCS11Constants.CKO_PUBLIC_KEY || tip == PKCS11Constants.CKO_PRIVATE_KEY || tip == PKCS11Constants.CKO_SECRET_KEY) {
                setIcon(anahtarIcon);
            } else {
                setIcon(nesneIcon);
            }
        } else if (nesne instanceof DFHeader) {
            // A DFHeader of any other type keeps the default icon from the base call.
            if (((DFHeader) nesne).type == 0x3d) {
                setIcon(klasorIcon);
            } else if (((DFHeader) nesne).type == 0x2f) {
                setIcon(dosyaIcon);
            }
        } else if (nesne instanceof AkisKey) {
            setIcon(kartAnahtariIcon);
        }
        return this;
    }
}
