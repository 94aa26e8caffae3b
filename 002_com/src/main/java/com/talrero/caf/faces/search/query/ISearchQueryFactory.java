package com.talrero.caf.faces.search.query;

public interface ISearchQueryFactory
{
}
