package com.talrero.caf.faces.search.saved;

public class DboSavedSearchProvider
{
}
