package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;

import javax.servlet.http.HttpServletRequest;

/**
 * Class to be used to access methods in an HttpServletRequest object from within
 * a rule.
 */

public class RequestRuleResolver extends BaseRuleObjectResolver {

	public RequestRuleResolver() {
		super();
	}

	public boolean handlesObject(Object obj) throws RuleException {
		return obj instanceof HttpServletRequest;
	}

	/**
	 * Only "header" or "getHeader" (any case) is handled here; every other method name, with its
	 * original "get" prefix kept, goes through reflection.
	 */
	public Object invoke(String methodName, Object fixed, Object[] args)
	    throws Exception {

		HttpServletRequest fixedReq = (HttpServletRequest) fixed;
		String name = methodName;
		// strip leading "get" for convenience.
		if (name.startsWith("get")) {
			// "getHeader" becomes "Header", which then matches "header" without regard to case.
			name = name.substring(3);
		}

		// get the header associated with the given name. name should equal
		// 'header' (case insensitive).
		if ("header".equalsIgnoreCase(name)) {
			// get the value of the named header
			return getHeader(fixedReq, (String) args[0]);

		} else {
			// handle the rest using reflection
			return invokeWithReflection(methodName, fixed, args);
		}
	}

	/**
	 * Returns the value of the 'headName' element of the header.
	 * 
	 * @param req
	 *          The servlet request
	 * @param headName
	 *          The name of the header element.
	 * @return String with the value of the 'headName' element.
	 */
	public String getHeader(HttpServletRequest req, String headName)
	    throws Exception {
		// find the value
		return req.getHeader(headName);
	}

}
