/*
 * Translates a JSP page into a Java source file. The constructor reads the tag library mappings
 * from web.xml through TagLibHelper and loads them into a DCTagLibrarian. Both use one
 * LazyXMLReader, created on first use. parse sets m_openFile so that includes resolve relative to
 * the page, writes the generated class through DCJspLanguage, and returns the inner class names
 * that DCJspLanguage reports. parse is synchronized, so only one call at a time uses the shared
 * m_openFile and parser.
 */
package com.talrero.rtl.script.processor;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.jsp.parser.DCJspLanguage;
import com.talrero.rtl.script.jsp.parser.DCTagLibrarian;
import com.talrero.rtl.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class JspToJava extends BasicScriptProcessor
{
    private static final String JSP_POSTFIX = ".jsp";
    
    private XMLReader          m_xmlParser  = null;
    private DCTagLibrarian     m_librarian  = null;
    /**
     * Passed to the librarian only in loadTagLibs, which the constructor runs; changing it later
     * has no effect unless loadTagLibs is called again.
     */
    private double             m_jspVersion = 1.2;
    
	static final String PERF_JSP_TO_JAVA = "Jsp To Java";
	
	public JspToJava(String webRoot,String webInfRoot) throws PortalException
	{
	    super(webRoot,webInfRoot);
	    
	    loadTagLibs();
	}
	
	public void uninitialize()
	{
	    if (m_librarian!=null)
	        m_librarian.unitialize();
	    
	    super.uninitialize();
	}
	
	public String getFilePostfix()
	{
		return JSP_POSTFIX;
	}

	public XMLReader getXMLParser() throws SAXException
	{
	    if (m_xmlParser==null)
	        m_xmlParser = new LazyXMLReader(getWebInfRoot());
	    
	    return m_xmlParser;
	}
	
	public void loadTagLibs() throws PortalException
	{
	    // The librarian is created once and reused, so calling loadTagLibs again re-initializes
	    // the same instance.
	    if (m_librarian==null)
	        m_librarian = new DCTagLibrarian();
	    
	    try
	    {
	        TagLibHelper helper = new TagLibHelper(getWebInfRoot());
	        helper.setXMLParser(getXMLParser());
	        
	        Map<String,String> taglibsMap = helper.getTagLibs();
	        
	        m_librarian.setXMLParser(getXMLParser());
	        m_librarian.init(getJspVersion(),taglibsMap);
	    }
	    catch(Exception exc)
	    {
	        // Any failure, including a missing or malformed web.xml, becomes a PortalException,
	        // which also makes the constructor fail.
	        throw new PortalException(exc);
	    }
	}

	public synchronized List<String> parse(String fileName,String className,String javaFile) throws Exception
	{
	    try
	    {
	        // Must be set before open is called so that includes met during this parse can fall
	        // back to the page's directory; the finally block clears it again.
	        m_openFile = fileName;
	        
	        DCJspLanguage lang = new DCJspLanguage();
	        lang.setClassname(className);
	        File dir = new File(PathUtil.stripLastSegment(javaFile));
	        dir.mkdirs();
	        
	        Writer out = new BufferedWriter
	        	(
	        		new OutputStreamWriter
	        			(new FileOutputStream(javaFile),StringTools.SYSTEM_ENCODING),
	        			getFileBufferSize()
	        	);
	        
	        lang.begin(out,m_librarian);
	        Reader in = open(fileName);
	        getJspParser().parse(in,lang,this);
	        in.close();
	        
	        // The inner class names are read before lang.end() is called.
	        List<String> innerClasses = lang.getInnerClasses();
	        
	        lang.end();
	        out.close();

	        return innerClasses;
	    }
	    catch(GSPException gspe)
	    {
	        // The rethrown exception is tagged with the top-level file name passed to parse.
	        throw gspe.updateFileName(fileName);
	    }
	    finally
	    {
	        m_openFile = null;
	    }
	}
	
	public double getJspVersion()
	{
	    return m_jspVersion;
	}
	
	public void setJspVersion(double jspVersion)
	{
	    m_jspVersion = jspVersion;
	}
}
