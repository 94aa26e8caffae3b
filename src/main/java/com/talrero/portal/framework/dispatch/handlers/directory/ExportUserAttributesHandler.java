/*
 * Exports one directory principal's attributes as a downloadable JSON file and is registered as an
 * OSGi dispatch handler. handle resolves the principal from the "principalURI" request parameter,
 * checks that the caller may modify that principal through the user profile attribute mechanics,
 * and then calls exportUserAttributes. That method gathers attributes from four providers, trims
 * two of the groups down to personal attribute names, serializes the result with Jackson and
 * passes a reader to responseReturnStream. Most failures are logged at debug level and lead to
 * empty groups, an empty file or a 404 rather than to a thrown exception.
 */
package com.talrero.portal.framework.dispatch.handlers.directory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.GetAttributes;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the class as an IDispatchHandler service that is created immediately; the properties
 * give its name, category, security realm and the result serializers it allows.
 */
@Component(
	service = IDispatchHandler.class, 
	property = {
			"name:String=ExportUserAttributesHandler", 
			"category:String=wm_xt_userprofileprovider",
			"securityRealm:String=securityrealm.command.public",
			"allowedResultSerializers:String=text,plain-json,json,true"
	},
	immediate = true
)
public class ExportUserAttributesHandler extends BaseDispatchHandler
{
	//logger
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public static final String HANDLER_NAME = "ExportUserAttributesHandler";
	// These aliases are resolved with acquireURI into the attribute provider things that
	// getUserAttributes queries.
	public static final String PROFILE_ATTRIBUTES_PROVIDER = "pap.user.profile";
	public static final String LDAP_ATTRIBUTES_PROVIDER = "pap.user.ldap";
	public static final String DB_ATTRIBUTES_PROVIDER = "pap.user.db";
	
	// These titles become the top-level keys of the exported JSON object, one for each attribute
	// group.
	public static final String USER_INFORMATION_TITLE = "User Information";
	public static final String USER_PROFILE_ATTR_TITLE = "User Profile";
	public static final String LDAP_ATTR_TITLE = "LDAP Attributes";
	public static final String DB_ATTR_TITLE = "Database Attributes";
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler#activate(java.util.Map)
	 */
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		// Only delegates to the base class; the annotations bind this and deactivate to the
		// component lifecycle.
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}

	/**
	 * Prepares a list of user attributes (Grouped) to be exported on a file
	 */
	@Override
	public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
	{
		try
		{
			IContext context = ContextFactory.acquireContext(request);
			
			String principalParam =  request.getParameter("principalURI");
			
			// A missing or empty parameter falls back to the "user.current" alias.
			if(principalParam == null || principalParam.isEmpty())
			{
				principalParam = "user.current";
			}
			
			IURI principalURI = PortalSystem.getPortalSystem().acquireURI(principalParam);
			
			IDirPrincipal dirPrincipal = null;
			// When the alias does not resolve, dirPrincipal stays null and the request ends in the
			// 404 branch.
			if(principalURI != null)
			{
				dirPrincipal = getDirPrincipal(principalURI);
			}
			
			// A principal that cannot be found and one the caller may not modify both get the same
			// 404.
			if (dirPrincipal != null && checkAccess(context, dirPrincipal.getURI()))
			{
				return exportUserAttributes(context, dirPrincipal, request, response);
			}
			else 
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
		catch (PortalException | IOException e) 
		{
			// Covers PortalException from URI and access lookups and IOException from sendError;
			// in both cases nothing is streamed and DISP_RESPONSE_NONE is returned.
			logger.debug(e.getMessage(), e);
		}
		return DISP_RESPONSE_NONE;
	}
	
	@Override
	protected int responseReturnStream(Reader reader, String contentType, HttpServletRequest request, HttpServletResponse response,
			boolean setContentDisposition, String fullName)
	{

		// The response body is not written here: the reader, its data type and its MIME type go
		// into the presentation data, and DISP_RESPONSE_STREAM tells the caller to stream from
		// there.
		IPresentationData data = PresentationData.getPresentationData(request);
		data.setDataObject(reader);
		data.setDataType(IPresentationData.DATA_READER);
		data.setMimeType(contentType);
		
		if (setContentDisposition) {
			try
			{
				String contentDisposition;
				// The disposition is set as a response header and also stored as a request
				// attribute; if building it fails, the failure is logged and the stream is still
				// returned without the header.
				contentDisposition = getContentDispositon(contentType, request, response, fullName, true);
				response.setHeader("Content-Disposition", contentDisposition);
				request.setAttribute("ResponseContentDisposition", contentDisposition);
			} 
			catch (PortalException e) 
			{
				logger.info(e.getMessage(), e);
			}
		}

		return DISP_RESPONSE_STREAM;
	}
	
	public int exportUserAttributes(IContext context, IDirPrincipal dirPrincipal, HttpServletRequest request, HttpServletResponse response)
	{
		IUserPrivacyService ups = MWSServiceHelper.lookupOSGIService(IUserPrivacyService.class);
		// The names are copied into a new list so that "password" can be removed, which keeps it
		// out of both filtered groups.
		List<String> personalData = new ArrayList<String>(ups.getPersonalAttributeNames());
		personalData.remove("password");		
		
		// The general user information comes from the call with no provider alias. Only this group
		// and the profile group are filtered to personal attribute names, while the LDAP and
		// database groups are exported whole.
		Map<String, Object> userInfoMap = getUserAttributes(context, dirPrincipal, null);
		Map<String, Object> profileMap = getUserAttributes(context, dirPrincipal, PROFILE_ATTRIBUTES_PROVIDER);		
		
		Map<String, Object> attrMap = new HashMap<>();
		attrMap.put(USER_INFORMATION_TITLE, createAttribList(dirPrincipal, filterMap(context, dirPrincipal, userInfoMap, personalData)));
		attrMap.put(USER_PROFILE_ATTR_TITLE, createAttribList(dirPrincipal, filterMap(context, dirPrincipal, profileMap, personalData)));
		attrMap.put(LDAP_ATTR_TITLE, 		createAttribList(dirPrincipal, getUserAttributes(context, dirPrincipal, LDAP_ATTRIBUTES_PROVIDER)));
		attrMap.put(DB_ATTR_TITLE, 			createAttribList(dirPrincipal, getUserAttributes(context, dirPrincipal, DB_ATTRIBUTES_PROVIDER)));		
		
		// If serialization fails, the streamed file is an empty string rather than JSON.
		String fileContents = "";
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			fileContents = mapper.writeValueAsString(attrMap);
		} 
		catch (IOException e) 
		{
			logger.debug(e.getMessage(), e);
		}
		
		StringReader reader = new StringReader(fileContents);
		String fileName = "_personalData.json";
		
		return responseReturnStream(reader, "text/html; charset=utf-8", request, response, true, fileName);
	}
	
	
	// Keeps an entry only if its key is in the filter and its value is non-null with a non-empty
	// string form; for example {email=a@b, phone="", title=X} with filter [email, phone] becomes
	// {email=a@b}.
	private Map<String,Object> filterMap(IContext context, IDirPrincipal dirPrincipal, Map<String, Object> map, List<String> filter)
	{
		Map<String,Object> filteredMap = new HashMap<>();
		Map.Entry<String, Object> entry = null;
		
		for(Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			entry = iterator.next();

			if(entry != null && entry.getValue() != null && !entry.getValue().toString().isEmpty() && filter.contains(entry.getKey()))
			{
				filteredMap.put(entry.getKey(), entry.getValue());
			}
		}


		return filteredMap;
	}
	
	// Turns each map entry into an AttribHolder, so Jackson writes each group as an array of
	// objects built from the holder's getters. The order follows HashMap iteration and is
	// therefore unspecified.
	private List<AttribHolder> createAttribList(IDirPrincipal dirPrincipal, Map<String, Object> attrMap) 
	{
		List<AttribHolder> attrList = new ArrayList<ExportUserAttributesHandler.AttribHolder>();
		for(Map.Entry<String, Object> e : attrMap.entrySet())
			attrList.add(new AttribHolder(e.getKey(), e.getValue()));

		return attrList;
	}
	
	// putAll runs last, so any PortalException, whether from getting the command, resolving the
	// alias or reading the attributes, leaves the returned map empty.
	private Map<String, Object> getUserAttributes(IContext context, IDirPrincipal dirPrincipal, String attrProvider)
	{
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		Map<String, Object> props = new HashMap<String, Object>();
		GetAttributes command;
		IThingID papThingID;
		try 
		{
			command = (GetAttributes) cm.getCommand(context, "getAttributes");
			papThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(attrProvider);	
			props.putAll(command.getAttributes(context, dirPrincipal.getDirectoryURI(), papThingID)); 
		} 
		catch (PortalException e) 
		{
			logger.debug(e.getMessage(), e);
		}

		return props;
	}
	
	// A PortalException from the lookup is logged and gives null, which handle then treats as not
	// found.
	private IDirPrincipal getDirPrincipal(IURI principalURI)
	{
		IDirPrincipal dirPrincipal = null;
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		
		try
		{
			dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
		}
		catch (PortalException e)
		{
			logger.debug(e.getMessage(), e);
		}
		
		return dirPrincipal;
	}
	
	// Returns true only when the mechanics registered for the category implement
	// IPrincipalAttributeMechanics and report that the caller can modify the principal through the
	// profile provider. Otherwise it returns false, so exporting requires modify rights.
	private boolean checkAccess(IContext context, IURI dirPrincipal) throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics mech = mm.getMechanics("wm_xt_userprofileprovider");
		if(mech instanceof IPrincipalAttributeMechanics) 	
		{
			IPrincipalAttributeMechanics attribMech = (IPrincipalAttributeMechanics)mech;
			IThingID principalAttributeProviderID = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
			if(attribMech.canModifyPrincipal(context.getUserID(), dirPrincipal, principalAttributeProviderID))
				return true;
		}

		return false;
	}
	
	// Has a no-argument constructor and getters and setters, so Jackson can serialize it as a
	// bean.
	private static class AttribHolder
	{
		public AttribHolder(){}

		protected String name;
		protected Object val;

		public AttribHolder(String name, Object val)
		{
			setName(name);
			setValue(val);
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public Object getValue()
		{
			return val;
		}

		public void setValue(Object val)
		{
			this.val = val;
		}
	}
}
