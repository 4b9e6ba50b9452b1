package it.torriro.jdigitalsign.gui2;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel (BorderLayout) that paints an image behind its children: scaled, tiled or at its actual size.
 * Without an image it is a plain panel.
 */
public class BackgroundPanel extends JPanel
{
    public static final int SCALED = 0;
    public static final int TILED = 1;
    public static final int ACTUAL = 2;

    private final Image image;
    private final int style;

    public BackgroundPanel(Image image, int style)
    {
        super(new BorderLayout());
        this.image = image;
        this.style = style;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(image == null)
            return;
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        if(w <= 0 || h <= 0)
            return;
        if(style == SCALED)
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        else if(style == TILED)
        {
            for(int y = 0; y < getHeight(); y += h)
                for(int x = 0; x < getWidth(); x += w)
                    g.drawImage(image, x, y, this);
        }
        else
            g.drawImage(image, 0, 0, this);
    }
}
