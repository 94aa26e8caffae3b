/*
 * Translates a .nbsp script into a Java source file whose class extends a configurable base class,
 * NBSPage by default. parse creates the output directory, then feeds the reader from open into the
 * GSP parser, with NBSPLanguage writing the generated class. Unlike the JSP translator, it never
 * sets m_openFile, so includes are resolved only against the web root.
 */
package com.talrero.rtl.script.processor;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.nbsp.NBSPLanguage;
import com.talrero.rtl.script.nbsp.NBSPage;
import com.talrero.rtl.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class NbspToJava extends BasicScriptProcessor
{
	private static final String NBSP_POSTFIX = ".nbsp";
	private static final String DEFAULT_BASE_CLASS = NBSPage.class.getName();
	
	public NbspToJava(String webRoot,String webInfRoot,String baseClassName)
	{
		super(webRoot,webInfRoot);
		// A null or empty base class name falls back to the default, so getBaseClassName is set
		// after construction.
		if (StringTools.isEmpty(baseClassName))
			baseClassName = DEFAULT_BASE_CLASS;
		setBaseClassName(baseClassName);
	}

	public NbspToJava(String webRoot,String webInfRoot)
	{
		this(webRoot,webInfRoot,DEFAULT_BASE_CLASS);
	}
	
	public String getFilePostfix()
	{
		return NBSP_POSTFIX;
	}

	public void parse(String fileName,String className,String javaFile) throws Exception
	{
	    try
        {
	        NBSPLanguage lang = new NBSPLanguage();
	        lang.setClassname(className);
	        lang.setBaseClassname(getBaseClassName());
	        
	        File dir = new File(PathUtil.stripLastSegment(javaFile));
	        dir.mkdirs();
	        
	    	Writer out = new BufferedWriter
	    		(
	    			new OutputStreamWriter
	    				(new FileOutputStream(javaFile),StringTools.SYSTEM_ENCODING),
	    				8192
	    		);
	    	
	    	lang.begin(out);
            Reader in = open(fileName);
            getJspParser().parse(in,lang,this);
            in.close();
            
            lang.end();
            out.close();
        }
        catch(GSPException gspe)
        {
            // The rethrown exception is tagged with the top-level file name passed to parse.
            throw gspe.updateFileName(fileName);
        }
	}
}
