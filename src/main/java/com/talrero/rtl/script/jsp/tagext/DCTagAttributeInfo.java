package com.talrero.rtl.script.jsp.tagext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.jsp.tagext.TagAttributeInfo;

/**
 * Deferred Class Loading implementation of TagAttributeInfo.
 */
public class DCTagAttributeInfo extends TagAttributeInfo {
	protected String m_name=null;
	protected String m_typeName=null;
	protected boolean m_rtexpr=false;
	protected boolean m_required=false;
	
	/**
	 * Construct TagAttributeInfo.
	 */
	public DCTagAttributeInfo() {
		// The superclass gets nulls because every getter below is overridden to return the m_
		// fields. The superclass fields are never read.
		super(null,false,null,false);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagAttributeInfo#getName()
	 */
	public String getName() {
		return(m_name);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagAttributeInfo#getTypeName()
	 */
	public String getTypeName() {
		return(m_typeName);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagAttributeInfo#canBeRequestTime()
	 */
	public boolean canBeRequestTime() {
		return(m_rtexpr);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagAttributeInfo#isRequired()
	 */
	public boolean isRequired() {
		return(m_required);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagAttributeInfo#toString()
	 */
	public String toString() {
		return(m_name+": "+m_typeName+
				(m_rtexpr?" (rtexpr)":"")+
				(m_required?" (required)":""));
	}
	
	/**
	 * Clear this tag attribute instance for reuse.
	 */
	public void uninitialize() {
	}
	
	/**
	 * Set name.
	 * 
	 * @param value
	 *            Name.
	 */
	public void setName(String value) {
		m_name=value;
	}
	
	/**
	 * Set type name.
	 * 
	 * @param value
	 *            Type name.
	 */
	public void setTypeName(String value) {
		m_typeName=value;
	}
	
	/**
	 * Set runtime expression allowed.
	 * 
	 * @param value
	 *            Runtime expression allowed.
	 */
	public void setCanBeRequestTime(boolean value) {
		m_rtexpr=value;
	}
	
	/**
	 * Set required.
	 * 
	 * @param value
	 *            Required.
	 */
	public void setRequired(boolean value) {
		m_required=value;
	}
	
	/**
	 * Write tag attribute information to given stream.
	 * 
	 * @param out
	 *            Stream to write to.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		// writeUTF cannot take null, so a null name or type is written as "". After a round trip
		// it reads back as "", not null. The field order must match deserialize.
		out.writeUTF(m_name!=null?m_name:"");
		out.writeUTF(m_typeName!=null?m_typeName:"");
		out.writeBoolean(m_rtexpr);
		out.writeBoolean(m_required);
	}
	
	/**
	 * Read tag attribute information from given stream.
	 * 
	 * @param in
	 *            Stream to read from.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void deserialize(DataInputStream in) throws IOException {
		// Reads in the same order serialize writes: name, type name, rtexpr flag, required flag.
		m_name=in.readUTF();
		m_typeName=in.readUTF();
		m_rtexpr=in.readBoolean();
		m_required=in.readBoolean();
	}
}
