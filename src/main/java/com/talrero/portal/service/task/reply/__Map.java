/*
 * Carries map-like data as a plain array of __MapEntry objects, with value-based equality and a
 * matching hash so instances can be compared or used as hash keys.
 */
package com.talrero.portal.service.task.reply;

import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * __Map holds its entries in an array where the key is stored in "Key"
 * property
 */

public class __Map implements Serializable
{
	private static final long serialVersionUID = -8897661038520061061L;
	public  com.talrero.portal.service.task.reply.__MapEntry[] Entries;
    
    public boolean equals(Object aThat) 
	{
	    if ( this == aThat ) return true;
	    if ( !(aThat != null && aThat.getClass() == this.getClass()) ) return false;
	    __Map that = (__Map)aThat;
	    // Arrays.equals is order-sensitive, so the same entries in a different order compare
	    // unequal.
	    return Arrays.equals(this.Entries, that.Entries);	    
	}

	public int hashCode() 
	{
	    
	    int result = 23;
		result = HashCodeUtil.hash( result, this.Entries );		
	    return result;
	}

    
}
