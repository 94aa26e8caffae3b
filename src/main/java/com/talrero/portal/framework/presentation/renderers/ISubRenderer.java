package com.talrero.portal.framework.presentation.renderers;

/**
 * Deprecated alias of the framework's sub-renderer interface.
 */
@Deprecated
public interface ISubRenderer extends com.talrero.portal.framework.presentation.ISubRenderer
{
}
