package com.talrero.portal.portlet.wm_dd;

import com.talrero.portal.PortalException;

import java.util.Locale;
import java.util.Map;

/**
 * Map based entry translation/reform
 * <p/>
 * Distinguished names are mapped to bean property names that are used directly as is. Values are formated with toString.
 * Value comparision is based on values being Comparable or resolving to string value, and a collator.
 */
public class MappedEntryDecorator extends DirectEntryDecorator {
    /**
     * This maps an entry name to a property name. Only a non-null mapped value is used, through
     * toString; names with no mapping pass through unchanged.
     */
    protected Map<?, ?> m_mapping = null;

    /**
     * MappedEntryDecorator constructor
     *
     * @param mapping Map for mapping from distinguished name to bean property name
     */
    public MappedEntryDecorator( Map<?, ?> mapping ) {
        // The collator uses the user locale from the portal provider. The mapping is stored by
        // reference, so later changes to the map affect lookups, and a null map makes getEntry
        // throw.
        super();
        // record mapping
        m_mapping = mapping;
    }

    /**
     * MappedEntryDecorator constructor
     *
     * @param mapping Map for mapping from distinguished name to bean property name
     * @param locale  Locale used for collator creation.
     */
    public MappedEntryDecorator( Map<?, ?> mapping, Locale locale ) {
        // The collator uses the given locale. The mapping is stored by reference, as in the other
        // constructor.
        super( locale );
        // record mapping
        m_mapping = mapping;
    }

    /**
     * Resolve entry value
     * <p/>
     * Entry name is used to lookup bean property name from mapping. Looked up property name
     * is then passed to base implementation for resolution.
     */
    public Object getEntry( String entry, Object member ) throws PortalException {
        // lookup property accessor spec,
        Object property = m_mapping.get( entry );
        // use property accessor spec if set
        if ( property != null ) entry = property.toString();
        // call base implementation
        return super.getEntry( entry, member );
    }
}
