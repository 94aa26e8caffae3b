package com.talrero.portal.framework.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ValidatorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This subclass of the PortletPrefs is used for the Legacy Portlet containers.
 */
public class LegacyPortletPreferences extends PortletPreferencesImpl implements PortletPreferences, Serializable 	{

	/**
	 * Keep this value so that state saved on the client can still be deserialized after class
	 * changes.
	 */
	private static final long serialVersionUID = -989671841835616473L;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Transient, so properties are not part of the serialized client state and are rebuilt by
	 * load() or store().
	 */
	transient Map<String, Object> m_properties = null;

	/**
	 * Constructor for LegacyPortletPreferences.
	 * @param validator PreferencesValidator
	 * @param preferencesBackUp PortletPreferencesType
	 * @param windowId IThingID
	 * @param userId IThingID
	 */
	public LegacyPortletPreferences(PreferencesValidator validator,
			PortletPreferencesType preferencesBackUp, IThingID windowId, IThingID userId)
	{
		super(validator, preferencesBackUp, windowId, userId);		
	}

	public void load() {
		// this method will directly call the portlet bean, get the
		// properties and convert them to preferences.
		try {
			// Load errors are only logged, which leaves m_properties null, so getProperties then
			// returns an empty map.
			IContext context = ContextFactory.acquireContext(false);
			
			PortletHelper helper = new PortletHelper();
			IPortletBean bean = helper.instantiateBean(context, m_windowURI);
			
			this.m_properties = bean.getProperties();
			
			this.convertFromProperties(m_properties);
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void store() throws IOException, ValidatorException {
		// Writing is allowed only during an action that is authorized to change state; these
		// checks run before validation so nothing changes on a rejected store.
		if (!isMethodCalledIsAction()) {
			throw new PortalRuntimeException(Framework.class,
					"POP.007.0036");
		}
		if (!isStateChangeAuthorized()) {
			throw new PortalRuntimeException(Framework.class,
					"POP.007.0037");
		}
		//If we have a validator, call it
		if (m_validator != null)
			m_validator.validate(this);

		//Process
		m_currentPreferences = mergeMaps();

			//Clear modified preferences (to enable rollbacks in future).	
		m_modifiedPreferences.clear();			

			//store remote preferences (if stateSaveAtClient is not on)
		if (!isStateSaveOnClient()) {
			try {
				// Server-side persistence happens only when state is not saved on the client; in
				// that case the merged preferences stay in memory and travel with the response.
				m_properties = convertToProperties();
				getMechanics().	updateProperties(m_windowURI, m_userURI, 
						m_properties, null);
	
				getMechanics().	fireUpdatePropertiesEvent(
									m_windowURI,
									m_userURI,
									512, new DifferenceMap());
			}
			catch (PortalException e) {
				//Convert from PortalException
				throw new IOException(e.getMessage());
			}
		}
	}

	/**
	 * Gets the properties.
	 * @return Returns a Map
	 */
	public Map<String, Object> getProperties() {
		// Callers always get a read-only view and never null.
		if (m_properties == null) {			
			return java.util.Collections.emptyMap();
		}
		return java.util.Collections.unmodifiableMap(m_properties);
	}

}
