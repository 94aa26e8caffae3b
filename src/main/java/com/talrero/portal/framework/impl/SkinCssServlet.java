/*
 * Serves skin CSS whose version is tied to skin updates. On init the servlet creates an inner
 * listener and registers it for update events before the superclass initializes. The listener
 * keeps its version key in the servlet's own m_versionKey field. Updates to valid, NORMAL things
 * of the "wm_xt_skin" type make it call update with the skin name. getVersion hands back the
 * listener's version, and destroy unregisters the listener.
 */
package com.talrero.portal.framework.impl;

import com.talrero.caf.script.servlet.CssServlet;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingState;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CSS servlet for skins whose version changes whenever a skin is updated.
 */
public class SkinCssServlet extends CssServlet {

	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(getClass());

	protected ComponentEventListener m_componentListener;

	// -------------------------------------------------------------------------
	// Servlet methods.

	@Override
	public void destroy() {
		// The listener is removed before super.destroy, so no update events reach it while the
		// servlet shuts down.
		IUpdateEvent.Listeners.remove(m_componentListener);
		m_componentListener = null;

		super.destroy();
	}

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		// The listener exists and is registered before super.init runs, so m_componentListener is
		// non-null from then on.
		m_componentListener = new ComponentEventListener();

		IUpdateEvent.Listeners.add(m_componentListener);

		super.init(servletConfig);
	}

	// -------------------------------------------------------------------------
	// Protected methods.

	protected String getVersion() {
		return m_componentListener.getVersion();
	}

	// -------------------------------------------------------------------------
	// Component Event Listener.

	public class ComponentEventListener extends
			ScriptServletComponentEventListener
			implements IUpdateEvent.IListener {

		public ComponentEventListener() {
			// The superclass constructor calls the overridden setVersionKey below, so this writes
			// "" to the servlet's m_versionKey, not to the listener's own field.
			super("");
		}

		// -------------------------------------------------------------------------
		// Overridden ScriptServletComponentEventListener and IUpdateEvent.IListener methods.

		@Override
		public String getVersionKey() {
			// Reads the servlet's field, so the key is whatever value the servlet currently holds.
			return SkinCssServlet.this.m_versionKey;
		}

		@Override
		public void setVersionKey(String versionKey) {
			SkinCssServlet.this.m_versionKey = versionKey;
		}

		@Override
		public void onEvent(IUpdateEvent ev) {
			try {
				IThingID thingID = ev.getThingId();

				// Null or invalid IDs, and things not in NORMAL state, are ignored.
				if ((thingID == null) || !thingID.isValid() ||
					(thingID.getThing().getState() != IThingState.NORMAL)) {

					return;
				}

				// Ignore model changes that don't involve skins

				int skinXTypeID =
					thingID.getMetaContext().getXTypeService().getXTypeID("wm_xt_skin");

				// Updates to things of any other xtype do not change the version.
				if (skinXTypeID != thingID.getXTypeID()) {
					return;
				}

				// The skin's name becomes the component name in the version thing's description.
				update(thingID.getThing().getName());
			}
			catch (Exception e) {
				// Errors are logged with the servlet's logger and never reach the event
				// dispatcher.
				SkinCssServlet.this.logger.warn(e.getMessage(), e);
			}
		}
	}

}
