/*
 * An OSGi component registered as the command named by COMMAND_NAME that removes one principal
 * from one role and announces the change. handle unpacks the principal and role URIs from the bean
 * and passes them to removePrincipalFromRole. That method checks access, resolves the principal
 * mechanics of the role's directory, removes the membership through the "directoryservice"
 * mechanics and then fires two events. The access and event steps run only when the context traits
 * enable them. A PortalException raised anywhere in that path is rethrown as a BizException tagged
 * with the command name.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.caf.common.logging.LoggingUtils;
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
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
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

@Component(
        service = ICommand.class,
        property = {
                "name:String=" + RemovePrincipalFromRole.COMMAND_NAME,
                "category:String=dir",
                "securityRealm:String=securityrealm.command.directory",
                "axsrft:Boolean=true"
        },
        immediate = true
)

public class RemovePrincipalFromRole extends Command
{
    // Logger in the "directory" category; only fireRoleMembershipEvent writes to it.
    private Logger logger = LoggingUtils.getLogger("directory", this.getClass());
    public static final String COMMAND_NAME = "removePrincipalFromRole";
    @Override
    @Activate
    protected void activate(Map<String, Object> config)	throws InitializationException
	{
        super.activate(config);
	}

    @Override
    @Deactivate
    protected void deactivate()
	{
        super.deactivate();
	}

	// Request bean holding the principal and role URIs that handle passes on unchanged; nothing
	// here checks them for null.
	public static class RemovePrincipalFromRoleBean
	extends CommandBean
	{
		private static final long serialVersionUID = 2458435391058082508L;
		
		protected IURI m_principalURI;
        protected IURI m_roleURI;

        public IURI getPrincipalURI()
        {
            return m_principalURI;
        }

        public void setPrincipalURI( IURI principalURI )
        {
            m_principalURI = principalURI;
        }

        public IURI getRoleURI()
        {
            return m_roleURI;
        }

        public void setRoleURI( IURI roleURI )
        {
            m_roleURI = roleURI;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // handle casts the incoming bean to this nested class, so the name returned here and that
        // cast must name the same type.
        return RemovePrincipalFromRole.RemovePrincipalFromRoleBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        // The command yields no value, which is why handle always returns null.
        return void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
	throws BizException
	{
        RemovePrincipalFromRole.RemovePrincipalFromRoleBean bean = (RemovePrincipalFromRole.RemovePrincipalFromRoleBean)commandBean;
        removePrincipalFromRole( context, bean.getPrincipalURI(), bean.getRoleURI() );
        return(null);
    }

    public void removePrincipalFromRole(IContext context, IURI principalURI, IURI roleURI)
    throws BizException
    {
        try
        {
            // The access check runs before any lookup or change, so a denied user stops the
            // command before the directory is touched.
            IDirServiceMechanics mechanics = (IDirServiceMechanics)getMechanics( "directoryservice" );
            checkAccess( context, mechanics, principalURI, roleURI );
        	
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            // The role is looked up only to find its directory URI, which selects the principal
            // mechanics used for the membership event.
            IDirRole dirRole = (IDirRole)dirSystem.lookup( roleURI );
            IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            // The principal mechanics is resolved before the removal, so if it can't be found the
            // command fails with the membership unchanged.
            IPrincipalMechanics dirPrincipalMechanics =(IPrincipalMechanics)mechanicsManager.getMechanics( "principal", dirRole.getDirectoryURI() );
        	
        	
            _removePrincipalFromRole( context, mechanics, principalURI, roleURI );
        	
            // The principal is looked up after the removal; origList stays empty and newList holds
            // just this principal, so the membership event sees sizes 0 and 1.
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup( principalURI );
            IDirPrincipalList origList = new DirPrincipalListView();
            IDirPrincipalList newList = new DirPrincipalListView();
            newList.add( dirPrincipal );
        	
            // Two events follow in order, first through the directory service mechanics, then
            // through the principal mechanics; each checks hasEvents on its own.
            fireEvents( context, mechanics, principalURI, roleURI );
            fireRoleMembershipEvent(context,dirPrincipalMechanics,roleURI,origList,newList);
        	
        }
        catch (PortalException e)
        {
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected void checkAccess(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI)
    throws PortalException, PortalAccessException
    {
        // The principalURI argument plays no part in the check; permission is tested only against
        // the role.
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
        {
            mechanics.checkModifyRoleMembers( context.getUserID(), roleURI );
        }
    }

    protected void _removePrincipalFromRole(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI)
    throws PortalException
    {
        // The same false flag is passed to fireModifyRoleMembershipEvent in fireEvents, keeping
        // the change and its event consistent.
        mechanics.modifyRoleMembership( roleURI, principalURI, false );
    }

    protected void fireEvents(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI)
    throws PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasEvents())
        {
            mechanics.fireModifyRoleMembershipEvent( roleURI, principalURI, false);
        }
    }
    /**
	 * Fires the role membership change event through the principal mechanics of the role's directory.
	 */
	protected void fireRoleMembershipEvent (IContext context, IPrincipalMechanics mechanics,
                IURI principalURI, IDirPrincipalList origPrincipalList,
                IDirPrincipalList newPrincipalList) throws PortalException
	{
    		// The caller passes the role URI into the parameter named principalURI, so the logged
    		// URI and the URI given to the mechanics are the role's.
    		ITraits traits = context.getTraits();
    		if ( traits.hasEvents() )
    		{
    			// Both messages, including the info-level one, appear only when debug logging is
    			// enabled for this logger.
    			if (logger.isDebugEnabled()) {
    				logger.info("Event fired from removePrincipalFromRole for "+ principalURI + " DirRoleMembershipChangeEvent");
    				logger.debug("origPrincipalList :: "+origPrincipalList.size()+" newPrincipalList :: "+newPrincipalList.size());
    			}
    			// The event is raised for the current user with the role URI, both principal lists
    			// and the constant 2.
    			mechanics.fireRoleMembershipEvent(context.getUserID(), principalURI, origPrincipalList, newPrincipalList, 2);
    		}
    	}
}
