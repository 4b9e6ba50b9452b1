/*
 * TransferHandler that forwards each overridden drag, clipboard and import call to a handler given
 * at construction. Subclasses can override single methods and still fall back to the wrapped
 * handler for the rest. Methods not overridden here, such as createTransferable or exportDone,
 * keep the base behaviour when called on this object.
 */
package it.torriro.jdigitalsign.gui2;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TransferHandlerWrapper extends TransferHandler
{
    /**
     * Stored without a null check, so a null handler fails on the first forwarded call.
     */
    private final TransferHandler wrapped;

    public TransferHandlerWrapper(TransferHandler wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        // Runs the wrapped handler's own export, so its createTransferable and exportDone are the
        // ones used for the drag.
        wrapped.exportAsDrag(comp, e, action);
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action)
        throws IllegalStateException
    {
        wrapped.exportToClipboard(comp, clip, action);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        return wrapped.importData(support);
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        return wrapped.importData(comp, t);
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        return wrapped.canImport(support);
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        return wrapped.canImport(comp, transferFlavors);
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return wrapped.getSourceActions(c);
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {
        return wrapped.getVisualRepresentation(t);
    }
}
