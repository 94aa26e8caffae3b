package com.talrero.sc.directory;

/**
 * A failure of the directory system. It is unchecked, so directory calls can be made where no
 * exception is declared.
 */
public class DirectoryException extends RuntimeException
{
	private static final long serialVersionUID = -2470385410326598472L;

	public DirectoryException(String message)
	{
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString().
	 */
	public DirectoryException(Throwable cause)
	{
		super(cause);
	}

	public DirectoryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
