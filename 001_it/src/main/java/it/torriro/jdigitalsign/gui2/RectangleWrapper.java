package it.torriro.jdigitalsign.gui2;

import java.awt.Rectangle;

/**
 * A rectangle as a bean with int properties x, y, width and height, so that the bounds of a window can be
 * saved and loaded as properties
 */
public class RectangleWrapper
{
    private int x;
    private int y;
    private int width;
    private int height;

    public RectangleWrapper(Rectangle rect)
    {
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
    }

    public Rectangle getRect() { return new Rectangle(x, y, width, height); }

    public int getX() { return x; }

    public void setX(int x) { this.x = x; }

    public int getY() { return y; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }
}
