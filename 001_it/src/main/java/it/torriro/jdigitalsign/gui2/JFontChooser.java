package it.torriro.jdigitalsign.gui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modal font chooser: font family, size, optionally style, with a preview.
 */
public class JFontChooser extends JPanel
{
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

    private final JList<String> families;
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private final JComboBox<String> style = new JComboBox<String>(STYLES);
    private final JLabel preview = new JLabel("AaBbYyZz 0123", JLabel.CENTER);
    private int result = CANCEL_OPTION;

    /**
     * @param showStyle whether the font style can be chosen too
     */
    public JFontChooser(boolean showStyle)
    {
        super(new BorderLayout(5, 5));
        families = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        families.setVisibleRowCount(10);
        add(new JScrollPane(families), BorderLayout.CENTER);
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(size);
        if(showStyle)
            options.add(style);
        add(options, BorderLayout.NORTH);
        preview.setBorder(BorderFactory.createEtchedBorder());
        preview.setPreferredSize(new java.awt.Dimension(250, 60));
        add(preview, BorderLayout.SOUTH);
        families.addListSelectionListener(e -> updatePreview());
        size.addChangeListener(e -> updatePreview());
        style.addActionListener(e -> updatePreview());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    private void updatePreview()
    {
        preview.setFont(getSelectedFont());
    }

    public Font getSelectedFont()
    {
        return new Font(getSelectedFontFamily(), style.getSelectedIndex(), getSelectedFontSize());
    }

    public String getSelectedFontFamily()
    {
        String family = families.getSelectedValue();
        return family == null ? Font.DIALOG : family;
    }

    /**
     * Selects a family; an empty or unknown one leaves the selection empty
     */
    public void setSelectedFontFamily(String family)
    {
        families.setSelectedValue(family, true);
        updatePreview();
    }

    public int getSelectedFontSize()
    {
        return (Integer)size.getValue();
    }

    public void setSelectedFontSize(int fontSize)
    {
        size.setValue(Math.max(1, Math.min(200, fontSize)));
    }

    /**
     * Shows the chooser in a modal dialog
     * @return OK_OPTION or CANCEL_OPTION
     */
    public int showDialog(Component parent)
    {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, "Font");
        dialog.setModal(true);
        result = CANCEL_OPTION;
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> { result = OK_OPTION; dialog.setVisible(false); });
        cancel.addActionListener(e -> dialog.setVisible(false));
        JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 5));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(buttons);
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog.getContentPane().remove(this);
        dialog.dispose();
        return result;
    }
}
