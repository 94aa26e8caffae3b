/*
 * Adds a title and the rendered content, as a character array, to the shared response data; both
 * are stored and returned by reference, and content stays null until set.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IRenderResponseData;

public class RenderResponseData extends PortletResponseData implements IRenderResponseData {

    private String m_title;
    private char[] m_content;

    public String getTitle() {
        return m_title;
    }

//  IRenderResponseData
    
    public void setTitle(String title) {
        m_title = title;
    }

    public char[] getContent() {
        return m_content;
    }

    public void setContent(char[] content) {
        m_content = content;
    }

}
