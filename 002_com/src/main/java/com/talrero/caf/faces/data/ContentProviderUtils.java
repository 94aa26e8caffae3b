package com.talrero.caf.faces.data;

public class ContentProviderUtils
{
}
