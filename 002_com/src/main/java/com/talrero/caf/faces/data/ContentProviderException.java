package com.talrero.caf.faces.data;

public class ContentProviderException extends Exception
{
}
