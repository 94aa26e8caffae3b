package com.talrero.caf.faces.data.object;

public class DefaultSelectItemGroupProvider
{
}
