/*
 * Registers the wm_xt_portalrules business policy as an OSGi component and exposes the legacy rule
 * conversion through it. Both convertLegacyRules and getWebServiceCommands look up the
 * ConvertLegacyRules command by its name and this portlet type. The command component must
 * therefore be registered under those properties for either call to work.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.impl.BasicPolicy;
import com.talrero.portal.portlet.wm_xt_portalrules.bizPolicy.command.ConvertLegacyRules;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component( service = { IBasicPolicy.class, IBizPolicy.class },
        property = { "name:String=wm_xt_portalrules", "category:String=wm_xt_portalrules" },
        immediate = true )
public class PortalrulesBizPolicy extends BasicPolicy {
    protected static final String PORTLET_TYPE = "wm_xt_portalrules";

    @Override
    @Activate
    protected void activate( Map<String, Object> properties ) throws InitializationException {
        super.activate( properties );
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    public void convertLegacyRules( IContext ctx, IURI resourceURI) throws BizException {
        // The lookup result is cast, so whatever command is registered under this name and type
        // must be a ConvertLegacyRules.
        final ConvertLegacyRules command = (ConvertLegacyRules) getCommand( ctx, ConvertLegacyRules.COMMAND_NAME, PORTLET_TYPE );
        command.convertLegacyRules( ctx );
    }

    @Override
    public Collection getWebServiceCommands( IContext ctx ) throws PortalException {
        Collection commands = super.getWebServiceCommands( ctx );

        // Appends the conversion command to the collection returned by the base policy, and that
        // same collection is this method's result.
        commands.add( getCommand( ctx, ConvertLegacyRules.COMMAND_NAME, PORTLET_TYPE ) );

        return commands;
    }

}
