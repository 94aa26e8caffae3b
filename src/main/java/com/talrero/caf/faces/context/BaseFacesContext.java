package com.talrero.caf.faces.context;

import java.io.IOException;
import java.io.Writer;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

/**
 * A FacesContext over another one whose external context can send the response output to a
 * writer of the caller's choice (used to render views into a string).
 */
public class BaseFacesContext extends FacesContextWrapper
{
    protected final FacesContext m_wrapped;
    /**
     * Created on first use and reused, so a writer set on it applies to every later call on this
     * context.
     */
    protected BaseExternalContext m_externalContext;

    public BaseFacesContext(FacesContext wrapped)
    {
        m_wrapped = wrapped;
    }

    @Override
    public FacesContext getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public ExternalContext getExternalContext()
    {
        if (m_externalContext == null)
            m_externalContext = new BaseExternalContext(m_wrapped.getExternalContext());
        return m_externalContext;
    }

    /**
     * External context whose response output writer can be redirected.
     */
    public static class BaseExternalContext extends ExternalContextWrapper
    {
        protected final ExternalContext m_wrapped;
        protected Writer m_responseOutputWriter;

        public BaseExternalContext(ExternalContext wrapped)
        {
            m_wrapped = wrapped;
        }

        @Override
        public ExternalContext getWrapped()
        {
            return m_wrapped;
        }

        /**
         * Sets the writer the response is rendered to; null goes back to the real response.
         */
        public void setResponseOutputWriter(Writer writer)
        {
            m_responseOutputWriter = writer;
        }

        @Override
        public Writer getResponseOutputWriter() throws IOException
        {
            // Checked on every call, so switching the writer takes effect for the next write
            // request.
            return m_responseOutputWriter != null ? m_responseOutputWriter : m_wrapped.getResponseOutputWriter();
        }
    }
}
