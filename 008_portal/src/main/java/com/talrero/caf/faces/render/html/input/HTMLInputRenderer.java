package com.talrero.caf.faces.render.html.input;

public class HTMLInputRenderer
{
}
