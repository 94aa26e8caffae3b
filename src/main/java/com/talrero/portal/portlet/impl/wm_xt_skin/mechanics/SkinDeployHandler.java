/*
 * Collects skin properties during a SAX parse. The handler keeps state in its fields, so a second
 * parse with the same instance adds to the first.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin.mechanics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads skinDeploy.xml: the skin properties are the attributes of the root wm_xt_skin element,
 * kept in document order.
 */
public class SkinDeployHandler extends DefaultHandler {

	protected final Map<String,String> m_properties = new LinkedHashMap<String,String>();

	protected boolean m_inRoot = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// m_inRoot is never reset, so only the first wm_xt_skin element counts and any later one
		// is ignored.
		if (!m_inRoot && "wm_xt_skin".equals(qName)) {
			m_inRoot = true;
			for (int i = 0; i < attributes.getLength(); i++) {
				// Keys are qualified names, so a prefixed attribute is stored with its prefix.
				m_properties.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
	}

	/**
	 * Returns the handler's own map, not a copy.
	 */
	public Map<String,String> getProperties() {
		return m_properties;
	}
}
