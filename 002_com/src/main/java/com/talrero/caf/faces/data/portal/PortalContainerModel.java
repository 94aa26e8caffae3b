package com.talrero.caf.faces.data.portal;

public class PortalContainerModel
{
}
