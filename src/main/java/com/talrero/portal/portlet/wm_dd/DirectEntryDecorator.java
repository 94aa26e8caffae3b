package com.talrero.portal.portlet.wm_dd;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.text.Collator;
import java.util.Locale;

/**
 * Direct entry translation/reform
 * <p/>
 * Distinguished names and bean properties are used directly as is, no transformation. Values are formated with toString.
 * Value comparision is based on Comparable or toString and the locale collator.
 */
@SuppressWarnings( "unused" )
public class DirectEntryDecorator implements EntryDecorator {
    /**
     * Locale collator
     */
    protected Collator m_collator = null;

    /**
     * DirectEntryDecorator constructor
     * <p/>
     * Collator is instantiated for the user locale from IGlobalProvider.
     */
    public DirectEntryDecorator() {
        // The locale comes from the portal's global provider, so the sort order follows the
        // current user's locale when this object is built, not when entries are compared later.
        IGlobalProvider gp = PortalSystem.getComponentProvider( IGlobalProvider.class );
        m_collator = Collator.getInstance( gp.getUserLocale() );
    }

    /**
     * DirectEntryDecorator constructor
     * <p/>
     * Collator is instantiated from locale.
     */
    public DirectEntryDecorator( Locale locale ) {
        // The locale is given by the caller, so no portal provider is needed. Collator.getInstance
        // throws on a null locale.
        m_collator = Collator.getInstance( locale );
    }

    /**
     * Resolve entry value
     * <p/>
     * Entry value from member is resolved by using DynamicExpressionTools.getProperty
     * and member is reused as bean instance.
     */
    public Object getEntry( String name, Object member ) throws PortalException {
        // perform direct resolution
        return DynamicExpressionTools.getProperty( member, name );
    }

    /**
     * Reform entry value
     * <p/>
     * Entry value from member is reformed by calling value.toString.
     */
    public String formatEntry( String name, Object member ) throws PortalException {
        // resolve entry value
        Object value = getEntry( name, member );
        // return value.toString() as value is not null
        return ( value != null ) ? value.toString() : "";
    }

    /**
     * Compare entry values
     * <p/>
     * When both entries are strings collator compare(value1,value2) methode called to honor locale sort order.
     * When both entries are comparables compareTo(value1,value2) is called. Otherwise collator.compare(value1.toString(),value2.toString()) is used.
     * Null values are always considered to be smaller.
     */
    public int compareToEntry( String name, Object member1, Object member2 ) throws PortalException {
        // resolve entry values
        Object value1 = getEntry( name, member1 );
        // Both values are resolved with the same name, so any subclass's getEntry also applies
        // here.
        Object value2 = getEntry( name, member2 );

        // handle null
        if ( value1 == null ) return ( value2 == null ) ? 0 : -1;
        // Together with the line above, null sorts first. Two nulls compare as 0, and a null
        // against any value gives -1 or 1.
        if ( value2 == null ) return 1;

        // compare as strings
        if ( ( value1 instanceof String ) && ( value2 instanceof String ) ) {
            // Strings use the locale collator rather than String.compareTo. With a typical
            // collator, "a" sorts before "B", while a plain code-point compare puts "B" first.
            return m_collator.compare( ( String ) value1, ( String ) value2 );
        }

        // compare as comparables
        if ( ( value1 instanceof Comparable ) && ( value2 instanceof Comparable ) ) {
            // This works only when both values are mutually comparable. Values of two unrelated
            // Comparable types, such as an Integer and a Date, make compareTo throw
            // ClassCastException.
            return ( ( Comparable ) value1 ).compareTo( value2 );
        }

        // use toString values
        return m_collator.compare( value1.toString(), value2.toString() );
    }
}
