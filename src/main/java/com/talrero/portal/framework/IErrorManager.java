package com.talrero.portal.framework;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.system.IComponentProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the interface for the component used to handle portal-level exceptions. It is generally invoked by the
 * portal's DispatchManager when it catches a throwable that is propagated upwards, indicating a error condition that
 * needs to be handled. The error manager takes the appropriate actions to handle such a condition, as well as presenting
 * user support requests and documentations for such failures.
 */
public interface IErrorManager extends IComponentProvider {

	/**
	 * Accepts any Throwable and declares no checked exception, so it is meant to be the last
	 * handler.
	 */
	public void handleException(HttpServletRequest request, HttpServletResponse response, Throwable t);

	/**
	 * Check this before getExceptionBean, which works on the same per-context bean.
	 */
	public boolean hasExceptionBean(IContext context);

	public IExceptionBean getExceptionBean(IContext context);

	/**
	 * Clear the bean once handled, so a later check in the same context does not report it again.
	 */
	public void removeExceptionBean(IContext context);
}
