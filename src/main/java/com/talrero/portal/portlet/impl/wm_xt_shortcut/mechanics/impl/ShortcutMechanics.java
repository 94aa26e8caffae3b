/*
 * Provides link mechanics for wm_xt_shortcut items and registers them as both ILinkMechanics and
 * IMechanics. updateProperties intercepts a URL property and resolves it to a target thing ID. It
 * rejects a target of the shortcut xtype and adds targetDbID, targetXType and targetDataSource
 * strings before delegating to LinkMechanics. getURL resolves the stored link URL again and
 * returns the link produced by the target's own viewable mechanics.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.mechanics.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.mech.storage.impl.LinkMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.portlet.impl.wm_xt_shortcut.mechanics.IShortcutMechanics;
import com.talrero.portal.portlet.wm_xt_shortcut.resources.ShortcutResources;
import com.talrero.portal.service.meta2.storage.ILink;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service = { ILinkMechanics.class, IMechanics.class },
    property = {
        "name:String=wm_xt_shortcut",
        "category:String=wm_xt_shortcut",
    },
    immediate = true)
public class ShortcutMechanics extends LinkMechanics implements IShortcutMechanics {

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

    @Override
    public DifferenceMap updateProperties(IThingID instanceTID, IThingID userTID, Map properties,
            Locale locale) throws PortalException {
        // Without a URL property, the map goes to the superclass unchanged.
        Object propURL = properties.get("URL");
        if (propURL != null) {
            // The map is copied so that removing URL or adding target fields never alters the
            // caller's map.
            properties = new HashMap(properties);

            IThingID target = null;
            if(propURL instanceof IThingID) {
                target = (IThingID)propURL;
            } else if (propURL instanceof String) {
                IURI uri = PortalSystem.getPortalSystem().acquireURI((String)propURL);
                // A string that does not resolve to an IThingID is removed from the copy. The
                // remaining properties are then saved without any target fields.
                if(!(uri instanceof IThingID)) {
                    properties.remove("URL");
                    return super.updateProperties(instanceTID, userTID, properties, locale);
                } else {
                    target = (IThingID)uri;
                }
            }

            // a shortcut may not point to another shortcut
            int targetXTypeID = target.getXTypeID();
            // The shortcut xtype ID is looked up in the target's own meta context. On a match, the
            // exception takes the original URL value as its message argument.
            if(targetXTypeID == target.getMetaContext().getXTypeService().getXTypeID("wm_xt_shortcut")) {
                throw new PortalException(ShortcutResources.class, "POP.012.0003.wm_xt_shortcut", new Object[]{propURL});
            }

            Integer targetDbID = target.getDbID();
            int targetDatasourceID = target.getMetaContext().getDatasourceID();
            // Target details are stored as strings; for example, a dbID of 42, an xtype ID of 7
            // and a datasource ID of 1 become "42", "7" and "1".
            properties.put("targetDbID", String.valueOf(targetDbID));
            properties.put("targetXType", String.valueOf(targetXTypeID));
            properties.put("targetDataSource", String.valueOf(targetDatasourceID));
        }

        return super.updateProperties(instanceTID, userTID, properties, locale);
    }

    @Override
    public String getURL(IThingID itemId, IThingID userID) throws PortalException {
        // The cast expects the item's thing to be an ILink whose stored URL was set through
        // updateProperties.
        ILink link = (ILink)itemId.getThing();
        IURI uri = PortalSystem.getPortalSystem().acquireURI(link.getURL());
        // A stored URL that no longer resolves to a thing ID throws, with that URL as the message
        // argument.
        if(!(uri instanceof IThingID)) {
            throw new PortalException(ShortcutResources.class, "POP.012.0001.wm_xt_shortcut", new Object[] {link.getURL()});
        }
        // The link is produced by the mechanics registered for the target, so the shortcut's URL
        // is the target's own link.
        IViewableMechanics vm = (IViewableMechanics) getManager().getMechanics(uri);
        return vm.getLink(uri);
    }
}
