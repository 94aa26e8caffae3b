package com.talrero.rtl.util.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This implementation of EntityResolver loads a dtd/xsd on the local file system
 * instead of loading it by http.<br>
 * <br>
 * Every reference to a dtd/xsd starting with 'http://' will be replaced by the
 * local copy. A reference like 'http://foo.bar/foo.dtd' will be replaced by
 * m_webInfRoot + foo.bar/foo.dtd
 */
public class DCEntityResolver implements EntityResolver {
	public DCEntityResolver(String _webInfRoot) {
		// The trailing slash lets the host part be appended directly without a separator.
		m_webInfRoot = PathUtil.ensureTrailingSlash(_webInfRoot);
	}
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
	  InputSource source = new InputSource(systemId);
	  source.setPublicId(publicId);
	  if (systemId.startsWith(WEB_ADDRESS)) {
      String id = systemId.substring(WEB_ADDRESS.length());
      String dtdFileName = m_webInfRoot + id;
      try {
        InputStream is = FileUtil.getInputStream(dtdFileName);
        source.setByteStream(is);
        source.setEncoding(StringTools.SYSTEM_ENCODING);
      } catch(IOException ioe) {
        // Returning an empty declaration rather than throwing lets parsing go on without the DTD
        // or XSD.
        logger.info("no local copy for entity: " + systemId);
        // no local copy: resolve to an empty XML declaration instead
        source.setCharacterStream(new StringReader("<?xml version='1.0' encoding='UTF-8'?>"));
      }
    }
	  return source;
	}

	protected static final String WEB_ADDRESS = "http://";

	protected String m_webInfRoot = null;
}
