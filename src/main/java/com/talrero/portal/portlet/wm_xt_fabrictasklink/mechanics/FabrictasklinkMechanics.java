/*
 * Registers, as an immediate OSGi component, link mechanics that send a link to the first child of
 * its target rather than to the target itself, and base access to the link on access to that
 * child. The private getURL resolves the target, and the public getURL adds a start-page fallback.
 * getAccess and getAccessEx skip that fallback and delegate the rights check to the mechanics of
 * the resolved thing.
 */
package com.talrero.portal.portlet.wm_xt_fabrictasklink.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.mech.storage.impl.LinkMechanics;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.FabricSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = { ILinkMechanics.class, IMechanics.class },
        property = {
                "name:String=wm_xt_fabrictasklink",
                "category:String=wm_xt_fabrictasklink"
        },
        immediate = true
)
public class FabrictasklinkMechanics extends LinkMechanics {
	// Marker searched for as a substring anywhere in the link's keywords; when it is found, getURL
	// keeps the base URL, so the link opens the folder itself.
	private static final String NO_FIRST_CHILD = "noFirstChild";

    // Only delegates to LinkMechanics; the annotation makes the OSGi runtime call it with the
    // component configuration on activation.
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * @see com.talrero.portal.mech.storage.impl.LinkMechanics#getURL(com.talrero.portal.service.meta2.thing.IThingID,
     *      com.talrero.portal.service.meta2.thing.IThingID)
     */
    public String getURL(IThingID linkID, IThingID userID) throws PortalException {
        // Passes true so that a link with no resolvable child still yields the start page URL
        // instead of null.
        return getURL(linkID, userID, true);
    }
    
    /**
     * Returns the URL for link to the first child under the folder.
     * However, the user has an option to configure a folder link to point to the folder itself.
     * To maintain this option, if the keyword tag contains a magic string then skip looking up 
     * the first child and use the folder url. 
     * @see com.talrero.portal.mech.storage.impl.LinkMechanics#getURL(com.talrero.portal.service.meta2.thing.IThingID,
     *      com.talrero.portal.service.meta2.thing.IThingID)
     */
    private String getURL(IThingID linkID, IThingID userID, boolean useDefault) throws PortalException {
        String url = super.getURL(linkID, userID);
        String keyword = linkID.getThing().getKeywords();
        // For example, keywords "reports,noFirstChild" skip this block and return the base URL,
        // while keywords that are null or "reports" resolve the first child.
        if (StringTools.isEmpty(keyword) || keyword.indexOf(NO_FIRST_CHILD) == -1) {
            String newUrl = null;
            IURI uri = PortalSystem.getPortalSystem().acquireURI(url);
            if (uri != null) {
                IThingID thingID = FabricSystem.getFirstChild(uri, userID);
                if (thingID != null) {
                    // For a task folder the link descends one more level, to the task folder's own
                    // first child, and stays at the task folder when it has no child.
                    if (FabricSystem.isTaskFolder(thingID)) {
                        IThingID childID = FabricSystem.getFirstChild(thingID, userID);
                        if (childID != null) {
                            thingID = childID;
                        }
                    }
                    newUrl = thingID.toString();
                }
            }
    		if (newUrl == null && useDefault) {
    			newUrl = PortalSystem.getPortalSystem().acquireURI("webm.apps.data.page.start").toString();
    		}
            // With useDefault false and no child found, url becomes null here, which the access
            // methods treat as no access.
            url = newUrl;
        }
        
        return url;
    }
    
    // Returns the uri unchanged; no protocol is added.
    protected String ensureProtocol(String uri, String defaultProtocol) {
        return uri;
    }
    
    public int getAccess(IThingID itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException {
        int access = super.getAccess(itemId, userId, capabilities);
        // The target is checked only when bit 0 of the base result is set: a base of 2 is returned
        // as it is, while a base of 3 goes on and is replaced by the target's value or by 0.
        if ((access & 1) != 1) {
            return access;
        }

        String url = getURL(itemId, userId, false);
        if (StringTools.isEmpty(url)) {
            return 0;
        }
        IThingID targetID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
                url);
        if (targetID == null) {
            return 0;
        }
        // The final result comes wholly from the target's own mechanics, so the user gets on the
        // link exactly the access they hold on the resolved thing.
        IBasicMechanics accessMechanics = (IBasicMechanics) getManager().getMechanics(targetID);
        return accessMechanics.getAccess(targetID, userId, capabilities);
    }
    
    public IRightSet getAccessEx(IThingID itemId, IThingID userId) throws PortalException {
        IRightSet rights = super.getAccessEx(itemId, userId);
        // Mirrors getAccess: the result is returned when right 0 is absent and resolution
        // continues only when it is present.
        if (!rights.hasRight(0)) {
            return rights;
        }
        // Passing false keeps an empty folder from resolving to the start page, so such a link
        // yields NO_RIGHTS rather than the start page's rights.
        String url = getURL(itemId, userId, false);
        if (StringTools.isEmpty(url)) {
            return IAccessRight.NO_RIGHTS;
        }
        IThingID targetID = (IThingID) PortalSystem.getPortalSystem().acquireURI(url);
        if (targetID == null) {
            return IAccessRight.NO_RIGHTS;
        }
        IBasicMechanics accessMechanics = (IBasicMechanics) getManager().getMechanics(targetID);
        return accessMechanics.getAccessEx(targetID, userId);
    }
    
}
