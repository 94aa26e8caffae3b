package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An internal command for modifying the definition of a role associated with a role provider.
 */
@Component( service = ICommand.class,
property = {
	"name:String=modifyRole",
	"category:String=dir",
	"securityRealm:String=securityrealm.command.directory",
	"axsrft:Boolean=true"
},
immediate = true
)
public class ModifyRole
    extends DirCommand
{
	private Logger logger = LoggerFactory.getLogger(getClass());
    /** Command name. */
    public static final String COMMAND_NAME = "modifyRole";
	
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
    public static class ModifyRoleBean
	    extends CommandBean
	{
	    private static final long serialVersionUID = -4961182921896099151L;
		
		/** The principal URI. */
	    protected IURI m_principalURI;

	    /** The role provider thing ID. */
	    protected IThingID m_principalAttributeProviderID;
	    
	    /** the role properties to modify. */
	    protected Map<String, ?> m_roleProps;
	    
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
	    
	    public IThingID getPrincipalAttributeProviderID() 
	    {
			return m_principalAttributeProviderID;
		}

		public void setPrincipalAttributeProviderID(
				IThingID principalAttributeProviderID) 
		{
			m_principalAttributeProviderID = principalAttributeProviderID;
		}

		/**
	     * Returns the role properties
	     *  
	     *  @return Map iterating over String
	     */
	    public Map<String, ?> getRoleProps()
	    {
	        return m_roleProps;
	    }
	    
	    /**
	     * Sets the role properties
	     *
	     * @param roleProps Map iterating over String
	     */
	    public void setRoleProps(
	        Map<String, ?> roleProps)
	    {
	        m_roleProps = roleProps;
	    }
	}
    
    @Override
    protected String getCommandBeanClassName()
    {
        return ModifyRoleBean.class.getName();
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
        ModifyRoleBean bean = (ModifyRoleBean) commandBean;
        modifyRole(context, bean.getPrincipalURI(), bean.getPrincipalAttributeProviderID(), bean.getRoleProps());
        return null;
    }
    
    /**
     * Updates dynamic role definition.
     * 
     * @param context a non-null IContext instance.
     * @param principalURI a IURI instance.
     * @param roleProviderID IThingID
     * @param roleProps a Map instance iterating over String (property name); Object (property value).
     * @throws BizException on error.
     */
    public void modifyRole(
		    final IContext context, 
		    IURI principalURI,
		    final IThingID roleProviderID,
		    final Map<String, ?> roleProps) throws BizException 
	{
        try 
        {
	    	// do nothing 
	    	if (roleProps.isEmpty())
	    	    return;
	    	
        	IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, roleProviderID);
        
	    	// grab the first property to send to fire events
	    	Map.Entry<String, ?> firstAttr = roleProps.entrySet().iterator().next();
	    	String firstAttrName = firstAttr.getKey();

	    	// A null value in the first entry throws a NullPointerException here, before anything
	    	// is changed.
	    	String firstAttrValue = firstAttr.getValue().toString();
	    	
	    	// get dynamic role definition for the role
	    	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	    	IDirRole dirRole = (IDirRole) dirSystem.lookup(principalURI);
	    	IRoleSystem roleSystem = dirSystem.getRoleSystem();
	    	// The role's own provider, not roleProviderID, decides which implementation thing
	    	// receives the property update.
	    	IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
	    	IThingID thingID = roleProvider.getImplementationID(dirRole);

	    	IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
	    	IPrincipalMechanics dirPrincipalMechanics = (IPrincipalMechanics) mechanicsManager.getMechanics("principal", dirRole.getDirectoryURI());
	    	
	    	// getMembers will return members of the dynamic role, to send in for the events
	    	IDirPrincipalList origPrincipalList = dirPrincipalMechanics.getMembers(principalURI);
	    	
	    	// update the properties of the role's implementation in the portal file system:
	    	// get the updateProperties command from the commandManager and make its bean from the 
	    	// roleProps
	        ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
	        // The properties are written through the updateProperties command, so its own checks
	        // and handling apply to this write.
	        ICommand command = commandManager.getCommand(context,"updateProperties", getURI());
	        // The copy keeps the caller's map unchanged when resourceURI is added; a resourceURI
	        // key in roleProps is overwritten with the implementation ID.
	        Map<String,Object> props = new HashMap<String,Object>(roleProps);
	        props.put("resourceURI",thingID);
	    	ICommandBean commandBean = command.createBean(context,props);
	        command.handle(context, commandBean);
	    	
	        // Members are read again after the update; the two lists differ only if the new
	        // definition changed membership.
	        IDirPrincipalList newPrincipalList = dirPrincipalMechanics.getMembers(principalURI);

	        fireEvents(context, mechanics, principalURI, firstAttrName, firstAttrValue, roleProviderID);

	        // origList holds the members removed by the update and newList the members added by it.
	        IDirPrincipalList origList = new DirPrincipalListView();
	        IDirPrincipalList newList = new DirPrincipalListView();
	        origList.addAll(origPrincipalList);
	        origList.removeAll(newPrincipalList);
	        newList.addAll(newPrincipalList);
	        newList.removeAll(origPrincipalList);

	        // The membership event sees the removed members and the added members.
	        fireRoleMembershipEvent(context, dirPrincipalMechanics, principalURI, origList, newList);
       }
	   catch (PortalException e) 
	   {
	       throw new BizException(e, COMMAND_NAME);
	   }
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
	        final String attrName,
	        final Object attrValue,
	        final IThingID principalAttributeProviderID)
        throws PortalException 
    {
	    // traits
	    final ITraits traits = context.getTraits();
	    if (traits.hasEvents())
        {
	        mechanics.fireModifyPrincipalEvent(context.getUserID(), principalURI, principalAttributeProviderID, attrName, attrValue); 
	    }    
    }
    
    protected void fireRoleMembershipEvent(
    		final IContext context,
    		final IPrincipalMechanics mechanics, 
	        final IURI principalURI,
	        final IDirPrincipalList origPrincipalList,
	        final IDirPrincipalList newPrincipalList)
        throws PortalException
    {
	    // traits
	    final ITraits traits = context.getTraits();
	    if (traits.hasEvents())
        {
	        if (logger.isDebugEnabled()) {
	            logger.debug("Event fired from ModifyRole for " + principalURI + " DirRoleMembershipChangeEvent");
	            logger.debug("origPrincipalList :: " + origPrincipalList.size() + " newPrincipalList :: " + newPrincipalList.size());
            }
			mechanics.fireRoleMembershipEvent(context.getUserID(), principalURI, origPrincipalList, newPrincipalList); 
	    }
    }    
    
}
