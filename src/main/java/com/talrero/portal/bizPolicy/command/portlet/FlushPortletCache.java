/*
 * Clears the XSL cache kept by XMLUtil as a command in the restricted security realm. createBean
 * tries the inherited portlet bean lookup but swallows its failure and returns null, so the
 * command runs with or without a resolvable portlet. flushPortletCache clears the cache whatever
 * bean handle passes to it.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = {"name:String=flushPortletCache", 
        "category:String=portlet", 
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true"
        }, immediate = true)
public class FlushPortletCache extends BasePortletCommand
{
    public static final String FLUSH_PORTLET_CACHE_COMMAND = "flushPortletCache";

    public FlushPortletCache()
    {
    }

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

    @Override
    public Class<?> getReturnType()
    {
        return void.class;
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        // This command is not offered as a web service.
        return false;
    }

    @Override
    public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
    {
        try
        {
            // On success the portlet bean is returned as usual.
            return super.createBean(context, properties);
        }
        catch (BizException be)
        {
            // flushing works without a portlet bean
        }
        // Reached only after a BizException, for example when no resource URI can be found; handle
        // then receives a null bean.
        return null;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        IPortletBean portletBean = (IPortletBean) commandBean;
        flushPortletCache(context, portletBean);
        return null;
    }

    public void flushPortletCache(IContext context, IPortletBean portletBean) throws BizException
    {
        try
        {
            // clear xml cache
            XMLUtil.flushXSLCache();
        }
        catch (Exception e)
        {
            // Any failure in the flush is wrapped, so callers see only BizException.
            throw new BizException(e, getComponentName());
        }
    }
}
