/*
 * Text area whose every constructor replaces its default font with the look and feel's text field
 * font, so multi-line text matches single-line fields.
 */
package it.torriro.jdigitalsign.gui2;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class JTextAreaFixed extends JTextArea
{
    public JTextAreaFixed()
    {
        super();
        fixFont();
    }

    public JTextAreaFixed(Document doc, String text, int rows, int columns)
    {
        super(doc, text, rows, columns);
        fixFont();
    }

    public JTextAreaFixed(Document doc)
    {
        super(doc);
        fixFont();
    }

    public JTextAreaFixed(int rows, int columns)
    {
        super(rows, columns);
        fixFont();
    }

    public JTextAreaFixed(String text, int rows, int columns)
    {
        super(text, rows, columns);
        fixFont();
    }

    public JTextAreaFixed(String text)
    {
        super(text);
        fixFont();
    }

    private void fixFont()
    {
        // Called after each super constructor so it overrides the font the parent set while
        // installing its UI.
        setFont(UIManager.getFont("TextField.font"));
    }
}
