package com.talrero.portal.bizPolicy.biz.license;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;

/**
 * Interface for the license providing bizpolicy
 */
public interface ILicensePolicy extends IBizPolicy {

	/**
	 * Return the overall portal enabled flag.
	 * 
	 * @param context
	 *            Context used when calling the policy
	 * @return True if enabled, false if disabled.
	 */
	public boolean isPortalEnabled(IContext context) throws BizException;

	/**
	 * Refresh the current portal enabled state.
	 * 
	 * @param context
	 *            Context used when calling the policy
	 */
	public void refreshPortalEnabled(IContext context) throws BizException;
}
