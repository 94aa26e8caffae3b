/*
 * Loads tag library descriptions keyed by URI and answers parser questions about their tags and
 * attributes. A library is read from a binary cache file beside a local descriptor when that cache
 * is usable. Otherwise the descriptor is parsed with the XML reader stored by setXMLParser, and
 * the cache is then rewritten. The library map is created by init, so setXMLParser and init must
 * run before loadTagLibrary or any lookup, and unitialize releases every library and empties the
 * map. checkValidity and printAttributeValue compare tag data with a tag's TagAttributeInfo list
 * to reject bad attributes and to turn attribute values into expression text.
 */
package com.talrero.rtl.script.jsp.parser;

import com.talrero.portal.resources.Rtl;
import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.jsp.tagext.DCTagInfo;
import com.talrero.rtl.script.jsp.tagext.DCTagLibraryInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DCTagLibrarian implements IDCTagLibrarian
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** file scheme */
	protected static final String SCHEME_FILE = "file:";

	/** Current serialized version. */
	protected static final double SERIALIZED_VERSION = 1.0D;

	/** jsp version */
	protected double m_jspVersion = 1.0d;

	/** Set of available tags api, indexed by uri */
	protected Map<String, DCTagLibraryInfo> m_libs = null;

	/** XML parser for tag library */
	protected XMLReader m_xmlParser = null;

	/** Constructs an instance. */
	public DCTagLibrarian() {
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#init(double, java.util.Map)
	 */
	public void init(double jspVersion, Map<String, String> libs)
	throws IOException
	{
		m_jspVersion = jspVersion;
		// The map is made only once, so a second init adds to or replaces entries instead of
		// discarding libraries loaded before.
		if ( m_libs == null ) {
			m_libs = new HashMap<String, DCTagLibraryInfo>(32);
		}
		Iterator<String> i = libs.keySet().iterator();
		for ( ; i.hasNext(); ) {
			String uri  = i.next();
			String url = libs.get(uri);
			// Each value is the descriptor location; an IOException from one library ends the
			// loop, leaving the libraries already loaded in the map.
			loadTagLibrary(uri, url);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#unitialize()
	 */
	public void unitialize() {
		if (m_libs != null ) {
			Iterator<DCTagLibraryInfo> i = m_libs.values().iterator();
			while ( i.hasNext() ) {
				DCTagLibraryInfo lib = i.next();
				// Each library is released before the map is cleared, so getTagLibrary returns
				// null for every URI afterwards.
				lib.uninitialize();
			}
			m_libs.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#getJspVersion()
	 */
	public double getJspVersion() {
		return m_jspVersion;
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#loadTagLibrary(java.lang.String, java.lang.String)
	 */
	public void loadTagLibrary(String uri, String url)
	throws IOException
	{
		DCTagLibraryInfo lib = new DCTagLibraryInfo();

		// try to read serialized data first
		boolean cached = false;
		// Only "file:" URLs get a cache file; for any other URL cache is null and the descriptor
		// is always parsed.
		File cache = getCacheFile(url);
		if ( cache != null && cache.exists() ) {
			File tld = new File(url.substring(SCHEME_FILE.length()));
			// The cache is used only when strictly newer than the descriptor; with an equal or
			// older timestamp it is deleted and the descriptor is parsed below.
			if ( tld.lastModified() < cache.lastModified() ) {
				DataInputStream in = null;
				try {
					in = new DataInputStream(new FileInputStream(cache));
					double version = in.readDouble();
					// A header above SERIALIZED_VERSION leaves cached false, so the descriptor is
					// parsed and the cache is overwritten in the current format.
					if ( version <= SERIALIZED_VERSION ) {
						lib.setLocation(url);
						try {
							lib.deserialize(in);
							cached = true;
						}catch (Exception e) {
							logger.error("Failed to load tagLib: " + url, e);
							// A deserialize failure is logged and propagates, so the descriptor is
							// not parsed as a fallback in that case.
							throw e;
						}
					}
				}
				finally
				{
					try {
						// Close errors are swallowed so they never replace the outcome of the
						// read.
						in.close();
					}
					catch (Exception ignore) {}
				}
			}
			else {
				cache.delete();
			}
		}

		if ( !cached ) {
			// read from tld
			XMLReader parser = null;
			try {
				parser = getXMLParser();
				// SAX errors are rethrown as IOException with the same message, matching the
				// method's declared exception.
				lib.init(uri, url, parser);
			}
			catch (SAXException saxe) {
				logger.warn(saxe.getMessage(), saxe);
				throw new IOException(saxe.getMessage());
			}

			if ( cache != null ) {
				DataOutputStream out = null;
				try {
					out = new DataOutputStream(new FileOutputStream(cache));
					// The header goes first because the read path checks it before calling
					// deserialize.
					out.writeDouble(SERIALIZED_VERSION);
					lib.serialize(out);
				}
				catch (Exception ignore) {
					logger.warn(ignore.getMessage(), ignore);
					try {
						if ( out != null ) {
							out.close();
						}
					}
					catch (Exception ignore3) {
					}
					// A failed write can leave a partial file, so it is closed and deleted to keep
					// the next load from reading it.
					cache.delete();
				}
				finally
				{
					try {
						out.close();
					}
					catch (Exception ignore2) {
					}
				}
			}
		}

		// Reached with lib filled from either the cache or the descriptor; m_libs must already
		// exist from init.
		m_libs.put(uri, lib);
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#getTagLibrary(java.lang.String)
	 */
	public TagLibraryInfo getTagLibrary(String uri) {
		// Returns null for a URI that was never loaded.
		return (TagLibraryInfo) m_libs.get(uri);
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#isBodyTag(javax.servlet.jsp.tagext.TagInfo)
	 */
	public boolean isBodyTag(TagInfo info) {
		// The info must be a DCTagInfo, as built by the loaded libraries, or the cast fails.
		return ((DCTagInfo)info).getType() == DCTagInfo.BODY_TYPE;
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#isIterationTag(javax.servlet.jsp.tagext.TagInfo)
	 */
	public boolean isIterationTag(TagInfo info) {
		return ((DCTagInfo)info).getType() == DCTagInfo.ITERATION_TYPE;
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#checkValidity(javax.servlet.jsp.tagext.TagInfo, javax.servlet.jsp.tagext.TagData)
	 */
	public void checkValidity(TagInfo info, TagData data) throws GSPException
	{
		TagAttributeInfo[] attrs = info.getAttributes();
		// Checks run in a fixed order: the tag's isValid, then missing required attributes, then
		// each given attribute must be declared and, unless it allows request-time values, must
		// not start with "<%="; the first failure throws with its own message key.
		if ( !info.isValid(data) ) {
			throw new GSPException(Rtl.class,  // bundle
							"POP.011.0005",  // key
							new Object[] { info.getTagName() }); // msg
		}

		for ( int i = 0; i < attrs.length; i++ )
		{
			if ( attrs[i].isRequired() && data.getAttribute(attrs[i].getName()) == null ) {
				throw new GSPException(Rtl.class,  // bundle
								"POP.011.0006",  // key
								new Object[] { info.getTagName(), attrs[i].getName() }); // msg
			}
		}

		Enumeration<String> specified = data.getAttributes();
		while (specified.hasMoreElements()) {
			String name = specified.nextElement();
			String value = data.getAttributeString(name);

			int index = 0;
			boolean foundAttr = false;
			// After the break, index points at the matching declaration, which the
			// canBeRequestTime check below reads.
			for ( ; index < attrs.length; index++) {
				if ( name.equals( attrs[index].getName() ) ) {
					foundAttr = true;
					break;
				}
			}
			if ( !foundAttr ) {
        		throw new GSPException(Rtl.class, // bundle
        						"POP.011.0007", // key
				new Object[] { name, info.getTagName() }); // msg
			}
			else if ( !attrs[index].canBeRequestTime() ) {
				if ( value.startsWith("<%=") ) {
					throw new GSPException(Rtl.class, // bundle
									"POP.011.0008", // key
					new Object[] { name, info.getTagName() }); // msg
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.rtl.script.jsp.parser.IDCTagLibrarian#printAttributeValue(javax.servlet.jsp.tagext.TagInfo, java.lang.String, java.lang.String)
	 */
	public String printAttributeValue(TagInfo info, String attrName, String attrValue) {
		String retVal = null;

		if ( attrValue == null ) {
			// A null value becomes the literal text null.
			retVal = "null";
		}
		else if ( attrValue.startsWith("<%=") ) {
			// Strips the leading "<%=" and the last two characters, taken as the closing "%>":
			// "<%= user.name %>" yields " user.name ".
			retVal = attrValue.substring(3, attrValue.length() - 2);
		}
		else {
			TagAttributeInfo[] tai = info.getAttributes();
			for (int i = 0; i < tai.length; i++) {
				if ( attrName.equals( tai[i].getName() ) ) {

					// String
					if ( "java.lang.String".equals( tai[i].getTypeName() ) ||
					"java.lang.Object".equals( tai[i].getTypeName() ) ) {
						StringBuffer buf = new StringBuffer( attrValue.length() + 10 );
						buf.append('"');
						buf.append(JavaEncoder.encoder().encode(attrValue));
						buf.append('"');
						retVal = buf.toString();
					}
					else if ( "long".equals( tai[i].getTypeName() ) ) {
						retVal = attrValue + 'L';
					}
					else {
						retVal = attrValue;
					}
					break;
				}
			}

			// A name the tag does not declare leaves retVal null, so the raw value is returned.
			if ( retVal == null ) {
				retVal = attrValue;
			}
		}

		return retVal;
	}

	/*
	 ****************************************************************
	 * XML related methods
	 ****************************************************************
	 */

	/**
	 * Gets a XML parser.
	 * @return XML Parser
	 * @throws SAXException
	 */
	public XMLReader getXMLParser()
	throws SAXException
	{
		// Returns whatever setXMLParser stored, or null if nothing was set; the same reader is
		// used for every library load.
		return m_xmlParser;
	}

	/**
	 * Sets the XML parser used to read tld files.
	 */
	public void setXMLParser(XMLReader parser)
	{
		m_xmlParser = parser;
	}

	/**
	 * Gets the (temporary) cache file for the source
	 * @param tldUrl absolute URL of source.
	 * @return cache file
	 */
	public File getCacheFile(String tldUrl) {
		if (tldUrl.startsWith(SCHEME_FILE)) {
			// Example: "file:/opt/tlds/core.tld" gives the cache path "/opt/tlds/core.tld.cache",
			// beside the descriptor.
			String cacheUrl = tldUrl.substring(SCHEME_FILE.length()) + ".cache" ;
			return new File(cacheUrl);
		}

		return null;
	}
}
