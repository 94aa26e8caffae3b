package com.talrero.common.search.query.impl;

public class QueryRefine
{
}
