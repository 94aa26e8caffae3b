/*
 * Imports the XML file named by an include element's include attribute, under the include
 * element's parent, and records included files as separate outputs. importNode resolves the path
 * with FileUtil, skips a missing file with an info log, and hands the opened stream to the
 * inherited xmlImport. acceptRecord points the recording at a fresh CONFIG document and records
 * the included file into its own output. It then adds an include element referring to that output
 * to the original parent.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component(service = ICommand.class, property = { //
		"name:String=xmlImport", //
		"type:String=include", //
		"category:String=system", //
		"securityRealm:String=securityrealm.command.restricted", //
        "axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportInclude extends XMLImport {
	
	// Protected, and used by XMLImportIncludeIS for its own logging.
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {

		InputStream is = null;
		String includeFile = configElem.getAttribute("include");
		try {
			// Existence is checked on the resolved location, while the stream is opened from the
			// unresolved name.
			File file = new File(FileUtil.getRealLocation(includeFile));
			if(!file.exists()) {
				logger.info("XMLImport include not found or cannot be loaded: "+includeFile );
				return null;
			}
			is = FileUtil.getInputStream(includeFile);
		} catch (IOException e) {
			// An I/O failure aborts this element as a PortalException, whereas a missing file only
			// returns null.
			throw new PortalException(e);
		}
		
		List<IURI> l = super.xmlImport(context, includeFile, is, parent, context.getLocale());
		
		// Only the first URI is returned; for example, a list of three URIs yields the first, and
		// an empty or null list yields null.
		return l != null && l.size() > 0 ? l.get(0) : null;
	}
	
	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
		logger.debug("recordState called for: " + getClass().getSimpleName());
		
		// we need to override processing to process the included file as well.
		
		RecordingContext recordingContext = visitor.getContext();
		Element includeElement = recordingContext.getCurrentElement();
		Element oldOutputParent = recordingContext.getOutputParent();
		
		try {
			String includeFile = includeElement.getAttribute("include");
			File file = new File(FileUtil.getRealLocation(includeFile));
			if(file.exists()) {
				// we need to change output parent and process children
				Document outputDocument = XMLUtil.loadDocumentFromXML("<CONFIG/>");
				recordingContext.setOutputParent(outputDocument.getDocumentElement());
				
				Document doc = XMLUtil.loadDocument(file.getPath());
				
				// derive the output file name from the include path
				String outFileName = includeFile;
				// For example, "config/a/b.xml" becomes "config_a_b.xml", and "x:/p.xml" becomes
				// "x__p.xml".
				outFileName = outFileName.replace('/', '_').replace(':', '_');
				
				// re-visit children
				String childFileName = RecordingTools.processXML(recordingContext, doc.getDocumentElement(), outFileName);
				
				// add include element referencing the processed file
				Element newChild = (Element)XMLUtil.createElement(oldOutputParent, "include");
				// The reference uses the name returned by processXML, not outFileName, as the file
				// under deploytemp:/resources.
				newChild.setAttribute("include", String.format("deploytemp:/resources/%s", childFileName));
				
				oldOutputParent.appendChild(newChild);
			} else {
				logger.info("XMLImport include not found or cannot be loaded: "+includeFile );
			}
		} catch(IOException e) {
			throw new PortalException(e);
		}
		finally {
			// Restored in every case, so later siblings are written to the original parent even
			// when loading or recording the include throws.
			recordingContext.setOutputParent(oldOutputParent);
		}
	}
}
