/*
 * Converts an object to a requested class; one variant also takes a default URI.
 */
package com.talrero.rtl.util;

import com.talrero.rtl.RtlException;


public interface IObjectConverter {

    public Object convertToType(Object object, Class<?> toType) throws RtlException;
    
    public Object convertToType(String defaultURI, Object object, Class<?> toType) throws RtlException;

}
