package com.talrero.caf.faces.data;

public interface ISelectItemProvider
{
}
