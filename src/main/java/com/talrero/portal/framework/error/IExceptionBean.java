/*
 * Contract for holding an exception and reading its message and stack trace as text.
 */
package com.talrero.portal.framework.error;

public interface IExceptionBean
{
    public String getErrorMessage();
    public String getStackTrace();
    public void setException(Exception exception);
    public Exception getException();
}
