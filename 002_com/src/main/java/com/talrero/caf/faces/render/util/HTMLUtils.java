package com.talrero.caf.faces.render.util;

public class HTMLUtils
{
}
