/*
 * Paints an Image scaled to fit the panel with its aspect ratio kept, centred and drawn with
 * bicubic interpolation. The image constructor sets the size and background directly, and the
 * no-argument constructor builds an empty 400×300 GroupLayout instead.
 */
package GUILayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class PanelImage extends JPanel{

    private Image m_Image;
    private Image m_ScaledImage;
    private int width, heigth;

    public PanelImage()
    {
        initComponents();
    }
    /**
     * Does not call initComponents, so no layout manager is set; the panel takes the given bounds
     * and a background equal to RGB (192, 199, 212).
     */
    public PanelImage(Image img, int width, int height)
    {
        this.m_Image= img;
        this.width=width;
        this.heigth=height;
        InitComponents();
        float[] hsb2 = null;
		hsb2 = Color.RGBtoHSB(192, 199, 212, hsb2);
		Color bg = Color.getHSBColor(hsb2[0], hsb2[1], hsb2[2]);
		this.setBackground(bg);
        
    }
    private void InitComponents()
    {
        
        setBounds(0, 0, width, heigth);

    }
    /**
     * Shrinks when either side is too large and enlarges only when both are smaller. For example,
     * a 300×200 panel and a 600×100 image give 0.5 and 2.0, so the scale is 0.5.
     */
    private double GetScale(int panelWidth, int panelHeight, int imageWidth, int imageHeight)
    {
        double scale = 1.0;
        //if image is larger than this panel, shrink it to fit
        //if it is smaller on both axes, enlarge it to fit
        //otherwise scale equals to 1.0

        if (imageWidth > panelWidth || imageHeight > panelHeight)
        {
            //the smaller ratio makes the image fit on both axes
            double xScale = (double)panelWidth / (double)imageWidth;
            double yScale = (double)panelHeight / (double)imageHeight;

            scale = Math.min(xScale, yScale);
        }
        else
        {
            if (imageWidth < panelWidth && imageHeight < panelHeight)
            {
                double xScale = (double)panelWidth / (double)imageWidth;
                double yScale = (double)panelHeight / (double)imageHeight;
                // Image.getWidth and getHeight return -1 while an image is still loading; these
                // flips turn such a negative ratio positive.
                if (xScale < 0.0) { xScale *= -1.0; }
                if (yScale < 0.0) { yScale *= -1.0; }
                scale = Math.min(xScale, yScale);

            }
            else
            {
                // An image that fits one axis exactly and is smaller on the other is drawn at its
                // own size.
                scale = 1.0;
            }
        }
        return scale;

    }
    @Override
    public void paint(Graphics g)
    {
        if (m_Image != null)
        {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            this.m_ScaledImage = this.m_Image;

            int panelWidth = this.getWidth();
            int panelHeigth = this.getHeight();

            int imageWidth = this.m_ScaledImage.getWidth(this);
            int imageHeigth = this.m_ScaledImage.getHeight(this);
            //resmin panel boyutlarindan buyuk olup olmadigi burada test ediliyor.
            double scale = GetScale(panelWidth, panelHeigth, imageWidth, imageHeigth);

            int newImageWidth = (int)(scale * imageWidth);
            int newImageHeigth = (int)(scale * imageHeigth);

            // Centres the scaled image: continuing the 300×200 example, 300×50 pixels are drawn at
            // x 0, y 75.
            double xPos = (panelWidth - (scale * imageWidth)) / 2.0;
            double yPos = (panelHeigth - (scale * imageHeigth)) / 2.0;

            g2.drawImage(m_ScaledImage, (int)xPos, (int)yPos, newImageWidth, newImageHeigth, this);
        }
        else
            super.paint(g);
    }
    private void initComponents() {

        setBackground(new java.awt.Color(192, 199, 212));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
