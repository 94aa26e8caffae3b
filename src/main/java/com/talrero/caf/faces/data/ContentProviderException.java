package com.talrero.caf.faces.data;

import javax.faces.FacesException;

/**
 * Failure of a content provider to load or change its content.
 */
public class ContentProviderException extends FacesException
{
    /**
     * Serialized instances depend on this value; keep it when fields change.
     */
    private static final long serialVersionUID = 1L;

    public ContentProviderException(String message)
    {
        super(message);
    }

    public ContentProviderException(Throwable cause)
    {
        super(cause);
    }

    public ContentProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
