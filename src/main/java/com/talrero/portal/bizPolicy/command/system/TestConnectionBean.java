package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * An empty command bean for the test connection command.
 */
public class TestConnectionBean extends CommandBean {
	/**
	 * The bean carries no parameters because the test connection command accepts none.
	 */
	private static final long serialVersionUID = 3535613006830090786L;

}
