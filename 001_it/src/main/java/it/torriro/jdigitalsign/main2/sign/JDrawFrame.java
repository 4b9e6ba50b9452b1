/*
 * Lets the user draw the signature rectangle on a panel scaled to an A4 page and keeps it in step
 * with four text fields. Coordinates are stored in page units, 0 to 210 wide and 0 to 297 high,
 * with y growing upward. Mouse positions are pixels with y growing downward, and the aspect factor
 * set in setBounds converts between the two. Mouse drags and field edits both end in the float
 * updateRect, which orders, clamps, writes the fields and repaints. setFields must run before any
 * mouse event or updateFields, since both read or write the fields.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.pades.Rect;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.MouseInputAdapter;

import org.javabuilders.BuildResult;

/** pannello su cui disegnare un rettangolo. */
public class JDrawFrame extends JPanel {
  /**
   * A4 size in millimetres (210 x 297), used as the page's coordinate range.
   */
  private static final float A4_WIDTH = 210F;
  private static final float A4_HEIGHT = 297F;

  public static class FieldSet {
    public final JTextField x1, y1, x2, y2;

    /**
     * Each name must refer to a JTextField in the build result.
     */
    public FieldSet(BuildResult result, String namex1, String namey1, String namex2, String namey2) {
      x1 = (JTextField)result.get(namex1);
      y1 = (JTextField)result.get(namey1);
      x2 = (JTextField)result.get(namex2);
      y2 = (JTextField)result.get(namey2);
    }
  };

  private FieldSet fields;
  /**
   * Rectangle in page units, kept with x1<=x2 and y1<=y2 inside the page.
   */
  private float x1, y1, x2, y2;
  /**
   * Pixel position of the mouse press, used as the fixed corner while dragging.
   */
  private int mousex1, mousey1;
  /**
   * Pixels per page unit; set only in setBounds.
   */
  private float aspect;

  public JDrawFrame() {
    setBackground(Color.white);
    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    MouseHandler listener = new MouseHandler();
    addMouseListener(listener);
    addMouseMotionListener(listener);
  }

  public void setFields(FieldSet fields) {
    this.fields = fields;
    updateFields();
  }

  public void updateFields() {
    // Empty or unparseable fields fall back to the whole page, from 0,0 to 210,297.
    float xx1 = getValue(fields.x1, 0F);
    float yy1 = getValue(fields.y1, 0F);
    float xx2 = getValue(fields.x2, A4_WIDTH);
    float yy2 = getValue(fields.y2, A4_HEIGHT);
    updateRect(xx1, yy1, xx2, yy2);
  }

  private static float getValue(JTextField field, float defaultValue) {
    String stringValue = field.getText();
    float value = defaultValue;
    if (stringValue != null && !"".equals(stringValue))
      try {
        // Parse errors are swallowed and the default is kept.
        value = Float.parseFloat(stringValue);
      } catch (NumberFormatException e) {
      }
    return value;
  }

  private class MouseHandler extends MouseInputAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      // A press starts a zero-size rectangle anchored at the click.
      updateRect(x, y, x, y);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      updateRect(e.getX(), e.getY());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      updateRect(e.getX(), e.getY());
    }
  }

  private void updateRect(int mousex1, int mousey1, int mousex2, int mousey2) {
    this.mousex1 = mousex1;
    this.mousey1 = mousey1;
    // Pixel y is flipped: with aspect 1, a press at (10,20) dragged to (50,100) gives x from 10 to
    // 50 and y from 297-100=197 to 297-20=277.
    updateRect(mousex1 / aspect, A4_HEIGHT - (mousey2 / aspect), mousex2 / aspect, A4_HEIGHT - (mousey1 / aspect));
  }

  private void updateRect(float x1, float y1, float x2, float y2) {
    // Min/max ordering lets the drag go in any direction, and each edge is clamped to the page.
    this.x1 = Math.max(0F, Math.min(x1, x2));
    this.y1 = Math.max(0F, Math.min(y1, y2));
    this.x2 = Math.min(A4_WIDTH, Math.max(x1, x2));
    this.y2 = Math.min(A4_HEIGHT, Math.max(y1, y2));
    // The fields show truncated integers, while the float values are kept for getRect.
    fields.x1.setText(Integer.toString((int)this.x1));
    fields.y1.setText(Integer.toString((int)this.y1));
    fields.x2.setText(Integer.toString((int)this.x2));
    fields.y2.setText(Integer.toString((int)this.y2));
    repaint();
  }

  private void updateRect(int mousex2, int mousey2) {
    updateRect(mousex1, mousey1, mousex2, mousey2);
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int compx1 = (int) (x1 * aspect);
    // Page y is flipped back to pixels, so the top pixel edge comes from y2.
    int compy1 = (int) ((A4_HEIGHT - y2) * aspect);
    int compx2 = (int) (x2 * aspect);
    int compy2 = (int) ((A4_HEIGHT - y1) * aspect);

    // Nothing is drawn when the rectangle has no width or height in pixels.
    if (compx2 > compx1 && compy2 > compy1) {
      g.setColor(Color.red);
      // Width and height are reduced by one so the outline ends one pixel before compx2 and
      // compy2.
      g.drawRect(compx1, compy1, compx2 - compx1 - 1, compy2 -compy1 - 1);
    }
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    // Keeps the A4 proportions and centres the page: for 210x594 pixels, aspect is 1, the size
    // becomes 210x297 and y shifts down by 148.
    aspect = Math.min(width / A4_WIDTH, height / A4_HEIGHT);
    int newwidth = (int) (A4_WIDTH * aspect);
    int newheight = (int) (A4_HEIGHT * aspect);
    int spacex = width - newwidth;
    int spacey = height - newheight;
    super.setBounds(x + spacex / 2, y + spacey / 2, newwidth, newheight);
  }

  public Rect getRect() {
    // sia x1<x2 perché questo é il nostro ambiente coordinato
    return new Rect(x1, y1, x2, y2);

  }
}
