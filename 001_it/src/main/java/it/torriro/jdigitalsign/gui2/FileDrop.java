package it.torriro.jdigitalsign.gui2;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes a component (and, if recursive, all its descendants, also those added later) a drop target for files:
 * the dropped files (a file list, or a text/uri-list of file: URIs as sent on Linux) go to the listener on the
 * event thread.
 */
public class FileDrop
{
    private static final Logger logger = LoggerFactory.getLogger(FileDrop.class);

    /**
     * Receives the dropped files
     */
    public interface Listener
    {
        void filesDropped(File[] files);
    }

    private final Listener listener;
    private final boolean recursive;
    private final DataFlavor uriListFlavor;

    public FileDrop(Component c, boolean recursive, Listener listener)
    {
        this.listener = listener;
        this.recursive = recursive;
        try
        {
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        makeDropTarget(c);
    }

    private void makeDropTarget(Component c)
    {
        c.setDropTarget(new DropTarget(c, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent evt)
            {
                dropped(evt);
            }
        }, true));
        if(recursive && c instanceof Container)
        {
            Container container = (Container)c;
            container.addContainerListener(new ContainerAdapter() {
                @Override
                public void componentAdded(ContainerEvent e)
                {
                    makeDropTarget(e.getChild());
                }
            });
            for(Component child : container.getComponents())
                makeDropTarget(child);
        }
    }

    private void dropped(DropTargetDropEvent evt)
    {
        try
        {
            evt.acceptDrop(DnDConstants.ACTION_COPY);
            final File[] files = readFiles(evt.getTransferable());
            evt.dropComplete(files.length > 0);
            if(files.length > 0)
                EventQueue.invokeLater(() -> listener.filesDropped(files));
        }
        catch (Exception e)
        {
            logger.warn("drop failed", e);
            evt.dropComplete(false);
        }
    }

    private File[] readFiles(Transferable t) throws Exception
    {
        List<File> files = new ArrayList<File>();
        if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            for(Object file : (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor))
                files.add((File)file);
        }
        else if(t.isDataFlavorSupported(uriListFlavor))
        {
            for(String line : ((String)t.getTransferData(uriListFlavor)).split("\r?\n"))
            {
                line = line.trim();
                if(line.startsWith("file:"))
                    files.add(new File(new URI(line)));
            }
        }
        return files.toArray(new File[0]);
    }
}
