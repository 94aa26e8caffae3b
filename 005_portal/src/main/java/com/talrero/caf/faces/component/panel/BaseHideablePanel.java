package com.talrero.caf.faces.component.panel;

public class BaseHideablePanel
{
}
