/*
 * A command that answers with the file types the install folder supports, as a String array. It
 * lists up to 1000 children of the "folder.install" thing and sorts them by the number in each
 * view's "info" property. For each child it takes the first alias key's name and keeps the text
 * after its last dot. Children with no alias or an empty result are skipped. When the listing is
 * empty or yields no types, the fixed DEFAULT_TYPES array is returned instead, and portal failures
 * are rethrown as BizException under this command's name.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class,
        property = { "name:String=" + GetSupportedComponentTypes.GET_SUPPORTED_COMPONENT_TYPES,
                "category:String=install", "securityRealm:String=securityrealm.command.development" }, immediate = true)
public class GetSupportedComponentTypes extends BaseInstallCommand
{
    public static final String GET_SUPPORTED_COMPONENT_TYPES = "getSupportedComponentTypes";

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
    protected String getCommandBeanClassName()
    {
        // No bean class is named, and handle passes only the context on, so any bean given to this
        // command is ignored.
        return null;
    }

    @Override
    public Class<?> getReturnType()
    {
        // Matches the String[] that getSupportedComponentTypes returns.
        return String[].class;
    }

    /**
     * Simple comparator to help sort the aliases based on the order specified in the view
     */
    protected static class ComponentTypeOrderComparator implements Comparator<IView>
    {
        /*
         * (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object,
         * java.lang.Object)
         */
        @Override
        public int compare(IView view1, IView view2)
        {
            try
            {
                // Integer.MAX_VALUE is passed as the fallback value, so views whose info cannot be
                // read as a number sort after the numbered ones; for example, info values "2",
                // none and "1" order as "1", "2", none.
                Integer order1 = new Integer(StringTools.parseIntDef((String) view1.getProperty("info"), Integer.MAX_VALUE));
                Integer order2 = new Integer(StringTools.parseIntDef((String) view2.getProperty("info"), Integer.MAX_VALUE));
                return order1.compareTo(order2);
            }
            catch (PortalException e)
            {
                // A failure to read a property makes the pair compare equal instead of breaking
                // off the sort.
                return 0;
            }
        }
    }

    /**
     * Return an array of component types from the install folder. If an error occurs or no components found then serve up the default list.
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        return getSupportedComponentTypes(context);
    }

    // Returned directly whenever the install folder yields no usable types, so every such caller
    // gets this same array instance.
    public static final String[] DEFAULT_TYPES = { "jar", "pdp", "cdp", "skin", "dccb", "war", "lp", "war_lp", "js", "xml" };

    public String[] getSupportedComponentTypes(IContext context) throws BizException
    {
        try
        {
            // The root thing whose child entries stand for the supported component types.
            IThingID installFolderRoot = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.install");
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IAliasMechanics aliasMechanics = (IAliasMechanics) mechanicsManager.getMechanics("alias");

            // Set paging
            IContainerPolicy containerPolicy = (IContainerPolicy) bpm.getBizPolicy(installFolderRoot);
            // Paging is set before listing: page 1, 1000 per page, by name ascending; the sort by
            // order further down replaces this name order.
            containerPolicy.setPagingCookie(context, installFolderRoot, getComponentName(), 1, 1000, "name",
                    "ascending");
            // The listing is capped at 1000 children, so types past that count are not reported.
            IListView<? extends IView> installTypes = containerPolicy.listChildren(context, installFolderRoot, getComponentName(),
                    3, new RightSet(new int[] { 0 }), 1000, false);

            // A null or empty listing falls back to the defaults before any alias lookups are
            // made.
            if (installTypes == null || installTypes.size() <= 0)
            {
                return DEFAULT_TYPES;
            }

            // Sort the view by order
            installTypes.sort(new ComponentTypeOrderComparator());

            List<String> list = new ArrayList<String>(installTypes.size());
            for (int i = 0; i < installTypes.size(); i++)
            {
                IThingView thingView = (IThingView) installTypes.get(i);
                IThingID thingID = thingView.getThingID();
                // Only the first alias key of each child is used, and its name decides that
                // child's type string.
                Collection<IAliasKey> aliases = aliasMechanics.lookupAliasKeys(thingID);
                if (aliases != null && !aliases.isEmpty())
                {
                    IAliasKey aliasKey = aliases.iterator().next();
                    String type = aliasKey.getKeyName();
                    // Takes the text after the last "." in the alias key name: ".x" gives "x".
                    type = StringTools.getLastSegment(type, ".");
                    if (!StringTools.isEmpty(type))
                    {
                        list.add(type);
                    }
                }
            }

            // If no child had a usable alias, the defaults are returned rather than an empty
            // array.
            if (list.size() > 0)
            {
                return list.toArray(new String[0]);
            }
            return DEFAULT_TYPES;
        }
        catch (PortalException e)
        {
            // Every PortalException from the lookups, listing or alias reads surfaces as a
            // BizException named for this command.
            throw new BizException(e, getComponentName());
        }
    }
}
