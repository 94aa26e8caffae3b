package com.talrero.rtl.script.jsp.tagext;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deferred Class Loading implementation of TagInfo.
 */

public class DCTagInfo extends TagInfo {
    private Logger logger=LoggerFactory.getLogger(getClass());

	public static final int UNKNOWN_TYPE=0;
	public static final int BASE_TYPE=1;
	public static final int ITERATION_TYPE=2;
	public static final int BODY_TYPE=3;
	
	protected static final String ITERATION_TAG=IterationTag.class.getName();
	protected static final String BODY_TAG=BodyTag.class.getName();
	
	protected String m_tagName=null;
	protected TagAttributeInfo[] m_attrs=null;
	protected List<TagAttributeInfo> m_attrList=new ArrayList<TagAttributeInfo>(16);
	protected TagExtraInfo m_tei=null;
	protected String m_teiClass=null;
	protected String m_tagClass=null;
	protected String m_bodyContent=null;
	protected String m_info=null;
	protected TagLibraryInfo m_lib=null;
	protected String m_displayName=null;
	protected int m_type=UNKNOWN_TYPE;
	
	/**
	 * Construct informatino for tag.
	 */
	public DCTagInfo() {
		// The superclass gets nulls because all the getters below are overridden to use the m_
		// fields.
		super(null,null,null,null,null,null,null);
	}
	
	/**
	 * Construct information for tag.
	 * 
	 * @param lib
	 *            Library.
	 */
	public DCTagInfo(TagLibraryInfo lib) {
		this();
		m_lib=lib;
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getTagName()
	 */
	public String getTagName() {
		return(m_tagName);
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getAttributes()
	 */
	public TagAttributeInfo[] getAttributes() {
		// The array is built once and cached. Attributes added later do not appear until
		// uninitialize clears the cache.
		if (m_attrs==null) {
			m_attrs=new TagAttributeInfo[m_attrList.size()];
			for (int i=0;i<m_attrs.length;i++) {
				m_attrs[i]=m_attrList.get(i);
			}
		}
		return(m_attrs);
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getVariableInfo(javax.servlet.jsp.tagext.TagData)
	 */
	public VariableInfo[] getVariableInfo(TagData data) {
		VariableInfo[] vInfo=null;
		if (getTagExtraInfo()!=null) {
			vInfo=getTagExtraInfo().getVariableInfo(data);
		}
		// Never returns null: a tag without extra info, or one whose extra info returns null,
		// yields an empty array.
		if (vInfo==null) {
			vInfo=new VariableInfo[0];
		}
		return(vInfo);
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#isValid(javax.servlet.jsp.tagext.TagData)
	 */
	public boolean isValid(TagData data) {
		if (getTagExtraInfo()!=null) {
			return(getTagExtraInfo().isValid(data));
		}
		return(true);
	}
	
	/**
	 * Set extra information for this tag.
	 * 
	 * @param tei
	 *            Extra information.
	 */
	public void setTagExtraInfo(TagExtraInfo tei) {
		m_tei=tei;
	}

	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getTagExtraInfo()
	 */
	public TagExtraInfo getTagExtraInfo() {
		// The extra info is created lazily from the class name, for example after deserialize,
		// which restores only m_teiClass. A load failure is logged and null is returned. The load
		// is retried on each call because m_tei stays null.
		if (m_tei==null&&m_teiClass!=null) {
			try {
				Class<?> cls=loadClass(m_teiClass);
				m_tei=(TagExtraInfo)cls.newInstance();
			}
			catch (Exception e) {
				logger.warn(e.getMessage(),e);
			}
		}
		return(m_tei);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getTagClassName()
	 */
	public String getTagClassName() {
		return(m_tagClass);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getBodyContent()
	 */
	public String getBodyContent() {
		return(m_bodyContent);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getInfoString()
	 */
	public String getInfoString() {
		return(m_info);
	}
	
	/**
	 * Set tag library.
	 * 
	 * @param tl
	 *            Library.
	 */
	public void setTagLibrary(TagLibraryInfo tl) {
		m_lib=tl;
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getTagLibrary()
	 */
	public TagLibraryInfo getTagLibrary() {
		return(m_lib);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getDisplayName()
	 */
	public String getDisplayName() {
		return(m_displayName);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getSmallIcon()
	 */
	public String getSmallIcon() {
		return(null);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getLargeIcon()
	 */
	public String getLargeIcon() {
		return(null);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#getTagVariableInfos()
	 */
	public TagVariableInfo[] getTagVariableInfos() {
		return(new TagVariableInfo[0]);
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.TagInfo#toString()
	 */
	public String toString() {
		return(m_tagName+" ("+m_tagClass+")");
	}
	
	/**
	 * Clear this tag instance for reuse.
	 */
	public void uninitialize() {
		// Names, class names and type are kept. m_teiClass survives, so getTagExtraInfo can
		// recreate the extra info later. The cast holds because addAttribute and deserialize only
		// add DCTagAttributeInfo.
		m_attrs=null;
		m_tei=null;
		m_lib=null;
		if (m_attrList!=null) {
			for (int i=0;i<m_attrList.size();i++) {
				DCTagAttributeInfo attr=(DCTagAttributeInfo)m_attrList.get(i);
				attr.uninitialize();
			}
			m_attrList.clear();
		}
	}
	
	/**
	 * Set tag name.
	 * 
	 * @param name
	 *            Name.
	 */
	public void setTagName(String name) {
		m_tagName=name;
	}

	/**
	 * Set tag extra information implementation name.
	 * 
	 * @param teiClass
	 *            Class name.
	 * 
	 * @throws Exception
	 *             On failure to create information instance.
	 */
	public void setTagExtraInfo(String teiClass) throws Exception {
		// Unlike the lazy path, a load or instantiation failure propagates to the caller.
		// m_teiClass is already set when that happens.
		m_teiClass=teiClass;
		Class<?> cls=loadClass(teiClass);
		m_tei=(TagExtraInfo)cls.newInstance();
	}
	
	/**
	 * Set tag class name.
	 * 
	 * @param tagClass
	 *            Class name.
	 */
	public void setTagClassName(String tagClass) {
		// Stays BASE_TYPE if the class cannot be loaded (a warning is logged) or implements
		// neither tag interface.
		m_tagClass=tagClass;
		m_type=BASE_TYPE;
		try {
			Class<?> itCls=loadClass(ITERATION_TAG);
			Class<?> bodyCls=loadClass(BODY_TAG);
			Class<?> cls=loadClass(m_tagClass);
			// Walks the class and its superclasses, checking only the interfaces each one declares
			// directly. An interface that merely extends IterationTag or BodyTag is not followed.
			// The first match in the nearest class decides the type.
			while (cls!=null) {
				Class<?>[] interfaces=cls.getInterfaces();
				for (int i=0;i<interfaces.length;i++) {
					if (itCls.equals(interfaces[i])) {
						m_type=ITERATION_TYPE;
						cls=null;
						break;
					}
					if (bodyCls.equals(interfaces[i])) {
						m_type=BODY_TYPE;
						cls=null;
						break;
					}
				}
				if (cls!=null) {
					cls=cls.getSuperclass();
				}
			}
		}
		catch (ClassNotFoundException cnfe) {
		    if (logger.isWarnEnabled()) {
		        logger.warn(cnfe.getMessage(),cnfe);
		    }
		}
	}
	
	/**
	 * Set body content.
	 * 
	 * @param content
	 *            Content.
	 */
	public void setBodyContent(String content) {
		m_bodyContent=content;
	}
	
	/**
	 * Set information string.
	 * 
	 * @param info
	 *            Information.
	 */
	public void setInfoString(String info) {
		m_info=info;
	}
	
	/**
	 * Set display name.
	 * 
	 * @param name
	 *            Display name.
	 */
	public void setDisplayName(String name) {
		m_displayName=name;
	}
	
	/**
	 * Add tag attribute information.
	 */
	public void addAttribute() {
		m_attrList.add(new DCTagAttributeInfo());
	}
	
	/**
	 * Get last attributed added.
	 * 
	 * @return Attribute.
	 */
	public DCTagAttributeInfo getLastAttribute() {
		// Precondition: addAttribute has been called at least once; otherwise the index is -1 and
		// get throws.
		return((DCTagAttributeInfo)m_attrList.get(m_attrList.size()-1));
	}
	
	/**
	 * Get tag type.
	 * 
	 * @return Type.
	 */
	public int getType() {
		return(m_type);
	}
	
	/**
	 * Validate parse of tag definition against implementation.
	 * 
	 * @throws Exception
	 *             On validation errors.
	 */
	public void validateParse() throws Exception {
		// Fills in each attribute's type name from the single parameter of its setter. The tag
		// class must be set and loadable. Any attribute with no setter fails the whole tag.
		Class<?> cls=loadClass(getTagClassName());
		BeanInfo beanInfo=Introspector.getBeanInfo(cls);
		PropertyDescriptor[] props=beanInfo.getPropertyDescriptors();
		TagAttributeInfo[] attrs=getAttributes();
		for (int i=0;i<attrs.length;i++) {
			String name=attrs[i].getName();
			boolean foundAttr=false;
			
			// find via java bean base method
			for (int j=0;j<props.length;j++) {
				if (name.equals(props[j].getName())) {
					Method setter=props[j].getWriteMethod();
					if (setter!=null) {
						Class<?>[] params=setter.getParameterTypes();
						if (params!=null&&params.length==1) {
							((DCTagAttributeInfo)attrs[i]).setTypeName(params[0].getName());
							foundAttr=true;
							break;
						}
					}
				}
			}
			
			// try reflection
			if (!foundAttr) {
				Method[] methods=cls.getMethods();
				String setterName="set"+Character.toUpperCase(name.charAt(0))+name.substring(1);
				for (int j=0;j<methods.length;j++) {
					if (setterName.equals(methods[j].getName())) {
						Class<?>[] params=methods[j].getParameterTypes();
						if (params!=null&&params.length==1) {
							((DCTagAttributeInfo)attrs[i]).setTypeName(params[0].getName());
							foundAttr=true;
							break;
						}
					}
				}
			}
			
			if (!foundAttr) {
				throw new PortalRuntimeException(Rtl.class, "POP.011.0061", new Object[] { getTagName(), name });
 			}
		}
	}

	/**
	 * Load class.
	 * 
	 * 
	 * @param className
	 *            Class name.
	 * 
	 * @return Class.
	 * 
	 * @throws ClassNotFoundException
	 *             On failure.
	 */
	protected Class<?> loadClass(String className) throws ClassNotFoundException {
		// Class.forName uses the loader that defined this class. Subclasses may override this to
		// load through another loader.
		return (Class.forName(className));
	}

	/**
	 * Write tag information to given stream.
	 * 
	 * @param out
	 *            Stream to write to.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		// The field order must match deserialize. Null strings are written as "" because writeUTF
		// rejects null.
		out.writeUTF(m_tagName!=null?m_tagName:"");
		out.writeUTF(m_displayName!=null?m_displayName:"");
		out.writeUTF(m_info!=null?m_info:"");
		out.writeUTF(m_bodyContent!=null?m_bodyContent:"");
		out.writeUTF(m_tagClass!=null?m_tagClass:"");
		out.writeUTF(m_teiClass!=null?m_teiClass:"");
		// The type is stored so deserialize does not need to load the tag class to classify it.
		out.writeInt(m_type);
		out.writeInt(m_attrList.size());
		for (int i=0;i<m_attrList.size();i++) {
			DCTagAttributeInfo attr=(DCTagAttributeInfo)m_attrList.get(i);
			attr.serialize(out);
		}
	}

	/**
	 * Read tag information from given stream.
	 * 
	 * @param in
	 *            Stream to read from.
	 * 
	 * @throws IOException
	 *             On failure.
	 */
	public void deserialize(DataInputStream in) throws IOException {
		m_tagName=in.readUTF();
		m_displayName=in.readUTF();
		m_info=in.readUTF();
		m_bodyContent=in.readUTF();
		m_tagClass=in.readUTF();
		m_teiClass=in.readUTF();
		m_type=in.readInt();
		// Only the extra-info class name is turned back from "" to null, so getTagExtraInfo skips
		// loading. The other strings stay "".
		if (m_teiClass.length()<1) {
			m_teiClass=null;
		}
		int attrSize=in.readInt();
		// Attributes are appended to m_attrList, not replacing it. Call uninitialize first when
		// reusing an instance.
		for (int i=0;i<attrSize;i++) {
			DCTagAttributeInfo attr=new DCTagAttributeInfo();
			attr.deserialize(in);
			m_attrList.add(attr);
		}
	}
}
