package com.talrero.caf.faces.data;

public interface ISortInfo
{
}
