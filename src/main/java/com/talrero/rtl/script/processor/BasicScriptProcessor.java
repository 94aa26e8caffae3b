/*
 * Resolves script names to files under a web root and opens them as buffered readers for the GSP
 * parser, which it creates on first use; subclasses supply the file extension and run the
 * translation. open first tries getUiFilePath, and only when that file is missing and m_openFile
 * is set does it retry relative to that file's directory, so included files can be found next to
 * the page that includes them. Each resolved path is cached per requested name, and the shown code
 * never clears that cache.
 */
package com.talrero.rtl.script.processor;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.script.gsp.GSP;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.gsp.IGSPCompiler;
import com.talrero.rtl.util.PathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public abstract class BasicScriptProcessor implements IGSPCompiler
{
	private static final int FILE_BUFFER_SIZE = 2048;
	private static final int UI_MAP_SIZE = 100;
	
	private GSP    m_jspParser    = null;
	private String m_webRoot      = null;
	private String m_webInfRoot   = null;
	private String m_baseClassName = null;
	private HashMap<String,String> m_uiFileMap = null;
	
    /**
     * Path of the top-level file a subclass is parsing; while it is null, open has no relative
     * fallback.
     */
    protected String m_openFile    = null;
    
	public BasicScriptProcessor(String webRoot,String webInfRoot)
	{
		m_webRoot    = webRoot;
        m_webInfRoot = webInfRoot;
	}
	
	public void uninitialize()
	{
	}

	public abstract String getFilePostfix();
	
	public int getFileBufferSize()
	{
		return FILE_BUFFER_SIZE;
	}
		
	public GSP getJspParser()
	{
		if (m_jspParser==null)
			m_jspParser = new GSP();
		return m_jspParser;
	}
	
	public void setJspParser(GSP jspParser)
	{
		m_jspParser = jspParser;
	}

	public String getWebRoot()
	{
		return m_webRoot;
	}
	
	public void setWebRoot(String webRoot)
	{
		m_webRoot = webRoot;
	}

	public String getBaseClassName()
	{
		return m_baseClassName;
	}
	
	public void setBaseClassName(String baseClassName)
	{		
		m_baseClassName = baseClassName;
	}

	protected HashMap<String,String> getUiFileMap()
	{
		if (m_uiFileMap==null)
			m_uiFileMap = new HashMap<String,String>(UI_MAP_SIZE);
		return m_uiFileMap;
	}
	
	public Reader open(String file) throws GSPException
	{
		try
		{
		    //Try the location specified by the current path.
		    String fileName = getUiFilePath(file);
		    // The fallback name also goes through getUiFilePath, so it gets the extension if it
		    // has none and is cached under the joined name.
		    if (!new File(fileName).exists() && m_openFile!=null)
		    {
		        //If not found and this is an include file, look in the 
		        //same relative location as the file opened.
		        File openFile = new File(m_openFile);
		        fileName = getUiFilePath(PathUtil.appendPath(openFile.getParent(),file));
		    }
		    
			return new BufferedReader
				(
					new InputStreamReader
						(
							new FileInputStream(fileName),
							StringTools.SYSTEM_ENCODING
						),
					getFileBufferSize()
				);
		}
		catch(FileNotFoundException fnf)
		{
			// A missing file is reported as an unchecked IllegalArgumentException, while other I/O
			// failures become a GSPException carrying the requested name.
			throw new IllegalArgumentException(fnf);
		}
		catch(IOException ioe)
		{
			throw new GSPException(ioe,file);
		}
	}
	
	public String getUiFilePath(String file)
	{
		// The cache key is the name exactly as passed, so "a/b" and "a/b.jsp" get separate entries
		// even though both can resolve to the same file.
		String cachedPath = getUiFileMap().get(file);
		if (cachedPath==null)
		{
			StringBuffer buffer = new StringBuffer(256);

			buffer.append(PathUtil.appendPath(m_webRoot,file));
			// Any dot anywhere in the name, even in a directory part, suppresses the extension:
			// with ".jsp", "pages/home" becomes "pages/home.jsp" under the web root, but
			// "v1.0/home" is left without one.
			if (file.indexOf('.')==-1)
				buffer.append(getFilePostfix());
			
			cachedPath = buffer.toString();
			
			getUiFileMap().put(file,cachedPath);
		}
		
		return cachedPath;
	}
	
	public String getWebInfRoot()
	{
	    return m_webInfRoot;
	}
}
