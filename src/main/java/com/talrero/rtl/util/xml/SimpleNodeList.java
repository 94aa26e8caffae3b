/*
 * Adapts an ArrayList of DOM nodes to the NodeList interface, with getLength and item reading the
 * list.
 */
package com.talrero.rtl.util.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleNodeList extends ArrayList<Node> implements NodeList {
	private static final long serialVersionUID = -1332578225801201387L;

	public int getLength() {
		return this.size();
	}

	public Node item(int i) {
		return this.get(i);
	}
}
