/*
 * Carries the request parameters for the totpauth and totpcredentials commands: the user name, and
 * for totpauth the one-time token, kept as a string so Authorize can parse it.
 */
package com.talrero.portal.portlet.wm_totpauth.commands;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class TotpBean extends CommandBean {
	private static final long serialVersionUID = -8922381990955307150L;

	private String name;
	private String totpToken;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotpToken() {
		return totpToken;
	}

	public void setTotpToken(String tptpToken) {
		this.totpToken = tptpToken;
	}

}
