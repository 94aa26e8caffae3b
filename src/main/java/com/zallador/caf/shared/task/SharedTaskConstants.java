package com.zallador.caf.shared.task;

/**
 * Constants shared by the task engine and its clients.
 */
public class SharedTaskConstants {

	/**
	 * Which integration server configuration of the task engine to use: the process engine (PE)
	 * or the rules engine (RE).
	 */
	public enum TaskEngineConfigIS {
		PE, RE
	}

	/**
	 * Private so that this constants holder is never instantiated.
	 */
	private SharedTaskConstants() {
	}
}
