package com.talrero.portal.framework.portletcontainer;

/**
 * IPortletSession <p/>
 * <p/>
 * This interface is an execution model for a portlet response.
 *
 */
public interface IRenderResponseData extends IPortletResponseData
{

    /**
     * Obtain the title.
     *
     * @return
     */
    public String getTitle();

    /**
     * Set the title.
     *
     * @param title
     */
    public void setTitle(String title);

    /**
     * Returns the rendered content for the response
     *
     * @return
     */
    public char[] getContent();

    /**
     * Set the rendered content for the response
     *
     * @param content
     */
    public void setContent(char[] content);

}
