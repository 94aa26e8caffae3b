package com.talrero.caf.faces.servlet;

public class MultipartUtils
{
}
