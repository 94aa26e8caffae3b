package com.talrero.caf.faces.data;

public interface ITableContentProvider
{
}
