package com.talrero.caf.faces.data;

/**
 * Content that can be reloaded, on request or automatically.
 */
public interface IRefreshableContentProvider
{
    /**
     * Failure to reload is reported as ContentProviderException.
     */
    public void refresh() throws ContentProviderException;

    public boolean getNeedRefresh();

    public void setNeedRefresh(boolean needRefresh);

    public boolean isAutoRefresh();

    public void setAutoRefresh(boolean autoRefresh);

    public boolean supportsAutoRefresh();
}
