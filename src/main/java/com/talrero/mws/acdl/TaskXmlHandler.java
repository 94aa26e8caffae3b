package com.talrero.mws.acdl;

import com.talrero.caf.common.StringTools;
import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX handler that adds MWS task assets to an AcdlCompositeAsset for included task definitions.
 */
public class TaskXmlHandler extends BaseXmlHandler {
	/**WebApp path variables.*/
	private File webContentRoot = null;
	
	/**Task GUID.*/
	protected String taskGUID = null;


	/**
	 * TaskXmlHandler constructor.
	 * @param acdlComposite The asset composite will be updated by this class.
	 * @param webContentRootValue The web content root used to resolve task definition files.
	 */
	public TaskXmlHandler(AcdlCompositeAsset acdlComposite, File webContentRootValue) {
		super(acdlComposite);
		this.webContentRoot = webContentRootValue;
	}
	
	/**
	 * Overridden method called when SAX encounters the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Only "include" elements whose include attribute starts with "/WEB-INF/tasks/" become
		// task assets. A missing include attribute makes getValue return null, and indexOf then
		// throws NullPointerException.
		if ("include".equals(qName)) {
			String include = attributes.getValue("include");
			if (include.indexOf("/WEB-INF/tasks/") == 0) {
				String[] includeParts = include.split("/");
				// Splitting "/WEB-INF/tasks/abc/x.xml" on "/" gives ["", "WEB-INF", "tasks",
				// "abc", "x.xml"], so index 3 is the task folder. A bare "/WEB-INF/tasks/" splits
				// into only three parts, and this index throws.
				String taskGUID = includeParts[3];
				String taskDisplayName = getDisplayName(taskGUID);
				AcdlAsset taskAsset = createAsset(AcdlConstants.SAGAssetType.MWS_TASK, taskGUID, taskDisplayName);
				acdlComposite.addAsset(taskAsset);
			}
		}
	}

	
	/**
	 * Returns the displayName of the CONFIG element in the task's taskDefinition.xml. An empty
	 * GUID or a missing file returns the GUID itself, and a CONFIG element without displayName
	 * returns null.
	 */
	public String getDisplayName(String GUID) throws SAXException {
		if (StringTools.notEmpty(GUID)) {
			try (InputStream inStream = new FileInputStream(resolveFile(String.format("/WEB-INF/tasks/%s/taskDefinition.xml", GUID)))) {
				TaskDefXmlHandler handler = new TaskDefXmlHandler();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities are turned off, so parsing a task
				// definition never pulls in outside content.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.newSAXParser().parse(inStream, handler);
				return handler.getDisplayName();
			} catch (ParserConfigurationException e) {
				throw new SAXException(e);
			} catch (FileNotFoundException e) {
				// Swallow e, and return GUID
			} catch (IOException e) {
				// FileNotFoundException is caught first because it is a subclass of IOException.
				// Moving this clause above it would make the fallback to the GUID unreachable.
				throw new SAXException(e);
			}
		}
		return GUID;
	}


	protected File resolveFile(String relativePath) {
		// The relative path starts with "/", and File(parent, child) still resolves it under the
		// web content root rather than the filesystem root.
		return new File(webContentRoot.getAbsolutePath(), relativePath);
	}

	/**
	 * Class used to parse taskDefinition.xml.
	 */
	public class TaskDefXmlHandler extends DefaultHandler2 {
		
		/** Task Display Name. */
		protected String taskDisplayName = null;
		
		/**
		 * Overridden method called when SAX encounters the start of an element.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Only the last CONFIG element's displayName is kept, since each one overwrites the
			// previous value.
			if ("CONFIG".equals(qName)) {
				taskDisplayName = attributes.getValue("displayName");
			}
		}
		
		public String getDisplayName() {
			return taskDisplayName;
		}
	}

}
