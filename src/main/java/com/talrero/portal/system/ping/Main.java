/*
 * Sends a ping command to the portal front end with a username and password from the command line,
 * and prints the reply. main sets the three fields, then ping builds the command URL and connects
 * to it.
 */
package com.talrero.portal.system.ping;

import com.talrero.portal.system.impl.SystemControlUtil;

import java.util.HashMap;
import java.util.Optional;

public class Main {

	private String frontEndURL;
	private String username;
	private String password;

	public static void main(String[] arg) {

		try {
			// Arguments past the first two are ignored.
			if (arg.length >= 2) {
				Main main = new Main();
				main.frontEndURL = SystemControlUtil.getFrontEndUrl();
				main.username = arg[0];
				main.password = arg[1];
				main.ping();

			} else {
				System.err.println("Invalid number of parameters: " + arg.length);
				System.err.println("Usage : mws.bat/mws.sh ping <mws_username> <mws_password>");
				// Exit status 2 marks bad usage, while any exception exits with status 1.
				System.exit(2);
			}
		} catch (Exception e) {
			System.err.println("Portal ping failed");
			e.printStackTrace();
			System.exit(1);
		}
	}

	private void ping() throws Exception {

		System.out.println("pinging: " + frontEndURL);

		String commandURL = SystemControlUtil.constructCommandURL(new HashMap(), "ping", frontEndURL, username, password);
		
		// A null reply prints nothing.
		Optional.ofNullable(SystemControlUtil.connect(commandURL))
			.ifPresent(e -> System.out.println(e));
		
	}
	
	
	
}
