/*
 * Supplies directory-role behaviour as an OSGi component registered under both IRoleMechanics and
 * IMechanics with name role and category dir, taking most of its logic from PrincipalMechanics. It
 * adds two things: an icon URL built once from the cluster segment's web server path, and a
 * list-column override that maps shortID to the item's database id.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IRoleMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * CAF specific logic for Directory role things.
 *
 */
@Component(service={ IRoleMechanics.class, IMechanics.class },
		property= {"name:String=role","category:String=dir"}, immediate = true)
public class RoleMechanics extends PrincipalMechanics implements IRoleMechanics
{
    // File name that is appended after /ui/images/ to form the role icon URL.
    protected static final String GROUP_ICON = "icon_role.gif";

	// Cached icon URL. It stays null until the first getIcon call builds it, and is then reused
	// for every item and type.
	protected String roleIcon = null;
	
	public RoleMechanics() { }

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

    // Both arguments are ignored. With a web server path of /portal the result is
    // /portal/ui/images/icon_role.gif, and later calls return that same string without asking the
    // cluster provider again.
    public String getIcon(IURI itemId, String type) throws PortalException {
        if (roleIcon == null) {
            StringBuffer icon = new StringBuffer(256);
            IClusterProvider cp = (IClusterProvider) PortalSystem.getClusterProvider();
            ISegment segment = cp.getSegment(); 
            icon.append(segment.getWebServerUrlPath());
            icon.append("/ui/images/");
            icon.append(GROUP_ICON);
            roleIcon = icon.toString();
        }
        return roleIcon;
    }

    /**
	 * Returns the database id for the "shortID" column, otherwise delegates to the superclass.
	 */
	public String getListProperty(IView view, String property)
        throws PortalException
    {
		String retVal = null;
		// Only the exact string shortID is handled here; every other column, including a null
		// property name, goes to the superclass.
		if ("shortID".equals(property)) {
			IThingID uri = (IThingID)view.getProperty("thingID");
            // A view with no thingID property yields null rather than an exception.
            if (uri != null) {
                retVal = uri.getDbID().toString();
            }
		}
		else {
			retVal = super.getListProperty(view, property);
		}
		return retVal;
	}
}
