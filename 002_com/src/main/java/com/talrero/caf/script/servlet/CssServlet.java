package com.talrero.caf.script.servlet;

public class CssServlet
{
}
