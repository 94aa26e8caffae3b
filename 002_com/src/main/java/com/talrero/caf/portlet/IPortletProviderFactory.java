package com.talrero.caf.portlet;

public interface IPortletProviderFactory
{
}
