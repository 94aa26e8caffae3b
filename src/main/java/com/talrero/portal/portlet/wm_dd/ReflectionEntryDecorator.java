package com.talrero.portal.portlet.wm_dd;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reflection based entry translation/reform
 * <p/>
 * Entries are resolved, formated and compared by calling named methods of a target object.
 * Where no method is set, the direct behaviour of DirectEntryDecorator is used.
 */
public class ReflectionEntryDecorator extends DirectEntryDecorator {
    /**
     * Tranlation target
     */
    protected Object m_target = null;

    /**
     * Translation target method for entry resolving
     */
    protected Method m_get = null;
    /**
     * Translation target method for entry formating
     */
    protected Method m_format = null;
    /**
     * Translation target method for entry datatype sorting
     */
    protected Method m_compareTo = null;

    /**
     * ReflectionEntryDecorator constructor. Will perform reflection analysis and method reference lookup.
     * <p/>
     * Method names may be null in order to disable
     * their use.
     *
     * @param target    Reflection target
     * @param getEntry  Reflection entry value resolving method
     * @param format    Reflection entry value formating method
     * @param compareTo Reflection entry object comparision method
     */
    public ReflectionEntryDecorator( Object target, String getEntry, String format, String compareTo ) throws PortalException {
        // The base constructor sets the user-locale collator first. It is still used wherever the
        // default comparison applies.
        super();
        init( target, getEntry, format, compareTo );
    }

    /**
     * ReflectionEntryDecorator constructor. Will perform reflection analysis and method reference lookup.
     * <p/>
     * Method names may be null in order to disable
     * their use.
     *
     * @param locale    Locale used for collator creation.
     * @param target    Reflection target
     * @param getEntry  Reflection entry value resolving method
     * @param format    Reflection entry value formating method
     * @param compareTo Reflection entry object comparision method
     */
    public ReflectionEntryDecorator( Locale locale, Object target, String getEntry, String format, String compareTo ) throws PortalException {
        // The collator is built from the given locale before the target methods are looked up.
        super( locale );
        init( target, getEntry, format, compareTo );
    }

    /**
     * Resolve entry value
     * <p/>
     * Reflection target is used to resolve using getEntry method reference passing name and member as parameters.
     * When method is not available the base class value (computed by DirectEntryDecorator) is returned.
     */
    public Object getEntry( String name, Object member ) throws PortalException {
        // use method reference when available
        if ( m_get != null ) {
            // perform method call resolving returned entry
            try {
                // The target method is called with exactly two arguments, the name and then the
                // member. Its return value is passed back as is.
                return m_get.invoke( m_target, new Object[]{name, member} );
            } catch ( Exception ex ) {
                // Control falls through to the default resolution below unless this call throws.
                PortalException.reuseOrWrapException( ex );
            }
        }
        // perform default direct resolution
        return super.getEntry( name, member );
    }

    /**
     * Reform entry value
     * <p/>
     * Reflection target is used to format using format method reference passing name and member as parameters.
     * When method is not available the base class value (computed by DirectEntryDecorator) is returned.
     */
    public String formatEntry( String name, Object member ) throws PortalException {
        // use method reference when available
        if ( m_format != null ) {
            // perform method call formating value
            try {
                // The result is cast to String. A method returning some other type fails with
                // ClassCastException, and that is caught here.
                return ( String ) m_format.invoke( m_target, new Object[]{name, member} );
            } catch ( Exception ex ) {
                PortalException.reuseOrWrapException( ex );
            }
        }
        // perform default direct reform
        return super.formatEntry( name, member );
    }

    /**
     * Compare entry values
     * <p/>
     * Reflection target is used to compare values using compareToEntry method reference passing name,
     * member1, and member2 as parameters.
     * When method is not available the base class value (computed by DirectEntryDecorator) is returned.
     */
    public int compareToEntry( String name, Object member1, Object member2 ) throws PortalException {
        // use method reference when available
        if ( m_compareTo != null ) {
            // perform method call comparing objects
            try {
                // The result must be an Integer. A null result throws NullPointerException on
                // intValue.
                return ( ( Integer ) m_compareTo.invoke( m_target, new Object[]{name, member1, member2} ) ).intValue();
            } catch ( Exception ex ) {
                PortalException.reuseOrWrapException( ex );
            }
        }
        // perform default direct comparision
        return super.compareToEntry( name, member1, member2 );
    }

    /**
     * Initialize decorator according to passed method names.
     *
     * @param target    Reflection target
     * @param getEntry  Reflection entry value resolving method
     * @param format    Reflection entry value formating method
     * @param compareTo Reflection entry object comparision method
     */
    protected void init( Object target, String getEntry, String format, String compareTo ) throws PortalException {
        // remember target
        m_target = target;
        // Any introspection failure is wrapped in a PortalException. A null target also ends up
        // here, through target.getClass().
        try {
            // access target class bean info and method descriptors
            BeanInfo bi = Introspector.getBeanInfo( target.getClass() );
            // Method descriptors cover public methods, including inherited ones.
            MethodDescriptor[] methodDescriptors = bi.getMethodDescriptors();
            // iterate and resolve method references per match precondition
            if ( !StringTools.isEmpty( getEntry ) ) {
                // Matching is by name only, not by parameter list. With overloaded methods, the
                // last descriptor that matches wins.
                for ( int i = 0; i < methodDescriptors.length; i++ ) {
                    if ( getEntry.equals( methodDescriptors[ i ].getName() ) ) {
                        m_get = methodDescriptors[ i ].getMethod();
                    }
                }
            }
            // An empty or null name leaves the field null, so the direct behaviour is used
            // instead.
            if ( !StringTools.isEmpty( format ) ) {
                for ( int i = 0; i < methodDescriptors.length; i++ ) {
                    if ( format.equals( methodDescriptors[ i ].getName() ) ) {
                        m_format = methodDescriptors[ i ].getMethod();
                    }
                }
            }
            // The matched method must accept the name and both members, in that order, when it is
            // invoked.
            if ( !StringTools.isEmpty( compareTo ) ) {
                for ( int i = 0; i < methodDescriptors.length; i++ ) {
                    if ( compareTo.equals( methodDescriptors[ i ].getName() ) ) {
                        m_compareTo = methodDescriptors[ i ].getMethod();
                    }
                }
            }
        } catch ( Exception ex ) {
            throw new PortalException( ex );
        }

    }
}
