package com.talrero.rtl.util;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.jcr.faces.bean.RepositorySessionManager;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jackrabbit.util.Text;

/**
 * Static helpers for portal containers, business policies, principals and the JCR repository. The
 * only state is the logger and the constant key under which the repository session manager is
 * cached.
 */
public class NoodleUtil
{

	public static final String SESSION_KEY_JCR_MGR	= "Noodle.RepoSessionMgr";
	
	/** Maximum length for name. */
	public static final int MAX_NAME_LENGTH = 100;
	
	static Log s_log = LogFactory.getLog(NoodleUtil.class);
	
	/**
	 * Creates a child of parentFolderID whose name is made unique among its primary children.
	 * Returns null and creates nothing when parentFolderID is null. properties must not be null,
	 * because it is copied with putAll.
	 */
	public static IThingID createObjectInFolder(IThingID parentFolderID, String objectName, String xTypeName, Map<String, Object> properties, String ownerID)
	throws Exception
	{
		IThingID newObjectID = null;
		
		if (parentFolderID != null)
		{
			IContext context = ContextFactory.acquireContext(true);
			
			IContext userContext = context;
			if (StringTools.notEmpty(ownerID))
			{
				// With an owner given, the child is created in that user's context rather than the
				// current one.
				userContext = ContextFactory.acquireContext(ownerID);
			}
			
			String name = makeUniqueName(parentFolderID, objectName);
			
			Map<String, Object> thingProps = new HashMap<String, Object>();
			// The caller's properties are copied first, so the computed name and xtype always
			// replace any entries under the same keys.
			thingProps.putAll(properties);
			thingProps.put("name", name);
			thingProps.put("xtype", xTypeName);
			
			IContainerPolicy containerPolicy = NoodleUtil.getContainerPolicy(parentFolderID);
			
			newObjectID = containerPolicy.createChild(userContext, parentFolderID, thingProps);
		}
		
		return newObjectID;
	}

	/**
	 * Returns name unchanged when parentNode is null. name must not be null. The first check uses
	 * the name exactly as passed, so a free name comes back untouched.
	 */
	public static String makeUniqueName(Node parentNode, String name)
	throws Exception
	{
		String originalName = name;
		if (parentNode != null)
		{
			//if the name is in the format 'name(digit)' then do the
			//postfixing with a 'name(digiti+1)'
			if (name.length() > 0 && name.charAt(name.length() - 1) == ')')
			{
				int startPostfix = name.lastIndexOf("(");
				
				if(startPostfix != -1)
				{
					originalName = name.substring(0, startPostfix);
				}
			}
			
			int originalNameLength = originalName.length();
			int number = 0;
			
			while(true)
			{
				if (parentNode.getNodes(name).getSize()>0)
				{
					name = originalName;
					
					String postfix = "(" + ++number + ")";
					
					int postfixLength = postfix.length();
					
					// The base is cut so that base plus postfix stays within MAX_NAME_LENGTH. For
					// example, a 99-character base with "(1)" keeps 97 characters, giving exactly
					// 100. An over-long name that does not collide is returned at its full length.
					if(originalNameLength + postfixLength > NoodleUtil.MAX_NAME_LENGTH)
					{
						name = name.substring(0, NoodleUtil.MAX_NAME_LENGTH - postfixLength);
					}
					
					name += postfix;
				}
				else
				{
					break;
				}
			}
		}
		
		return name;
	}
	
	/**
	 * Same numbering and length rules as the JCR variant, checked against the container's primary
	 * children. name must not be null.
	 */
	public static String makeUniqueName(IThingID containerId, String name)
	throws PortalException
	{
		String originalName = name;
		
		//if the name is in the format name<digit>, then do the postfixing with
		//name<digiti+1>
		if (name.length() > 0 && name.charAt(name.length() - 1) == ')')
		{
			int startPostfix = name.lastIndexOf("(");
			
			if(startPostfix != -1)
			{
				originalName = name.substring(0, startPostfix);
			}
		}
		
		int originalNameLength = originalName.length();
		int number = 0;
		
		while (true)
		{
			if (getPrimaryChild(containerId, name) != null)
			{
				name = originalName;
				
				String postfix = "(" + ++number + ")";
				
				int postfixLength = postfix.length();
				
				if(originalNameLength + postfixLength > NoodleUtil.MAX_NAME_LENGTH)
				{
					name = name.substring(0, NoodleUtil.MAX_NAME_LENGTH - postfixLength);
				}
				
				name += postfix;
			}
			else
			{
				break;
			}
		}
		
		return name;
	}
	
	
	public static IThingID getPrimaryChild(IThingID parentFolder, String objectName)
	throws PortalException
	{
		// get the container mechanics
		IContainerMechanics containerMechanics = getContainerMech(parentFolder);
		// If no mechanics are found for parentFolder, this call throws a NullPointerException.
		return containerMechanics.getPrimaryChild(parentFolder, objectName);
	}
	
	/** 
	 * Get the folder with the specified name.
	 * @param parentFolder ID for parent folder
	 * @param folderName Name of folder
	 * @param create True to create if not found
	 * @param userID Name of user owner if creating.
	 * @return Primary ID for folder or null if not found.
	 * @throws Exception
	 */
	public static IThingID getFolder(IThingID parentFolder, String folderName, boolean create, String userID)
	throws Exception
	{
		IThingID folderID = null;
		
		// get the container mechanics
		IContainerMechanics containerMechanics = getContainerMech(parentFolder);
		if (containerMechanics != null)
		{
			folderID = containerMechanics.getPrimaryChild(parentFolder, folderName);
			if (folderID != null)
			{
				//make sure its not deleted
				if(folderID.getThing() == null ||
				   folderID.getThing().getState() != 1)
				{
					folderID = null;
				}
			}
			
			if (folderID == null && create)
			{
				// The new folder is created with no extra properties. userID, when not empty,
				// becomes the creating user.
				folderID = NoodleUtil.createObjectInFolder(parentFolder, folderName, "folder", Collections.<String, Object>emptyMap(), userID);
			}
		}
		else
		{
			s_log.error("Failed to obtain container mechanics for parentFolder: " + parentFolder);
		}
		
		return folderID;
	}
	
	/** 
	 * Helper to get named child node or create this child if not found.
	 * @param jcrSession The current JCR session from getJcrSession().
	 * @param parentNode Parent node
	 * @param name Name of node
	 * @param create Not used; a missing node is always created.
	 * @param jcrType The JCR type for a new node.
	 * @return Current of new node.
	 * @throws Exception
	 */
	public static Node getOrCreateChildNode(Session jcrSession, Node parentNode, String name, boolean create, String jcrType)
	throws Exception
	{
		Node childNode = null;
		if (parentNode != null)
		{
			NodeIterator nodeIter = parentNode.getNodes(name);
			if (nodeIter != null)
			{
				if(nodeIter.hasNext())
				{
					childNode = nodeIter.nextNode();
				}
			}
			if (childNode == null)
			{
				// A missing node is added even when create is false. The save goes through the
				// parent node's own session, not jcrSession.
				childNode = parentNode.addNode(name, jcrType);
				parentNode.getSession().save();
			}
		}
		
		return childNode;
	}
	
	public static IListView<? extends IView> getSortedChildren(IThingID containerID)
	throws PortalException
	{
		IListView<? extends IView> listView = null;
		
		IContext context = getCurrentContext();
		
		IContainerPolicy containerPolicy = getContainerPolicy(containerID);
		
		// The returned cookie is discarded.
		containerPolicy.getPagingCookie(context, containerID, "tabList", 0, 100, "sortid", "ascending", true);
		
		// The numeric arguments are passed to the policy as they stand.
		listView = containerPolicy.listChildren(context, containerID, "tabList", 3, 1, 1000, true);
		
		return listView;
	}
	
	public static String getCurrentUserID()
	{
		String userID = null;
		
		try
		{
			// Does not force a context, so the Faces remote user is used when no portal context
			// exists.
			IContext context = ContextFactory.acquireContext(false);
			if(context != null)
			{
				userID = context.getUserName();
			}
			else 
			{
				// fall back to the user of the current faces request
				FacesContext facesContext = FacesContext.getCurrentInstance();
				if (facesContext!=null) {
					userID = FacesContext.getCurrentInstance().getExternalContext().getRemoteUser();
				}
			}
		}
		catch (PortalException e)
		{
			s_log.error("Failed to obtain current userID", e);
		}
		
		if (userID != null)
		{
			// lets convert to lower case...
			userID = userID.toLowerCase();
		}
		
		return userID;
	}
	
	public static IThingID getCurrentUser()
	throws PortalException
	{
		IContext context = getCurrentContext();
		return context.getUserID();
	}
	
	public static IURI getUriForID(String id) throws ContentProviderException {
		try {
			// First, assume that this is a path
			IURI uri=PortalSystem.getPortalSystem().resolveURIByPath(id);
			
			// If we succeed, yay!
			if(uri!=null) {
				return(uri);
			}
			
			// Not found, maybe it's a numeric thing ID.
			try {
				// A string that is neither a resolvable path nor an integer ends in
				// ContentProviderException, not in a null return.
				int dbID=Integer.parseInt(id);
				IMetaManager mm=PortalSystem.getComponentProvider(IMetaManager.class);
				return(mm.getDefaultContext().getThingIDService().convertToCurrentFormat(dbID));
			}
			catch(NumberFormatException e) {
				// Still no luck
				throw new ContentProviderException("ID not found: "+id);
			}
		}
		catch(PortalException e) {
			throw new ContentProviderException(e);
		}
	}
	
	/** Confirm current user has access to the object specified with the URI. */
	public static boolean canUser(IURI objectURI, String accessRight)
	throws Exception
	{
		// Get the current context
		IContext context = getCurrentContext();
		
		return canUser(context, objectURI, accessRight);
	}
	
	/** Confirm specified user has access to the object specified with the URI. */
	public static boolean canUser(IContext context, IURI objectURI, String accessRight)
	throws Exception
	{
		IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		
		// Find the biz policy
		IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(objectURI);
		
		// Check if we can use...
		boolean canUser = false;
		// Any policy that is not an IBasicPolicy, including null, denies access.
		if (bizPolicy instanceof IBasicPolicy)
		{
			canUser = ((IBasicPolicy)bizPolicy).canUser(context, objectURI, accessRight, null);
		}
		
		return canUser;
	}
	
	/** Confirm current user has access to the object specified with the objectURI. */
	public static boolean canUser(String objectURI, String accessRight)
	throws Exception
	{
		IURI uri = getUriForID(objectURI);
		if(uri==null) {
			return false;
		}
		return canUser(uri, accessRight);
	}
	
	public static IView getView(IURI uri) 
	throws PortalException
	{
		IView thisView = null;
		if (uri != null)
		{
			IContext context = getCurrentContext();
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IViewablePolicy viewable = (IViewablePolicy) bpm.getBizPolicy(uri);
			try
			{
				// Returns null when the policy is missing or the current user lacks the "view"
				// right. Checked exceptions from the access check are wrapped in PortalException.
				if(viewable!=null && canUser(uri, "view"))
				{
					thisView = viewable.view(context, uri);
				}
			}
			catch (PortalException e)
			{
				throw e;
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new PortalException(e);
			}
		}
		
		return thisView;
	}
	
	public static IView getView(String uriString) 
	throws PortalException
	{
		IView thisView = null;
		String baseURI;
		if (StringTools.notEmpty(uriString)) {
			
			if ( uriString.startsWith("/") ) {
				//Get rid of the first slash so that it will be considered as a friendly URL
				uriString = uriString.substring( 1 );
			}
			
			//remove query string from uri to acquire it
			if(uriString == null || uriString.indexOf("?") <= -1)
			{            	
				baseURI = uriString;
			}
			else
			{   
				
				baseURI = StringTools.getFirstSegment(uriString,"?");
			}                
			
			IURI uri = PortalSystem.getPortalSystem().acquireURI(baseURI);
			if (uri != null){
				thisView = getView(uri);
			}
		}
		return thisView;
	}
	
	/** Locate the shortest friendly URL for the current URI. */
	public static String getFriendlyURL(IURI uri) 
	throws PortalException
	{
		String shortest = null;
		
		IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IAliasMechanics aliasMechanics = (IAliasMechanics) mechanicsManager.getMechanics("alias");
		Collection<IAliasKey> aliases = aliasMechanics.lookupAliasKeys(uri);
		if (aliases != null)
		{
			for (IAliasKey alias : aliases) 
			{
				String name = alias.getKeyName();
				// The first alias found wins among aliases of equal length.
				if (shortest == null || shortest.length() > name.length())
				{
					shortest = name;
				}
			}
		}
		
		if (shortest == null)
		{
			// With no alias, the plain URI string is used. The result always starts with "/".
			shortest = uri.toString();
		}
		
		if (shortest.startsWith("/") == false)
		{
			shortest = "/" + shortest;
		}
		
		return shortest;
	}
	
	public static IContainerPolicy getContainerPolicy(IThingID containerID)
	throws PortalException
	{
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		return (IContainerPolicy) bpm.getBizPolicy(containerID);
	}

	public static IContainerMechanics getContainerMech(IThingID containerID)
	throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (IContainerMechanics) mm.getMechanics(containerID);
	}
	
	/** @deprecated Use bizPolicyManager directly. */
	@Deprecated
	public static IBasicPolicy getBasicPolicy()
	throws PortalException
	{
		IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
		return (IBasicPolicy) bizPolicyManager.getBizPolicy("basic");
	}
	
	public static ICommandManager getCommandManager()
	throws PortalException
	{
		return PortalSystem.getComponentProvider(ICommandManager.class);
	}
	
	public static String getXTypeName(IThingID thingID) {
		return thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
	}
	
	public static IContext getCurrentContext()
	throws PortalException
	{
		return ContextFactory.acquireContext(true);
	}

	public static IThingID getDirPrincipalThingId(IContext context, String principalID)
	throws PortalException
	{
		IThingID principalThingID = null;
		IPrincipalProvider model = PrincipalModelFactory.createPrincipalModelFromID(principalID);
		if (model != null)
		{
			String principalURI = model.getPrincipalURIAsString();
			principalThingID = getPrincipalThingID(context, principalURI);
		}
		return principalThingID;
	}

	public static IThingID getPrincipalThingID(IContext context, String principalURI)
	throws PortalException
	{
		IThingID principalThingID = null;
		
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		
		IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)bpm.getBizPolicy("directorysystem");
		
		IURI uri = PortalSystem.getPortalSystem().acquireURI(principalURI);
		if (uri != null)
		{
			// Make sure the principal still exists
			IDirPrincipal dirPrincipal = dirSystemBizPolicy.lookupPrincipalByURI(context, uri);
			if (dirPrincipal != null)
			{
				principalThingID = dirPrincipal.getDirectoryPrincipalID();
			}
		}
		
		return principalThingID;		
	}
	
	
	public static IThingID getUserHomeFolder(String userID)
	throws PortalException
	{
		IThingID folderThingID = null;
		IUser user = null;
		
		if (StringTools.notEmpty(userID))
		{
			// we have a user id, so lets acquire the user from the system
			IContext userContext = ContextFactory.acquireContext(userID);
			if (userContext != null)
			{
				// userID is converted to its principal URI first. If it does not resolve, this ends in
				// ContentProviderException below.
				IThingID userThingID = getDirPrincipalThingId(userContext, userID);
				if (userThingID != null)
				{
					user = (IUser) userThingID.getThing();
				}
			}
			else
			{
				throw new PortalException("Unable to aquire context for user: " + userID);
			}
		}
		else
		{
			// we do not have a user id, so use the user of the current context
			IContext context = ContextFactory.acquireContext(true);
			IThingID userThingID = context.getUserID();
			if (userThingID != null)
			{
				user = (IUser) userThingID.getThing();
			}
		}
		
		if (user != null)
		{
			// Returns the user's owned folder of kind 1.
			folderThingID = user.getOwnedFolderID(1);
		}
		else
		{
			// lets raise an exception as we failed to obtain the user 
			throw new ContentProviderException("Unable to locate home folder for user: " + userID);
		}
		
		return folderThingID;
	}
	
	/**
	 * Get the JCR repository session manager.
	 * The manager is cached as an attribute of the current context when one is available.
	 */
	public static RepositorySessionManager getJcrSessionManager()
	throws Exception
	{
		IContext context = ContextFactory.acquireContext(false);
		
		RepositorySessionManager sessionMgr = null;
		if (context != null)
		{
			// Cached as a context attribute at scope 1. Without a context, every call builds a
			// fresh manager that is not cached.
			sessionMgr = (RepositorySessionManager)context.getAttribute(SESSION_KEY_JCR_MGR, IContext.SCOPE_SESSION);
		}
		
		if (sessionMgr == null)
		{
			sessionMgr = new RepositorySessionManager() {			
				public Repository getRepository() {
					// The repository is looked up lazily through JNDI on first use. On a naming
					// failure the error is logged and reported, and null is returned.
					if (fRepository == null) {
						try {
							// get InitialContext
							InitialContext ctx = new InitialContext();
							fRepository = (Repository)ctx.lookup("java:jcr/mwsRepository");
							fWorkspaceName="mws";
						}
						catch(NamingException ne) {
							LogUtils.log(LogUtils.LEVEL_ERROR, ne.getMessage(), ne);
							error(ne);
						}
					}
					return fRepository;
				}
			};
			
			if (context != null)
			{
				context.setAttribute(SESSION_KEY_JCR_MGR, sessionMgr, IContext.SCOPE_SESSION);
			}
		}
		
		return sessionMgr;
	}
	
	/** Get the current jcr session from the repository session manager returned by getJcrSessionManager.*/
	public static Session getJcrSession()
	throws Exception
	{
		return getJcrSessionManager().getCurrentSession();
	}
	
	
	public static String encodePath(String path) {
		// escape any illegal characters that appear in the name
		// of a path element
		String[] names = Text.explode(path, '/', true);
		StringBuffer encoded = new StringBuffer(path.length());
		for (int i = 0; i < names.length; i++) {
			// retrieve (optional) index
			String index = null;
			// The "[n]" same-name-sibling index is split off so it is kept verbatim rather than
			// escaped. For example, "a:b[2]" escapes only "a:b" and then appends "[2]".
			int idx = names[i].indexOf('[');
			if (idx != -1) {
				index = names[i].substring(idx);
				names[i] = names[i].substring(0, idx);
			}
			encoded.append(Text.escapeIllegalJcrChars(names[i]));
			// append index as-is (if present)
			if (index != null) {
				encoded.append(index);
			}
			if (i < names.length - 1) {
				encoded.append('/');
			}
		}        
		return encoded.toString();
	}
}
