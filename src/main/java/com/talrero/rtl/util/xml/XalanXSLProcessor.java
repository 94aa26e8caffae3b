package com.talrero.rtl.util.xml;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main purpose of this class is to use it to transform xml structures
 * simply. Every call creates temporary transformers, while templates are
 * reused.
 * 
 */
public class XalanXSLProcessor implements IXSLProcessor {
	private static Logger logger = LoggerFactory.getLogger(XalanXSLProcessor.class);

	protected static TransformerFactory m_traxFactory = null;

	/**
	 * The lazy creation is not synchronized, so concurrent first calls may each build a factory
	 * and the last one written is kept.
	 */
	public static TransformerFactory getTransformerFactory() {
		if (m_traxFactory == null) {
			// An empty string for both properties denies all protocols for external DTDs and
			// stylesheets. Parsers that lack these properties throw, and are then used without
			// them.
			m_traxFactory = TransformerFactory.newInstance();

			try {
				m_traxFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			} catch (Throwable t) {
				logger.debug("Exception was thrown. The feature 'http://javax.xml.XMLConstants/property/accessExternalDTD' is probably not supported by your XML processor.");
			}

			try {
				m_traxFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (Throwable t) {
				logger.debug("Exception was thrown. The feature 'http://javax.xml.XMLConstants/property/accessExternalStylesheet' is probably not supported by your XML processor.");
			}
		}

		return m_traxFactory;
	}

	protected HashMap<String, Templates> m_templates;

	public XalanXSLProcessor() {
		m_templates = new HashMap<String, Templates>();
	}

	public void process(Source xml, Source xsl, Result out) throws TransformerException {
		try {
			Transformer transformer = getTransformer(xsl);
			transformer.transform(xml, out);
		} catch (Exception e) {
			// Every failure, including runtime ones, is wrapped in a TransformerException.
			throw new TransformerException(e);
		}
	}

	public void process(Source xml, Source xsl, Result out, HashMap<String, ?> params) throws TransformerException {
		try {
			Transformer transformer = getTransformer(xsl);

			// parameter names are encoded as QNames
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Each name is passed through XMLUtil.encodeToQName before being set, so map keys
				// need not be valid QNames themselves. A null params map fails and is rethrown as
				// TransformerException.
				transformer.setParameter(XMLUtil.encodeToQName(key), params.get(key));
			}

			transformer.transform(xml, out);
		} catch (Exception e) {
			throw new TransformerException(e);
		}
	}

	/***************************************************************************
	 * 
	 * @param xsl
	 * @return
	 * @throws TransformerException
	 */
	protected synchronized Transformer getTransformer(Source xsl) throws TransformerException {
		String xslID = xsl.getSystemId();
		Templates templates = null;

		if (xslID != null) {
			templates = m_templates.get(xslID);
		} // if

		if (templates == null) {
			templates = getTransformerFactory().newTemplates(xsl);

			if (xslID != null) {
				m_templates.put(xslID, templates);
			} // if
		} // if

		return templates.newTransformer();
	} // getTransformer

	/***************************************************************************
	 * Removes a certain xsl stylesheet from the XSL transform cache in order to
	 * get it reloaded the next time.
	 * 
	 * @param xsl
	 *            The stylesheet to remove from cache
	 */
	public synchronized void flushTemplateCache(Source xsl) {
		String xslID = xsl.getSystemId();

		if (xslID != null) {
			m_templates.remove(xslID);
		}
	}

	/***************************************************************************
	 * Removes all xsl stylesheet from the XSL transform cache in order to get
	 * it reloaded the next time.
	 */
	public synchronized void flushTemplateCache() {
		m_templates.clear();
	}
}
