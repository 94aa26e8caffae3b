/*
 * Thing state codes numbered 1 through 5, so zero matches none of them.
 */
package com.talrero.portal.service.meta2.thing;

/** Thing states.
 *
 */
 public interface IThingState 
{
	public static final int NORMAL = 1;
	public static final int INACTIVE = 2;
	public static final int ARCHIVED = 3;
	public static final int UNDESTROYED = 4;
	public static final int UNKNOWN = 5;	
}
