/*
 * Dialog that shows the same text in a viewer pane and an editor pane. setDetails copies the
 * edited text back into the viewer. create(sf) persists all form properties.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

import javax.swing.JEditorPane;

public class DebugViewDetail extends BaseDialog {

	protected JEditorPane detailViewer;
	protected JEditorPane detailEditor;

	/**
	 * Creates a new dialog showing the given detail text
	 */
	public DebugViewDetail(Window owner, ServiceFactory sf, String detailText) {
		super(owner);
		create(sf);
		
		detailViewer.setText(detailText);
		detailEditor.setText(detailText);
		
	}

	protected void setDetails() {
		detailViewer.setText(detailEditor.getText());
	}

}
