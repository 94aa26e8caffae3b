package com.talrero.caf.portlet;

public interface IPortletURL
{
}
