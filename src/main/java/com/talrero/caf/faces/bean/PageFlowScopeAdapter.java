package com.talrero.caf.faces.bean;

/**
 * Base of beans that live as long as a page flow; {@link #release()} is called when the flow
 * ends. Expression, binding and error helpers come from {@link BaseFacesBean}.
 */
public abstract class PageFlowScopeAdapter extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    private boolean m_released = false;

    public void release()
    {
        // Subclasses overriding release must call it, or isReleased stays false.
        m_released = true;
    }

    public boolean isReleased()
    {
        return m_released;
    }
}
