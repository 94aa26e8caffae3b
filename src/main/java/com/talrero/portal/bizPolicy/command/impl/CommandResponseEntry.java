/*
 * Holds one server's outcome from a cluster-wide command call: either the response, or the
 * exception raised while calling that server.
 */
package com.talrero.portal.bizPolicy.command.impl;

import com.talrero.portal.bizPolicy.command.ICommandResponseEntry;
import com.talrero.portal.system.cluster.IServer;

class CommandResponseEntry implements ICommandResponseEntry {
	private IServer server;
	private Object response;
	private Exception ex;

	public IServer getServer() {
		return server;
	}

	public void setServer(IServer server) {
		this.server = server;
	}

	@Override
	public Object getResponse() throws Exception {
		// A stored exception takes precedence and is rethrown instead of returning any response.
		if (ex != null) {
			throw ex;
		}
		return this.response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setEx(Exception ex) {
		this.ex = ex;
	}

}
