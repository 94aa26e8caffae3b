package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
    Removes a principal from a group.
    <br>Throws <code>BizException</code> if the user does not have modify permission for the target principal.
*/
@Component( service = ICommand.class,
property = {
	"name:String=removePrincipalFromGroup",
	"category:String=dir",
	"securityRealm:String=securityrealm.command.directory",
	"axsrft:Boolean=true"
},
immediate = true
)
public class RemovePrincipalFromGroup
    extends Command
{
	private Logger logger = LoggerFactory.getLogger(getClass());
    /** Command name. */
    public static final String COMMAND_NAME = "removePrincipalFromGroup";
    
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

	public static class RemovePrincipalFromGroupBean 
	    extends CommandBean
	{
	    private static final long serialVersionUID = 3899164017666885350L;
		/** The principal URI. */
	    protected IURI m_principalURI;
	    
	    /** The group URI. */
	    protected IURI m_groupURI;
	    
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




	    /**
	     *  Returns the group URI.
	     * 
	     *  @return The URI, or <code>null</code> if not set.
	     */
	    public IURI getGroupURI()
	    {
	        return m_groupURI;
	    }

	    /**
	     *  Sets the group URI.
	     * 
	     *  @param groupURI The URI.
	     */
	    public void setGroupURI(
	        IURI groupURI)
	    {
	        m_groupURI = groupURI;
	    }
	}
    
    @Override
    protected String getCommandBeanClassName()
    {
        return RemovePrincipalFromGroupBean.class.getName();
    }

    public Class<?> getReturnType() 
    { 
        return void.class; 
    }

    /**
     * Checks inputs for correctness and permission to execute, removes principal from group.
     *
     * @return null
     */
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    { 
        RemovePrincipalFromGroupBean bean = (RemovePrincipalFromGroupBean) commandBean;
        removePrincipalFromGroup(context, bean.getPrincipalURI(), bean.getGroupURI());
        return null;
    }
    
    /**
     * @param context 
     * @param principalURI The URI of the principal to remove.
     * @param groupURI The URI of the group.
     */
    public void removePrincipalFromGroup(
	    final IContext context,
	    final IURI principalURI, 
        final IURI groupURI)
        throws BizException
    {
	    try
	    {
	    	IDirServiceMechanics mechanics = (IDirServiceMechanics) getMechanics("directoryservice");
	    	
		    IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirGroup dirGroup = (IDirGroup)dirSystem.lookup(groupURI);

	    	// Principal mechanics are chosen from the group's directory, so the membership event
	    	// goes through the group's directory. A groupURI that does not resolve fails here,
	    	// before the access check.
	    	IPrincipalMechanics dirPrincipalMechanics = (IPrincipalMechanics) mechanicsManager.getMechanics("principal",dirGroup.getDirectoryURI());
					    	
		    // check inputs for correctness and permission to execute
		    checkAccess(context, mechanics, principalURI, groupURI);
		    
		    _removePrincipalFromGroup(context, mechanics, principalURI, groupURI);
		    
            // origList stays empty and newList holds only the removed principal. The event
            // therefore lists this principal as the only changed member, even though this is a
            // removal.
            IDirPrincipalList origList = new DirPrincipalListView();
            IDirPrincipalList newList = new DirPrincipalListView();
            // The principal is looked up after removal; if it no longer resolves, a null entry is
            // added to the list.
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
            newList.add(dirPrincipal);

		    // handle events
		    fireEvents(context, mechanics, principalURI, groupURI); 
		    
		    // fire group membership event
		    fireGroupMembershipEvent(context, dirPrincipalMechanics,  groupURI, origList, newList);
		}
	    catch (PortalException e)
		{
		    throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
		Check inputs for correctness and permission to execute.
	 	@param context executing
		@param mechanics executing
		@param principalURI of principal being removed
		@param groupURI of group being edited
		@throws PortalException if operation fails
	 */
	protected void checkAccess(
	    	final IContext context,
			final IDirServiceMechanics mechanics,
	        final IURI principalURI,
	        final IURI groupURI)
	        throws PortalException, PortalAccessException 
	{
	    final ITraits traits = context.getTraits();
	    // Both permission checks are skipped when the context's traits turn off access checks.
	    if (traits.hasAccess()) 
	    {
	    	// check permission to modify group
	    	mechanics.checkModifyGroupMembers(context.getUserID(), groupURI);
	    	
	    	// check permission to modify principal
	    	mechanics.checkModifyPrincipalMembership(context.getUserID(), principalURI);
	    }
	}
	
	/**
	 * Remove principal from group
	 * @param context executing
	 */
	protected void _removePrincipalFromGroup(
		final IContext context,
		final IDirServiceMechanics mechanics,
		final IURI principalURI,
		final IURI groupURI) 
		throws PortalException 
	{
		// false means remove; the same call with true adds the principal to the group.
		mechanics.modifyGroupMembership(groupURI, principalURI, false);
	}
    
	/**
		Fire events.
	 	@param context executing
	*/
	protected void fireEvents(
	    	final IContext context,
			final IDirServiceMechanics mechanics,
	        final IURI principalURI, 
	        final IURI groupURI)
	        throws PortalException 
	{
	    final ITraits traits = context.getTraits();
	    if (traits.hasEvents())
	        mechanics.fireModifyGroupMembershipEvent(groupURI, principalURI, false);
	}
	
	/**
	 * Fire events.
	 * @param context
	 * @param mechanics
	 * @param principalURI
	 * @param origPrincipalList
	 * @param newPrincipalList
	 * @throws PortalException
	 */
	protected void fireGroupMembershipEvent(
            final IContext context,
            final IPrincipalMechanics mechanics, 
	        final IURI principalURI,
	        final IDirPrincipalList origPrincipalList,
	        final IDirPrincipalList newPrincipalList) 
		throws PortalException
	{
	    final ITraits traits = context.getTraits();
	    if (traits.hasEvents())
	    {
	        if (logger.isDebugEnabled())
	        {
	            logger.debug("Event fired from removePrincipalToGroup for " + principalURI + " DirGroupMembershipChangeEvent");
	            logger.debug("origPrincipalList :: " + origPrincipalList.size() + " newPrincipalList :: " + newPrincipalList.size());
            }
	        // The final argument 1 is passed to fireGroupMembershipEvent as given.
	        mechanics.fireGroupMembershipEvent(context.getUserID(), principalURI, origPrincipalList, newPrincipalList,1);
	    }
	}
}
