package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletConstants;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletTitleBar;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.IPropertyBag;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A common base class for implementing IPortletBean objects.  Portlet authors
 * may extend this class to implement new portlets or diretctly implement the
 * IPortletBean interface.
 */
@SuppressWarnings("deprecation")
public class BasePortletBean extends MapPropertyBag
		implements IPortletBean, IPooledObject<IPropertyBag>, IPortletConstants, Serializable
{
	private static final long serialVersionUID = 6720070675539175804L;
	/**
	 * Resolved from the runtime class, so a subclass logs under its own name rather than this base
	 * class.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	// configuration properties
	protected String  m_portletTypeName       = null;
	/** Whether or not a controller should be used by the portlet container. Default value is false */
	protected boolean m_usePortletController  = false;
	
	/** A value indicating whether or not content can be 
	 * written directly to the client (via the response output stream or writeText). */
	protected boolean m_directContentOutputEnabled = true;

	// render properties
	/** @deprecated Note that this field is always null, title bars are deprecated and should always be included in Portlet HTML content. */
	@Deprecated
	protected IPortletTitleBar m_titleBar = null;

	// writer properties
	protected transient IContext m_context = null;

	// set upon portlet render and cleared in release()
	protected transient IThingID m_portletID = null;
    
    // created upon first call to getPortletInfo()
	protected transient IPortletInfo m_portletInfo = null;
    
    // cleared in release()
    protected transient IPortletURLFactory m_portletURLFactory = null;


	/** Should be implemented in sub-classes. */
	@Override
	public Reader getContent() throws IOException, PortalException
	{
		// setup default return value
		return null;
	}


	/////////////////////////////////////////////////////////////////////////
	// Static members
	/////////////////////////////////////////////////////////////////////////
	/** Category used for logging messages for the class.
	 * @deprecated Create loggers per class instead. */
	@Deprecated
	protected static transient Logger m_logCategory = null;
	/** The portlet provider is used to abstract implementation details.
	 * @deprecated This can be obtained from PortalSystem if it is needed. */
	@Deprecated
    protected static IPortletProvider m_provider = null;
    
    /**
     * Static and shared by every instance; setDumpPortlet changes it for all portlets at once.
     */
    protected static boolean m_dumpPortlet = false;
    /////////////////////////////////////////////////////////////////////////



	public BasePortletBean()
	{
		// The shared static category is created once by whichever instance is constructed first;
		// later instances reuse it unchanged.
		if (m_logCategory == null)
		{
			m_logCategory = LoggerFactory.getLogger(logger.getName());
		}
	}




	////////////////////////////////////////////////////////////////////////////
	// Start of IPortletBean interface implementation
	////////////////////////////////////////////////////////////////////////////

	//------------------------
	// Content-related methods
	/////////////////////////

	public Set<String> getContentTypes()
	{
		try
		{
			// getPortletInfo throws when no info is registered for the type name, so an unknown
			// portlet reports no supported content types.
			return getPortletInfo().getContentTypes();
		}
		catch (PortalException e)
		{
			logger.warn(e.getMessage(), e);
			
			return Collections.<String>emptySet();
		}
	}
	
	public boolean isContentTypeSupported(String mimeType)
	{
		// A null or unlisted MIME type yields false, as does any portlet whose info cannot be
		// loaded.
		return getContentTypes().contains(mimeType);
	}
	
    /**
     * Sets the current type of content being written to the response.
     * @param mimeType MIME type to use for the response.
     */
    public void setContentType(String mimeType)
    {
        setProperty("contentType", mimeType);
    }	

	/**
     * Gets the type of content that should be used for the response.
     * @return MIME type to use for the response.
     */
	@Override
    public String getContentType()
    {
        // An unset content type reads as text/html; release also writes text/html back after
        // clearing the properties.
        return getPropertyAsString("contentType", "text/html");
    }
    
    
    /** @deprecated Use {@link #getContentType()} when possible.
     * The content type as an integer value.
     * @return 0 for suppressed or unknown, 1 for XML, 2 for HTML, 3 for plain text, 4 for IPL.
     */
	@Deprecated
    public int getContentTypeAsInt()
    {
        // The mapping is not in ascending order: text/xml is 1, text/html 2, text/plain 3,
        // text/ipl 4, and both suppress and anything unrecognised give 0.
        String contentType = getContentType();
        if (contentType.equals("suppress")) {
            return 0;
        } else if (contentType.equals("text/plain")) {
            return 3;
        } else if (contentType.equals("text/xml")) {
            return 1;
        } else if (contentType.equals("text/html")) {
            return 2;
        } else if (contentType.equals("text/ipl")) {
            return 4;
        } else {
            return 0;
        }    			
    }

	
    public void setTwoPassRenderingSupported(boolean supported)
    {
        // no-op, do nothing
    }
    
    public boolean getTwoPassRenderingSupported()
    {
        // no-op, do nothing
        return false;
    }

    public void setRenderingPass(int renderingPass)
    {
        // no-op, do nothing
    }
    
    public int getRenderingPass()
    {
        // no-op, do nothing
        return 1;
    }

	
	//---------------------------
	// General Portlet properties
	////////////////////////////
	@Override
	public String getPortletTypeName()
	{
		// Only logs; callers still receive null, and getPortletInfo then builds the URI
		// "/portlet/null".
		if (m_portletTypeName == null)
			logger.error("GenericPortlet::getPortletTypeName is null");

		return m_portletTypeName;
	}

	@Override
	public void setPortletTypeName(String portletTypeName)
	{
		m_portletTypeName = portletTypeName;
		
		try
		{
			// Looking up controller info loads and caches m_portletInfo, so the type name must be
			// set before this line; a failed lookup leaves the previous flag value untouched.
			m_usePortletController = getControllerInfo() != null;
		}
		catch (Exception e)
		{
			// safely ignore, no portlet info means no controller
		}
	}


	@Override
	public void setPortletContext(IContext context)
	{
		m_context = context;
	}

	@Override
	public IContext getPortletContext()
	{
		return m_context;
	}


	//-------------------------------------------------------
	// Portlet property get-type methods and their conversions
	/////////////////////////////////////////////////////////
	@Override
	public Object getProperty(String propName)
	{
		// Reads the backing map directly, so a missing key and a key stored with a null value both
		// give null.
		return m_props.get(propName);
	}


	public String getPropertyAsString(String propName, String defValue)
	{
		// The default replaces both a missing property and one whose conversion yields null or
		// fails.
		return (String) getPropertyAsType(propName, defValue, String.class);
	}


	public String getPropertyAsString(String propName)
	{
		return getPropertyAsString(propName, "");
	}


	public int getPropertyAsInt(String propName, int defValue)
	{
		// The default is boxed so it can flow through the generic converter; a converted value
		// that is not an Integer would fail this cast.
		return ((Integer) getPropertyAsType(propName,
				new Integer(defValue), Integer.class)).intValue();
	}


	public int getPropertyAsInt(String propName)
	{
		return getPropertyAsInt(propName, 0);
	}


	public long getPropertyAsLong(String propName, long defValue)
	{
		return ((Long) getPropertyAsType(propName,
				new Long(defValue), Long.class)).longValue();
	}


	public long getPropertyAsLong(String propName)
	{
		return getPropertyAsLong(propName, 0);
	}


	public double getPropertyAsDouble(String propName, double defValue)
	{
		return ((Double) getPropertyAsType(propName,
				new Double(defValue), Double.class)).doubleValue();
	}


	public double getPropertyAsDouble(String propName)
	{
		return getPropertyAsDouble(propName, 0);
	}


	public float getPropertyAsFloat(String propName, float defValue)
	{
		return ((Float) getPropertyAsType(propName,
				new Float(defValue), Float.class)).floatValue();
	}


	public float getPropertyAsFloat(String propName)
	{
		return getPropertyAsFloat(propName, 0);
	}


	public boolean getPropertyAsBoolean(String propName, boolean defValue)
	{
		return ((Boolean) getPropertyAsType(propName,
				defValue ? Boolean.TRUE : Boolean.FALSE,
				Boolean.class)).booleanValue();
	}
	
	public boolean getPropertyAsBoolean(String propName)
	{
		return getPropertyAsBoolean(propName, false);
	}
	

	public String[] getPropertyAsStringArray(String propName,
			String defValue)
	{
		Object value = getProperty(propName);

		// A String[] is returned as the stored instance, so changes made by the caller reach the
		// property itself.
		if (value instanceof String[])
		{
			// we have a direct match
			return (String[]) value;
		}
		else if (value instanceof Object[])
		{
			// create a String[] from the object array
			Object[] o = (Object[]) value;
			String[] a = new String[o.length];

			for (int i = 0; i < a.length; i++)
			{
				// Only null elements are replaced by defValue; for a stored array {"a", null} and
				// defValue "", the result is {"a", ""}.
				a[i] = o[i] != null ? o[i].toString() : defValue;
			}
			
			return a;
		}
		else if (value != null)
		{
			// create a 1-entry array from the property
			return new String[] { value.toString() };
		}
		else
		{
			// return empty array, no values
			return new String[0];
		}
	}


	public String[] getPropertyAsStringArray(String propName)
	{
		return getPropertyAsStringArray(propName, "");
	}


	public Object getPropertyAsType(String propName, Class<?> typeClass)
	{
		return getPropertyAsType(propName, null, typeClass, null);
	}

	public Object getPropertyAsType(String propName, Class<?> typeClass,
			IObjectConverter callback)
	{
		return getPropertyAsType(propName, null, typeClass, callback);
	}


	public Object getPropertyAsType(String propName, Object defValue,
			Class<?> typeClass)
	{
		return getPropertyAsType(propName, defValue, typeClass, null);
	}


	public Object getPropertyAsType(String propName, Object defValue,
			Class<?> typeClass, IObjectConverter callback)
	{
		try
		{
			// A conversion failure is logged and turned into defValue instead of being passed to
			// the caller.
			Object obj =  ObjectUtil.convertToType(getProperty(propName),
					typeClass, callback);
			if (obj != null)
			{
				return obj;
			}
			else
			{
				return defValue;
			}
		}
		catch (RtlException r)
		{
			logger.warn(r.getMessage(), r);
			return defValue;
		}
	}


	//------------------------
	// Portlet-titlebar methods
	//////////////////////////
	@Deprecated
	public void setPortletTitleBar(IPortletTitleBar titleBar)
	{
		// no-op, do nothing
	}

	@Deprecated
	public IPortletTitleBar getPortletTitleBar() throws PortalException
	{
		// no-op, do nothing
		return null;
	}
	
	@Deprecated
	public String getContentSchema() throws PortalException
	{
		return null;
	}

	
	//------------------------
	// Misc. Informational methods
	/////////////////////////////
	@Override
	public IPortletInfo getPortletInfo() throws PortalException
	{
		// Looked up once and cached; release does not clear this cache, so a pooled bean keeps the
		// info of its earlier type even if the type name changes.
		if (m_portletInfo == null)
		{
			String uri = "/portlet/" + getPortletTypeName();
            IPortletProvider provider =
                PortalSystem.getComponentProvider(IPortletProvider.class);
			m_portletInfo = provider.getPortletInfo(PortalSystem.getPortalSystem()
					.acquireURI(uri));
			
			if (m_portletInfo == null)
			{
				// A missing registration is reported as a PortalException naming the URI that was
				// tried.
				throw new PortalException(Service.class, "POP.004.0106", new Object[] { uri });
			}
		}
		
		return m_portletInfo;
	}
	
	
	/**
	 * Gets the location of a resource of this portlet.
	 * 
	 * @param resourceUri - Name of the resource to return location.
	 * @param isWebResource - true to return the location as a portlet resource URL when possible.
	 */
	@Override
    public String getResourceLocation(String resourceUri, boolean isWebResource)
	{
		IContext ctx = getPortletContext();
		
		try
		{
			IPortletProvider provider =
		    PortalSystem.getComponentProvider(IPortletProvider.class);
			
			// With no context the locale is passed as null and the provider chooses the locale.
			String resourceLocation =
                provider.getResourceLocation(getPortletTypeID(), resourceUri, isWebResource, 
                                             ctx != null ? ctx.getLocale() : null);           	
            
            if (!isWebResource)
            {
                // return non-web resources as is, they are direct access
                // and shouldn't be accessed via a URL
                return resourceLocation;
            }
            else if (getPortletURLFactory() != null) 
            {
                // convert to a URL-based resource path
                IPortletURL portletURL = getPortletURLFactory().createPortletURL("resource");
                // The provider location becomes the base of a "resource" URL, so web resources are
                // served through the portlet URL factory.
                portletURL.setBaseURL(resourceLocation);
                
                return portletURL.toString();
            }
            else
            {
                // return as is
               return resourceLocation;
            }                   
           
		}
		catch (PortalException e)
		{
			logger.warn(e.getMessage(), e);
            
            // On failure the requested URI comes back unchanged, so callers always get a non-null
            // string when they pass one in.
            return resourceUri;
		}
	}


	/**
	 * Gets the type ID of the portlet from its portlet info.
	 * @return IThingId
	 */
	public IThingID getPortletTypeID() throws PortalException
	{
		return getPortletInfo().getTypeID();
	}


	public void dumpPortlet()
	{
		// Returns early so that the properties are not formatted when debug logging is off.
		if (!logger.isDebugEnabled())
			return ;

		if (logger.isDebugEnabled())
			logger.debug(getPortletTypeName() + ".dumpPortlet: {}",
					StringTools.toString(m_props));
	}

	/**
	 * Sets whether portlets should be dumped.
	 * @param value the new value
	 */
	public static synchronized void setDumpPortlet(boolean value)
	{
		m_dumpPortlet = value;
	}
	
	@Override
	public IThingID getPortletThingID() throws PortalException
	{
		if (m_portletID == null)
		{
			// The type ID is the fallback; a "uri" property that resolves to an IThingID overrides
			// it.
			m_portletID = getPortletTypeID();

			// the thing ID may be sent via the uri property
			Object o = m_props.get("uri");
			if (o != null)
			{
				try
				{
					IURI uri = PortalSystem.getPortalSystem().acquireURI(o.toString());
					if ((uri != null) && (uri instanceof IThingID))
					{
						m_portletID = (IThingID) uri;
					}
				}
				catch (Throwable t)
				{
					// Any resolution failure is written to standard output and leaves the type ID
					// in place.
					System.out.println("getPortletThingId: o="+o.toString() + ", t=" + t.toString());
				}
			}			
		}

		return m_portletID;
	}

	public boolean usePortletController()
	{   
        // Returns true always, whatever m_usePortletController holds.
        return true;
	}

	@Override
	public IPortletControllerBean getControllerBean() throws PortalException
	{
		// no-op, do nothing
		return null;
	}
	
	public IPortletControllerInfo getControllerInfo()
         throws PortalException
	{
		return getPortletInfo().getControllerInfo();
	}

	@Override
	public void release()
	{
		// Clears the per-request state so a pooled instance starts the next use with defaults: no
		// properties, no context, text/html, and direct output allowed.
		m_props.clear();
		m_context = null;
		// Reset to the default content type
		setContentType("text/html");
		// Reset the id
		m_portletID = null;
        
        m_directContentOutputEnabled = true;
        
        m_portletURLFactory = null;
	}
    


	@Override
    public void setDirectContentOutputEnabled(boolean enabled) throws PortalException
    {
        m_directContentOutputEnabled = enabled;
    }
	
	
	/** 
	 * Indicates whether content can be written directly to the client via the response
	 * output stream.
	 * @return whether direct content (via Writer or stream) is allowed.
	 */
    @Override
    public boolean isDirectContentOutputEnabled()
    {
        return m_directContentOutputEnabled;
    }

    
    public String getId()
    {
        return getPropertyAsString("id");
    }


	public String getName()
	{
		return getPropertyAsString("name");
	}


	public String getDescription()
	{
		return getPropertyAsString("description");
	}

	
	public String getWidth()
	{
		return null;
	}


	public int getWidthInPx()
	{
		return 0;
	}
	
	
	public boolean hasPortletTitleBar() throws PortalException
	{
		return false;
	}
	
	@Override
	public IURI getURI() throws PortalException
    {
        return PortalSystem.getPortalSystem().
                    acquireURI(getPropertyAsString("uri"));
    }
	
	public Collection<String> getPropertyNames() throws PortalException	
	{
		List<String> list = new ArrayList<String>();
		
		// For the list of properties
		Iterator<IPortletPropertyInfo> it = getPortletInfo().getPropertyInfos();

		while (it.hasNext())
		{
			// get the property info
			IPortletPropertyInfo propInfo = it.next();
			list.add(propInfo.getName());
		}
		
		return list;
	}
	

	////////////////////////////////////////////////////////////////////////////
	// Utility methods.
	////////////////////////////////////////////////////////////////////////////
	
    /**
     * Localize the message
     * 
     * @param messageKey - Key in the List of properties defined for the message.
     * @param args - Any additional arguements that may be applied to the message
     * @param useProps - whether to include the message key prefix
     * @return Return the value of the Key in the List of properties defined for the message.
     */
    public String localizeMessage(String messageKey, Object[] args,
                                  boolean useProps)
    {
        try
        {
            return localizeMessage(getPortletInfo().getResourceBundleClass(),
            		messageKey, args, useProps);
        }
        catch (PortalException e)
        {
            return messageKey;
        }
    }
    
	
	/**
	 * Localize the message using the resource bundle
	 * @param resourceBundle - The bundle opened to retrieve the properties from.
	 * @param messageKey - Key in the List of properties defined for the message.
	 * @param args - Any additional arguements that may be applied to the message
	 * @return Return the Value of the Key in the List of properties defined for the message.
	 */
	protected String localizeMessage(Class<? extends ResourceBundle> resourceBundle,
			String messageKey, Object[] args)
	{
		return localizeMessage(resourceBundle, messageKey, args, false);
	}
	
    
	
	/**
	 * Localize the message using the resource bundle
	 * @param resourceBundle - The bundle opened to retrieve the properties from.
	 * @param messageKey - Key in the List of properties defined for the message. 
	 * @param args - Any additional arguements that may be applied to the message
	 * @param useProps - whether to include the message key prefix
	 * @return Return the Value of the Key in the List of properties defined for the message. 
	 */
	protected String localizeMessage(Class<? extends ResourceBundle>  resourceBundle,
			String messageKey, Object[] args,
            boolean useProps)
	{
        IMessageInfo messageInfo = getGlobalProvider().getMessageInfo(resourceBundle, messageKey, args);
		
		return messageInfo.getLocalizedMessage(useProps);
	}
    
    
    /** Gets the global provider.
     * @return the global provider to use for this instance. */
    protected IGlobalProvider getGlobalProvider()
    {
        return PortalSystem.getComponentProvider(IGlobalProvider.class);
    }


	/**
	 * Check if portlet configuration property groups are valid, 
	 * based on that property group validateExpressions are valid
	 * Otherwise throw a PortalException.
	 */
	protected void validateAllPropertyGroups() throws PortalException
	{
		// Iterate over the list of groups
		Iterator<IPortletPropertyGroupInfo> it = getPortletInfo().getPropertyGroupInfos();

		while (it.hasNext())
		{
			// get the group info
			IPortletPropertyGroupInfo groupInfo = it.next();
			validatePropertyGroup(groupInfo);
		}
	}

	/**
	 * Check if the portlet configuration property group is valid, 
	 * based on that property group validateExpressions are valid
	 * Otherwise throw a PortalException.
	 */
	protected void validatePropertyGroup(String groupName) throws PortalException
	{
		// get the group info
		IPortletPropertyGroupInfo groupInfo = getPortletInfo()
		.getPropertyGroupInfo(groupName);
		validatePropertyGroup(groupInfo);
	}
	
	/**
	 * Check if the portlet configuration property group is valid, 
	 * based on that property group validateExpressions are valid
	 * Otherwise throw a PortalException.
	 */
	protected void validatePropertyGroup(IPortletPropertyGroupInfo groupInfo)
	   throws PortalException
	{
		if (groupInfo == null)
		{
			// not a valid group, ignore
			return ;
		}

		// Iterate over the list of properties inside the group to validate
		Iterator<IPortletPropertyInfo> it = groupInfo.getPropertyInfos();

		while (it.hasNext())
		{
			// get the property info
			IPortletPropertyInfo propInfo = it.next();
			validateProperty(propInfo);
		}
	}
	
	/**
	 * Check if the portlet configuration property is valid, 
	 * based on that property validateExpression is valid
	 * Otherwise throw a PortalException.
	 */
	protected void validateProperties(String[] propNames) throws PortalException
	{
		if (propNames != null)
		{
			for (int i = 0; i < propNames.length; i++)
			{
				// get the property info
				IPortletPropertyInfo propInfo = getPortletInfo().getPropertyInfo(propNames[i]);
				validateProperty(propInfo);
			}
		}
	}

	/**
	 * Check if the portlet configuration property is valid, 
	 * based on that property validateExpressions are valid
	 * Otherwise throw a PortalException.
	 */
	protected void validateProperty(String propName) throws PortalException
	{
		// get the property info
		IPortletPropertyInfo info = getPortletInfo().getPropertyInfo(propName);
		validateProperty(info);
	}
	
	/**
	 * Check if the portlet configuration property is valid, 
	 * based on that property validateExpressions are valid
	 * Otherwise throw a PortalException.
	 */
	protected void validateProperty(IPortletPropertyInfo propInfo)
       throws PortalException
	{
		// Properties without a validate expression always pass, and the value is never read for
		// them.
		if (StringTools.isEmpty(propInfo.getValidateExpression()))
		{
			return; //no validation expression
		}
		
		// DOTALL lets "." match line breaks, and matches() requires the whole value to fit, so
		// multi-line values are checked in full.
		Pattern pattern = Pattern.compile(propInfo.getValidateExpression(),
                                          Pattern.DOTALL);
		// A missing property is checked as "", so an expression that rejects empty text also
		// enforces presence.
		Matcher matcher = pattern.matcher(getPropertyAsString(propInfo.getName()));
		if (!matcher.matches())
		{
			//invalid, throw a PortalException
			throw new PortalException(propInfo.
					     getValidateErrorMessage(), true);
		}
	}
	

	/**
	 * Method to calcuate the key for the property group.
	 * 
	 * @param groupName
	 * @return String
	 * @exception PortalException
	 */
	protected String calculateKeyForPropertyGroup(String groupName)
	   throws PortalException
	{
		StringBuffer buffer = new StringBuffer(128);
		// For example, group "g" with properties a=1 and b unset gives "Group=g;a=1;b=;". An
		// unknown group gives only "Group=g;".
		buffer.append("Group=").append(groupName).append(';');
		// Iterate over all properties inside a group to get their keys.
		IPortletPropertyGroupInfo groupInfo = getPortletInfo().getPropertyGroupInfo(groupName);
		if (groupInfo != null)
		{
			// Iterate over the list of properties inside the group to get the key
			// for each one of them.
			Iterator<IPortletPropertyInfo> it = groupInfo.getPropertyInfos();
			while (it.hasNext())
			{
				// get the property info
				IPortletPropertyInfo propInfo = it.next();
				buffer.append(propInfo.getName()).append('=')
				      .append(getPropertyAsString(propInfo.getName()))
				      .append(';');
			}
		}
		return buffer.toString();
	}

	/**
	 * Method to calcuate the key for the properties.
	 * 
	 * @param propNames
	 * @return String
	 * @exception PortalException
	 */
	public String calculateKeyForProperties(String[] propNames)
	   throws PortalException
	{
		// Unlike the group version, there is no prefix. A null array, or a name with no property
		// info, ends in a NullPointerException.
		StringBuffer buffer = new StringBuffer(128);

		// Iterate over the list of properties to get the key for each one of them.
		for (int i = 0; i < propNames.length; i++)
		{
			IPortletPropertyInfo propInfo = getPortletInfo().getPropertyInfo(propNames[i]);
			buffer.append(propInfo.getName()).append('=')
			      .append(getPropertyAsString(propInfo.getName()))
			      .append(';');
		}

		return buffer.toString();
	}



    
	@Override
    public String getNamespace()
	{
		// An unset id gives the bare prefix "wmp", so portlets without ids share the same
		// namespace.
		return "wmp" + getId();
	}

	@Override
    public IPortletURL createActionUrl() throws PortalException
	{
        // Without a URL factory, which release clears, no action URL is built and the caller gets
        // null.
        if (getPortletURLFactory() != null)
        {
            return getPortletURLFactory().createPortletURL("action");   
        }
        else
        {
            return null;
        }
		
	}


	@Override
    public IPortletURL createRenderUrl() throws PortalException
	{
        if (getPortletURLFactory() != null) 
        {
            return getPortletURLFactory().createPortletURL("render");    
        }
        else
        {
            return null;
        }	
	}
    
	
    /** Gets the portlet URL factory currently in use. */
	public IPortletURLFactory getPortletURLFactory()
    {
        return m_portletURLFactory;
    }

	/** 
	 * Returns the URL unchanged.
	 * @param url the URL to encode.
	 * @return the URL. 
	 */
	public String encodeURL(String url)
	{
		return url;
	}

}
