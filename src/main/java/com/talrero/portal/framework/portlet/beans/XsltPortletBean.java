/*
 * Base for portlets whose content comes from an XML document that a subclass supplies through
 * loadXml. Content type 1 returns that document serialized as XML; any other type transforms it
 * with an XSLT stylesheet named after the layout plus ".xslt" and found under the webroot path.
 * Each path stores its result as cache data before wrapping it in a reader. The content key adds
 * the stylesheet name, so the same data styled in different ways is cached under separate keys.
 */
package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Framework;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * A base class that defines the style of an XML portlet.
 *
 */
public abstract class XsltPortletBean extends CachePortletBean
{
    private static final long serialVersionUID = -6702818859784238113L;
    public static final String XSLT_EXTENSION = ".xslt";



    /**
     * Gets the content of the portlet when it has no XSLT data
     *
     * @return Object
     */
    protected Object getXmlContent()
        throws IOException, PortalException
    {
        // The content type is set to "text/xml" while the document is serialized and cached, and
        // the previous type is put back in the finally block, so an exception from getXml cannot
        // leave the bean on "text/xml".
        String currentContentType = getContentType();
        try
        {
            setContentType("text/xml");
            Object xmlContent = XMLUtil.toString(getXml());
            setCacheData(xmlContent);
            return xmlContent;
        }
        finally
        {
            setContentType(currentContentType);
        }
    }

    /**
     * Returns a formated XML Portlet content
     *
     * @return Object
     */
    protected Object getStyledContent()
        throws IOException, PortalException
    {
        try
        {
            Object content = null;
            String xml = null;
            Object xmlContent = getXmlContent();
            // Serialized XML given as bytes is decoded with the system encoding; any other result
            // type makes this method, and so getContentInternal, return null.
            if ( xmlContent instanceof byte[] )
                xml = new String((byte[])xmlContent, StringTools.SYSTEM_ENCODING);
            else if ( xmlContent instanceof String )
                xml = (String)xmlContent;
            else
                return null;

            // Load XML into Document Object
            Document doc = XMLUtil.loadDocumentFromXML(xml);
            if ( doc == null )
                return null;

            DOMSource domSource = new DOMSource(doc.getDocumentElement());

            // getXsltUrl keeps a name starting with "/" as is and resolves any other name through
            // getResourceLocation before it is joined to the webroot path.
            String xsltUrl = PathUtil.appendPath(SystemPaths.getSystemPath("webroot", false), getXsltUrl());
            content = XMLUtil.transformXSLtoStr(domSource, xsltUrl, getXsltParameters());
            // This replaces the raw XML that getXmlContent stored as cache data a moment earlier,
            // so the cache ends up holding the styled output.
            setCacheData(content);
            return content;
        }
        catch (TransformerException exc)
        {
            throw new PortalException(exc);
        }
    }

    protected String getXsltUrl() throws PortalException
    {
        String xsltName = getXsltName();
        if ( xsltName.startsWith("/") )
            return xsltName;
        else
            return getResourceLocation(xsltName, false);
    }

    @Override
    protected Reader getContentInternal() throws IOException, PortalException
    {
        Object contentResult = null;

        int contentTypeAsInt = getContentTypeAsInt();
        // Content type 1 is delivered as plain XML without styling
        if (contentTypeAsInt == 1)
        {
            contentResult = getXmlContent();
        }
        else
        {
            contentResult = getStyledContent();
        }

        // Null or any type other than bytes or string gives a null reader.
        if ( contentResult instanceof byte[] )
            return new ByteAccessStringReader( (byte[])contentResult );
        else if ( contentResult instanceof String )
            return new StringAccessReader( (String)contentResult );
        else
            return null;
    }

    /**
     * Return the output to be styled by xslt
     *
     * @return Document
     */
    protected Document getXml()
        throws IOException, PortalException
    {
        Document xml = loadXml();
        if ( xml == null)
        {
            // A null document from the subclass is turned into a PortalException instead of being
            // passed on to serialization.
            throw new PortalException(Framework.class,"POP.007.0031");
        }

        return xml;
    }
    protected abstract Document loadXml() throws IOException, PortalException;

    /**
     * Returns the XSL parameters, if they exist.
     *
     * @return HashMap
     */
    protected HashMap<String, Object> getXsltParameters()
    {
        // The default is an empty map, so the transform gets no parameters unless a subclass
        // overrides this.
        return new HashMap<String,Object>();
    }

    /**
     * Returns the XSLT name stored in this class.
     *
     * @return String
     */
    protected String getXsltName() throws PortalException
    {
        // For example, a layout "list" gives "list.xslt"; under the portlet controller the layout
        // info's implementation name is used in place of the layout.
        if (!usePortletController())
        {
            return getLayout() + XSLT_EXTENSION;
        }
        else
        {
            return getLayoutInfo().getImplementation() + XSLT_EXTENSION;
        }
    }

    @Override
    protected String getContentKey()
    {
        StringBuffer sb = new StringBuffer(64);
        sb.append(super.getContentKey());
        int contentTypeAsInt = getContentTypeAsInt();
        // Only styled output depends on the stylesheet, so plain XML (type 1) keeps the parent key
        // unchanged.
        if (contentTypeAsInt != 1)
        {
            try
            {
                // If the name cannot be resolved, the key gets only the "|" separator.
                sb.append(getXsltName());
            }
            catch (PortalException pe)
            {

            }
            sb.append("|");
        }
        return sb.toString();
    }
}
