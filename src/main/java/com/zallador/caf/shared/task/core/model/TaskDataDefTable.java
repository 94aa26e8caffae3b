package com.zallador.caf.shared.task.core.model;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The task data definition of a task type, read from its XML form.
 */
public class TaskDataDefTable {

	private final Document document;

	private TaskDataDefTable(Document document) {
		this.document = document;
	}

	/**
	 * @throws IllegalArgumentException when the text is not well-formed XML
	 */
	public static TaskDataDefTable fromXml(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace aware so that element names keep their namespaces.
			factory.setNamespaceAware(true);
			// Any DOCTYPE is refused, so entity declarations in stored definitions are never
			// processed and such a definition fails as invalid.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return new TaskDataDefTable(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid task data definition: " + e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		return "TaskDataDefTable[" + document.getDocumentElement().getNodeName() + "]";
	}
}
