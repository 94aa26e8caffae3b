/*
 * Records a set of xmlImport sources into a single cdp archive. Both entry points, importNode for
 * a <record> tag and handle for a command bean, end in record, which stages its work in a fresh
 * temp directory holding resources and WEB-INF/config. Each existing source is either a plain xml
 * file or an expanded war, cdp or pdp archive. RecordingTools.processXML turns each one into a
 * child file under resources, and an include element pointing at that file is added to a master
 * CONFIG document. The master is then written as WEB-INF/config/xmlImport.xml and the staging
 * folder is zipped into the target file.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tag handler for the "xmlImport" record command.
 */
@Component(
		service = ICommand.class,
		property = { 
				"name:String=xmlImport",
				"type:String=record",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true" },
		immediate = true)
public class XMLImportRecord  extends XMLImport
{

    // Used as the component name on the BizExceptions that wrap I/O and portal failures in record;
    // the temp-directory failure uses getComponentName() instead.
    public static final String COMMAND_NAME = "record";
    private Logger logger = LoggerFactory.getLogger(getClass());
	
	// Command bean that carries the source locations and the target file for handle;
	// getCommandBeanClassName names this class.
	final static class XMLImportPreRecordCommandBean extends CommandBean {
		private String locations[];
		private String recordingFile;
		public XMLImportPreRecordCommandBean() {
		}
		
		public String[] getLocations() {
			return this.locations;
		}
		
		public void setLocations(String locations[]) {
			this.locations = locations;
		}
		
		public String getRecordingFile() {
			return this.recordingFile;
		}
		
		public void setRecordingFile(String recordingFile) {
			this.recordingFile = recordingFile;
		}
	
		
	}
	
    @Activate
	protected void activate(final Map<String, Object> config) throws InitializationException
	{
    	super.activate(config);
	}
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

    /**
     * Overrides base class implementation
     */
    protected IURI importNode(IContext ctx, Element configElem, IURI parent, List namer)
        throws BizException, PortalException, PortalAccessException
    {
        //validate the tag attributes
        List<String> locationList = null;
        String componentLocation = configElem.getAttribute("componentLocation");
        if (StringTools.notEmpty(componentLocation)) {
        	// Splits on commas with no trimming, so "a.xml, b.xml" yields " b.xml" with a leading
        	// space, and that space is passed on as part of the location.
        	locationList = Arrays.asList(componentLocation.split(","));
        }
		// A value made only of commas also lands here: ",".split(",") returns an empty array, so
		// the list size is 0.
		if ( locationList == null || locationList.size() == 0 ) {
			//a location must be supplied
			throw new BizException("<record> tag requires the componentLocation attribute");
		}
		
		String recordingFile = configElem.getAttribute("recordingFile");
		if ( StringTools.isEmpty(recordingFile) ) {
			throw new BizException("<record> tag requires the recordingFile attribute");
		}
    	
		//call the command implementation
		String tmp[] = new String[locationList.size()];
		// Copies the list into a String[] because record takes an array, the same shape that
		// handle passes from the bean.
		tmp = locationList.toArray(tmp);
		// The archive path returned by record is discarded; the tag handler returns parent
		// unchanged, so importing continues at the same node.
		record(ctx, tmp, recordingFile);
        return parent;
    }

    protected String getCommandBeanClassName() {
        return XMLImportPreRecordCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return String.class;
    }

    public Object handle(IContext ctx, ICommandBean cmdBean) throws BizException {
        // Only the bean type named by getCommandBeanClassName is accepted; a null bean also ends
        // up here and throws NullPointerException from getClass.
        if ( !(cmdBean instanceof XMLImportPreRecordCommandBean ) ) {
        	throw new IllegalArgumentException("Wrong Command Bean Type: " + cmdBean.getClass().getName());
        }
        XMLImportPreRecordCommandBean preRecCmdBean = (XMLImportPreRecordCommandBean) cmdBean;
        return record(ctx, preRecCmdBean.getLocations(), preRecCmdBean.getRecordingFile());
    }

    /**
     * Records the xmlImport files found at the given locations into a cdp archive.
     * 
     * @param ctx the context
     * @param locations the xml files or archives to record
     * @param recordingFile the archive to write; a temporary file if empty
     * @return the path of the written archive, or null if nothing was recorded
     */
    public String record(IContext ctx, String locations[], String recordingFile) throws BizException {
    	logger.debug("record called for :" + StringTools.toString(locations));
    	// Assigned before the main try so that its finally block can delete it; the folder layout
    	// built here becomes the layout of the archive.
    	File inputFolder = null;
    	boolean hasImportFiles = false;
    	try {
    		inputFolder = new File(FileUtil.createTempDirectory());
    	} catch ( IOException ex ) {
    		throw new BizException(ex, getComponentName());
    	}
    	File resourcesFolder = new File(inputFolder, "resources");
    	// Child imports go under resources and the master import file goes under WEB-INF/config,
    	// matching the include targets and the final dump below.
    	resourcesFolder.mkdirs();
    	
    	File webinfConfigFolder = new File(inputFolder, "WEB-INF/config");
    	webinfConfigFolder.mkdirs();
    	
    	//Create the master xmlImport.xml file to contain the whole recording
    	//This file will just contain INCLUDE elements, each INCLUDE element
    	//will point to the specific file/component that is being recorded
    	Document masterDocument = XMLUtil.loadDocumentFromXML("<CONFIG/>");
    	
    	try {
    		// Every RecordingContext in the loop shares this root folder URI as its parent and the
    		// same resources folder as its output location.
    		IURI parent = PortalSystem.getPortalSystem().acquireURI( "folder.root" );
    		for (int i = 0; i < locations.length; i++) {
    			String location = locations[i];
    			String realLocation = FileUtil.getRealLocation(location);
    			File file = new File(realLocation);
    			// Locations that do not resolve to an existing file are skipped silently; if none
    			// remain, hasImportFiles stays false and record returns null.
    			if ( file.exists() == false ) {
    				continue;
    			}
    			String fileName = PathUtil.getLastPathSegment(location);
    			String extension = StringTools.getLastSegment(fileName, ".", false);
    			// Extensions other than these four match no branch, so such files are skipped even
    			// though they exist and are never counted as import files.
    			if ( "xml".equals(extension) ) {
    				//single xml file - must be xmlImport.xml format
    				hasImportFiles = true;
    				Document importDoc;
    				//Create new output file
    				Document outputDocument = XMLUtil.loadDocumentFromXML("<CONFIG/>");
    				
    				RecordingContext recordingContext = new RecordingContext(resourcesFolder, ctx, parent, outputDocument.getDocumentElement());
    				importDoc = XMLUtil.loadDocument(realLocation);

    				// The returned name becomes the include target deploytemp:/resources/<name>,
    				// which matches the resources folder this context was given.
    				String childFileName = RecordingTools.processXML(recordingContext, importDoc.getDocumentElement(), file.getName());
    				
    				//Add new import to the master file (INCLUDE element pointing to the new child import)
    				Element newChild = (Element) XMLUtil.createElement(masterDocument.getDocumentElement(), "include");
    				newChild.setAttribute("include", String.format("deploytemp:/resources/%s", childFileName));
    				masterDocument.getDocumentElement().appendChild(newChild);    				
    			} else if ( "war".equals(extension) || "cdp".equals(extension) || "pdp".equals(extension) ) {
    				//expand the archive to a temporary directory
    				String tempDir = FileUtil.createTempDirectory();
    				try {
    					FileUtil.expandArchive(realLocation, tempDir);
    					// Both user paths point at the expanded archive while its import files are
    					// processed.
    					SystemPaths.setUserPath("deploytemp:/", tempDir);
    					SystemPaths.setUserPath("webresource", tempDir);
    					Document importDoc;
    					//Look for xmlImport.xml files under WEB-INF of the archive
    					String []paths = new String[] {
    							"WEB-INF/xmlImport.xml",
    							"WEB-INF/config/xmlImport.xml"
    					};
    					//if there are both xmlImport.xml files (web-inf/ and web-inf/config/),
    					//then we'll generate separate records.
    					for (String path : paths) {
    						// Each of the two candidate files that exists yields its own child
    						// file and include element; an archive with neither contributes
    						// nothing and leaves hasImportFiles unchanged.
    						File f = new File(tempDir, path);
    						if ( f.exists() == false ) {
    							continue;
    						}
        					hasImportFiles = true;
							importDoc = XMLUtil.loadDocument(f.getPath());
							
							Document outputDocument = XMLUtil.loadDocumentFromXML("<CONFIG/>");
							RecordingContext recordingContext = new RecordingContext(resourcesFolder, ctx, parent, outputDocument.getDocumentElement());
							String outFileName = file.getName() + "/" + path;
							// Slashes become underscores so the child name is flat and differs
							// between the two paths of one archive: "app.war" with
							// "WEB-INF/config/xmlImport.xml" gives
							// "app.war_WEB-INF_config_xmlImport.xml".
							outFileName = outFileName.replace('/','_');
							String childFileName = RecordingTools.processXML(recordingContext, importDoc.getDocumentElement(), outFileName);
							Element newChild = (Element) XMLUtil.createElement(masterDocument.getDocumentElement(), "include");
	    					newChild.setAttribute("include", String.format("deploytemp:/resources/%s", childFileName));
	    					masterDocument.getDocumentElement().appendChild(newChild);
    					}
    				} finally {
    					//delete the temporary directory and its contents
    					FileUtil.removeDirIgnoreException(new File(tempDir));
    				}
    			}
    		}
    		//Now dump the master file to the expanded cdp archive directory
    		if ( hasImportFiles == false ) {
    			// Returning null here still runs the finally block, so the staging folder is
    			// removed and no archive is written.
    			return null;
    		}
			File file = new File(webinfConfigFolder, "xmlImport.xml");
			Writer writer = new FileWriter(file);
			try {
				XMLUtil.dumpXML(masterDocument, writer, Integer.MAX_VALUE );
			} finally {
				// Closed in finally so the file is released even when dumping fails, and fully
				// written before zipUp reads the staged folder.
				writer.close();
			}
			String storageFile = null;
			// importNode always supplies recordingFile, so this branch is only reached through
			// handle with the bean value unset; the archive then goes to a new temp file under
			// temp:/recordings/. Otherwise the given location is resolved and its parent
			// directories are created.
			if ( StringTools.isEmpty(recordingFile) ) {
				String storageFolder = FileUtil.getRealLocation("temp:/recordings/"); 
				new File(storageFolder).mkdirs();
				storageFile = FileUtil.getTempFile(storageFolder, "cdp");
			} else {
				storageFile = FileUtil.getRealLocation(recordingFile);
				FileUtil.ensureFileDirs(storageFile);
			}
			// The whole staging folder is zipped, so the archive root holds resources/ and
			// WEB-INF/config/xmlImport.xml.
			FileUtil.zipUp(inputFolder.getPath(), storageFile);
			return storageFile;
    	} catch ( IOException ex ) {
    		throw new BizException(ex, COMMAND_NAME);
    	} catch ( PortalException ex ) {
    		throw new BizException(ex, COMMAND_NAME);
    	} finally {
    		// Runs on every exit path, including the null return and all exceptions.
    		FileUtil.removeDirIgnoreException(inputFolder);
    		SystemPaths.unsetUserPath("webresource");
    	}
    }
}
