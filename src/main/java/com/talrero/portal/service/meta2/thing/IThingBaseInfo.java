/*
 * Writable side of a thing's base data: owner, style and authentication level are set together,
 * and state and the versioned flag are put separately. setThingInfo declares MetaException, while
 * putThingInfo, putState and putIsVersioned declare none.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingBaseInfo extends IThingBaseView {


	/**
	 * Authentication levels 0 to 4, passed as the authLevel argument below.
	 */
	public static final int AUTH_LEVEL_DEFAULT = 0;

	public static final int AUTH_LEVEL_FULL_ACCESS = 1;

	public static final int AUTH_LEVEL_ANONYMOUS = 2;

	public static final int AUTH_LEVEL_BASIC = 3;

	public static final int AUTH_LEVEL_NTLM = 4;

	/**
	 * Deprecated ACL aliases map in pairs onto levels 0, 1 and 2; none maps to BASIC or NTLM.
	 */
	@Deprecated
	public static final int ACL_LEVEL_0 = AUTH_LEVEL_DEFAULT;

	@Deprecated
	public static final int ACL_NORMAL = AUTH_LEVEL_DEFAULT;

	@Deprecated
	public static final int ACL_LEVEL_1 = AUTH_LEVEL_FULL_ACCESS;

	@Deprecated
	public static final int ACL_FREE = AUTH_LEVEL_FULL_ACCESS;

	@Deprecated
	public static final int ACL_LEVEL_2 = AUTH_LEVEL_ANONYMOUS;

	@Deprecated
	public static final int ACL_CAPABILITY = AUTH_LEVEL_ANONYMOUS;

	public void putThingInfo(IThingID ownerID, IThingID styleID, int authLevel);

	public void setThingInfo(IThingID ownerID, IThingID styleID, int authLevel) throws MetaException;

  /**
   * put the internal state.
   * @param state
   */
  public void putState(int state);

  /**
   * put the internal isVersioned.
   * @param value
   */
  public void putIsVersioned(boolean value);

}
