package com.talrero.portal.service.whitelist;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.util.NoodleUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides a public static service that checks a url to see if 
 * it is valid according to a server white list, also maintained 
 * the cached white list. 
 */
public class ServerWhiteListProvider
{
	/**
	 * The alias used to locat the storage object used to store the
	 * Whitelist.
	 */
	protected static final String STORAGE_OBJECT_ALIAS = "redirect.whitelist";
	
	/**
	 * The name of the storage object. 
	 */
	protected static final String STORAGE_OBJECT_NAME = "Redirection Whitelist";
	
	/**
	 * The name of the folder used to store the white list. 
	 */
	protected static final String STORAGE_FOLDER_NAME = "Whitelist Storage";
	
	/**
	 * The reserved hosts that are always allowed.
	 */
	protected static List<String> sReservedHosts = null;
	
	/**
	 * Validate a URL to ensure that its server is in the
	 * server white list.
	 * @param urlToValidate the URL to validate. 
	 * @param request
	 * @return true if url is valid.
	 * @throws PortalException
	 */
	public static boolean validateURL(String urlToValidate, HttpServletRequest request) throws PortalException
	{
		// Default return is false if do not pass through this flow. 
		boolean valid = false;
		
		// Null or empty targets pass without any further checks.
		if (StringTools.isEmpty(urlToValidate)) 
		{
			// Empty urls are always allowed.
			valid = true;
		}
		else
		{
			// Decoding comes first so that an encoded "//" or "/" prefix is seen by the checks
			// below.
			urlToValidate = URLEncoder.encoder().decode(urlToValidate);
			
			// The literal "currentRequestURL" is replaced by the URL stored in the session; if
			// none is stored, the literal goes on and is checked as it is.
			if ("currentRequestURL".equals(urlToValidate) && request != null)
			{
				String currentRequestUrl =	(String) request.getSession().getAttribute("portal.presentation.current.request.url");
				if(StringTools.notEmpty(currentRequestUrl))
				{
					urlToValidate = currentRequestUrl;
				}
			}

			// A scheme-relative URL gets the request's scheme so that URL can parse it. This
			// branch reads request without a null check.
			if (urlToValidate.startsWith("//") || urlToValidate.startsWith("/\\"))
			{
				urlToValidate = String.format("%s:%s", request.getScheme(), urlToValidate);
			}
			else if (urlToValidate.startsWith("/"))
			{
				// Return always. Internal urls can never go to the internet. 
				return true;
			}

			try
			{
				URL url = new URL(urlToValidate);
				String server = url.getHost();
				// A URL with an empty host leaves valid false.
				if (StringTools.notEmpty(server))
				{
					// See if this page was built by an internal link. 
					// If it is, allow the request. 
					if (request != null && server.equals(request.getServerName()))
					{
						valid = true;
					}
					else
					{
						valid = isServerInWhitelist(server);
					}
				}
			}
			catch (MalformedURLException ex)
			{
				// A string that does not parse as a URL is treated as a possible alias. It is
				// accepted if it has no scheme and the request already resolved an alias, or if the
				// alias lookup gives a non-empty value.
				if (request != null)
				{
					IAliasValue requestAliasValue  = (IAliasValue) request.getAttribute("portal.alias.value");
					if(requestAliasValue != null && !urlToValidate.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
					{
						return true;
					}
				}

				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IAliasMechanics aliasMech = (IAliasMechanics) mm.getMechanics("alias");
				IAliasValue aliasValue = aliasMech.lookupAlias(urlToValidate);
				
				if(aliasValue != null && StringTools.notEmpty(aliasValue.getValue()))
				{
					valid = true;
				}
			}
		}
		
		return valid;
	}
	
	public static List<String> getReservedHosts() throws PortalException
	{
		// Lazily built and never rebuilt, so a change to the front-end URL needs a restart. The
		// unsynchronized check can build the list more than once under concurrency.
		if (sReservedHosts == null)
		{
			sReservedHosts = new ArrayList<String>(3);
			
			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
			String frontEndUrlString = cp.getFrontEndUrl().toString();
			try
			{
				// Make sure the hostname of the front end url is always in the list. 
				URL frontEndURL = new URL(frontEndUrlString);
				String frontEndHost = frontEndURL.getHost();
				sReservedHosts.add(frontEndHost);
			}
			catch (Exception ex)
			{
				// An unparsable front-end URL fails the call and leaves the list holding only the
				// entries added so far.
				throw new PortalException(ex);
			}
			sReservedHosts.add("localhost");
			sReservedHosts.add("127.0.0.1");
		}

		return sReservedHosts;
	}
	
	/**
	 * Is the provided server in the white list. The provided server name
	 * must match one of the names in the list. No pattern matching is 
	 * performed. 
	 * @param server the server to check. 
	 * @return true if the server name is in the white list. 
	 * @throws PortalException on error. 
	 */
	public static boolean isServerInWhitelist(String server) throws PortalException
	{
		// Matching is exact apart from case; there are no wildcards or subdomain matching.
		boolean isInList = false;
		List<String> serverList = loadServerWhitelist();
		for (String serverToMatch : serverList)
		{
			if (StringTools.equals(serverToMatch, server, true))
			{
				isInList = true;
			}
		}
		return isInList;
	}
	
	/**
	 * Load the server white list. 
	 * @return the server white list. 
	 * @throws PortalException on error. 
	 */
	public static List<String> loadServerWhitelist() throws PortalException
	{
		// The list is rebuilt from storage on every call, so store changes apply at once, at the
		// cost of a read on every check.
		List<String> exprList = new ArrayList<String>();
		IThingID storageThingID = getStorageThingID();
		String whiteListString = storageThingID.getThing().getInfo();
		exprList = new ArrayList<String>(ListTools.stringToList(whiteListString));

		// Make sure the reserved hosts are in the list. 
		for (String reservedHost : getReservedHosts())
		{
			// Reserved hosts are appended only when missing, so the stored list never needs to
			// carry them.
			if (!exprList.contains(reservedHost))
			{
				exprList.add(reservedHost);
			}
		}

		return exprList;
	}
	
	/**
	 * Store the server white list. 
	 * @param serverWhiteList the white list to store. 
	 * @throws PortalException on error. 
	 */
	public static void storeServerWhiteList(List<String> serverWhiteList) throws PortalException
	{
		// A null list is ignored and leaves the stored list unchanged.
		if (serverWhiteList != null)
		{
			IThingID storageThingID  = getStorageThingID();
			if (storageThingID == null)
			{
				throw new PortalException(Service.class, "POP.004.0205");
			}
			
			//Prepare the properties
			Map<String, Object> props = new HashMap<String, Object>();
			String listString = ListTools.listToString(serverWhiteList);
			// The list is kept as the storage object's info string, the same property that
			// loadServerWhitelist reads back.
			props.put("info", listString);

			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(storageThingID);
			if (bizPolicy instanceof IBasicPolicy)
			{
				// The update runs with the context returned by acquireContext(true).
				IContext currentContext = ContextFactory.acquireContext(true);
				((IBasicPolicy)bizPolicy).updateProperties(currentContext, storageThingID, props);
			}
			else
			{
				throw new PortalException(Service.class, "POP.004.0207");
			}
		}
	}

	/**
	 * Get the storage object ID used to store the whilelist. 
	 * @return The thingID to the storage object
	 * @throws PortalException on error.
	 */
	protected static IThingID getStorageThingID() throws PortalException
	{
		IThingID storageObject = null;

		IURI storageURI = PortalSystem.getPortalSystem().acquireURI(STORAGE_OBJECT_ALIAS);
		// An alias that resolves to something other than an IThingID makes this return null.
		if (storageURI != null)
		{
			if (storageURI instanceof IThingID)
			{
				storageObject = (IThingID) storageURI;
			}
		}
		else
		{
			try
			{
				IThingID systemFolder = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.system");
				IThingID storageFolder = NoodleUtil.getFolder(systemFolder, STORAGE_FOLDER_NAME, true, "sysadmin");
				storageObject = NoodleUtil.getPrimaryChild(storageFolder, STORAGE_OBJECT_NAME);
				if (storageObject == null)
				{
					//Prepare the properties
					Map<String, Object> props = new HashMap<String, Object>();
					storageObject = NoodleUtil.createObjectInFolder(storageFolder, STORAGE_OBJECT_NAME, "basic", props, "sysadmin");

					IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
					IAliasMechanics aliasMech = (IAliasMechanics) mm.getMechanics("alias");
					aliasMech.createAlias(STORAGE_OBJECT_ALIAS, storageObject, true);
				}
			}
			catch (Exception ex)
			{
				throw new PortalException(ex);
			}
		}

		return storageObject;
	}
}
