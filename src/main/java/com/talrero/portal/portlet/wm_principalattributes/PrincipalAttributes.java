package com.talrero.portal.portlet.wm_principalattributes;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.portlet.wm_principalattributes.resources.PrincipalattributesResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.Debug;

import java.io.IOException;
import java.io.Reader;

/**
 * PrincipalAttributes is a portlet bean that is used internally
 * to render principal attributes in different modes.  Modes are
 * passed in through the mode property.
 */
public class PrincipalAttributes extends BasicPortletBean {

    public PrincipalAttributes() {
    }

    /*
     * @see com.talrero.portal.service.portlet.IPortletBean#release()
     */
    @Override
    public void release() {
		m_dirServiceID = null;
		m_principalURI = null;
        super.release();
    }

    /*
     * Renders the portlet bean of the principal's directory service or role provider.
     */
    protected Reader getContentInternal() throws IOException, PortalException {
		// A principal URI, when valid, takes precedence; its directory service decides which bean
		// renders, and the dirServiceID property is then ignored.
		IURI principalUri = getPrincipalURI();
		IThingID directoryId = null;
		if (principalUri != null) {
			IDirPrincipal principal = (IDirPrincipal)PortalSystem.getPortalSystem().lookup(principalUri);
			directoryId = principal.getDirectoryServiceThingID();
		} else {
			directoryId = getDirServiceID();
		}

		String mode = getPropertyAsString(MODE);

		if ("view".equals(mode)) {
			Debug.warn("The 'view' mode is deprecated, please remove!!!: " + mode);
		}

		// If the URI is not given then it must be a creation mode or a blank container was given
		if ((principalUri == null)
				&& (!"create_user".equals(mode))
				&& (!"create_group".equals(mode))) {
			throw new PortalException(PrincipalattributesResources.class, "POP.012.0001.wm_principalattributes", null);
		}

		IPortletBean bean = null;

		IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();

		// A directory service is tried first; a role provider for the same thing ID is used only
		// when no service matches.
		IDirService service = dirSystem.getDirectoryServiceFromThingID(directoryId);
		if (service != null) {
			bean = service.getPortletBean();
		} else {
			IRoleProvider roleProvider = dirSystem.getRoleSystem().getRoleProviderFromThing(directoryId);
			if (roleProvider != null) {
				bean = roleProvider.getPortletBean();
			}
		}
		
		if (bean == null) {
			throw new PortalException(PrincipalattributesResources.class, "POP.012.0001.wm_principalattributes", null);
		}


		// Set the mode for the content retrieve
		bean.setProperty(MODE, getProperty(MODE));
		
		// Set the principal URI if there is one
		bean.setProperty(PROPERTY_PRINCIPAL_URI, principalUri);

		// Set the finish and cancel URL parameters
		bean.setProperty("finishUrl", getFinishUrl());
		// The mode, principal URI, finish and cancel URLs are copied onto the delegate bean before
		// rendering so it renders in the same context; principalUri may be null in creation modes.
		bean.setProperty("cancelUrl", getCancelUrl());
		
		PortletHelper helper = new PortletHelper();
		return helper.renderContent(getPortletContext(), bean.getPortletThingID(), bean, false);
    }


	/**
	 * Returns the id of the directory service being used.
	 *
	 * @return The directory service ID or the system ID if none set.
	 */
	public IThingID getDirServiceID() throws PortalException {
		// Cached after the first call until release(); an ID that is not a listed directory
		// service is replaced by the system directory service, so the result is never null.
		if (m_dirServiceID == null) {
			
			IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
		
			String id = getPropertyAsString(PROPERTY_DIR_SERVICE_ID);
			IURI uri = PortalSystem.getPortalSystem().acquireURI(id);

			if (uri instanceof IThingID) {
				m_dirServiceID = (IThingID)uri;

				// Make sure the thing ID is a directory ID
				IThingIDList directories = dirSystem.getDirectoryServices();
				if (!directories.contains(m_dirServiceID)) {
					m_dirServiceID = null;
				}
			}

			if (m_dirServiceID == null) {
				m_dirServiceID = (IThingID)dirSystem.getSystemDirectoryService().getURI();
			}
		}
		return m_dirServiceID;
	}


	/**
	 * Returns the URI of the principal being edited.
	 *
	 * @return The principal URI.
	 */
	public IURI getPrincipalURI() throws PortalException {
		// Cached until release(); a URI whose mechanics are not principal mechanics is dropped, so
		// a non-principal resource yields null and is looked up again on the next call.
		if (m_principalURI == null) {
			String uri = getPropertyAsString(PROPERTY_PRINCIPAL_URI);
			m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);
			if (m_principalURI != null) {
				IMechanicsManager mm = (IMechanicsManager)PortalSystem.getMechanicsProvider();
				IMechanics m = mm.getMechanics(m_principalURI);
				if (!(m instanceof IPrincipalMechanics)) {
					m_principalURI = null;
				}
			}
		}
		return m_principalURI;
	}

	/** Property constants. */
	public final static String MODE = "mode";
	public final static String PROPERTY_DIR_SERVICE_ID = "dirServiceID";
	public final static String PROPERTY_PRINCIPAL_URI = "principalURI";

	/** Instance vars. */
	protected IThingID m_dirServiceID = null;
	protected IURI m_principalURI = null;
}
