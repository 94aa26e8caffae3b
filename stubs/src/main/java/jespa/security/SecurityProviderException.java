/*
 * Stand-in for jespa.security.SecurityProviderException of the Jespa NTLM library, which no public
 * registry serves: a security provider that cannot be set up or cannot work.
 */
package jespa.security;

public class SecurityProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public SecurityProviderException(String message) {
		super(message);
	}
}
