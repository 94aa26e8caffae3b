package com.talrero.caf.faces.search.saved;

public interface ISavedSearch
{
}
