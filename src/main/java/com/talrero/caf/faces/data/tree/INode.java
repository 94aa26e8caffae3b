package com.talrero.caf.faces.data.tree;

import java.util.List;

/**
 * A node of a tree model: an ID, a payload and ordered children.
 */
public interface INode
{
    public String getId();

    public Object getData();

    public INode getParent();

    public List<INode> getChildren();
}
