package com.talrero.portal.service.portlet;

import java.util.Map;

/**
 * Displays the title bar which appears at the top of portlet.
 *
 * The title bar provides rendering of the portlet title and
 * portlet title bar menu. The title bar uses resource files
 * for the title and menu captions.
 *
 */
@Deprecated
public interface IPortletTitleBar extends IContentRenderer
{
    /**
     * Sets the title to be displayed in title bar.
     *
     * @param title title to display.
     */
    public void setTitle(String title);

    /**
     * Returns the title to be displayed in title bar.
     *
     * @return title to display.
     */
    public String getTitle();

    /**
     * Returns the Title and Custom links customized by user
     *
     * @return title link
     */
    public String getTitleLink();

    /**
     * Returns the Help link
     *
     * @return help link
     */
    @Deprecated
    public String getHelpLink();

    /**
     * A set of Custom links that replaces default items if not null
     */
    public void setCustomLinks(Map<? extends String, ? extends String> links);

    /**
     * A set of Custom links that will override Custom links returned
     * by IPortletInfo
     *
     * @return links
     */
    public Map<String, String> getCustomLinks();

    /**
     * Adds custom link
     *
     * @param label Name of the link to be displayed
     * @param link address
     */
    public void addCustomLink(String label, String link);

    /**
     * Sets the portlet title bar width, so the title will not be collapsed
     */
    @Deprecated
    public void setWidth(String width);

    /**
     * Gets the portlet title bar width, so the title will not be collapsed
     */
    @Deprecated
    public String getWidth();

    /**
     * Set to false to disable portlet tools menu from being rendered.
     *
     * @param value the value
     */
    public void setToolsMenuEnabled(boolean value);

    /**
     * Checks if portlet tools menu will be displayed.
     *
     * @return true if tools menu is rendered, false if tools menu is suppressed.
     */
    public boolean isToolsMenuEnabled();
}
