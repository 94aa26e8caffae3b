package com.talrero.portal.portlet.wm_dd;

import com.talrero.portal.PortalException;

/**
 * Dynamic datatable entry translation/reform
 * <p/>
 * This mechanism supports translation of identifying (non human readable) data input
 * into string output (being human readable) in a languange specific manner.
 */
public interface EntryDecorator {

    /**
     * Resolve entry value
     * <p/>
     * The passed data is searched by using the passed name in order
     * to resolve the entry's data.
     */
    Object getEntry( String entry, Object data ) throws PortalException;

    /**
     * Reform entry value
     * <p/>
     * The passed data input is formated into string data.
     * <p/>
     * The entry name is used by the decorator to select the format according to the entry's context.
     */
    String formatEntry( String entry, Object data ) throws PortalException;

    /**
     * Compare entry member values
     * <p/>
     * The entry values of data1 and data2 are compared to each other.
     */
    int compareToEntry( String entry, Object data1, Object data2 ) throws PortalException;
}
