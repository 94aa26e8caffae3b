package com.talrero.caf.faces.data.object;

public class ResourceBundleContentProvider
{
}
