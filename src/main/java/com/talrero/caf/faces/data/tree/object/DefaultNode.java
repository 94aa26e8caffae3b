package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node holding an arbitrary data object.
 */
public class DefaultNode implements INode
{
    protected String m_id;
    protected Object m_data;
    protected INode m_parent;
    protected List<INode> m_children = new ArrayList<INode>();

    public DefaultNode(Object data)
    {
        m_data = data;
    }

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public Object getData()
    {
        return m_data;
    }

    public void setData(Object data)
    {
        m_data = data;
    }

    public INode getParent()
    {
        return m_parent;
    }

    public void setParent(INode parent)
    {
        m_parent = parent;
    }

    public List<INode> getChildren()
    {
        return m_children;
    }

    public void setChildren(List<INode> children)
    {
        m_children = children != null ? children : new ArrayList<INode>();
    }
}
