/*
 * Imports content items and satellites whose content property is a resource path. Before
 * createNode and updateNode pass on to the base class, preparePortalFileBean turns that path into
 * a file bean added to the same property map. The bean is keyed by the file name and carries a
 * content type taken from the file extension or from an explicit mimeType property. A path that
 * cannot be opened is removed from the properties instead.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports content records into the data model
 */
@Component
(
	service=ICommand.class,
	property={
		"name:String=xmlImport",
		"type:String=content",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	},
	immediate=true
)		


public class XMLImportContent extends XMLImport
{
	private static Logger logger = LoggerFactory.getLogger(XMLImportContent.class);
	public static final String CONTENT = "content";
	protected final static String MIME_TYPE = "mimeType";

	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException
	{
		super.activate(properties);
	}
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected IURI createNode(IContext a_context, IThingID a_parentID, int a_xt, Map<String, ?> a_properties) throws PortalException
	{
		String content = (String)a_properties.get(CONTENT);
		// The caller's map is cast so it can be changed in place; the base createNode then sees
		// the added file bean or the removed content entry.
		preparePortalFileBean(content, (Map<String, Object>)a_properties);
		
		return super.createNode(a_context, a_parentID, a_xt, a_properties);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected DifferenceMap updateNode(IContext a_context, IURI a_child, Map<String, ?> a_properties) throws PortalException
	{
		String content = (String)a_properties.get(CONTENT);
		// Same preparation as createNode, so an update picks up a changed resource path.
		preparePortalFileBean(content, (Map<String, Object>)a_properties);

		return super.updateNode(a_context, a_child, a_properties);
	}

	/**
	 * Convert a path to a file bean object that will be set to properties.
	 * @param a_content - Path of the content resource
	 * @param a_properties - Properties of the satellite or item.
	 */
	public static void preparePortalFileBean(String a_content, Map<String, Object> a_properties)
	{
		// An empty or missing path leaves the properties untouched.
		if(!StringTools.isEmpty(a_content))
		{
			// For "res/images/logo.png" fileName is "logo.png" and the extension "png", which
			// MimeUtil maps to a content type.
			String fileName = PathUtil.getLastPathSegment(a_content);
			String extension = StringTools.getLastSegment(fileName, ".");
			String contentType = MimeUtil.getMimeType(extension);

			if (a_properties.containsKey(MIME_TYPE)) 
			{
				String mimeType = (String)a_properties.get(MIME_TYPE);
				// A non-empty mimeType property wins over the type derived from the extension; a
				// mismatch, compared without the encoding part, only logs a warning.
				if ((mimeType != null) && !mimeType.equals(""))
				{
					if ((contentType != null) && !contentType.equals(MimeUtil.stripEncoding(mimeType)))
					{
						logger.warn("Mime extention set in xmlimport is different from import files extention: " + mimeType + " != " + contentType );
					}
					contentType = mimeType;
				}
			}
			
			try
			{
				if(checkResourceExists(a_content))
				{
					IPortalFileBean portalFileBean = new PortalFileBean(fileName, a_content, fileName, contentType, false); 
					// The bean is stored under the file name, not under content, so the content
					// entry itself stays in the map.
					a_properties.put(fileName, portalFileBean);
				}
				else
				{
					logger.warn("File not found: " + a_content);
					// Removing the path lets the node be imported without content when the
					// resource cannot be found.
					a_properties.remove(CONTENT);
				}
			}
			catch (IOException e)
			{
				logger.warn(e.getMessage(), e);
				a_properties.remove(CONTENT);
			}
		}
	}

	/**
	 * Check if the resource denoted by the path exists.
	 */
	protected static boolean checkResourceExists(String a_path) throws IOException
	{
		// Existence is tested by opening a stream and closing it at once; a null stream counts as
		// missing.
		InputStream is = FileUtil.getInputStream(a_path);
		try {
			return (is != null);
		} finally {
			if(is != null)
				is.close();
		}
	}
}
