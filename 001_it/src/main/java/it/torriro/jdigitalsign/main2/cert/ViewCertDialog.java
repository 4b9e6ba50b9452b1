/*
 * Shows one certificate from a verification result in three tabs: general information, details and
 * certification path. When the window opens, the certificate list is unmarshalled with JAXB into
 * ParsedCertificate objects keyed by certid. paneChanged builds the selected tab the first time it
 * is shown, and each init method records that it is done in its own flag. The general and details
 * tabs share one XML tree, which the CertTreeBuilder XSLT produces from the certref and the
 * certificate list. The path tab is built from certref elements nested in the current certref.
 * Debug buttons show the raw XML, and export writes the certificate's decoded bytes to a file.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResult;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JOverwritePromptFileChooser;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.main2.DebugViewXml;
import it.torriro.jdigitalsign.schema.verify.Certificate;
import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.XsltCache;
import it.torriro.jdigitalsign.utils.service.itf.XsltParam;

import java.awt.Component;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewCertDialog extends BaseDialog {
    private final CertificateResult cert;
    /**
     * Keyed by certid and filled in windowOpened; getParsedByRef reads it for the path tree and
     * for export. If unmarshalling fails it stays empty or partly filled, and lookups then return
     * null.
     */
    private final Map<String, ParsedCertificate> parsedCertificates = new HashMap<String, ParsedCertificate>();
    /**
     * Cached by initializeCertTree. A non-null certTree means the XSLT has already run.
     */
    private Element certTree;
    private Element generalItem;
    private Element detailItem;
    /**
     * Each flag is set only after its tab has been filled, so a tab that failed or had no source
     * element is rebuilt the next time it is selected.
     */
    private boolean generalInfoInitialized;
    private boolean detailsInitialized;
    private boolean pathInitialized;

    protected JTabbedPane tabs;
    protected JTable detailsTable;
    protected ViewCertDetailsTableModel certDetailsTableModel;
    protected JEditorPane generalInfo;
    protected JEditorPane detailsText;
    protected JTree pathTree;

    public ViewCertDialog(Window owner, ServiceFactory sf, CertificateResult cert) {
        super(owner);
        create(sf);
        this.cert = cert;

        // parseBoolean gives false for a missing value or for anything other than "true" (ignoring
        // case), so the debug buttons stay hidden by default.
        boolean debug = Boolean.parseBoolean(settings.getProperty2("", "debug"));
        GuiUtils.showControls(buildResult, debug, "debugGeneralInfo", "debugCertTree", 
                "debugVerifyResult", "debugParsedCertificates");

        certDetailsTableModel = new ViewCertDetailsTableModel();
        detailsTable.setModel(certDetailsTableModel);
        // Only the first column gets the custom renderer, and that renderer is given the same
        // model the table uses.
        detailsTable.getColumnModel().getColumn(0).setCellRenderer(new ViewCertDetailsTableRenderer(certDetailsTableModel));
        // Keeps the default row height when it is larger, otherwise uses 18 pixels.
        detailsTable.setRowHeight(Math.max(detailsTable.getRowHeight(), 18));
    }

    protected void windowOpened() {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Certificates.class.getPackage().getName());
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            Certificates certificates = (Certificates)unmarshaller.unmarshal(cert.getCertificates());
            // The loop variable shadows the field cert; inside the loop it is the JAXB
            // Certificate, not the CertificateResult.
            for (Certificate cert : certificates.getCertificate()) {
                ParsedCertificate parsedCert = new ParsedCertificate(null, cert);
                parsedCertificates.put(cert.getCertid(), parsedCert);
            }
        } catch (Throwable t) {
            // The error is reported but paneChanged still runs, so tabs that need no parsed
            // certificates can still be built.
            GuiUtils.reportException(t, "errordesc.showCert");
        }
        paneChanged();
    }

    protected void paneChanged() {
        try {
            if (tabs == null) return;
    
            // Dispatches on the Swing component name of the selected tab; any other name is
            // ignored.
            String panel = tabs.getSelectedComponent().getName();
            if ("generalInfoPanel".equals(panel)) {
                initializeGeneralInfo();
            } else if ("detailsPanel".equals(panel)) {
                initializeDetails();
            } else if ("pathPanel".equals(panel)) {
                initializePath();
            }
        
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showCert");
        }
    }
    
    /**
     * Runs the transform once, then scans only the direct element children of the root for id
     * "certgeneral" and "certdetail"; if an id appears twice, the later element wins. The fields
     * are assigned only after the scan, so an exception leaves certTree null and the next call
     * retries.
     */
    private void initializeCertTree() throws Exception {
        if (certTree != null) return;

        XsltCache processor = (XsltCache)sf.getService(ServiceName.XsltCache);
        Document certTreeDoc = (Document) processor.transform("CertTreeBuilder.xslt", 
            cert.getCertref(), new XsltParam("certificates", cert.getCertificates()));
        Element certTree = certTreeDoc.getDocumentElement();

        Element generalItem = null;
        Element detailItem = null;

        for (Node node= certTree.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element element = (Element)node;
            String id = element.getAttribute("id");
            if ("certgeneral".equals(id)) {
                generalItem = element;
            } else if ("certdetail".equals(id)) {
                detailItem = element;
            }
        }

        this.certTree = certTree;
        this.generalItem = generalItem;
        this.detailItem = detailItem;
    }

    private void initializeGeneralInfo() throws Exception {
        if (generalInfoInitialized) return;
        initializeCertTree();
        // A missing general item leaves the flag false, so this check repeats on each selection;
        // it is cheap because the tree is already cached.
        if (generalItem == null) return;

        XsltCache processor = (XsltCache)sf.getService(ServiceName.XsltCache);
        StringWriter sw = new StringWriter();
        processor.transform("CertGeneralBuilder.xslt", new DOMSource(generalItem), new StreamResult(sw));
        generalInfo.setText(sw.toString());
        generalInfoInitialized = true;
    }

    private void initializeDetails() throws Exception {
        if (detailsInitialized) return;
        initializeCertTree();
        if (detailItem == null) return;

        // getElementsByTagNameNS returns every descendant "item" in that namespace, not just the
        // direct children of the detail element.
        NodeList details = detailItem.getElementsByTagNameNS("http://www.torriro.it/jdigitalsign/resultTree", "item");
        certDetailsTableModel.init(details);
        detailsInitialized = true;
    }


    // Path tab
    private static class TreeItem {
        public final String title;
        public final Node certref;

        public TreeItem(String title, Node certref) {
            super();
            this.title = title;
            this.certref = certref;
        }

        public String toString() {
            return title;
        }
    }

    /**
     * Builds a single chain: the first node appended becomes the root, and each later node is
     * inserted as the only child of the one before it. For example, appending A, B, C gives A → B
     * → C.
     */
    private class TreeCollector {
        private MutableTreeNode root;
        private MutableTreeNode lastNode;

        public void append(Node certref, boolean last) {
            ParsedCertificate parsed = getParsedByRef(certref);
            TreeItem item = new TreeItem(parsed.getProperty("cert.subject.parsed").message, certref);
            // Only the last node appended is created with allowsChildren false, so it is drawn as
            // a leaf.
            MutableTreeNode thisNode = new DefaultMutableTreeNode(item, !last);
            if (root == null) root = thisNode;
            if (lastNode != null) lastNode.insert(thisNode, 0);
            lastNode = thisNode;
        }

        public MutableTreeNode getRoot() {
            return root;
        }
    }

    /**
     * Nested certrefs come back in document order and are appended from last to first. For
     * example, a list [P1, P2] gives the chain P2 → P1 → current certificate, so the current
     * certificate is always the deepest node.
     */
    private void initializePath() throws Exception {
        if (pathInitialized) return;

        TreeCollector treeCollector = new TreeCollector();

        Element certref = (Element) cert.getCertref();
        NodeList parents = certref.getElementsByTagNameNS("http://www.torriro.it/jdigitalsign/verifyResult", "certref");
        if (parents != null && parents.getLength() != 0) {
            for (int i=parents.getLength()-1;i>=0;i--) {
                treeCollector.append(parents.item(i), false);
            }
        }
        treeCollector.append(certref, true);

        // The cast expects the tree to still use the default renderer; the icons are cleared so
        // only the subject text shows.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) pathTree.getCellRenderer();
        renderer.setLeafIcon(null);
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);
        pathTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        pathTree.setModel(new DefaultTreeModel(treeCollector.getRoot()));
        // Expands the last row visible once the model is set, which opens one more level of the
        // chain.
        pathTree.expandRow(pathTree.getRowCount()-1);
        pathInitialized = true;
    }

    public void close() {
        super.close();
    }

    protected void detailsTableSelected() {
        int row = detailsTable.getSelectedRow();
        // The selected row index goes straight to the model, and the text area shows the full text
        // content of the matching detail element.
        Element detail = certDetailsTableModel.getElementAt(row);
        detailsText.setText(detail.getTextContent());
    }
    
    private ParsedCertificate getParsedByRef(Node ref) {
        // Looks the certificate up by the certid attribute of a certref element; returns null when
        // that id was not among the parsed certificates.
        return parsedCertificates.get(((Element)ref).getAttribute("certid"));
    }

    protected void exportCertificate() {
        try {
            exportCert(this, getParsedByRef(cert.getCertref()));
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.exportCert");
        }
    }

    /**
     * Opens a save chooser that prompts before overwriting. The cer/der/crt filter only narrows
     * the file list and does not change what is written, which is always the raw bytes decoded
     * from the base64 "cert.content" property. Cancelling writes nothing.
     */
    public static void exportCert(Component parent, ParsedCertificate cert) throws Exception {
        JFileChooser fc = new JOverwritePromptFileChooser();
        fc.addChoosableFileFilter(new FileNameExtensionFilter(LocalizationRes.getString("filter.cert"), 
                "cer", "der", "crt"));
        if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            FileOutputStream fos = new FileOutputStream(fc.getSelectedFile());
            try {
                String base64 = cert.getProperty("cert.content").value;
                fos.write(Base64.decode(base64));
            } finally {
                fos.close();
            }
        }        
    }

    protected void viewParentCertificate() {
        try {
            TreePath path = pathTree.getSelectionPath();
            // Nothing happens when no node is selected.
            if (path == null || path.getLastPathComponent() == null) return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            TreeItem item = (TreeItem)node.getUserObject();
            String parentId = ((Element)item.certref).getAttribute("certid");
            String thisId = ((Element)cert.getCertref()).getAttribute("certid"); 
            
            // Selecting the node of the certificate already shown does nothing. Any other node
            // opens a new dialog for that certref with the same certificate list, so dialogs can
            // be chained up the path.
            if (parentId.equals(thisId)) {
                // current cert, do not show
                return;
            }
            
            ViewCertDialog dlg = new ViewCertDialog(this, sf, new CertificateResult(item.certref, cert.getCertificates()));
            dlg.setVisible(true);
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showCert");
        }
    }
    
    protected void viewGeneralInfo() {
        try {
            initializeGeneralInfo(); 
            JDialog viewXml = new DebugViewXml(this, sf, generalInfo.getText());
            viewXml.setVisible(true);
        } catch (Exception e) {
        }
    }
    
    protected void viewCertTree() {
        try {
            initializeCertTree(); 
            JDialog viewXml = new DebugViewXml(this, sf, certTree);
            viewXml.setVisible(true);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the raw verification-result element for this certificate.
     */
    protected void viewVerifyResult() {
        JDialog viewXml = new DebugViewXml(this, sf, cert.getCertref());
        viewXml.setVisible(true);
    }
    
    /**
     * Shows the raw certificate list that all the parsed certificates came from.
     */
    protected void viewParsedCertificates() {
        JDialog viewXml = new DebugViewXml(this, sf, cert.getCertificates());
        viewXml.setVisible(true);
    }
    
}
