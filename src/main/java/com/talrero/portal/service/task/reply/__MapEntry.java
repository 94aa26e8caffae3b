/*
 * Describes one entry of a __Map: a string key plus slots for a single simple value, an array of
 * simple values, a nested __Map or an array of nested maps, which lets maps nest to any depth.
 * Equality and hashing cover all five slots, so comparing two maps recurses through their entries.
 */
package com.talrero.portal.service.task.reply;

import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.io.Serializable;
import java.util.Arrays;

public class __MapEntry implements Serializable 
{
	private static final long serialVersionUID = 7582088051527236234L;
	public  String Key;
    public  Object SimpleValue;
    public  Object[] SimpleValueArray;
    public  com.talrero.portal.service.task.reply.__Map ComplexValue;
    public  com.talrero.portal.service.task.reply.__Map[] ComplexValueArray;

    
    
    @Override
    public boolean equals(Object aThat) 
	{
	    if ( this == aThat ) return true;
	    // The exact class test means a subclass instance never equals a __MapEntry, which keeps
	    // equals symmetric.
	    if ( !(aThat != null && aThat.getClass() == this.getClass()) ) return false;
	    __MapEntry that = (__MapEntry)aThat;
	    return 
	      EqualsUtil.areEqual(this.Key, that.Key)
	      && EqualsUtil.areEqual(this.SimpleValue, that.SimpleValue)
	      && Arrays.equals(this.SimpleValueArray, that.SimpleValueArray)
	      && EqualsUtil.areEqual(this.ComplexValue, that.ComplexValue)
	      && Arrays.equals(this.ComplexValueArray, that.ComplexValueArray);
	  }

	
	@Override
	public int hashCode() 
	{
		int result = 23;		
		result = HashCodeUtil.hash( result, this.Key );
		result = HashCodeUtil.hash( result, this.SimpleValue );
		result = HashCodeUtil.hash( result, this.SimpleValueArray );
		result = HashCodeUtil.hash( result, this.ComplexValue );
		result = HashCodeUtil.hash( result, this.ComplexValueArray );
		return result;
	}

    
    
}
