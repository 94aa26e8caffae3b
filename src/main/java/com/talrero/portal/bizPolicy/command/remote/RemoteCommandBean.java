package com.talrero.portal.bizPolicy.command.remote;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Bean sent to another server through a remote command transport: the name of the command to
 * run there, the user to run it as, and the command's input properties, from which the receiving
 * server builds the command's own bean.
 */
public class RemoteCommandBean extends CommandBean {

	/**
	 * Kept fixed so beans serialized on one server still deserialize on another.
	 */
	private static final long serialVersionUID = 2147091834637552890L;

	protected String m_command;
	protected String m_user;
	protected HashMap<String, Object> m_input = new HashMap<String, Object>();

	@Override
	public void release() {
		super.release();
		m_command = null;
		m_user = null;
		// Reset to an empty map rather than null. Together with setInput, this class never leaves
		// m_input null.
		m_input = new HashMap<String, Object>();
	}

	public String getCommand() {
		return m_command;
	}

	public void setCommand(String command) {
		m_command = command;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public Map<String, Object> getInput() {
		// Returns the bean's own map, so changes to it change the bean.
		return m_input;
	}

	/**
	 * The input is copied, so it travels as a serializable map.
	 */
	public void setInput(Map<String, ?> input) {
		m_input = input == null ? new HashMap<String, Object>() : new HashMap<String, Object>(input);
	}
}
