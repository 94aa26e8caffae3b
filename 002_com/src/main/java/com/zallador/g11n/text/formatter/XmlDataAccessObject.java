package com.zallador.g11n.text.formatter;

public class XmlDataAccessObject
{
}
