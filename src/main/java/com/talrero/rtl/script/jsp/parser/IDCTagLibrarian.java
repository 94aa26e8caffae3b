package com.talrero.rtl.script.jsp.parser;

import com.talrero.rtl.script.gsp.GSPException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

public interface IDCTagLibrarian
{

	/**
	 * Initialize with the definition of tag libraries.
	 * <pre>
	 * Map&lt full_uri, tld_file &gt
	 * </pre>
	 * @param jspVersion jsp version
	 * @param libs tag library definition
	 * @throws IOException
	 */
	public abstract void init(double jspVersion, Map<String, String> libs)
			throws IOException;

	/**
	 * Uninitialize this librarian.
	 */
	public abstract void unitialize();

	/**
	 * Gets the version of jsp used.
	 * @return version of the jsp
	 */
	public abstract double getJspVersion();

	/**
	 * Load tag library.
	 * <p/>
	 * Tld file is read in and parsed, and a TagLibraryInfo is available for
	 * access via the getTagLibrary(String uri) method.
	 * @param uri full tld uri
	 * @param url tld location
	 * @throws IOException
	 */
	public abstract void loadTagLibrary(String uri, String url)
			throws IOException;

	/**
	 * Gets the TagLibraryInfo for the given uri.
	 * 
	 * @param uri
	 *            The URI of the TagLibraryInfo to retrieve
	 * @return The taglib information.
	 */
	public abstract TagLibraryInfo getTagLibrary(String uri);

	/**
	 * Decides if the tag is a body tag
	 * @param info TagInfo resolved from tld
	 * @return if the tag is a body tag.
	 */
	public abstract boolean isBodyTag(TagInfo info);

	/**
	 * Decides the tag is an iteration tag
	 * @param info TagInfo resolved from tld
	 * @return <code>true</code> if the tag is an iteration tag.
	 */
	public abstract boolean isIterationTag(TagInfo info);

	/**
	 * Check validity of TagData and TagInfo
	 * @param tagInfo taginfo
	 * @param tagData tagdata
	 * @throws GSPException
	 */
	public abstract void checkValidity(TagInfo tagInfo, TagData tagData)
			throws GSPException;

	/**
	 * Print attribute value based on type.
	 * @param info taginfo
	 * @param attrName name of attribute
	 * @param attrValue value of attarib
	 * @return the expression of a request-time value, or the literal
	 * version of <code>attrValue</code> if required.
	 */
	public abstract String printAttributeValue(TagInfo info, String attrName, String attrValue);

}
