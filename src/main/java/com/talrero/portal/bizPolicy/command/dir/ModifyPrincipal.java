/*
 * Registers an OSGi ICommand named "modifyPrincipal" under the directory security realm. It sets
 * one attribute of a directory principal through a chosen attribute provider. handle unpacks a
 * ModifyPrincipalBean into modifyPrincipal, which takes these steps in order. It first resolves
 * the principal and switches to its directory URI. It then gets the attribute mechanics from the
 * inherited getPrincipalAttributeMechanics, checks access, and initializes the user when the
 * principal has no directory ID. It reads the old value and writes the new one only when the two
 * differ. Events fire only after a write, and any PortalException is rethrown as a BizException
 * tagged with COMMAND_NAME.
 */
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
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This will modify an attribute value of a directory principal.
 *
 */
@Component(
        service = ICommand.class,
        property = {
            "name:String="+ ModifyPrincipal.COMMAND_NAME,
            "category:String=dir",
            "securityRealm:String=securityrealm.command.directory",
            "axsrft:Boolean=true"
        },
        immediate = true
)
public class ModifyPrincipal extends DirCommand
{
    // Shared by the component name property and every BizException this command throws.
    public static final String COMMAND_NAME = "modifyPrincipal";

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // Gathers the four inputs of the modification: the principal's URI, the attribute provider's
    // ID, the attribute name and the new value.
    public static class ModifyPrincipalBean extends CommandBean
    {
        private static final long serialVersionUID = 4510455901179708788L;

        protected IURI m_principalURI;
        protected IThingID m_principalAttributeProviderID;
        protected String m_attrName;
        /**
         * Typed Object, so any value can be carried; equality with the stored value is tested with
         * ObjectUtil.equal, not ==.
         */
        protected Object m_attrValue;

        public IURI getPrincipalURI()
        {
            return m_principalURI;
        }

        public void setPrincipalURI ( IURI principalURI )
        {
            m_principalURI = principalURI;
        }

        public IThingID getPrincipalAttributeProviderID()
        {
            return m_principalAttributeProviderID;
        }

        public void setPrincipalAttributeProviderID ( IThingID principalAttributeProviderID )
        {
            m_principalAttributeProviderID = principalAttributeProviderID;
        }

        public String getAttrName()
        {
            return m_attrName;
        }

        public void setAttrName ( String attrName )
        {
            m_attrName = attrName;
        }

        public Object getAttrValue()
        {
            return m_attrValue;
        }

        public void setAttrValue ( Object attrValue )
        {
            m_attrValue = attrValue;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // Names the nested bean, which is the type handle casts to.
        return ModifyPrincipalBean.class.getName();
    }

    @Override public Class<?> getReturnType()
    {
        // void.class matches handle returning null once the modification finishes.
        return void.class;
    }

    @Override public Object handle ( IContext context, ICommandBean commandBean )
      throws BizException
    {
        // A bean of any other type throws ClassCastException outside the try block, so it is not
        // wrapped.
        ModifyPrincipalBean bean = (ModifyPrincipalBean)commandBean;
        modifyPrincipal( context, bean.getPrincipalURI(),
          bean.getPrincipalAttributeProviderID(), bean.getAttrName(),
          bean.getAttrValue() );
        // The command returns nothing; all of its effects are the write and the events.
        return null;
    }

    public void modifyPrincipal ( IContext context, IURI principalURI,
      IThingID principalAttributeProviderID, String attrName,
      Object attrValue )
        throws BizException
    {
        try
        {
            // The directory system is looked up from PortalSystem on every call.
            IDirSystem dirSystem = PortalSystem.getComponentProvider(
                IDirSystem.class );
            // The cast requires the lookup result to be an IDirPrincipal. A null result makes the
            // next line throw NullPointerException, which the PortalException catch does not
            // handle.
            IDirPrincipal obj = (IDirPrincipal)dirSystem.lookup( principalURI );
            // Replaces the caller's URI with the principal's directory URI. Every later step,
            // including the access check, the read, the write and the events, uses this resolved
            // URI.
            principalURI = obj.getDirectoryURI();

            // The mechanics are chosen from both the resolved URI and the provider ID.
            IPrincipalAttributeMechanics mech =
                getPrincipalAttributeMechanics( principalURI,
                  principalAttributeProviderID );

            // Runs before initializeUser and before any read or write, so if it throws, the
            // principal is neither initialized nor modified.
            checkAccess( context, mech, principalAttributeProviderID, principalURI );

            // A principal without a directory principal ID is initialized first, so the attribute
            // read and write below operate on an initialized user.
            if ( obj.getDirectoryPrincipalID() == null )
                DirMechanicsUtils.initializeUser( principalURI );

            // The current value is read so that an unchanged value is neither rewritten nor
            // announced.
            Object oldValue = mech.getAttribute( principalURI,
              principalAttributeProviderID, attrName );
            // For example, if the stored value is "blue" and attrValue is "blue", nothing is
            // written and no event fires. If attrValue is "green", the write happens and events
            // report "blue" as the old value.
            if ( !ObjectUtil.equal( oldValue, attrValue ) )
            {
                // The write happens before fireEvents, so events describe a change that was
                // already stored.
                _modifyPrincipal( context, mech, principalURI, attrName,
                  attrValue, principalAttributeProviderID );
                fireEvents( context, mech, principalURI, attrName, attrValue,
                  oldValue, principalAttributeProviderID );
            }
        }

        catch ( PortalException e )
        {
            // Covers PortalException from the mechanics lookup, the access check, initialization,
            // the read, the write and event firing.
            throw new BizException( e, COMMAND_NAME );
        }
    }

    protected void checkAccess ( IContext context,
      IPrincipalAttributeMechanics mech,
      IThingID principalAttributeProviderID, IURI principalURI )
        throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        // The access check runs only when the context's traits ask for it; otherwise checkAccess
        // returns without calling the mechanics.
        if ( traits.hasAccess() )
        {
            mech.checkModifyPrincipal( context.getUserID(), principalURI,
              principalAttributeProviderID );
        }
    }

    protected void _modifyPrincipal ( IContext context,
      IPrincipalAttributeMechanics mech, IURI principalURI,
      String attrName, Object attrValue,
      IThingID principalAttributeProviderID )
        throws PortalException
    {

        // The argument order differs from the caller's: the attribute name and value come before
        // the provider ID.
        mech.modifyPrincipal( principalURI, attrName, attrValue, principalAttributeProviderID );
    }

    protected void fireEvents ( IContext context,
      IPrincipalAttributeMechanics mech, IURI principalURI,
      String attrName, Object attrValue, Object oldValue,
      IThingID principalAttributeProviderID )
        throws PortalException
    {
        ITraits traits = context.getTraits();
        // Nothing is fired unless the context's traits enable events.
        if ( traits.hasEvents() )
        {
            // The first event carries the attribute name, the new value and the old value as
            // separate arguments.
            mech.fireModifyPrincipalEvent( context.getUserID(), principalURI,
                    principalAttributeProviderID, attrName, attrValue, oldValue );

            // A second event reports the same change as a DifferenceMap with a single entry, keyed
            // by the attribute name and holding the old and new values.
            DifferenceMap diffMap = new DifferenceMap();
            diffMap.put( new DifferenceEntry( attrName, oldValue, attrValue ));
            mech.fireModifyPrincipalEvent( context.getUserID(), principalURI,
                    principalAttributeProviderID, diffMap );
        }
    }
}
