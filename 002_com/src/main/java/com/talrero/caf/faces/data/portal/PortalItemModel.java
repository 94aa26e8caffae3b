package com.talrero.caf.faces.data.portal;

public class PortalItemModel
{
}
