package com.talrero.portal.portlet.impl.wm_xt_relativelink;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.mech.storage.impl.LinkMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * An implementation of the relative link mechanics. </p>
 * 
 */
@Component(
    immediate = true,
    property = {
        "name:String=" + RelativelinkThing.DBO_NAME,
        "category:String=" + RelativelinkThing.DBO_NAME
    },
    service = {ILinkMechanics.class, IMechanics.class}
)

public class RelativeLinkMechanics
	extends LinkMechanics
	implements IRelativeLinkMechanics {

    // The value is the key "URL" and is not read anywhere in this class.
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public static final String PROP_URL = "URL";

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		// All setup is left to LinkMechanics; this override only carries the Activate annotation.
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		// Teardown is left to LinkMechanics; this override only carries the Deactivate annotation.
		super.deactivate();
	}

	/**
	 * Returns the link unchanged; no protocol is added to relative links.
	 * 
	 * @param uri the link
	 * @param defaultProtocol the default protocol (not used)
	 * @return the link as given
	 */
	protected String ensureProtocol(String uri, String defaultProtocol) {
		// The link is stored and returned as given, so a relative path never gains a scheme.
		return uri;
	}

}
