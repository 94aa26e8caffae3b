package com.talrero.caf.faces.component.panel;

import javax.faces.component.UIPanel;

/**
 * A panel that can be hidden; a hidden panel (and its children) is not rendered.
 */
public class BaseHideablePanel extends UIPanel
{
    private static final String VISIBLE = "visible";

    public boolean isVisible()
    {
        // The value is taken from a value expression or a stored value, defaulting to true. Only
        // an explicit FALSE hides the panel.
        Object visible = getStateHelper().eval(VISIBLE, Boolean.TRUE);
        return !Boolean.FALSE.equals(visible);
    }

    public void setVisible(boolean visible)
    {
        getStateHelper().put(VISIBLE, Boolean.valueOf(visible));
    }

    @Override
    public boolean isRendered()
    {
        // Both conditions must hold. A hidden panel skips itself and its children even when
        // rendered is true.
        return super.isRendered() && isVisible();
    }
}
