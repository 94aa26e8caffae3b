package com.talrero.core.xml;

public class XmlUtils
{
}
