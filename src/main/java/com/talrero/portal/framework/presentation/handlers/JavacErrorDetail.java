package com.talrero.portal.framework.presentation.handlers;

/**
 * One error reported by the Java compiler: the source file, the line and the message.
 */
public class JavacErrorDetail
{
    /**
     * Immutable. The line is 0 for errors not tied to a line, and may be -1 when the compiler
     * reports no position.
     */
    private final String m_javaFileName;
    private final int m_javaLineNumber;
    private final String m_errorMessage;

    public JavacErrorDetail(String javaFileName, int javaLineNumber, String errorMessage)
    {
        m_javaFileName = javaFileName;
        m_javaLineNumber = javaLineNumber;
        m_errorMessage = errorMessage;
    }

    public String getJavaFileName()
    {
        return m_javaFileName;
    }

    public int getJavaLineNumber()
    {
        return m_javaLineNumber;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }
}
