package com.zallador.g11n.text.formatter;

/**
 * The format data cannot be read or holds nothing for what was asked.
 */
public class DAOException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so callers of XmlDataAccessObject must handle missing or unreadable
     * format data.
     */
    public DAOException(String message)
    {
        super(message);
    }

    public DAOException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
