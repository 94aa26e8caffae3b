/*
 * Reads and writes attributes of directory principals by finding the right attribute provider and
 * delegating to it, as an OSGi mechanics component. Attribute reads are cached in the current
 * request's IContext when one exists: getAllAttributes merges the results of each provider
 * registered for the principal's type, then adds the provider resolved from a null id. A null
 * provider id resolves to the principal's own directory service, or to the role system's default
 * provider for a role with no service. Modify permission is granted by an optional
 * self-modification hook, then the admin user, then a rights bit from access mechanics. Change
 * events replace password values with a mask before they are raised.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalChangedEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalChangedEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalModifyEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IPrincipalAttributeProviderEx;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

	/**
 * This extension point performs common logic on the received inputs and forwards certain actions
 * to the appropriate service, such as saving changes back to the given IPrincipalAttributeProvider
 * 
 * Acts as a default implementation.
 */
@Component(
	service = {IPrincipalAttributeMechanics.class, IMechanics.class},
	property = {"name:String=principalattribute", "category:String=dir"},
	immediate = true
)

public  class  PrincipalAttributeMechanics extends PortletMechanics implements IPrincipalAttributeMechanics
{
    /*************************************************************************
     * Private Variables
     */
    
	/** Simple mask for password attribute when firing modify principal events */
	private static final String PASSWORD_MASK = "********";
    
	// Logger tagged with the "directory" and "mechanics" categories; here it only writes the debug
	// messages in getAttributeNames.
	private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] {"directory", "mechanics"});
	
	/*************************************************************************
     * Construction & Destruction
     */


	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		// Passes the component configuration to PortletMechanics, which may throw
		// InitializationException.
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
    /*
     * Core Functionality
     */

    public Map<String, Object> getAllAttributes(IURI principalURI) throws PortalException 
    {
    	Map<String, Object> attrs = null;
    	// The context may be null, and then both the cache read and the cache write below are
    	// skipped.
    	IContext context =  ContextFactory.acquireContext(false);
    	
    	// The "allattrs:" prefix keeps the merged map apart from the per-provider entries in
    	// getAttributes, whose keys start with a class name; a principal URI u is cached under
    	// "allattrs:u".
    	String cacheKey = "allattrs:" + principalURI.toString();
    	if (context != null) {
    		// A map cached earlier in the same request is returned as is, without asking the
    		// providers again.
    		attrs = (Map<String, Object>) context.getAttribute(cacheKey, IContext.SCOPE_REQUEST);
    	}
        if (attrs == null) {
        	attrs = _getAllAttributes(principalURI);
    
        	// Only a non-null result is stored, so the next call in this request finds it in the
        	// cache.
        	if ((context != null) && (attrs != null)) {
        		context.setAttribute(cacheKey, attrs, IContext.SCOPE_REQUEST);
        	}
        }
        
        return attrs;
    }
    
    private Map<String, Object> _getAllAttributes(IURI principalURI) throws PortalException 
    {
        Map<String, Object> attrs = new HashMap<String, Object>();
        // The principal is looked up to get its type, which selects the providers registered for
        // it.
        IDirPrincipal dirPrincipal  = (IDirPrincipal) getDirSystem().lookup(principalURI);

        IThingIDList thingIDList = getDirSystem().getPrincipalAttributeProviders(dirPrincipal.getType());

        //If there are any paps applicable to this user collect their attributes
        for (Iterator<IThingID> it = thingIDList.getList().iterator(); it.hasNext(); ) {
            IThingID thingID = it.next();
            
            Map<String, Object> temp = getAttributes(principalURI, thingID);
            if (temp != null) {
            	// putAll overwrites existing keys, so when two providers return the same attribute
            	// name, the one merged later wins.
            	attrs.putAll(temp);
            }
        }
        	
    	// The provider resolved from a null id is merged last, so its values override the others:
    	// if a registered provider gives mail=a and this one gives mail=b, the result holds
    	// mail=b.
    	Map<String, Object> temp = getAttributes(principalURI, null);
    	if (temp != null) {
    		attrs.putAll(temp);
    	}
    	
        return attrs;
    }

    public Map<String, Object> getAttributes( IURI principalURI, IThingID principalAttributeProviderID ) throws PortalException 
    {
    	// Returns null rather than throwing when no provider resolves; _getAllAttributes skips
    	// such a result.
    	IPrincipalAttributeProvider principalAttributeProvider = getPrincipalAttributeProvider(principalURI, principalAttributeProviderID);
        if (principalAttributeProvider == null) {
        	return null;
        }

        Map<String, Object> attributes = null;
        // The key is the provider's simple class name followed directly by the URI, so FooProvider
        // with URI u gives "FooProviderU"-style keys such as "FooProvider"+u; providers whose
        // classes share a simple name share one entry.
        String cacheKey = StringTools.getLastSegment(principalAttributeProvider.getClass().getName(), ".") 
        						+ principalURI.toString();
        IContext context =  ContextFactory.acquireContext(false);
        
        if (context != null) {
        	attributes = (Map<String, Object>) context.getAttribute(cacheKey, IContext.SCOPE_REQUEST);
        }
        
        if (attributes == null) {
        	// The provider is only asked on a cache miss or when there is no context.
        	attributes = principalAttributeProvider.getAttributes(principalURI);
        }
        
        if (context != null) {
        	// The map is stored after each call, including on a cache hit, so later calls in the
        	// same request reuse it.
        	context.setAttribute(cacheKey, attributes, IContext.SCOPE_REQUEST);
        }

        return attributes;
    }

    public Object getAttribute( IURI principalURI, IThingID principalAttributeProviderID, String attrName ) throws PortalException 
    {
    	// Returns null when the principal is not found or is not yet initialized, before any
    	// provider is resolved.
    	if (!isPrincipalValid(principalURI)) {
    		return null;
    	}
        IPrincipalAttributeProvider principalAttributeProvider = getPrincipalAttributeProvider(principalURI, principalAttributeProviderID);

        if (principalAttributeProvider != null) {
        	return principalAttributeProvider.getAttribute(principalURI, attrName);
        }
        else {
        	// Unlike getAttributes, a missing provider here raises PortalException instead of
        	// returning null.
        	throw new PortalException("Failed to get attribute provider for principalURI=" + principalURI + ", attrName=" + attrName);
        }
    }
    
    
    public Map<String, TypedAttribute> getTypedAttributes(IURI principalURI, IThingID principalAttributeProviderID) throws PortalException
    {
    	Map<String, TypedAttribute> attrMap = null;
    	
    	// The provider id is looked up directly, without the null-id fallback of
    	// getPrincipalAttributeProvider.
    	IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
    	IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);
    	// Typed values come only from providers that implement IPrincipalAttributeProviderEx; any
    	// other provider yields a null map.
    	if ((provider != null) && (provider instanceof IPrincipalAttributeProviderEx)) {
    		attrMap = ((IPrincipalAttributeProviderEx)provider).getTypedAttributes(principalURI);
    	}
    	
    	return attrMap;
    }
    
    public Object getTypedAttribute(IURI principalURI, IThingID principalAttributeProviderID, String attrName) throws PortalException
    {
    	TypedAttribute typedAttrib = null;
    	
    	// Same lookup as getTypedAttributes; the TypedAttribute is returned as an Object, or null
    	// when the provider lacks typed support.
    	IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
    	IPrincipalAttributeProvider provider = dirSystem.getPrincipalAttributeProvider(principalAttributeProviderID);
    	if ((provider != null) && (provider instanceof IPrincipalAttributeProviderEx)) {
    		typedAttrib = ((IPrincipalAttributeProviderEx)provider).getTypedAttribute(principalURI, attrName);
    	}
    	
    	return typedAttrib;
    }    

    public List<String> getAttributeNames( IURI principalURI, IThingID principalAttributeProviderID ) throws PortalException
    {
    	// Collections.emptyList is immutable, so callers that get this empty result cannot add to
    	// it.
    	List<String> result = Collections.emptyList();
        IDirPrincipal dirPrincipal  = (IDirPrincipal) getDirSystem().lookup(principalURI);
        
        if (null == dirPrincipal) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("can't find dirPrincipal for principal URI: {}", principalURI);
        	}
        	return result;
        }
        
        IPrincipalAttributeProvider attrProvider = getPrincipalAttributeProvider(principalURI, principalAttributeProviderID);
        
        if (null == attrProvider) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("can't find attrProvider for principal URI: {}; principalAttributeProviderID: {}", principalURI, principalAttributeProviderID);
        	}
        	return result;
        }
        
        // The principal's type is passed along so the provider can list the names that apply to
        // that type.
        return attrProvider.getAttributeNames(dirPrincipal.getType(), principalURI);
        
    }
    
    public List<String> getAttributeTitles( IURI principalURI, IThingID principalAttributeProviderID, Locale currentLocale ) throws PortalException
    {
        // The principal is resolved for its type, which is passed with the locale to the resolved
        // provider's title lookup.
        IDirPrincipal dirPrincipal  = (IDirPrincipal) getDirSystem().lookup(principalURI);
        
        return getPrincipalAttributeProvider(principalURI, principalAttributeProviderID).getAttributeTitles(dirPrincipal.getType(), principalURI, currentLocale);
    }
    
    
    public boolean canModifyPrincipal(IThingID userID, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException, PortalAccessException 
    {
    	IDirPrincipal dirPrincipal = (IDirPrincipal)PortalSystem.getDirectoryProvider().lookup(principalURI);
    	IThingID dirPrincipalThing = dirPrincipal.getDirectoryPrincipalID();
    	
    	// A user may edit their own principal only when allowSelfModification agrees, and its
    	// default here returns false.
    	if (userID.equals(dirPrincipalThing) && allowSelfModification(dirPrincipal)) {
    		return true;
    	}
    	
    	//admin is allowed to make all modifications
        IThingID adminUserID = userID.getMetaContext().getUserService().getAdminUserID();
        // The admin user from the user service may modify any principal, whatever the provider
        // grants.
        if (adminUserID.equals(userID)) return true;

    	//make sure we don't pass a null principalAttributeProviderID into getAccess
        if (principalAttributeProviderID == null) { 
            principalAttributeProviderID = dirPrincipal.getDirectoryServiceThingID();
        }
        
        // ==> see if the PrincipalAttributeProvider allows modifications
        IAccessMechanics access = getAccessMechanics();
        // Rights are asked of access mechanics for the provider thing, not for the principal
        // itself.
        int rights = access.getAccess(principalAttributeProviderID, userID, null);
        // Tests only the bit worth 16: rights 19 gives 19 & 16 = 16 and true, while rights 15
        // gives 0 and false.
        return ((rights & 0x10) == 16);

    }

    public void checkModifyPrincipal(IThingID userID, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException, PortalAccessException 
    {
    	if (!canModifyPrincipal(userID, principalURI, principalAttributeProviderID)) {
    		// Stays null when the principal cannot be found, so the exception then carries no
    		// principal thing.
    		IThingID dirPrincipalThing = null;
    		
    		IDirPrincipal dirPrincipal = (IDirPrincipal)PortalSystem.getDirectoryProvider().lookup(principalURI);
    		if (dirPrincipal != null) {
    			dirPrincipalThing = dirPrincipal.getDirectoryPrincipalID();
    		}
    		
    		throw new PortalAccessException(Mech.class, "POP.003.0034", userID, dirPrincipalThing);
    	}
    }

    
    public void modifyPrincipal( IURI principalURI, String attrName, Object attrValue, IThingID principalAttributeProviderID) throws PortalException 
    {
        // Writes through the resolved provider with no access check of its own;
        // checkModifyPrincipal is a separate call.
        getPrincipalAttributeProvider(principalURI, principalAttributeProviderID).setAttribute(principalURI, attrName, attrValue);
    }
    
    public void modifyPrincipalEx(IURI principalURI, Map<String, ?> attrMap, IThingID principalAttributeProviderID) throws PortalException 
    {
    	// A null or empty map writes nothing.
    	if ( (attrMap != null) && (attrMap.size() > 0) ) {
    		Iterator<String> attrIter = attrMap.keySet().iterator();
    		while ((attrIter != null) && (attrIter.hasNext())) {
    			Object obj = attrIter.next();
    			// Keys that are not strings are skipped; every string key is written with its own
    			// setAttribute call.
    			if ((obj != null) && (obj instanceof String)) {
    				String attrName = (String)obj;
    				Object attrValue = attrMap.get(attrName);
    				// The provider is resolved again for each key, and an exception from one write
    				// stops the loop, leaving the remaining keys unwritten.
    				getPrincipalAttributeProvider(principalURI, principalAttributeProviderID).setAttribute(principalURI, attrName, attrValue);
    			}
    		}
    	}
    }
    

    public void deletePrincipal( IURI principalURI ) throws PortalException {
    }
    

    public void fireModifyPrincipalEvent(IThingID userID,IURI principalURI,IThingID principalAttributeProviderID,String propName,Object propValue, Object oldValue)throws PortalException {
    	IContextProvider contextProvider = (IContextProvider) PortalSystem.getContextProvider();
    	IContext context = contextProvider.acquireContext(false);
        IThingID userId = null;
        // The event's acting user comes from the current context when it exists and is valid, and
        // is null otherwise.
        if (context!=null && context.isValid())
        	userId = context.getUserID();
        // The check is case-sensitive and matches any name containing "password"; the new value
        // becomes eight asterisks and the old value nine, so the two masked values still differ.
        if(propName.contains("password")){
        	propValue = PASSWORD_MASK;
        	oldValue = PASSWORD_MASK + "*";
        }
    	IDirPrincipalModifyEvent event = new DirPrincipalModifyEvent(principalURI, userId, propName, propValue, oldValue, principalAttributeProviderID);
        event.raise();
    }

    public void fireModifyPrincipalEvent(IThingID userID,IURI principalURI,IThingID principalAttributeProviderID,String propName,Object propValue)throws PortalException {
        // Fires the same event with a null old value.
        fireModifyPrincipalEvent(userID, principalURI, principalAttributeProviderID, propName, propValue, null);
    }
    
    public void fireModifyPrincipalEvent(IThingID userID,IURI principalURI,IThingID principalAttributeProviderID,DifferenceMap differenceMap)throws PortalException {
    	// A null or empty difference map raises no event.
    	if (differenceMap != null && !differenceMap.isEmpty()) {
    		
    		// Only the entry keyed exactly "password" is masked, with eight asterisks as old value
    		// and nine as new, the reverse of the other overload.
    		DifferenceEntry password = differenceMap.get("password");
    		if(password != null){
    			password.setOldValue(PASSWORD_MASK);
    			password.setNewValue(PASSWORD_MASK + "*");
    			// The masked entry is put back into the caller's map, so the caller sees masked
    			// values after this call.
    			differenceMap.put(password);
    		}
        	IDirPrincipalChangedEvent event = new DirPrincipalChangedEvent(principalURI, userID, differenceMap, principalAttributeProviderID);
        	event.raise();
        }
    }

    public boolean hasAccess(IThingID userID, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException 
    {
    	//NOTE: This stub method is here just for conveneience.  It should actually call
    	//the IAccessMechanics this[principal].check* method passing in the principalAttributeProviderID
    	return true;
    }
    
    public void checkAccess(IThingID userID, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException, PortalAccessException
    {
    	//See above note on hasAccess
        if (hasAccess(userID, principalURI, principalAttributeProviderID)) {
            // hasAccess here always returns true, so checkAccess returns normally unless a
            // subclass overrides hasAccess.
            return;
        } else
        {
            throw PortalException.notImplemented("checkAccess");
        }
    }
    
    /**
     * can be used to identify some special modifications to some of the principals
     * @param dirPrincipal the principal being modified
     * @return true if the principal may modify itself
     * @throws PortalException
     */
    protected  boolean allowSelfModification(IDirPrincipal dirPrincipal) throws PortalException
    {
    	// Returning false means a user's own ID grants nothing in canModifyPrincipal unless a
    	// subclass overrides this.
    	return false;
    }
    
    /***********
     * Utility
     */

    protected IDirService getDirServiceForPrincipal(IURI principalURI) throws PortalException {
        // The principal is expected to be found here, because its directory service thing id is
        // read straight away.
        IDirPrincipal dirPrincipal = getPrincipal(principalURI);
        IThingID dirServiceID = dirPrincipal.getDirectoryServiceThingID();
        return getDirSystem().getDirectoryServiceFromThingID(dirServiceID);
    }
    
    protected IPrincipalAttributeProvider getPrincipalAttributeProvider(IURI principalURI, IThingID principalAttributeProviderID) throws PortalException
    {
    	// With no explicit id, the provider comes from the principal's own directory service.
    	if ( principalAttributeProviderID == null ){
    		IDirService dirServiceForPrincipal = getDirServiceForPrincipal(principalURI);
    		
    		if ( dirServiceForPrincipal == null ){
    			IDirPrincipal dirPrincipal = getPrincipal(principalURI);
    		    
    			// A role without a directory service is served by the role system's default
    			// attribute provider.
    			if ( dirPrincipal != null && dirPrincipal instanceof IDirRole ){
    				return getDirSystem().getRoleSystem().getDefaultPrincipalAttributeProvider();
    			}
    		}
    		
    		// The directory service is used as the provider itself; when there is no service and
    		// the principal is not a role, this returns null.
    		return (IPrincipalAttributeProvider) dirServiceForPrincipal;
    	}
    	
    	// An explicit id is resolved through the directory system, which may return null when
    	// nothing matches.
    	return getDirSystem().getPrincipalAttributeProvider( principalAttributeProviderID );
    }

    protected IDirPrincipal getPrincipal(IURI principalURI) throws PortalException {
        return (IDirPrincipal) getDirSystem().lookup(principalURI);
    }

    protected IDirSystem getDirSystem() throws PortalException {
        // The directory provider is fetched from PortalSystem on each call and is not kept in a
        // field.
        return (IDirSystem)PortalSystem.getDirectoryProvider();
    }
    
    private boolean isPrincipalValid(IURI principalURI) throws PortalException{
    	// Returns true only when the principal is found and reports itself initialized.
    	IDirPrincipal principal = getPrincipal(principalURI);
    	if(principal != null){
    		if(principal.isInitialized()){
    			return true;
    		}
    	}
    	return false;
    }
}
