package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

/**
 * Common interface for all classes that can provide content.
 *
 */
public interface IContentProvider
{
    /**
     * @return the list of content types that can be provided. Returns empty list
     * if the content provider does not support output redirection
     */
    public Set<String> getContentTypes();

    /**
     * @param type the content type to check
     * @return true if this content provider can generate this type of content.
     * False otherwise.
     */
    public boolean isContentTypeSupported( String type );

    /*
     * Sets the type of content this provider should generate.
     */
    public void setContentType( String type );

    /**
     * @return the type of content this provider will generate.
     */
    public String getContentType();

    /**
     * Gets a Reader to read the portlet content.
     * Important: The reader should be closed and not used againg.
     */
    public Reader getContent() throws IOException, PortalException;
}
