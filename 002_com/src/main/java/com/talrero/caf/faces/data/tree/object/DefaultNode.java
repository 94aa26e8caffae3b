package com.talrero.caf.faces.data.tree.object;

public class DefaultNode
{
}
