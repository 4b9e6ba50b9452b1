/*
 * Wraps one item element of the result tree. The constructor reads the element's name, id and
 * result attributes once, and marks the item expanded when its id is one of a fixed set of group
 * ids. XmlTreeBuilder sets the parent link after construction.
 */
package it.torriro.jdigitalsign.main2.xmlinfo;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class TreeItem {

	/**
	 * Ids of group items that start expanded; all instances share this set, and only the static
	 * block below fills it.
	 */
	private static final Set<String> EXPANDED_ITEMS = new HashSet<String>();
	static {
		EXPANDED_ITEMS.add("signers");
		EXPANDED_ITEMS.add("recipients");
		EXPANDED_ITEMS.add("timestamps");
		EXPANDED_ITEMS.add("other");
		EXPANDED_ITEMS.add("certificates");
	}

	public static final String TNS 
			= "http://www.torriro.it/jdigitalsign/resultTree";

	private final Element node;
	private final String title;
	private final String id;
	private final String result;
	private final boolean expanded;
	private TreeItem parent;

	public TreeItem(Element node) {
		this.node = node;
		// An absent attribute comes back from DOM getAttribute as an empty string.
		this.title = node.getAttribute("name");
		this.id = node.getAttribute("id");
		this.result = node.getAttribute("result");
		this.expanded = EXPANDED_ITEMS.contains(id);
	}
	
	@Override
	public String toString() {
		return title;
	}

	public Element getNode() {
		return node;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getResult() {
		return result;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public TreeItem getParent() {
		return parent;
	}
	
	public void setParent(TreeItem parent) {
		this.parent = parent;
	}

}
