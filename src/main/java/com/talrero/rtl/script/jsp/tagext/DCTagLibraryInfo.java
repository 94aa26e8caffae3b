package com.talrero.rtl.script.jsp.tagext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Deferred Class Loading implementation of TagLibraryInfo.
 */
public class DCTagLibraryInfo extends TagLibraryInfo implements ContentHandler {
    
	/**
	 * This instance is its own SAX handler, and parse state lives in the fields below. One
	 * instance can therefore parse only one document at a time.
	 */
	private static Logger logger=LoggerFactory.getLogger(DCTagLibraryInfo.class);
	
	/**
	 * State decides who owns the text of a name or info element: the library (NONE), the current
	 * tag (TAG) or its last attribute (ATTR).
	 */
	protected static final int STATE_NONE=0;
	protected static final int STATE_TAG=1;
	protected static final int STATE_ATTR=2;
	
	protected int m_state=STATE_NONE;
	protected String m_element=null;
	protected String m_attr=null;
	protected String m_tagClassName=null;
	protected String m_teiClassName=null;
	protected String m_location=null;
	
	protected List<DCTagInfo> m_tags=null;
	protected Map<String,TagInfo> m_tagMap=null;
	
	/**
	 * Construct information for tag library.
	 */
	public DCTagLibraryInfo() {
		super(null,null);
	}
	
    /**
     * Initialize tag library information for given implementation and
     * location.
     * 
     * @param uri
     *            URI of library.
     * @param url
     *            Location of library definition.
     * 
     * @throws IOException
     *             On failure.
     */
    public void init(String uri, String url) throws IOException {
    	try {
	    	XMLReader reader = XMLReaderFactory.createXMLReader();
	    	String feature = null; 
	    	
	    	// Each feature is set in its own try, so a parser that rejects one still gets the
	    	// others. Together they stop external entities and an external DTD from being fetched
	    	// while reading the library definition.
	    	try {
	  	      feature = "http://xml.org/sax/features/external-general-entities";
	  	      reader.setFeature(feature, false);
	    	} catch (Throwable t) {
	  	      logger.debug(
	  	         "Exception was thrown. The feature '" + feature +
	  	         "' is probably not supported by your XML processor."
	  	      );
	    	}
	        
	    	try {
	  	      feature = "http://xml.org/sax/features/external-parameter-entities";
	  	      reader.setFeature(feature, false);
	    	} catch (Throwable t) {
	  	      logger.debug(
	  	         "Exception was thrown. The feature '" + feature +
	  	         "' is probably not supported by your XML processor."
	  	      );
	    	}

	        try {
	   	      feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	   	      reader.setFeature(feature, false);
	     	} catch (Throwable t) {
	   	      logger.debug(
		    	         "Exception was thrown. The feature '" + feature +
		   	          "' is probably not supported by your XML processor."
		  	    );
		    }
	    	
	    	init(uri,url,reader);
    	}
    	catch (SAXException saxe) {
    		throw new IOException(saxe.getMessage());
    	}
    }

    /**
     * Initialize tag library information for given implementation and
     * location.
     * 
     * @param uri
     *            URI of library.
     * @param url
     *            Location of library definition.
	 * @param reader
	 *            Reader to use for parsing library definition.
     * 
     * @throws IOException
     *             On failure.
     */
    public void init(String uri, String url, XMLReader reader) throws IOException {
        // A location without a colon is treated as a file path, for example "/WEB-INF/x.tld"
        // becomes "file:/WEB-INF/x.tld".
        if (url.indexOf(':')==-1) {
        	url="file:"+url;
        }
        // startDocument resets uri and urn to null during parsing, so uri is set again after the
        // parse. Afterwards urn holds the text of the uri element, while uri and m_location keep
        // the values set here.
        this.uri=uri;
        urn=uri;
        m_location=url;
        InputStream in=null;
        try {
        	in=new URL(url).openStream();
        	reader.setContentHandler(this);
        	reader.parse(new InputSource(in));
        	this.uri=uri;
        }
        catch (SAXException saxe) {
        	throw new IOException(saxe.getMessage());
        }
        finally {
        	// The stream is closed whether or not parsing succeeds. A close failure is ignored so
        	// it cannot hide the parse outcome.
        	if (in!=null) {
        		try {
        			in.close();
        		}
        		catch (IOException ioe) {
        			// ignore
        		}
        	}
        }
    }

	/**
	 * Reset this instance for reuse.
	 */
	public void uninitialize() {
		// Clearing the cached array makes getTags rebuild it from m_tags.
		tags=null;
		if (m_tagMap!=null) {
			m_tagMap.clear();
		}
		if (m_tags!=null) {
			for (int i=0;i<m_tags.size();i++) {
				DCTagInfo tag=m_tags.get(i);
				tag.uninitialize();
			}
			m_tags.clear();
		}
	}
	
	/**
	 * Get location of file containing library definition.
	 * 
	 * @return Location of library definition.
	 */
	public String getLocation() {
		return(m_location);
	}
	
	/**
	 * Set location of file containing library definition.
	 * 
	 * @param location
	 *            Location of library definition.
	 */
	public void setLocation(String location) {
		m_location=location;
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagLibraryInfo#getTag(java.lang.String)
	 */
	public TagInfo getTag(String shortname) {
		// getTags fills m_tagMap as a side effect, so it must run before the lookup. m_tags must
		// already exist, from a parse or deserialize.
		getTags();// force load of map
		return m_tagMap.get(shortname);
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagLibraryInfo#getTags()
	 */
	public TagInfo[] getTags() {
		// Built once. If two tags share a name, the array keeps both but the map returns the later
		// one.
		if (tags==null) {
			tags=new TagInfo[m_tags.size()];
			for (int i=0;i<tags.length;i++) {
				tags[i]=(TagInfo)m_tags.get(i);
				m_tagMap.put(tags[i].getTagName(),tags[i]);
			}
		}
		return(tags);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagLibraryInfo#getTagLibraryInfos()
	 */
	public TagLibraryInfo[] getTagLibraryInfos() {
		return(new TagLibraryInfo[] {this});
	}

	/**
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {}

	/**
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
	 *      java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) {}

	/**
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) {}

	/**
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int,
	 *      int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) {}
	
	/**
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
	 *      java.lang.String)
	 */
	public void processingInstruction(String target, String data) {}

	/**
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) {}

	/**
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		info=null;
		jspversion=null;
		prefix=null;
		shortname=null;
		tags=null;
		tlibversion=null;
		uri=null;
		urn=null;
		m_state=STATE_NONE;
		m_element=null;
		m_attr=null;
		m_tagClassName=null;
		m_teiClassName=null;
		if (m_tags!=null) {
			m_tags.clear();
		}
		else {
			// The collections are created here on first parse and cleared on reparse, so getTags
			// and the handlers below can assume they exist.
			m_tags=new ArrayList<DCTagInfo>(64);
		}
		if (m_tagMap!=null) {
			m_tagMap.clear();
		}
		else {
			m_tagMap= new HashMap<String,TagInfo>(64);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		m_state=STATE_NONE;
		m_element=null;
		m_attr=null;
		m_tagClassName=null;
		m_teiClassName=null;
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String name, String qName, Attributes atts)
			throws SAXException {
		// Only the innermost element name is tracked, not a stack. characters() uses it to route
		// text.
		m_element=qName;
		if ("tag".equals(qName)) {
			m_state=STATE_TAG;
			m_tags.add(new DCTagInfo(this));
			m_tagClassName=null;
			m_teiClassName=null;
		}
		else if ("attribute".equals(qName)) {
			m_state=STATE_ATTR;
			// An attribute element is assumed to be inside a tag element; otherwise m_tags is
			// empty and get(-1) throws.
			DCTagInfo tag=m_tags.get(m_tags.size()-1);
			tag.addAttribute();
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		m_element=null;
		if ("tag".equals(qName)) {
			DCTagInfo tag=m_tags.get(m_tags.size()-1);
			try {
				// The class name must be set before validateParse, which loads that class to find
				// the attribute setters. Any failure aborts the whole parse as a SAXException,
				// which init turns into an IOException.
				tag.setTagClassName(m_tagClassName);
				if (m_teiClassName!=null) {
					tag.setTagExtraInfo(m_teiClassName);
				}
				tag.validateParse();
			}
			catch (Exception e) {
				throw new SAXException(e);
			}
			m_tagClassName=null;
			m_teiClassName=null;
			m_state=STATE_NONE;
		}
		else if ("attribute".equals(qName)) {
			// Returns to tag state, so a later name or info element applies to the tag again, not
			// the finished attribute.
			m_state=STATE_TAG;
			m_element="tag";
			m_attr=null;
		}
	}
	
	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// A parser may split one element's text across several calls, so each value is
		// concatenated. Text is not trimmed, so whitespace inside an element becomes part of the
		// value.
		if ("tlibversion".equals(m_element)) {
			if (tlibversion==null) {
				tlibversion=new String(ch, start, length);
			}
			else {// handle multiple events id parsers calling method
				tlibversion+=new String(ch, start, length);
			}
		}
		else if ("jspversion".equals(m_element)) {
			if (jspversion==null) {
				jspversion=new String(ch, start, length);
			}
			else {// handle multiple events id parsers calling method
				jspversion+=new String(ch, start, length);
			}
		}
		else if ("shortname".equals(m_element)) {
			if (shortname==null) {
				shortname=new String(ch, start, length);
			}
			else {// handle multiple events id parsers calling method
				shortname+=new String(ch, start, length);
			}
		}
		else if ("uri".equals(m_element)) {
			// Assigned, not appended: if the parser splits this text, only the last chunk is kept.
			urn=new String(ch, start, length);
		}
		else if ("info".equals(m_element)) {
			// Info text inside an attribute (state ATTR) matches neither branch and is dropped.
			if (m_state==STATE_NONE) {
				if (info==null) {
					info=new String(ch, start, length);
				}
				else {// handle multiple events id parsers calling method
					info+=new String(ch, start, length);
				}
			}
			else if (m_state==STATE_TAG) {
				DCTagInfo tag=m_tags.get(m_tags.size()-1);
				String value=tag.getInfoString();
				if (value==null) {
					value="";
				}
				tag.setInfoString(value+new String(ch, start, length));
			}
		}
		else if ("name".equals(m_element)) {
			if (m_state==STATE_ATTR) {
				DCTagInfo tag=m_tags.get(m_tags.size()-1);
				DCTagAttributeInfo attr=tag.getLastAttribute();
				String value=attr.getName();
				if (value==null) {
					value="";
				}
				attr.setName(value+new String(ch, start, length));
			}
			else if (m_state==STATE_TAG) {
				DCTagInfo tag=m_tags.get(m_tags.size()-1);
				String value=tag.getTagName();
				if (value==null) {
					value="";
				}
				tag.setTagName(value+new String(ch, start, length));
			}
		}
		else if ("tagclass".equals(m_element)) {
			if (m_tagClassName==null) {
				m_tagClassName=new String(ch, start, length);
			}
			else {// handle multiple events id parsers calling method
				m_tagClassName+=new String(ch, start, length);
			}
		}
		else if ("teiclass".equals(m_element)) {
			if (m_teiClassName==null) {
				m_teiClassName=new String(ch, start, length);
			}
			else {// handle multiple events id parsers calling method
				m_teiClassName+=new String(ch, start, length);
			}
		}
		else if ("bodycontent".equals(m_element)) {
			// Body content is assumed to be inside a tag; before any tag m_tags is empty and get
			// throws.
			DCTagInfo tag=m_tags.get(m_tags.size()-1);
			String value=tag.getBodyContent();
			if (value==null) {
				value="";
			}
			tag.setBodyContent(value+new String(ch, start, length));
		}
		else if ("required".equals(m_element)) {
			DCTagInfo tag=m_tags.get(m_tags.size()-1);
			DCTagAttributeInfo attr=tag.getLastAttribute();
			// Only the exact text "true" counts. "TRUE", padded text or a split chunk gives false,
			// and each chunk overwrites the one before.
			attr.setRequired("true".equals(new String(ch, start, length)));
		}
		else if ("rtexprvalue".equals(m_element)) {
			DCTagInfo tag=m_tags.get(m_tags.size()-1);
			DCTagAttributeInfo attr=tag.getLastAttribute();
			attr.setCanBeRequestTime("true".equals(new String(ch, start, length)));
		}
	}
	
	/**
	 * Write tag information to given stream.
	 * 
	 * @param out
	 *            Stream to write to.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		// The field order must match deserialize. Nulls are written as "" because writeUTF rejects
		// null. The prefix is never set by parsing.
		out.writeUTF(prefix!=null?prefix:"");
		out.writeUTF(uri!=null?uri:"");
		out.writeUTF(tlibversion!=null?tlibversion:"");
		out.writeUTF(jspversion!=null?jspversion:"");
		out.writeUTF(shortname!=null?shortname:"");
		out.writeUTF(urn!=null?urn:"");
		out.writeUTF(info!=null?info:"");
		
		out.writeInt(m_tags.size());
		for (int i=0;i<m_tags.size();i++) {
			DCTagInfo tag=m_tags.get(i);
			tag.serialize(out);
		}
	}

	/**
	 * Read tag information from given stream.
	 * 
	 * @param in
	 *            Stream to read from.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void deserialize(DataInputStream in) throws IOException {
		prefix=in.readUTF();
		uri=in.readUTF();
		tlibversion=in.readUTF();
		jspversion=in.readUTF();
		shortname=in.readUTF();
		urn=in.readUTF();
		info=in.readUTF();
		
		int tagSize=in.readInt();
		// Fresh collections replace any previous ones. A capacity of twice the tag count keeps the
		// map below the 0.75 load factor: 30 tags give capacity 60, rounded up to 64 with a
		// threshold of 48.
		m_tags=new ArrayList<DCTagInfo>(tagSize);
		m_tagMap=new HashMap<String,TagInfo>(tagSize*2);
		for (int i=0;i<tagSize;i++) {
			DCTagInfo tag=new DCTagInfo(this);
			try {
				tag.deserialize(in);
			} 
			catch(IOException e) {
			    // The read is logged with the library uri and then rethrown. m_tags keeps only the
			    // tags read before the failure.
			    logger.error("failed to read tag for: "+uri, e);
			    throw e;
			}
			m_tags.add(tag);
		}
	}
}
