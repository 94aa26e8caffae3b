/*
 * Registers an OSGi command that creates a wm_xt_shortcut item in the current user's favorites
 * folder, pointing at a given resource. handle casts the incoming bean to the class named by
 * getCommandBeanClassName and passes its resource ID to addToMyFavorites. That method asks the
 * favorites folder's container policy for a child name based on the source's name, then creates
 * the child through the same policy. The new shortcut's IThingID is returned, which matches
 * getReturnType. Any PortalException is rethrown as a BizException tagged with the command name.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service = ICommand.class,
    property = {
        "name:String=addToMyFavorites",
        "category:String=wm_xt_shortcut",
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true",
    },
    immediate = true)
public class AddToMyFavoritesCommand extends Command {
    // Same string as the name property in the component annotation; handle passes it to
    // BizException.
    protected static final String COMMAND_NAME = "addToMyFavorites";

    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    protected String getCommandBeanClassName() {
        return AddToMyFavoritesCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return IThingID.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        try {
            // The cast expects the bean class named by getCommandBeanClassName; any other bean
            // type throws ClassCastException, which the catch below does not wrap.
            AddToMyFavoritesCommandBean bean = (AddToMyFavoritesCommandBean)commandBean;
            return addToMyFavorites(context, bean.getResourceURI());
        } catch (PortalException pe) {
            throw new BizException(pe, COMMAND_NAME);
        }
    }
    
    
    public IThingID addToMyFavorites(IContext context, IThingID srcResource) throws BizException {
        try {
            // The favorites location is resolved from a URI string on every call and cast to
            // IThingID; a result of another type throws ClassCastException.
            IThingID myFavoritesFolder = (IThingID)PortalSystem.getPortalSystem().acquireURI("user.current.favorites");
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IContainerPolicy policy = (IContainerPolicy)bpm.getBizPolicy(myFavoritesFolder);
            String srcName = srcResource.getThing().getName();
            // The folder's policy derives the child name from the source's own name rather than
            // the name being used as is.
            String name = policy.createUniqueName(context, myFavoritesFolder, srcName);
            Map<String,Object> properties = new HashMap<String,Object>();
            properties.put("xtype", "wm_xt_shortcut");
            properties.put("name", name);
            // Stores the string form of the source ID; ShortcutMechanics.updateProperties accepts
            // a String URL and resolves it back to a thing ID through acquireURI.
            properties.put("URL", String.valueOf(srcResource));
            // The ID created by the policy becomes the command's result.
            return policy.createChild(context, myFavoritesFolder, properties);
        } catch (PortalException e) {
            throw new BizException(e, "addToMyFavorites");
        }
    }

}
