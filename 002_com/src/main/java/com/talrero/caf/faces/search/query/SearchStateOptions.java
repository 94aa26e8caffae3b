package com.talrero.caf.faces.search.query;

public class SearchStateOptions
{
}
