/*
 * Keeps one portlet window's preferences in two layers: a current map, seeded from the
 * descriptor's preference entries or from a property map, and a modified map that setValue and
 * setValues fill during a request. Every read looks in the modified map first and falls back to
 * the current one, and mergeMaps builds the combined view. store runs only when the caller has set
 * the action flag and the authorization flag; it validates, folds the edits into the current map
 * and, unless state is kept on the client, writes the properties through the portlet provider and
 * fires an update event.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.ReadOnlyType;
import com.talrero.portal.schema.portletapp.ValueType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the two preference maps, m_stateSaveOnClient and the logger are serialized; after
 * deserialization the validator, descriptor, IDs and flags are lost.
 */
public class PortletPreferencesImpl implements PortletPreferences, Serializable {
    private static final long serialVersionUID = -969952410788392064L;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Preferences validator script is represented by a
     * <code>javax.portlet.PreferencesValidator</code> object.
     */
    protected transient PreferencesValidator m_validator;

    /** Preferences description structure */
    protected transient PortletPreferencesType m_preferencesBackUp;
    /**
     * User and window IDs are used only by store and getMechanics to find where the properties are
     * written and whose mechanics get the update event.
     */
    protected transient IThingID m_userURI;
    protected transient IThingID m_windowURI;
    /**
     * Stays false until a caller sets it, and store throws while it is false.
     */
    protected transient boolean m_methodCalledIsAction;
    /**
     * The initializer runs only on construction; a deserialized instance gets false here because
     * transient fields take their default value.
     */
    protected transient boolean m_stateChangeAuthorized = true;
    /**
     * Holds the committed preferences keyed by name; it changes through store, reset,
     * convertFromProperties and setCurrentPreferences.
     */
    protected Map<String, PreferenceImpl> m_currentPreferences = new HashMap<String, PreferenceImpl>();
    /**
     * Holds pending edits for the current request, which shadow current entries of the same name
     * until store merges them or discard drops them.
     */
    protected Map<String, PreferenceImpl> m_modifiedPreferences = new HashMap<String, PreferenceImpl>();
    /**
     * When true, store commits in memory but skips the provider write and the update event.
     */
    protected boolean m_stateSaveOnClient;

    /**
     * Construct Portlet Preferences implementation instance.
     * 
     * @param validator validator used on store, may be null
     * @param preferencesBackUp preferences description of the portlet
     * @param windowId portlet window
     * @param userId user owning the preferences
     */
    public PortletPreferencesImpl(PreferencesValidator validator, PortletPreferencesType preferencesBackUp, IThingID windowId,
            IThingID userId) {
        m_validator = validator;
        m_preferencesBackUp = preferencesBackUp;
        m_windowURI = windowId;
        m_userURI = userId;
        // Must run after m_preferencesBackUp is assigned, since it reads that field.
        fillCurrentPreferences();
    }

    /**
     * Store into m_currentPreferences current preferences parsed from the
     * corresponding 'preferences' description element in the current portlet
     * description
     */
    protected void fillCurrentPreferences() {
        // With no descriptor the current map stays empty, so every key reads as absent.
        if (m_preferencesBackUp == null) { return; }
        List<PreferenceType> l = m_preferencesBackUp.getPreferences();
        for (int i = 0; i < l.size(); i++) {
            PreferenceType preferenceType = l.get(i);

            PreferenceImpl prererence = new PreferenceImpl();

            prererence.setName(preferenceType.getName().getValue());
            ReadOnlyType readOnly = preferenceType.getReadOnly();
            // A missing read-only element, or text parseBooleanDef cannot read, counts as
            // writable.
            prererence.setReadOnly(readOnly == null ? false : StringTools.parseBooleanDef(readOnly.value(), false));

            List<ValueType> values = preferenceType.getValues();
            for (int j = 0; j < values.size(); j++) {
                ValueType value = values.get(j);
                prererence.addValue(value.getValue());
            }
            // If the descriptor repeats a name, the later entry replaces the earlier one.
            m_currentPreferences.put(preferenceType.getName().getValue(), prererence);
        }
    }

    /**
     * Returns the field itself, so changes a caller makes to it change this object.
     */
    public Map<String, PreferenceImpl> getCurrentPreferences() {
        return m_currentPreferences;
    }

    public void setCurrentPreferences(Map<String, ?> map) {
        // The cast is unchecked; callers must pass a map whose values are PreferenceImpl, or later
        // reads fail with ClassCastException.
        m_currentPreferences = (Map<String, PreferenceImpl>) map;
    }

    /** @see javax.portlet.PortletPreferences#isReadOnly(java.lang.String) */
    public boolean isReadOnly(String key) {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        PreferenceImpl prererence = m_modifiedPreferences.get(key);
        if (prererence == null) {
            prererence = m_currentPreferences.get(key);
        }
        // An unknown key is not read-only, so setValue and setValues may create it.
        if (prererence == null) { return false; }
        return prererence.isReadOnly();
    }

    /** @see javax.portlet.PortletPreferences#getValue(java.lang.String, java.lang.String) */
    public String getValue(String key, String _default) {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        PreferenceImpl prererence = m_modifiedPreferences.get(key);
        if (prererence == null) {
            prererence = m_currentPreferences.get(key);
        }
        if (prererence == null) { return _default; }

        String[] values = prererence.getValuesAsArray();
        // Returns only the first value; when the preference exists but getValuesAsArray gives
        // null, the result is null, not _default.
        return values == null ? null : values[0];
    }

    /** @see javax.portlet.PortletPreferences#getValues(java.lang.String, java.lang.String[]) */
    public String[] getValues(String key, String[] strings) {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        PreferenceImpl prererence = m_modifiedPreferences.get(key);
        if (prererence == null) {
            prererence = m_currentPreferences.get(key);
        }
        // The default is used only when neither layer has the key; an existing preference's array
        // is returned even if empty.
        if (prererence == null) { return strings; }
        return prererence.getValuesAsArray();
    }

    /** @see javax.portlet.PortletPreferences#setValue(java.lang.String, java.lang.String) */
    public void setValue(String key, String value) throws ReadOnlyException {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        // Pending entries always carry readOnly false, so only a read-only current entry can block
        // this.
        if (isReadOnly(key)) { throw new ReadOnlyException(PortalSystem.localizeMessage(Framework.class, "POP.007.0035",
                new Object[] { key }, true)); }
        PreferenceImpl prererence = new PreferenceImpl();
        prererence.setName(key);
        prererence.setReadOnly(false);
        prererence.setValue(value);
        // Replaces any earlier pending entry for the key; the current map is left alone until
        // store.
        m_modifiedPreferences.put(key, prererence);
    }

    /** @see javax.portlet.PortletPreferences#setValues(java.lang.String, java.lang.String[]) */
    public void setValues(String key, String[] strings) throws ReadOnlyException {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        if (isReadOnly(key)) { throw new ReadOnlyException(PortalSystem.localizeMessage(Framework.class, "POP.007.0035",
                new Object[] { key }, true)); }
        PreferenceImpl prererence = new PreferenceImpl();
        prererence.setName(key);
        prererence.setReadOnly(false);
        prererence.setValues(strings);
        m_modifiedPreferences.put(key, prererence);
    }

    /** @see javax.portlet.PortletPreferences#getNames() */
    public Enumeration<String> getNames() {
        Collection<String> c = new ArrayList<String>();

        // Taken from the merged map, so each name appears once even if both layers hold it.
        Set<String> names = mergeMaps().keySet();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            c.add(s);
        }
        return Collections.enumeration(c);
    }

    /**
     * @see javax.portlet.PortletPreferences#getMap()
     */
    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, PreferenceImpl> mergeMaps = mergeMaps();
        for (final Iterator<String> it = mergeMaps.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            PreferenceImpl prererence = mergeMaps.get(key);
            // Values come out as arrays, and the unmodifiable wrapper stops callers from changing
            // the returned map.
            result.put(key, prererence.getValuesAsArray());
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Merge previously loaded preferences with preferences modified during
     * current request
     * 
     * @return merged preferences, modified ones taking precedence
     */
    protected Map<String, PreferenceImpl> mergeMaps() {
        Map<String, PreferenceImpl> map = new HashMap<String, PreferenceImpl>();
        // Pending edits go in first so the loop below adds only current keys they do not shadow;
        // for example current {a:[1], b:[2]} and modified {a:[9]} give {a:[9], b:[2]}.
        map.putAll(m_modifiedPreferences);
        Set<String> keys = m_currentPreferences.keySet();
        for (final Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            if (!map.containsKey(key)) {
                map.put(key, m_currentPreferences.get(key));
            }
        }
        return map;
    }

    /**
     * @see javax.portlet.PortletPreferences#reset(java.lang.String)
     */
    public void reset(String key) throws ReadOnlyException {
        if (key == null) { throw new PortalRuntimeException(Framework.class, "POP.007.0038"); }
        if (isReadOnly(key)) { throw new ReadOnlyException(PortalSystem.localizeMessage(Framework.class, "POP.007.0035",
                new Object[] { key }, true)); }
        // The descriptor entry gives the values to restore; a key it does not define has nothing
        // to return to.
        PreferenceType preferenceType = getType(key);
        if (preferenceType == null) {
            // A name the descriptor does not define is deleted from both layers.
            this.m_currentPreferences.remove(key);
            this.m_modifiedPreferences.remove(key);
            return;
        }
        PreferenceImpl prererence = m_currentPreferences.get(key);
        // The current entry's value list is refilled in place with the descriptor values, and the
        // pending edit is dropped so readers see them; the entry's read-only flag is not touched.
        prererence.getValues().clear();
        List<ValueType> l = preferenceType.getValues();
        for (int i = 0; i < l.size(); i++) {
            ValueType value = l.get(i);
            prererence.addValue(value.getValue());
        }
        m_modifiedPreferences.remove(key);
    }

    protected IPortletMechanics getMechanics() throws PortalException {
        // Looks up the mechanics for the window; a proxy is unwrapped to its portlet mechanics,
        // and any other kind yields null.
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechanicsManager.getMechanics(m_windowURI);

        if (mechanics instanceof IPortletProxyMechanics) { return ((IPortletProxyMechanics) mechanics).getPortletMechanics(); }

        if (mechanics instanceof IPortletMechanics) { return (IPortletMechanics) mechanics; }
        return null;
    }

    public void load(Map<String, ?> portletBeanProperties) {
        try {
            // Any exception from the conversion is logged and not rethrown, so a bad map leaves
            // whatever entries were applied before it failed.
            convertFromProperties(portletBeanProperties);
        } catch (Exception e) {
            this.logger.error(e.getMessage(), e);
        }
    }

    /**
     * Validates and persists the preferences; allowed only during an action.
     */
    public void store() throws IOException, ValidatorException {

        // The action check comes before the authorization check, so outside an action the action
        // error is reported even when authorization is also off.
        if (!isMethodCalledIsAction()) { throw new PortalRuntimeException(Framework.class, "POP.007.0036"); }

        if (!isStateChangeAuthorized()) { throw new PortalRuntimeException(Framework.class, "POP.007.0037"); }

        // Validate preferences
        if (m_validator != null) {
            // The validator receives this object while the edits are still pending, so its reads
            // see the new values through the usual modified-first lookup; if it throws
            // ValidatorException, nothing is merged.
            m_validator.validate(this);
        }

        // Apply modifications to the current preferences
        m_currentPreferences = mergeMaps();
        m_modifiedPreferences.clear();

        if (!isStateSaveOnClient()) {
            try {
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                PortletPreferencesPropertyBag p = new PortletPreferencesPropertyBag(this);
                pp.getPortletType(m_windowURI).setProperties(m_windowURI, m_userURI, p.getProperties());
                if (getMechanics() != null) {
                    // getMechanics is called twice, and each call looks the mechanics up again;
                    // the number 512 and an empty DifferenceMap are passed as given.
                    getMechanics().fireUpdatePropertiesEvent(m_windowURI, m_userURI,
                            512, new DifferenceMap());
                }
            } catch (PortalException e) {
                // By this point the current map is already updated and the edits cleared, so a
                // failed write still leaves the in-memory changes in place.
                throw new IOException(e.getMessage());
            }
        }
    }

    public Map<String, Object> convertToProperties() {
        return new PortletPreferencesPropertyBag(this).getProperties();
    }

    public void convertFromProperties(Map<String, ?> properties) {
        if (properties == null) { return; }
        for (final Iterator<?> it = properties.entrySet().iterator(); it.hasNext();) {
            // Keys are taken as String through an unchecked cast.
            Map.Entry<String, ?> entry = (Map.Entry<String, ?>) it.next();

            // An unknown key creates a new current entry, which stays writable because its
            // read-only flag is never set.
            PreferenceImpl preference = m_currentPreferences.get(entry.getKey());
            if (preference == null) {
                preference = new PreferenceImpl();
                preference.setName(entry.getKey());
                m_currentPreferences.put(preference.getName(), preference);
            }

            // A String[] replaces all values and a String sets a single value; any other type
            // leaves an existing entry unchanged and a new one without values.
            if (entry.getValue() instanceof String[]) {
                preference.setValues((String[]) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                preference.setValue((String) entry.getValue());
            }
        }
    }

    /**
     * Discards modification performed on this instances
     */
    public void discard() {
        // Only pending edits are dropped; the current map, including anything committed by store,
        // is kept.
        this.m_modifiedPreferences.clear();
    }

    protected PreferenceType getType(String s) {
        if (m_preferencesBackUp == null) { return null; }
        List<PreferenceType> l = m_preferencesBackUp.getPreferences();
        for (int i = 0; i < l.size(); i++) {
            PreferenceType preferenceType = l.get(i);
            // The first descriptor entry whose name equals the key exactly wins; null is returned
            // if none matches.
            if (preferenceType.getName().getValue().equals(s)) { return preferenceType; }
        }
        return null;
    }

    public void setMethodCalledIsAction(boolean b) {
        this.m_methodCalledIsAction = b;
    }

    public boolean isMethodCalledIsAction() {
        return this.m_methodCalledIsAction;
    }

    public boolean isStateChangeAuthorized() {
        return this.m_stateChangeAuthorized;
    }

    public void setStateChangeAuthorized(boolean stateChangeAuthorized) {
        this.m_stateChangeAuthorized = stateChangeAuthorized;
    }

    public void setStateSaveOnClient(boolean stateSaveOnClient) {
        this.m_stateSaveOnClient = stateSaveOnClient;
    }

    public boolean isStateSaveOnClient() {
        return this.m_stateSaveOnClient;
    }

}
