/*
 * Derives a version string for a script servlet cache from the last-modified date of a portal
 * thing named by the version key. getVersion formats that date and falls back to the current time
 * in milliseconds on any error. getLastModifiedThing creates the thing on first use, as a "basic"
 * child of "folder.webApp" with an alias under the key. update touches the cache entry for the key
 * and rewrites the thing's description. Subclasses can override the key accessors to keep the key
 * elsewhere.
 */
package com.talrero.portal.framework.impl;

import com.talrero.caf.script.servlet.ScriptServletCache;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy2;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ScriptServletComponentEventListener {

	/**
	 * URI of the container in which getLastModifiedThing creates the version thing when none
	 * exists yet.
	 */
	public static final String LAST_MODIFIED_THING_PARENT = "folder.webApp";

	private Logger logger = LoggerFactory.getLogger(getClass());

	protected String m_versionKey;

	/**
	 * The key goes through setVersionKey, so a subclass override of it runs here during
	 * construction.
	 */
	public ScriptServletComponentEventListener(String versionKey) {
		setVersionKey(versionKey);
	}

	/**
	 * Any failure is logged and replaced by the current millisecond time, so calls that keep
	 * failing return a different version each time.
	 */
	public String getVersion() {
		try {
			return ScriptServletCache.getVersionDateFormat()
					.format(getLastModifiedThing());
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The cache is touched before the thing is updated; failures in either are logged and not
	 * rethrown.
	 */
	public void update(final String componentName) {
		try {
			ScriptServletCache.touch(getVersionKey());
			updateLastModifiedThing(componentName);
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	protected Date getLastModifiedThing() throws PortalException {
		IThingID thing = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI(getVersionKey());

		// When the key does not resolve yet, the thing is created under the parent with an admin
		// context.
		if (thing == null) {
			IContext ctx = ContextFactory.acquireContext(true);

			IThingID parent = (IThingID) PortalSystem.getPortalSystem()
					.acquireURI(LAST_MODIFIED_THING_PARENT);

			IBizPolicyManager bpm = PortalSystem
					.getComponentProvider(IBizPolicyManager.class);

			IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(parent);

			Map<String, String> properties = new HashMap<String, String>();
			properties.put("xtype", "basic");
			properties.put("name", getVersionKey());

			thing = cp.createChild(ctx, parent, properties);

			IAliasPolicy2 ap = (IAliasPolicy2) bpm.getBizPolicy("alias2");
			// The alias is named after the version key, so later acquireURI(getVersionKey()) calls
			// resolve to the new thing.
			ap.createAlias(ctx, getVersionKey(), thing, true);
		}

		return thing.getThing().getLastModifiedDate();
	}

	protected void updateLastModifiedThing(final String componentName)
			throws PortalException {
		// Unlike getLastModifiedThing, this method does not create the thing when the key does not
		// resolve.
		IThingID thing = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI(getVersionKey());
		IContext ctx = ContextFactory.acquireContext(true);

		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(thing);

		// The pattern starts with a space, so the description reads as the component name, a
		// space, then the time to the minute.
		String timestamp = new SimpleDateFormat(" yyyy-MM-dd HH:mm")
				.format(new Date());
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("description", componentName + timestamp);

		bp.updateProperties(ctx, thing, properties);
	}

	/**
	 * Kept overridable so subclasses can read and write the key in another object.
	 */
	public String getVersionKey() {
		return m_versionKey;
	}

	public void setVersionKey(String versionKey) {
		m_versionKey = versionKey;
	}

}
