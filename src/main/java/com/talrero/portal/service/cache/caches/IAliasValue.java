/*
 * Describes what an alias resolves to: a plain string value, an IURI or an IThingID, plus a params
 * string and a system flag.
 */
package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

public interface IAliasValue {
	public static final long serialVersionUID = -8314544165081410064L;
	
	public static final int CURRENT_VERSION = 1;
	/**
	 * Type codes for getType; the three kinds line up with the string, IURI and IThingID accessors
	 * below.
	 */
	public static final int SIMPLE_TYPE = 0;
	public static final int URI_TYPE = 1;
	public static final int THING_TYPE = 2;
	
	public boolean isSystem();
	
	public int getType();
	
	public String getValue();
	public void setValue(String value);
	
	public IURI getUri();
	public void setUri(IURI uri);
	
	public IThingID getTargetID();
	public void setTargetID(IThingID _targetID);
	
	public String getParams();
	public void setParams(String params);
}
