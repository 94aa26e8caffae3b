package com.talrero.caf.faces.data.tree;

public interface INode
{
}
