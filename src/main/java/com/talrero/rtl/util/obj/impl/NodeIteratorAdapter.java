/*
 * Wraps a DOM NodeIterator as a read-only java.util.Iterator, reading one node ahead in hasNext
 * and caching it so the following next returns that node instead of advancing again.
 */
package com.talrero.rtl.util.obj.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class NodeIteratorAdapter implements Iterator <Node>
	{
	private NodeIterator m_nit = null;
	private Node m_nextNode = null;

	public NodeIteratorAdapter (NodeIterator nit)
		{
		m_nit = nit;
		}

	public boolean hasNext ()
		{
		if (m_nextNode == null)
			m_nextNode = m_nit.nextNode ();
		return m_nextNode != null;
		}

	public Node next () throws NoSuchElementException
		{
		Node result = null;
		if (m_nextNode != null)
			{
			result = m_nextNode;
			m_nextNode = null;
			}
		else
			result = m_nit.nextNode ();
		// A null from the DOM iterator means it is exhausted, which Iterator reports by throwing.
		if (result == null)
			throw new NoSuchElementException ();
		return result;
		}

	public void remove () throws UnsupportedOperationException
		{
		throw new UnsupportedOperationException ();
		}
	}
