/*
 * Exposes a directory's configuration by reading the properties of the directory service thing
 * held by the owning DirService. Every lookup goes through getProperty, which fetches the whole
 * property map again on each call. The typed getters convert the value's toString form, falling
 * back to the caller's default when the property is absent or does not parse. The directory name
 * is the thing's name in the language of the portal system locale.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * DirConfig component.
 */
public abstract class DirConfig implements IDirConfig {
	/**
	 * Source of the directory service thing from which the name and every property are read.
	 */
	protected DirService m_dirService;

	/**
	 * Construct a new DirConfig
	 *
	 * @param dirService the dir service
	 */
	protected DirConfig(DirService dirService) {
		m_dirService = dirService;
	}

	@Override
	public String getDirectoryName() throws PortalException {
		final IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		// Only the language part of the locale is passed, so a locale such as en_US looks up the
		// name for en.
		return m_dirService.getDirectoryServiceThing().getName(gp.getPortalSystemLocale().getLanguage());
	}

	@Override
	public Map<String, Object> getProperties() throws PortalException {
		return ObjectUtil.getProperties(m_dirService.getDirectoryServiceThing());
	}

	@Override
	public Object getProperty(final String propName) throws PortalException {
		// Calls getProperties, and so ObjectUtil.getProperties, on every lookup instead of keeping
		// the map, so reading several properties repeats that work each time.
		return getProperties().get(propName);
	}

	@Override
	public boolean getPropertyAsBoolean(final String name, final boolean defaultValue) throws PortalException {
		final Object value = getProperty(name);

		if (value != null) {
			try {
				// Boolean.valueOf does not throw, and any text other than true (in any case) gives
				// false, so a value such as yes yields false rather than the default.
				return Boolean.valueOf(value.toString()).booleanValue();
			} catch (Exception e) {
				return defaultValue;
			}
		}

		return defaultValue;
	}

	@Override
	public int getPropertyAsInt(final String name, final int defaultValue) throws PortalException {
		final Object value = getProperty(name);

		if (value != null) {
			try {
				// A value such as 12.5, or a number outside the int range, fails to parse and
				// yields the default instead of an exception.
				return Integer.parseInt(value.toString());
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	
    public float getPropertyAsFloat( final String name, final float defaultValue )
        throws PortalException
    {
        final Object value = getProperty( name );

        if ( value != null )
        {
            try
            {
                return Float.parseFloat( value.toString() );
            }
            catch ( Exception e )
            {
                return defaultValue;
            }
        }
        
        return defaultValue;    
    }

	
    public long getPropertyAsLong( final String name, final long defaultValue )
        throws PortalException
    {
        final Object value = getProperty( name );

        if ( value != null )
        {
            try
            {
                return Long.parseLong( value.toString() );
            }
            catch ( Exception e )
            {
                return defaultValue;
            }
        }

        return defaultValue;
    }

	
    public double getPropertyAsDouble( final String name, final double defaultValue )
    throws PortalException
    {
        final Object value = getProperty( name );

        if ( value != null )
        {
            try
            {
                return Double.parseDouble( value.toString() );
            }
            catch ( Exception e )
            {
                return defaultValue;
            }
        }

        return defaultValue;
    }
    
    
	@Override
	public String getPropertyAsString( final String name, final String defaultValue )
			throws PortalException {
		final Object value = getProperty(name);

		if (value != null) {
			// Any non-null value, whatever its type, is returned through toString; the default
			// applies only when the property is absent.
			return value.toString();
		}

		return defaultValue;
	}

	/**
	 * Returns a fresh identity map on each call, so callers may modify it without affecting other
	 * callers.
	 */
	@Override
	public Map<String, String> getCommonUserAttributeMap() throws PortalException {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("dn", "dn");
		map.put("name", "name");
		map.put("email", "email");
		map.put("firstName", "firstName");
		map.put("lastName", "lastName");
		map.put("fullName", "fullName");
		map.put("disabled", "disabled");

		return map;
	}
	
	@Override
	public int getMembershipQuickSearch() {
		return 0;
	}
}
