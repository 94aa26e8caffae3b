package com.talrero.rtl.script.jsp.parser;

import com.talrero.portal.resources.Rtl;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.gsp.IGSPLanguage;
import com.talrero.rtl.script.jsp.tagext.DCTagData;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * DCJspLanguage is a GSPLanguage template for mapping JSP constructs into Java
 * code.
 *
 * This class works by providing a set of output writers for different scopes :
 *  - declaration
 *  - method-level content
 */
public class DCJspLanguage
    implements IGSPLanguage
{
    /** Tag library prefix of the jsp: tags. */
    public final static String JSP_TAG_PREFIX = "jsp";

    /** Tag library URI associated to the jsp: prefix. */
    public final static String JSP_TAG_URI = "jsp";

    /** Maximum number of character printed on one line. */
    public final static int MAX_LINE_LEN = 512;

    /** Class identifier as a character array. */
    protected final static char[] INNER_CLASS = "class ".toCharArray();

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////

    /** JSP output writer. */
    protected Writer m_out = null;

    /** Tag Librarian. */
    protected IDCTagLibrarian m_librarian = null;

    /** Tag Library Map. */
    protected Map<String, String> m_taglibs = null;

    /** Tag Stack: virtual stack that holds user tags. */
    protected List<DCTagData> m_tags = null;

    /**
     * Counter for mangled tag variable names; it only grows while one file is generated, so every
     * tag instance in the _jspService body gets a distinct variable such as "__foo0", "__foo1".
     */
    protected int m_tagCount = 0;

    /** List of "import" directives. */
    protected List<String> m_import = null;

    /**
     * Simple names found after "class " in declaration blocks, in the order they appear; begin()
     * resets the list and end() sets it to null.
     */
    protected List<String> m_innerClasses = null;

    /** Declaration content. */
    protected CharArrayWriter m_decl = null;

    /** HttpServlet method content. */
    protected CharArrayWriter m_content = null;

    /** Package of in-core java class corresponding to the .jsp. */
    protected String m_package = null;

    /** Name of in-core java class corresponding to the .jsp. */
    protected String m_classname = null;

    /** Parent java class of in-core java class corresponding to the .jsp. */
    protected String m_baseclassname = null;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // IGSPLanguage implementation
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Copy plain code block. Content inside &lt;% %&gt; tags.
     *
     * @param buffer character buffer
     * @param offset offset within <code>buffer</code>
     * @param length length of block. Calculating from <code>offset</code>.
     *
     * @exception GSPException if mapping fails.
     */
    public void code(char[] buffer, int offset, int length)
        throws GSPException
    {
        // Scriptlet text is copied verbatim into the service method body; it must already be valid
        // Java at this point in the generated method.
        m_content.write(buffer, offset, length);
    }

    /**
     * Declaration block. Content inside &lt;%! %&gt; tags.
     *
     * @param buffer character buffer
     * @param offset offset within <code>buffer</code>
     * @param length length of block. Calculating from <code>offset</code>.
     *
     * @exception GSPException if mapping fails.
     */
    public void decl(char[] buffer, int offset, int length)
        throws GSPException
    {
        // innerclasses support
        int l = offset + length - INNER_CLASS.length;
        // The scan stops INNER_CLASS.length characters before the block end, so buffer[i+j] never
        // reads past offset + length while matching "class ".
        for (int i=offset; i<l; i++)
        {
            // j counts how many characters of "class " match at position i; a partial match leaves
            // j below the keyword length.
            int j = 0;
            while (j<INNER_CLASS.length)
                if (buffer[i+j] != INNER_CLASS[j]) break;
                else j++;
            // Skipping the matched characters means the next search starts after them; the loop's
            // own i++ then skips one more character.
            i += j;
            // Only a complete "class " match records a name. The match is textual, so "class "
            // inside a comment or string literal is recorded too.
            if (j == INNER_CLASS.length)
            {
                // The name ends at whitespace, at '{', or at the end of the block.
                StringBuffer innerClass = new StringBuffer(64);
                // The character right after "class " is always taken into the name, even if it is
                // a space; "class  Foo" with two spaces records an empty name.
                char ch = buffer[i++];
                while ((i < offset + length)
                       && (ch != ' ')
                       && (ch != '\t')
                       && (ch != '\n')
                       && (ch != '\r')
                       && (ch != '{'))
                {
                    innerClass.append(ch);
                    ch = buffer[i++];
                }
                // Duplicates are not filtered; a class named twice is listed twice.
                m_innerClasses.add(innerClass.toString());
            }
        }

        // append the declaration block
        m_decl.write(buffer, offset, length);
    }

    /**
     * Evaluation block. Content inside &lt;%= %&gt; tags.
     *
     * @param buffer character buffer
     * @param offset offset within <code>buffer</code>
     * @param length length of block. Calculating from <code>offset</code>.
     *
     * @exception GSPException if mapping fails.
     */
    public void eval(char[] buffer, int offset, int length)
        throws GSPException
    {
        // Text is written between "out.print(" and ");" as is, so the expression must be a single
        // Java expression without a trailing semicolon.
        try
        {
            m_content.write("out.print(");
            m_content.write(buffer, offset, length);
            m_content.write(");");
            m_content.write(LINEFEED);
        }
        catch (IOException ioe)
        {
            // CharArrayWriter declares IOException, so write failures are wrapped to fit the
            // GSPException contract.
            throw new GSPException(ioe);
        }
    }

    /**
     * Text block. Static HTML text, printed with an <code>out.print(...)</code>;
     *
     * @param buffer character buffer
     * @param offset offset within <code>buffer</code>
     * @param length length of block. Calculating from <code>offset</code>.
     *
     * @exception GSPException if mapping fails.
     */
    public void print(char[] buffer, int offset, int length)
        throws GSPException
    {
        // Long static text is split into chunks of at most 512 characters, each printed by a
        // recursive call; for a length of 1300 this gives chunks of 512, 512 and 276.
        if (length > MAX_LINE_LEN) //** split up long lines
        {
            do
            {
                // Despite its name, this is the size of the current chunk, not what is left
                // afterwards.
                int remainingLength = (length > MAX_LINE_LEN) ? MAX_LINE_LEN : length;
                length -= remainingLength;
                print(buffer, offset, remainingLength);
                offset += remainingLength;
            }
            while (length != 0);
            // Every chunk was already written by the recursive calls, so nothing is left for this
            // call to print.
            return;
        }

        //** omit useless print operations... only empty content or empty new lines ignored
        boolean ignorePrint = true;
        // Text made only of '\n', '\r' and '\t' is dropped. A space counts as content, so "  \n"
        // is still printed. A zero-length block is dropped as well.
        for (int i=0; i!=length; i++)
        {
            char ch = buffer[offset+i];
            if ((ch != '\n') && (ch != '\r') && (ch != '\t'))
            {
                ignorePrint = false;
                break;
            }
        }

        if (!ignorePrint)
        {
            try
            {
                m_content.write("out.print(\"");
                // The text is encoded as a Java string literal body so that quotes, backslashes
                // and line breaks in the page do not break the generated source.
                JavaEncoder.encoder().encode(buffer, offset, length, m_content);
                m_content.write("\");");
                m_content.write(LINEFEED);
            }
            catch (IOException ioe)
            {
                throw new GSPException(ioe);
            }
        }
    }

    /**
     * Directive generation. Handles outter scope directives.
     *
     * @param name name of the directive
     * @param params directive parameters
     * @exception GSPException if a taglib directive lacks its prefix or uri
     */
    public void directive(String name, Map<String, String> params)
        throws GSPException
    {
        // Directives other than "page" and "taglib" are ignored without error.
        if ("page".equals(name))
        {
            String imprt = params.get("import");
            if (imprt != null)
            {
                // Imports are split on commas only; the tokens keep their surrounding whitespace,
                // and flush() emits one import statement per token in order.
                StringTokenizer tokens = new StringTokenizer(imprt, ",");
                while (tokens.hasMoreTokens())
                    m_import.add(tokens.nextToken());
            }
        }
        else if ("taglib".equals(name))
        {
            String prefix = params.get("prefix");
            String uri = params.get("uri");
            // A taglib directive needs both attributes; without them no tag with that prefix could
            // be resolved.
            if ((prefix == null)
                || (uri == null))
                throw new GSPException(Rtl.class, "POP.011.0002");

            // A second taglib with the same prefix replaces the earlier URI, and it affects only
            // tags processed after this point.
            m_taglibs.put(prefix, uri);
        }
    }

    /**
     * TagLib generation. Process a tag.
     *
     * @param prefix tag prefix, of the associated tag library
     * @param name tag name, within the associated tag libray
     * @param parameters tag parameters
     * @exception GSPException if mapping fails.
     */
    public void tagStart(String prefix,
                         String name,
                         Map<String, String> parameters)
        throws GSPException
    {
        // The generated code opens blocks ('{' and "do {") that only tagEnd closes, so start and
        // end calls must be strictly nested and paired.
        try
        {
            // get the tag definition
            String uri = m_taglibs.get(prefix);
            // A prefix with no taglib directive is used directly as the URI; if the librarian
            // knows no library for it, the tag is printed back as markup.
            if (uri == null) uri = prefix; //** default HTML
            TagInfo tag = null;
            TagLibraryInfo lib = m_librarian.getTagLibrary(uri);
            if (lib != null)
            {
                tag = lib.getTag(name);
            }

            // user tag
            if (tag != null)
            {
                // create a tag object for running context
                DCTagData data = new DCTagData(parameters);
                // The plain name is stored so tagEnd can check that the closing tag matches the
                // most recently opened one.
                data.setName(name);

                // save tag for validation and tracking
                m_tags.add(data);

                // validate parameters
                m_librarian.checkValidity(tag, data);

                // get variables definition list for memorization without scope
                VariableInfo[] vInfo = tag.getVariableInfo(data);

                // get attributes list for instanciation
                TagAttributeInfo[] aInfo = tag.getAttributes();

                // mangle name temporary, can be implemented by the tag library implementors.
                name = "__" + name + m_tagCount++;
                // tagEnd reads the mangled name back from the stack entry instead of recomputing
                // it, because m_tagCount has moved on since then.
                data.setMangledName(name);
                // This variable holds the doStartTag result and is reused later for the doEndTag
                // result, so it must stay in scope until tagEnd.
                String result = name + "__result";

                // generate instanciation
                m_content.write(LINEFEED);
                // The tag class name is written as given, so it has to be resolvable from the
                // generated class, for example through imports or as a fully qualified name.
                m_content.write(tag.getTagClassName()); //** inner class support
                m_content.write(' ');
                m_content.write(name);
                m_content.write(" = new ");
                m_content.write(tag.getTagClassName());
                m_content.write("();");
                m_content.write(LINEFEED);

                // set page context and parent tag
                m_content.write(name);
                m_content.write(".setPageContext(pageContext);");
                m_content.write(LINEFEED);
                m_content.write(name);
                m_content.write(".setParent(");
                // The data for this tag was pushed just above, so the parent is the entry before
                // it; a single entry means a top-level tag with a null parent.
                if (m_tags.size() > 1)
                {
                    DCTagData parent = m_tags.get(m_tags.size() - 2);
                    m_content.write(parent.getMangledName());
                }
                else
                    m_content.write("null");
                m_content.write(");");
                m_content.write(LINEFEED);

                // set attributes values
                for (int i=0; i<aInfo.length; i++)
                {
                    // Only attributes present in the parameters get setters; attributes the tag
                    // declares but the page omits are left at the tag's defaults.
                    String value = parameters.get(aInfo[i].getName());
                    if (value != null)
                    {
                        m_content.write(name);
                        m_content.write(".set");
                        // The setter name follows bean naming: attribute "value" becomes
                        // setValue(...). An empty attribute name would make charAt(0) throw.
                        m_content.write(Character.toUpperCase(aInfo[i].getName().charAt(0)));
                        m_content.write(aInfo[i].getName().substring(1));
                        m_content.write('(');
                        // The librarian turns the raw text into a Java expression of the right
                        // type; the result is written without further escaping.
                        m_content.write(m_librarian.printAttributeValue(tag, aInfo[i].getName(), value));
                        m_content.write(");");
                        m_content.write(LINEFEED);
                    }
                }

                // execute starting tag, then process depending on the tag type
                m_content.write("int ");
                m_content.write(result);
                m_content.write(" = ");
                m_content.write(name);
                m_content.write(".doStartTag();");
                m_content.write(LINEFEED);

                // AT_BEGIN variables are declared right after doStartTag, outside the body block,
                // so they stay visible after the tag is closed.
                for (int i=0; i<vInfo.length; i++)
                {
                    if (vInfo[i].getDeclare()
                        && (vInfo[i].getScope() == VariableInfo.AT_BEGIN))
                    {
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(' ');
                        m_content.write(vInfo[i].getVarName());
                        m_content.write(" = (");
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(") pageContext.findAttribute(\"");
                        m_content.write(vInfo[i].getVarName());
                        m_content.write("\");");
                        m_content.write(LINEFEED);
                    }
                }

                // body tag
                if (m_librarian.isBodyTag(tag))
                {
                    // The outer if is entered for both buffered and included bodies; only the
                    // buffered case swaps in a body-content writer below.
                    m_content.write("if (");
                    m_content.write(result);
                    m_content.write(" == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_BUFFERED || ");
                    m_content.write(result);
                    m_content.write(" == javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)");
                    m_content.write(LINEFEED);
                    m_content.write('{');
                    m_content.write(LINEFEED);
                    m_content.write("if (");
                    m_content.write(result);
                    m_content.write("== javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_BUFFERED)");
                    m_content.write(LINEFEED);
                    m_content.write('{');
                    m_content.write(LINEFEED);
                    // Reassigning out sends all body output to the pushed BodyContent until tagEnd
                    // emits the matching popBody.
                    m_content.write("out = pageContext.pushBody();");
                    m_content.write(LINEFEED);
                    m_content.write(name);
                    m_content.write(".setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);");
                    m_content.write(LINEFEED);
                    m_content.write(name);
                    m_content.write(".doInitBody();");
                    m_content.write(LINEFEED);
                    m_content.write('}');
                    m_content.write(LINEFEED);
                    // The "do {" is closed by tagEnd with a while on doAfterBody, so the body runs
                    // again for as long as the tag returns EVAL_BODY_AGAIN.
                    m_content.write("do");
                    m_content.write(LINEFEED);
                    m_content.write('{');
                    m_content.write(LINEFEED);
                }

                // iteration tag
                else
                {
                    // Plain and iteration tags run the body only for EVAL_BODY_INCLUDE; a do loop
                    // is opened only for iteration tags.
                    m_content.write("if (");
                    m_content.write(result);
                    m_content.write(" == javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)");
                    m_content.write(LINEFEED);
                    m_content.write('{');
                    m_content.write(LINEFEED);

                    // get body content
                    if (m_librarian.isIterationTag(tag))
                    {
                        m_content.write("do");
                        m_content.write(LINEFEED);
                        m_content.write('{');
                        m_content.write(LINEFEED);
                    }
                }

                // get variables values
                for (int i=0; i<vInfo.length; i++)
                {
                    // NESTED variables are declared inside the body block, and inside the do loop
                    // when there is one, so they are fetched again on each pass and are not
                    // visible after the tag.
                    if (vInfo[i].getDeclare()
                        && (vInfo[i].getScope() == VariableInfo.NESTED))
                    {
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(' ');
                        m_content.write(vInfo[i].getVarName());
                        m_content.write(" = (");
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(") pageContext.findAttribute(\"");
                        m_content.write(vInfo[i].getVarName());
                        m_content.write("\");");
                        m_content.write(LINEFEED);
                    }
                }
            }

            // html tag
            else
            {
                // Unknown tags are written back as literal markup, with attribute values
                // HTML-encoded and placed in single quotes; a null parameter value would throw
                // here.
                m_content.write("out.print(\"<");
                m_content.write(prefix);
                m_content.write(':');
                m_content.write(name);
                // Attributes come out in the map's iteration order, which need not be the order
                // they had in the source.
                Iterator<String> i = parameters.keySet().iterator();
                while (i.hasNext())
                {
                    String key = i.next();
                    String value = parameters.get(key);
                    m_content.write(' ');
                    m_content.write(key);
                    m_content.write("='");
                    HTMLEncoder.encoder().encode(value.toCharArray(), m_content);
                    m_content.write('\'');
                }
                // No LINEFEED follows, so the next generated statement goes on the same line.
                m_content.write(">\");");
            }
        }
        catch (IOException ioe)
        {
            throw new GSPException(ioe);
        }
    }

    /**
     * Closing tag
     *
     * @param prefix tag prefix, of the associated tag library
     * @param name tag name, within the associated tag libray
     * @exception GSPException if mapping fails.
     */
    public void tagEnd(String prefix,
                       String name)
        throws GSPException
    {
        // The tag is looked up again from its prefix, so a taglib directive between the start and
        // end tag that remaps the prefix could change the result.
        try
        {
            // get the tag definition
            String uri = m_taglibs.get(prefix);
            if (uri == null) uri = prefix; //** default HTML
            TagInfo tag = null;
            TagLibraryInfo lib = m_librarian.getTagLibrary(uri);
            if (lib != null)
            {
                tag = lib.getTag(name);
            }

            // user tag
            if (tag != null)
            {
                // getting tag id
                DCTagData data = m_tags.remove(m_tags.size() - 1);

                // get variables definition list for memorization without scope
                VariableInfo[] vInfo = tag.getVariableInfo(data);

                // validate tag
                if (!name.equals(data.getName()))
                    throw new GSPException(Rtl.class,
                                           "POP.011.0003",
                                           new Object[]
                                           {
                                               data.getName(),
                                               name
                                           });

                // mangle name temporary, can be implemented by the tag library implementors.
                name = data.getMangledName();
                // This must match the name built in tagStart, because it refers to the variable
                // declared there.
                String result = name + "__result";

                // closing body tag if necessary
                m_content.write(LINEFEED);
                // These two closings mirror the blocks opened in tagStart: a loop was opened for
                // body tags and for iteration tags.
                if (m_librarian.isBodyTag(tag) || m_librarian.isIterationTag(tag))
                {
                    // closing iteration
                    m_content.write('}');
                    m_content.write(LINEFEED);
                    m_content.write("while (");
                    m_content.write(name);
                    m_content.write(".doAfterBody() == javax.servlet.jsp.tagext.IterationTag.EVAL_BODY_AGAIN);");
                    m_content.write(LINEFEED);

                    // assign body value
                    if (m_librarian.isBodyTag(tag))
                    {
                        // popBody runs only when pushBody ran, which means only when the start
                        // result was EVAL_BODY_BUFFERED.
                        m_content.write("if (");
                        m_content.write(result);
                        m_content.write(" == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_BUFFERED) {");
                        m_content.write(LINEFEED);
                        m_content.write("out = pageContext.popBody();");
                        m_content.write(LINEFEED);
                        m_content.write('}');
                        m_content.write(LINEFEED);
                    }
                }

                // close the body block
                m_content.write('}');
                m_content.write(LINEFEED);

                // calling end tag
                m_content.write(result);
                m_content.write(" = ");
                m_content.write(name);
                m_content.write(".doEndTag();");
                m_content.write(LINEFEED);

                // releasing tag and page context
                m_content.write("if (");
                m_content.write(result);
                // On SKIP_PAGE the context is released and cleared before the method returns, so
                // the finally block in flush() does not release it again.
                m_content.write(" == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {");
                m_content.write(LINEFEED);
                m_content.write("__pool__boy.releasePageContext(pageContext);");
                m_content.write(LINEFEED);
                m_content.write("pageContext = null;");
                m_content.write(LINEFEED);
                m_content.write("return;");
                m_content.write(LINEFEED);
                m_content.write('}');
                m_content.write(LINEFEED);

                // The tag instance goes back to the pool only when the rest of the page is still
                // evaluated.
                m_content.write("__pool__boy.releaseTag(pageContext, ");
                m_content.write(name);
                m_content.write(");");
                m_content.write(LINEFEED);

                // get variables values
                for (int i=0; i<vInfo.length; i++)
                {
                    // AT_END variables are declared after the tag is released, so they stay
                    // visible for the rest of the page.
                    if (vInfo[i].getDeclare()
                        && (vInfo[i].getScope() == VariableInfo.AT_END))
                    {
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(' ');
                        m_content.write(vInfo[i].getVarName());
                        m_content.write(" = (");
                        m_content.write(vInfo[i].getClassName());
                        m_content.write(") pageContext.findAttribute(\"");
                        m_content.write(vInfo[i].getVarName());
                        m_content.write("\");");
                        m_content.write(LINEFEED);
                    }
                }
            }
            // html tag
            else
            {
                // No LINEFEED follows, so the next generated statement goes on the same line.
                m_content.write("out.print(\"</");
                m_content.write(prefix);
                m_content.write(':');
                m_content.write(name);
                m_content.write(">\");");
            }
        }
        catch (IOException ioe)
        {
            throw new GSPException(ioe);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Extra methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Start a new java file.
     *
     * @param out output stream for java code
     * @param librarian tag librarian
     */
    public void begin(Writer out, IDCTagLibrarian librarian)
    {
        // flush / close previous file before creating a new one.
        if (m_out != null) end();

        // reference librarian
        m_out = out;
        // The librarian is stored for this file only; end() clears it.
        m_librarian = librarian;

        // directive references
        m_taglibs = new HashMap<String, String>(32);
        // The jsp prefix is always mapped, so jsp: tags resolve even without a taglib directive.
        m_taglibs.put(JSP_TAG_PREFIX, JSP_TAG_URI);
        m_tags = new ArrayList<DCTagData>(32);
        m_tagCount = 0;
        m_import = new ArrayList<String>(32);
        m_innerClasses = new ArrayList<String>(16);

        // internal buffers
        m_decl = new CharArrayWriter(4096);
        // Large initial buffers only avoid reallocations; CharArrayWriter grows as needed.
        m_content = new CharArrayWriter(65536);

        // tag dependency classnames
        m_baseclassname = "com.talrero.rtl.script.jsp.DCJspPage";
    }

    /**
     * Closes current file and delete buffers.
     */
    public void end()
    {
        // flushing
        flush();

        // clearing references
        m_librarian = null;
        // Clearing these fields makes any later language call fail until begin() runs again.
        m_taglibs = null;
        m_tags = null;
        m_tagCount = 0;
        m_out = null;
        m_import = null;
        m_innerClasses = null;

        m_decl = null;
        m_content = null;

        // The package and class name are not cleared here, so they carry over to the next file
        // until setClassname is called again.
        m_baseclassname = null;
    }

    /**
     * Set class name and package name. Should be called before <code>code</code>,
     * <code>decl</code>, <code>print</code>, <code>eval</code>, and <code>directive</code>.
     */
    public void setClassname(String name)
    {
        // getting package name
        int dot = name.lastIndexOf('.');
        // A name without a dot yields a class in the default package, and flush() then writes no
        // package line.
        if (dot != -1)
        {
            m_package = name.substring(0, dot);
            m_classname = name.substring(dot + 1);
        }
        else
        {
            m_package = null;
            m_classname = name;
        }
    }

    /**
     * Retrieves list of inner classes name that should be created.
     */
    public List<String> getInnerClasses()
    {
        // The list is returned as is; it becomes null after end().
        return m_innerClasses;
    }

    /**
     * Writes the whole generated source: header, package, imports, class with the declaration
     * block, then _jspService wrapping the buffered content. The writer is neither flushed nor
     * closed, and IOExceptions are dropped.
     */
    protected void flush()
    {
        try
        {
            // header
            m_out.write("// generated by ");
            m_out.write(getClass().getName());
            m_out.write(LINEFEED);

            // packages
            if (m_package != null)
            {
                m_out.write("package ");
                m_out.write(m_package);
                m_out.write(';');
                m_out.write(LINEFEED);
                m_out.write(LINEFEED);
            }

            // imports
            for (int i=0; i<m_import.size(); i++)
            {
                m_out.write("import ");
                m_out.write(m_import.get(i).toString());
                m_out.write(';');
                m_out.write(LINEFEED);
            }

            // class declaration
            m_out.write(LINEFEED);
            m_out.write("public class ");
            m_out.write(m_classname);
            m_out.write(" extends ");
            m_out.write(m_baseclassname);
            m_out.write(" {");
            m_out.write(LINEFEED);
            m_out.write(LINEFEED);

            // declaration block
            m_decl.writeTo(m_out);
            m_out.write(LINEFEED);
            m_out.write(LINEFEED);

            // service method
            m_out.write("public void _jspService(javax.servlet.http.HttpServletRequest __request, javax.servlet.http.HttpServletResponse __response)");
            m_out.write(" throws javax.servlet.ServletException, java.io.IOException {");
            m_out.write(LINEFEED);

            // create pool boy variable
            m_out.write("com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy __pool__boy = null;");
            m_out.write(LINEFEED);

            // create page context variable
            m_out.write("javax.servlet.jsp.PageContext pageContext = null;");
            m_out.write(LINEFEED);
            m_out.write(LINEFEED);

            // Page code runs inside try so that the finally block always gives the page context
            // back to the pool.
            m_out.write("try {");
            m_out.write(LINEFEED);

            // retrieve servlet context and servlet config
            m_out.write("javax.servlet.ServletConfig config = getServletConfig();");
            m_out.write(LINEFEED);
            m_out.write("javax.servlet.ServletContext application = config.getServletContext();");
            m_out.write(LINEFEED);

            // get the poolboy servlet context attribute
            m_out.write("__pool__boy = (com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy) application.getAttribute(\"");
            m_out.write("__pool__boy");
            m_out.write("\");");
            m_out.write(LINEFEED);

            // initialize page context
            m_out.write("pageContext = __pool__boy.acquirePageContext(this, __request, __response, null, true, 8192, true);");
            m_out.write(LINEFEED);
            m_out.write(LINEFEED);

            // prepare standard things
            m_out.write("java.lang.Exception _exception = pageContext.getException();");
            m_out.write(LINEFEED);
            m_out.write("javax.servlet.jsp.JspWriter out = pageContext.getOut();");
            m_out.write(LINEFEED);
            m_out.write("java.lang.Object page = this;");
            m_out.write(LINEFEED);
            m_out.write("javax.servlet.http.HttpServletRequest request = __request;");
            m_out.write(LINEFEED);
            m_out.write("javax.servlet.http.HttpServletResponse response = __response;");
            m_out.write(LINEFEED);
            m_out.write("javax.servlet.http.HttpSession session = __request.getSession();");
            m_out.write(LINEFEED);
            m_out.write(LINEFEED);

            // The buffered method-level content is placed here, after the implicit objects (out,
            // request, session and so on) it may refer to.
            m_content.writeTo(m_out);
            m_out.write(LINEFEED);

            // Checked exceptions from page code are rethrown as is when _jspService declares them;
            // anything else is wrapped in a ServletException.
            m_out.write("} catch (java.lang.Exception e) {");
            m_out.write(LINEFEED);
            m_out.write("if (e instanceof javax.servlet.ServletException) {");
            m_out.write(LINEFEED);
            m_out.write("throw (javax.servlet.ServletException) e;");
            m_out.write(LINEFEED);
            m_out.write("} else if (e instanceof java.io.IOException) {");
            m_out.write(LINEFEED);
            m_out.write("throw (java.io.IOException) e;");
            m_out.write(LINEFEED);
            m_out.write('}');
            m_out.write(LINEFEED);
            m_out.write("throw new javax.servlet.ServletException(e);");
            m_out.write(LINEFEED);

            // FINALLY CLAUSE

            m_out.write("} finally {");
            m_out.write(LINEFEED);
            // Either may still be null if setup failed early; failures during release are
            // swallowed so they do not hide the original exception.
            m_out.write("if (__pool__boy != null && pageContext != null) {");
            m_out.write(LINEFEED);
            m_out.write("try {");
            m_out.write(LINEFEED);
            // release page context
            m_out.write("__pool__boy.releasePageContext(pageContext);");
            m_out.write(LINEFEED);
            m_out.write("} catch (Exception e) {");
            m_out.write(LINEFEED);
            m_out.write('}');
            m_out.write(LINEFEED);
            m_out.write('}');
            m_out.write(LINEFEED);
            m_out.write('}');
            m_out.write(LINEFEED);

            // end of method
            m_out.write(LINEFEED);
            m_out.write('}');
            m_out.write(LINEFEED);

            // end of class
            m_out.write('}');
            m_out.write(LINEFEED);
        }
        catch (IOException e)
        {
            // ignored
        }
    }
}
