/*
 * Turns template parser callbacks into the source text of a Java class that extends a page base
 * class. Code and expressions go into a buffer that becomes the body of `render()`. Declarations
 * go into the class body, and `page` imports into an import list. Each literal text run becomes a
 * static byte array field filled in a static block. `begin(out)` must run before any callback
 * because it creates the buffers. `end()` writes the assembled class to that writer through
 * `flush()` and empties the buffers for reuse, so `setClassname` has to be called before `end()`.
 */
package com.talrero.rtl.script.nbsp;

import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.script.gsp.GSPException;
import com.talrero.rtl.script.gsp.IGSPLanguage;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class NBSPLanguage implements IGSPLanguage {

	/**
	 * Numbers the generated byte array fields `B_0`, `B_1` and so on; `begin` resets it, so each
	 * generated class starts again at `B_0`.
	 */
	protected int m_byteArrayCount = 0;
	protected Writer m_out = null;
	protected List<String> m_import = null;
	/**
	 * `m_decl` holds class-body members, `m_content` the statements of `render()`, and `m_static`
	 * the statements placed inside the static block's `try`.
	 */
	protected CharArrayWriter m_decl = null;
	protected CharArrayWriter m_content = null;
	protected CharArrayWriter m_static = null;
	protected String m_package = null;
	protected String m_classname = null;
	/**
	 * Superclass written after `extends` unless `setBaseClassname` replaces it.
	 */
	protected String m_baseclassname = NBSPage.class.getName();

	@Override
	public void code( final char[] buffer, final int start, final int length ) throws GSPException {
		m_content.write(buffer, start, length);
	}

	@Override
	public void decl( final char[] buffer, final int start, final int length ) throws GSPException {
		m_decl.write(buffer, start, length);
	}

	@Override
	public void eval( final char[] buffer, final int start, final int length ) throws GSPException {
		try {
			// Wraps the expression in a print call, so that `x+1` becomes `print(x+1);` on its own
			// line.
			m_content.write("print(");
			m_content.write(buffer, start, length);
			m_content.write(");");
			m_content.write(LINEFEED);
		} catch( final IOException ioe ) {
			throw new GSPException(ioe);
		}
	}

	@Override
	public void print( final char[] buffer, final int start, final int length ) throws GSPException {
		// A range made only of newlines, carriage returns, tabs and spaces emits nothing. The
		// first other character causes the whole range, from `start`, to be emitted once, and the
		// `return` keeps it to one field per call.
		for( int i = 0; i != length; i++ ) {
			final char ch = buffer[start + i];
			if( ch != '\n' && ch != '\r' && ch != '\t' && ch != ' ' ) {
				try {
					// For example, the third emitted literal gets index 2: it is declared as
					// `B_2`, assigned from the encoded text as UTF8 bytes in the static block, and
					// written in `render()` by `print(B_2,true)`.
					final int index = m_byteArrayCount++;
					m_decl.write("static private byte[] B_"+ index +";");
					m_decl.write(LINEFEED);
					// The `JavaEncoder` output is placed between double quotes, so it forms a Java
					// string literal in the generated source.
					m_static.write("B_"+ index +" = \""+ new String( JavaEncoder.encoder().encode(buffer,start,length) ) +"\".getBytes(\"UTF8\");");
					m_static.write(LINEFEED);
					m_content.write("print(B_"+ index +",true);");
					m_content.write(LINEFEED);
					return;
				} catch( final IOException ioe ) {
					throw new GSPException(ioe);
				}
			}
		}
	}

	@Override
	public void directive( final String directive, final Map<String,String> parameters ) throws GSPException {
		if( "page".equals(directive) ) {
			// The import value is split on commas and tokens are kept untrimmed. For `a.B, c.D`
			// the second token is ` c.D`, which still forms a valid import line.
			final String imprt = parameters.get("import");
			if( imprt != null ) {
				final StringTokenizer tokens = new StringTokenizer(imprt,",");
				while( tokens.hasMoreTokens() ) {
					m_import.add( tokens.nextToken() );
				}
			}
		}
	}

	@Override
	public void tagStart( final String prefix, final String name, final Map<String,String> parameters ) throws GSPException {
		try {
			// The custom tag is re-emitted as literal output. Prefix `x`, name `y` and attribute
			// `a=1` give `print("<x:y a='1'>");`. Only attribute values pass through
			// `HTMLEncoder`, and attributes follow the map's iteration order.
			m_content.write("print(\"<");
			m_content.write(prefix);
			m_content.write(':');
			m_content.write(name);
			String key, value;
			for( final Iterator<String> i = parameters.keySet().iterator(); i.hasNext(); ) {
				key = i.next();
				value = parameters.get(key);
				m_content.write(' ');
				m_content.write(key);
				m_content.write("='");
				HTMLEncoder.encoder().encode(value.toCharArray(),m_content);
				m_content.write('\'');
			}
			m_content.write(">\");");
		} catch( final IOException ioe ) {
			throw new GSPException(ioe);
		}
	}

	@Override
	public void tagEnd( final String prefix, final String name ) throws GSPException {
		try {
			m_content.write("print(\"</");
			m_content.write(prefix);
			m_content.write(':');
			m_content.write(name);
			m_content.write(">\");");
		} catch( final IOException ioe ) {
			throw new GSPException(ioe);
		}
	}

	public void begin( final Writer out ) {
		// If an earlier class is still open, its output is completed on the old writer before the
		// new writer is taken. The buffers are created once and reused on later calls.
		m_byteArrayCount = 0;
		if( m_out != null ) {
			end();
		}
		m_out = out;
		if( m_import == null ) {
			m_import = new ArrayList<String>(16);
		}
		if( m_decl == null ) {
			m_decl = new CharArrayWriter(4096);
		}
		if( m_content == null ) {
			m_content = new CharArrayWriter(65536);
		}
		if( m_static == null ) {
			m_static = new CharArrayWriter(4096);
		}
	}

	public void end() {
		// Clears imports and buffers after writing so the same instance can serve the next
		// `begin`. The package, class name and base class remain set.
		flush();
		m_import.clear();
		m_decl.reset();
		m_content.reset();
		m_static.reset();
		m_out = null;
	}

	public void setClassname( final String classname ) {
		// For example, `a.b.Page` gives package `a.b` and class `Page`, while `Page` alone gives
		// no package line.
		final int dot = classname.lastIndexOf('.');
		if( dot != -1 ) {
			m_package = classname.substring(0,dot);
			m_classname = classname.substring(dot+1);
		} else {
			m_package = null;
			m_classname = classname;
		}
	}

	public void setBaseClassname( final String classname ) {
		m_baseclassname = classname;
	}

	/**
	 * Writes in this order: a dated header comment, package, imports, class header, declarations,
	 * the static block with the byte array assignments, `render()` with the content, and the
	 * closing brace.
	 */
	protected void flush() {
		try {
			m_out.write("// nbsp ");
			m_out.write(new Date().toString());
			m_out.write(LINEFEED);
			if( m_package != null ) {
				m_out.write("package ");
				m_out.write(m_package);
				m_out.write(';');
				m_out.write(LINEFEED);
				m_out.write(LINEFEED);
			}
			for( int i=0; i<m_import.size(); i++ ) {
				m_out.write("import ");
				m_out.write(m_import.get(i).toString());
				m_out.write(';');
				m_out.write(LINEFEED);
			}
			m_out.write(LINEFEED);
			m_out.write("public class ");
			m_out.write(m_classname);
			m_out.write(" extends ");
			m_out.write(m_baseclassname);
			m_out.write(" {");
			m_out.write(LINEFEED);
			m_out.write(LINEFEED);
			m_decl.writeTo(m_out);
			m_out.write(LINEFEED);
			m_out.write(LINEFEED);
			m_out.write("static {");
			m_out.write(LINEFEED);
			m_out.write("try {");
			m_out.write(LINEFEED);
			m_static.writeTo(m_out);
			m_out.write("} catch (Exception e) { } }");
			m_out.write(LINEFEED);
			m_out.write(LINEFEED);
			m_out.write("public void render() throws Exception {");
			m_out.write(LINEFEED);
			m_content.writeTo(m_out);
			m_out.write(LINEFEED);
			m_out.write("}");
			m_out.write(LINEFEED);
			m_out.write(LINEFEED);
			m_out.write("}");
			m_out.write(LINEFEED);
		} catch( final IOException e ) { }
	}

}
