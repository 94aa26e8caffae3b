/*
 * Rewrites a web application bundle's WEB-INF/web.xml so its servlet mappings do not repeat one
 * another. fixServletMapping drives the work: it loads the document and calls cleanupWebXml to
 * merge duplicated Faces Servlet url-patterns. When the legacy system property is set, it also
 * calls removeAnnotatedMappings, which reads @WebServlet patterns from servlet classes and uses
 * mergeWithDoc to drop matching web.xml patterns. The result is written back only if a step
 * reports a change, and the target directory must first be placed in a thread-local slot by the
 * caller.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.annotation.WebServlet;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebXMLRewriter {
	/**
	 * Key of the thread-local slot that must hold the deployed application directory as a File
	 * before fixServletMapping runs.
	 */
	public static final String FIX_BUNDLE_WEB_XML = "fix.bundle.web.xml.location";
	private static final String FACES_SERVLET_CLASS_NAME = "com.talrero.caf.faces.servlet.CAFFacesServlet";
	private static final String FACES_SERVLET_NAME = "Faces Servlet";
	private static final String LEGACY_SERVLET_SPEC_SUPPORT = "legacy.servlet.spec.support";

	private enum XMLTag {
		SERVLET("servlet"),
		SERVLET_CLASS("servlet-class"),
		SERVLET_MAPPING("servlet-mapping"),
		SERVLET_NAME("servlet-name"),
		URL_PATTERN("url-pattern");

		final String tag;

		private XMLTag(String tag) {
			this.tag = tag;
		}
	}

	private static final Logger logger = LoggerFactory
			.getLogger(WebXMLRewriter.class);

	public static void fixServletMapping(Bundle bundle) throws IOException,
			URISyntaxException {
		String webXmlLoc = "WEB-INF/web.xml";
		URL webXml = bundle.getEntry(webXmlLoc);

		// A missing thread-local entry means no rewrite happens, even when the bundle has a
		// web.xml.
		File deployedAppDir = (File) ThreadUtil
				.getTLS(FIX_BUNDLE_WEB_XML);

		if (webXml != null && deployedAppDir != null) {
			try {
				Document doc = XMLUtil.loadDocumentFromInputStream(webXml
						.openStream());
				boolean changed = cleanupWebXml(doc);

				// Boolean.getBoolean is true only when the system property is set to "true",
				// ignoring case.
				if (Boolean.getBoolean(LEGACY_SERVLET_SPEC_SUPPORT)) {
					final String symbolicName = bundle.getSymbolicName();
					debug("Scanning and removing servlet mapping entries duplicated by Java annotations. Bundle processed: %s",
							symbolicName);

					// The bundle's own class loader is used so the servlet classes named in
					// web.xml resolve as the bundle sees them.
					changed |= removeAnnotatedMappings(doc, symbolicName,
							bundle.adapt(BundleWiring.class).getClassLoader());
				}

				if (changed) {
					StringWriter sw = new StringWriter();
					XMLUtil.dumpXML(doc, sw, Integer.MAX_VALUE);

					String result = sw.getBuffer().toString();

					// A path that still carries a "file:" prefix is stripped by fixed length, e.g.
					// "file:/opt/app" becomes "/opt/app", while on Windows "file:/C:/app" drops
					// one more character to give "C:/app".
					String appDirPath = deployedAppDir.getPath();
					if (appDirPath.startsWith("file:")) {
						String os = System.getProperty("os.name")
								.toLowerCase();
						int startIndex = os.startsWith("win") ? 6 : 5;
						deployedAppDir = new File(appDirPath.substring(
								startIndex, appDirPath.length()));
					}

					// The same XML goes both to the deployed copy and to the bundle's own web.xml,
					// resolved to a local file through FileLocator.
					try (Writer fw = new FileWriter(new File(
							deployedAppDir, webXmlLoc))) {
						try (Writer bw = new FileWriter(new File(FileLocator
								.toFileURL(webXml).toURI()))) {
							bw.write(result);
							fw.write(result);
						}
					}
				}
			} finally {
				// Clearing the slot in finally keeps the directory from leaking into a later call
				// on the same pooled thread, even when loading or writing fails.
				ThreadUtil.removeTLS(FIX_BUNDLE_WEB_XML);
			}
		}
	}

	private static boolean cleanupWebXml(Document doc) {
		boolean result = false;

		Set<String> urlPatterns = new HashSet<>();
		Set<String> duplicateUrlPatterns = new HashSet<>();
		List<Node> oldServletMappingNodes = new ArrayList<>();

		Element root = doc.getDocumentElement();
		NodeList webXMLMappings = getElemsByTag(root, XMLTag.SERVLET_MAPPING);
		for (int i = 0; i < webXMLMappings.getLength(); i++) {
			Element elem = getElement(webXMLMappings, i);
			String servletName = getChildValue(elem, XMLTag.SERVLET_NAME);

			// Every servlet-mapping needs a servlet-name child, or getChildValue fails here.
			if (servletName.equals(FACES_SERVLET_NAME)) {
				oldServletMappingNodes.add(elem);

				NodeList mappings = getElemsByTag(elem, XMLTag.URL_PATTERN);
				for (int j = 0; j < mappings.getLength(); j++) {
					String pattern = mappings.item(j).getTextContent();
					if (!urlPatterns.add(pattern)) {
						duplicateUrlPatterns.add(pattern);
					}
				}
			}
		}

		if (!duplicateUrlPatterns.isEmpty()) {
			logger.warn("Found duplicate servlet-mapping elements for "
					+ FACES_SERVLET_NAME + ", rewriting web.xml to correct it: "
					+ duplicateUrlPatterns);

			// All old Faces Servlet mappings are removed, not only the duplicated ones, since the
			// union in urlPatterns replaces them.
			oldServletMappingNodes.forEach(e -> e.getParentNode()
					.removeChild(e));

			Node newElement = doc.createElement(XMLTag.SERVLET_MAPPING.tag);
			root.insertBefore(newElement, oldServletMappingNodes.get(0)
					.getNextSibling());

			XMLUtil.createElement(newElement, XMLTag.SERVLET_NAME.tag,
					FACES_SERVLET_NAME);
			urlPatterns.forEach(e -> XMLUtil.createElement(newElement,
					XMLTag.URL_PATTERN.tag, e));

			result = true;
		}

		return result;
	}

	/**
	 * Skips String.format entirely when debug logging is off.
	 */
	private static void debug(String pattern, Object... args) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format(pattern, args));
		}
	}

	/**
	 * Returns the text of the first descendant with the tag, so at least one such element must
	 * exist.
	 */
	private static String getChildValue(Element elem, XMLTag tag) {
		return elem.getElementsByTagName(tag.tag).item(0).getTextContent();
	}

	private static Element getElement(NodeList list, int index) {
		return (Element) list.item(index);
	}

	private static NodeList getElemsByTag(Element elem, XMLTag tag) {
		return elem.getElementsByTagName(tag.tag);
	}

	/**
	 * For each servlet-mapping of the named servlet, removes url-patterns equal to the annotation
	 * mapping. When only some patterns match, just those are removed; when every pattern matches,
	 * the whole servlet-mapping is removed so no empty mapping remains. For example, "/a" against
	 * patterns "/a" and "/b" leaves "/b", but against "/a" alone drops the element. Returns true
	 * if anything was removed.
	 */
	private static boolean mergeWithDoc(NodeList webXMLMappings,
			String servletName, String mapping, String bundleName) {
		boolean result = false;

		for (int i = 0; i < webXMLMappings.getLength(); i++) {
			Element elem = getElement(webXMLMappings, i);

			if (getChildValue(elem, XMLTag.SERVLET_NAME).equals(servletName)) {
				NodeList nodes = getElemsByTag(elem, XMLTag.URL_PATTERN);
				int length = nodes.getLength();

				List<Node> toRemove = new ArrayList<>();
				for (int j = 0; j < length; j++) {
					Node currNode = nodes.item(j);
					if (mapping.equals(currNode.getTextContent())) {
						toRemove.add(currNode);
					}
				}

				if (!toRemove.isEmpty()) {
					logger.warn(String
							.format("Found duplicate URL mapping for entry %s, processed servlet is %s in bundle %s",
									mapping, servletName, bundleName));

					if (toRemove.size() != length) {
						toRemove.forEach(e -> elem.removeChild(e));
					} else {
						elem.getParentNode().removeChild(elem);
					}

					result = true;
				}
			}
		}

		return result;
	}

	private static boolean removeAnnotatedMappings(Document doc,
			String symbolicName, ClassLoader classLoader) {
		boolean result = false;

		Element root = doc.getDocumentElement();
		NodeList webXMLMappings = getElemsByTag(root, XMLTag.SERVLET_MAPPING);
		NodeList servlets = getElemsByTag(root, XMLTag.SERVLET);
		for (int i = 0; i < servlets.getLength(); i++) {
			Element elem = getElement(servlets, i);
			String className = getChildValue(elem, XMLTag.SERVLET_CLASS);

			// The Faces servlet is skipped because its mappings are handled by cleanupWebXml.
			if (className.equals(FACES_SERVLET_CLASS_NAME)) {
				continue;
			}

			final String servletName = getChildValue(elem, XMLTag.SERVLET_NAME);
			debug("Processing servlet %s from bundle %s", servletName,
					symbolicName);

			try {
				Class<?> servletClass = classLoader.loadClass(className);
				Set<String> mappings = new HashSet<>();

				Arrays.stream(
						servletClass.getAnnotationsByType(WebServlet.class))
						.forEach(
								e -> {
									mappings.addAll(Arrays.asList(e.value()));
									mappings.addAll(Arrays.asList(e
											.urlPatterns()));
								});

				if (!mappings.isEmpty()) {
					debug("Found Java annotations %s on servlet %s from bundle %s",
							mappings, servletName, symbolicName);

					for (String mapping : mappings) {
						result |= mergeWithDoc(webXMLMappings, servletName,
								mapping, symbolicName);
					}
				}
			} catch (ClassNotFoundException e) {
				logger.warn(String.format("Cannot load servlet %s from bundle %s", className, symbolicName), e);
			}
		}

		return result;
	}
}
