package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;

import javax.servlet.http.HttpServletResponse;

/**
 * ICommandResponseAware should be implemented by commands that require access
 * to the HTTP response. The
 * {@link #handleResponse(IContext, ICommandBean, HttpServletResponse)} method
 * must include all the logic to process the request and prepare the HTTP
 * response. It should not use the bean's methods to store the response for JSON
 * return.
 *
 */
public interface ICommandResponseAware {
    /**
     * The implementation writes to the response directly; results are not meant to be stored on
     * the bean for JSON output.
     */
    Object handleResponse(IContext context, ICommandBean bean, HttpServletResponse response) throws BizException;
}
