package com.talrero.caf.faces.component.util;

public class ComponentUtils
{
}
