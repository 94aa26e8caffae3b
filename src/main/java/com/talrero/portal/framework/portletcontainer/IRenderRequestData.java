package com.talrero.portal.framework.portletcontainer;

import java.util.Map;

/**
 * IPortletSession <p/>
 * <p/>
 * This interface is an execution model for a portlet request.
 *
 */
public interface IRenderRequestData extends IPortletRequestData
{

    /**
     * Gets the map of render parameters.
     *
     * @return
     */
    public Map<String,Object> getRenderParameters();

    /**
     * Sets the map of render parameters.
     *
     * @param renderParameters
     */
    public void setRenderParameters(Map<String,Object> renderParameters);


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
     * Tells whether the rendered output should refresh the cache.
     */
    public boolean isUpdateCache();

    /**
     * Set before rendering; true asks the render result to refresh the cache.
     */
    public void setUpdateCache(boolean updateCache);

}
