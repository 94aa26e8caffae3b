package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Updates properties of a principal (user or group).
 * 
 *  <br>Throws <code>BizException</code> if the user does not have modify permission for the target principal.
 */
@Component( service = ICommand.class,
property = {
	"name:String=modifyPrincipalEx",
	"category:String=dir",
	"securityRealm:String=securityrealm.command.directory",
	"axsrft:Boolean=true"
},
immediate = true
)
public class ModifyPrincipalEx
    extends DirCommand
{
    /** Command name. */
    public static final String COMMAND_NAME = "modifyPrincipalEx";
	
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // Simple beans
    
    /**
     *  See also {@link com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal.ModifyPrincipalBean}.
     */
    public static class ModifyPrincipalBeanEx
	    extends CommandBean
	{
	    private static final long serialVersionUID = -50269995253410187L;
		
		/** The principal URI. */
	    protected IURI m_principalURI;

	    protected IThingID m_principalAttributeProviderID;
	    
	    /** attribute map */
	    protected Map<String, ?> m_attrMap;
	    
	    /**
	     *  Returns the principal URI.
	     *
	     *  @return The URI, or <code>null</code> if not set.
	     */
	    public IURI getPrincipalURI()
	    {
	        return m_principalURI;
	    }
	    
	    /**
	     *  Sets the principal URI.
	     *
	     *  @param principalURI The URI.
	     */
	    public void setPrincipalURI(
	        IURI principalURI)
	    {
	        m_principalURI = principalURI;
	    }
	    
	    public IThingID getPrincipalAttributeProviderID() {
			return m_principalAttributeProviderID;
		}

		public void setPrincipalAttributeProviderID(
				IThingID principalAttributeProviderID) {
			m_principalAttributeProviderID = principalAttributeProviderID;
		}

		/**
	     * Returns the principal's attrMap
	     *  
	     *  @return Map iterating over String
	     */
	    public Map<String, ?> getAttrMap()
	    {
	        return m_attrMap;
	    }
	    
	    /**
	     * Sets the attrMap
	     *
	     * @param attrMap Map iterating over String
	     */
	    public void setAttrMap(
	        Map<String, ?> attrMap)
	    {
	        m_attrMap = attrMap;
	    }
	}
    
    @Override
    protected String getCommandBeanClassName()
    {
        return ModifyPrincipalBeanEx.class.getName();
    }
    
    public Class<?> getReturnType() 
    { 
        return void.class; 
    }

    /**
     * @param context
     * @param commandBean
     * @return the result of the command
     * @throws BizException
     */
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
        ModifyPrincipalBeanEx bean = (ModifyPrincipalBeanEx) commandBean;
        modifyPrincipalEx(context, bean.getPrincipalURI(), bean.getPrincipalAttributeProviderID(), bean.getAttrMap());
        return null;
    }
    
    /**
     * Updates properties of a principal (user or group).
     * 
     * @param context a non-null IContext instance.
     * @param principalURI a IURI instance.
     * @param principalAttributeProviderID IThingID
     * @param attrMap a Map instance iterating over String (property name); Object (property value).
     * @throws BizException on error.
     */
    public void modifyPrincipalEx(
		    final IContext context, 
		    IURI principalURI,
		    IThingID principalAttributeProviderID,
		    final Map<String, ?> attrMap) throws BizException 
	{
        try 
        {
        	// The principal is looked up first so its own directory URI, not the caller's URI,
        	// drives the mechanics choice, the access check and the update below.
        	final IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        	IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
        	// Replaces the caller's URI with the directory URI; every later step uses this value.
        	// A lookup that returns null fails here with a NullPointerException, not a
        	// BizException.
        	principalURI = dirPrincipal.getDirectoryURI();

        	// Mechanics are chosen from the resolved directory URI and the provider ID, so the
        	// same pair must be passed to the access check, the read, the update and the events.
        	IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, principalAttributeProviderID);
        
	        // check permissions
	        checkAccess(context, mechanics, principalAttributeProviderID, principalURI);

            // backup the principal attr map - for firing events
            Map<String, Object> oldAttrMap = mechanics.getAttributes(principalURI, principalAttributeProviderID);

            // Only the string "true" (any case) counts as disabled; a missing key, null or any
            // other value reads as false.
            boolean disabled	= Boolean.parseBoolean(String.valueOf(attrMap.get("disabled")));
            // Blocks any edit of a principal whose password has expired unless the same request
            // disables the principal or supplies a new password. The old attributes are read
            // before this so the error can name the user.
            if (!disabled && hasPasswordExpired(dirPrincipal) && !attrMap.containsKey("password"))
                throw new BizException(BizPolicy.class, "POP.002.0119", new Object[]{oldAttrMap.get("firstName")});   

			// modify attrMap
			_modifyPrincipalEx(context, mechanics, principalURI, attrMap, principalAttributeProviderID);
	        
	        // handle events
	        fireEvents(context, mechanics, principalURI, attrMap, oldAttrMap, principalAttributeProviderID);
       }
	   catch (PortalException e) 
	   {
	       // Every PortalException, including an access failure from checkAccess, is rethrown as a
	       // BizException tagged with this command's name.
	       throw new BizException(e, COMMAND_NAME);
	   }
	}
    
	/**
		Check inputs for correctness and permission to execute.
	 	@param context executing
		@param mechanics executing
		@param principalAttributeProviderID 
		@param principalID being modified
		@throws PortalException if operation fails
	*/
	protected void checkAccess(
			final IContext context,
	        final IPrincipalAttributeMechanics mechanics,
	        IThingID principalAttributeProviderID,
	        final IURI principalID)
	
        throws PortalAccessException, PortalException 
    {
	    final ITraits traits = context.getTraits();
	    // The permission check runs only when the context's traits ask for access checks;
	    // otherwise the update proceeds unchecked.
	    if (traits.hasAccess()) 
	    {
	    	// check permission to modify principal
	    	mechanics.checkModifyPrincipal(context.getUserID(), principalID, principalAttributeProviderID);
	    }
	}
	
    /**
     * Perform modify principal command.
	 * @param context 
	 * @param mechanics
	 * @param attrMap
	 * @param principalAttributeProviderID 
     */
	protected void _modifyPrincipalEx(
		    final IContext context, 
		    final IPrincipalAttributeMechanics mechanics, 
		    final IURI principalURI, 
		    final Map<String, ?> attrMap, 
		    final IThingID principalAttributeProviderID) 
        throws PortalException 
    {
		mechanics.modifyPrincipalEx(principalURI, attrMap, principalAttributeProviderID);
    }
    
    /**
     * Fire events.
	 * @param context 
	 * @param mechanics 
	 * @param principalAttributeProviderID 
     */
    protected void fireEvents(
    		final IContext context,
    		final IPrincipalAttributeMechanics mechanics,
	        final IURI principalURI,
	        final Map<String, ?> attrs, 
	        final Map<String, Object> oldAttrMap,
	        final IThingID principalAttributeProviderID)
        throws PortalException 
    {
	    // traits
	    final ITraits traits = context.getTraits();
	    // iterate over map, fire an event for each valid entry
	    if (traits.hasEvents() && attrs != null && attrs.size() > 0)
	    {
	        // One event per changed attribute: a key is skipped when its new value equals the old
	        // one, with null equal to null, so an unchanged value fires nothing.
	        for(Iterator<String> attrIter = attrs.keySet().iterator(); (attrIter != null) && attrIter.hasNext() ;) {
	            String attrKey = attrIter.next();
	            // Null keys are skipped because they cannot name an attribute.
	            if(attrKey == null) continue;
	            String attrName = attrKey;
	            Object attrValue = attrs.get(attrName);
	            Object oldValue = oldAttrMap.get(attrName);
	            if(!ObjectUtil.equal(oldValue,attrValue)){
		            mechanics.fireModifyPrincipalEvent(context.getUserID(), principalURI, principalAttributeProviderID, attrName, attrValue, oldValue); 
	            }
	        }
	        // After the per-attribute events, one summary event carries the full difference map
	        // for the submitted keys against the values read before the update.
	        DifferenceMap diffMap = MapUtils.getDifference(attrs.keySet().iterator(), oldAttrMap, attrs);
	        mechanics.fireModifyPrincipalEvent(context.getUserID(), principalURI, principalAttributeProviderID, diffMap);
	    }    
    }
    
    // A missing value or -1 means the password never expires. Otherwise it has expired once the
    // current time passes the stored millisecond value; for 1000, any time after 1000 ms past the
    // epoch counts.
    private static boolean hasPasswordExpired(IDirPrincipal dirUser) throws PortalException {
    	Long value = (Long)dirUser.getProperty("passwordValidUntil");
    	return value != null && value.longValue() != -1L && System.currentTimeMillis() > value.longValue();
    }
}
