/*
 * Stores a portlet's collapsed or normal window state for the current user and reports the outcome
 * as an update-properties event. collapsePortlet resolves the resource's mechanics, checks access,
 * and rewrites the "windowState" entry in the user's saved data for that portlet. It then fires a
 * success event carrying the old and new values. An access denial fires a denied event and any
 * other failure fires a failed event, each before being rethrown as BizException. Events fire only
 * when the context's traits enable them.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the command under the same name as COMMAND_NAME, in the public security realm.
 */
@Component(service = ICommand.class, 
    property = {"name:String=collapsePortlet", 
    "category:String=portlet", 
    "securityRealm:String=securityrealm.command.public"
    }, 
    immediate = true)
public class CollapsePortlet extends Command
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    public static final String COMMAND_NAME = "collapsePortlet";

    
    @Override
    @Activate
    protected void activate( Map<String, Object> config ) throws InitializationException
    {
        super.activate(config);
    }

    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    
    @Override
    protected String getCommandBeanClassName()
    {
        // The framework builds a CollapsePortletCommandBean, whose resource URI and collapse flag
        // (true by default) feed handle.
        return CollapsePortletCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        // void.class matches handle always returning null.
        return void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        CollapsePortletCommandBean bean = (CollapsePortletCommandBean) commandBean;
        collapsePortlet(context, bean.getResourceURI(), bean.isCollapse());
        return null;

    }

    public void collapsePortlet(IContext context, IThingID resourceId, boolean collapse)
            throws BizException
    {
        IBasicMechanics mechanics = null;

        try
        {
            // Only a PortalException from the lookup is converted here, before any event can fire.
            mechanics = (IBasicMechanics) getMechanics(resourceId);
        }
        catch (PortalException pe)
        {
            throw new BizException(pe, "collapsePortlet");
        }

        try
        {
            checkAccess(context, resourceId, collapse, mechanics);
            DifferenceMap differenceMap = execute(context, resourceId, collapse, mechanics);
            fireSuccessEvent(context, resourceId, collapse, mechanics, differenceMap);
        }
        catch (PortalAccessException pae)
        {
            // The denial catch sits above the general one, so denials get the denied event rather
            // than the failed event.
            fireDeniedEvent(context, resourceId, collapse, mechanics);
            throw new BizException(pae, "collapsePortlet");
        }
        catch (Exception e)
        {
            // Covers any other failure, including an IOException wrapped by execute; the event
            // fires before the rethrow.
            fireFailedEvent(context, resourceId, collapse, mechanics);
            throw new BizException(e, "collapsePortlet");
        }
    }

    protected DifferenceMap execute(IContext context, IThingID thingId, boolean collapse,
            IBasicMechanics mechanics) throws PortalException
    {
        // Example: collapse true writes "collapsed", false writes "normal".
        String state = "normal";

        if (collapse) {
            state = "collapsed";
        }

        try
        {
            IUser user = (IUser) context.getUserID().getThing();
            // The user's data for this portlet is a serialized map string, loaded so that one key
            // can change while the others are kept.
            Map<String, Object> userProps = MapUtils.loadMap((String) user.getPortletData(thingId));

            // set new property window state
            Object oldState = userProps.put("windowState", state);
            // Map.put returned the previous value, so the difference runs from the old state to
            // the new one, for example "normal" to "collapsed". The old state is null when the key
            // was absent.
            DifferenceMap differenceMap = new DifferenceMap();
            differenceMap.put("windowState", oldState, state);
            // save updated property.
            String userInfo = MapUtils.saveMap(userProps);
            // The whole map is written back, so entries other than windowState survive unchanged.
            user.setPortletData(thingId, userInfo);

            return differenceMap;
        }
        catch (IOException e)
        {
            throw new PortalException(e);
        }
    }

    protected void fireSuccessEvent(IContext context, IThingID thingId, boolean collapse,
            IBasicMechanics mechanics, DifferenceMap differenceMap) throws PortalException
    {
        if (context.getTraits().hasEvents())
        {
            // The event code here differs from those in the failed and denied events, and only
            // this event carries the actual change.
            mechanics.fireUpdatePropertiesEvent(thingId, context.getUserID(),
                    512, differenceMap);
        }
    }

    protected void fireFailedEvent(IContext context, IThingID thingId, boolean collapse,
            IBasicMechanics mechanics)
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireUpdatePropertiesEvent(thingId, context.getUserID(),
                        1280, new DifferenceMap());
            }
            catch (Exception e)
            {
                // Errors while firing are logged, not thrown, so the caller receives the original
                // failure.
                logger.warn(e.getMessage(), e);
            }
        }
    }

    protected void fireDeniedEvent(IContext context, IThingID thingId, boolean collapse,
            IBasicMechanics mechanics)
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireUpdatePropertiesEvent(thingId, context.getUserID(),
                        1024, new DifferenceMap());
            }
            catch (Exception e)
            {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    protected void checkAccess(IContext context, IThingID thingId, boolean collapse,
            IBasicMechanics mechanics) throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();

        // Access is checked only when collapsing and when the traits ask for access checks;
        // expanding skips the check.
        if (traits.hasAccess() && collapse)
        {
            mechanics.checkUpdateProperties(thingId, context.getUserID());
        }
    }

}
