/*
 * Base class for the generated pages: the generated `render()` calls the `print` overloads, which
 * write to the writer registered under `out`. `init` must run first because it creates the
 * parameter map, then `set("out", writer)`, then `prepare` and `render`. Parameter lookups go to
 * the runtime when one was given, otherwise to the map. When the writer exposes a raw
 * `OutputStream`, byte arrays are written to it directly instead of being decoded into text.
 */
package com.talrero.rtl.script.nbsp;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.presentation.INBSPRuntime;
import com.talrero.portal.framework.presentation.INBSPage;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.io.IFastPrintWriter;
import com.talrero.rtl.script.jsp.DCJspWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NBSPage implements INBSPage {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public final static String PARAM_OUT = "out";
	public final static String PARAM_CONTEXT = "context";

	/**
	 * Set by `init`; while it is null, lookups fall back to the plain map.
	 */
	protected INBSPRuntime m_runtime = null;
	protected Map<String,Object> m_params = null;
	protected Writer m_out = null;

	/**
	 * Raw stream behind the current writer, chosen by `initOptimizedWriter`; null means byte
	 * arrays are decoded and written as text.
	 */
	protected OutputStream m_optimizedOutputStream = null;

	@Override
	public void init( final INBSPRuntime runtime ) {
		m_runtime = runtime;
		m_params = new HashMap<String,Object>(16);
	}

	/**
	 * Each primitive overload writes `String.valueOf` of its value, so `print(3.5)` writes `3.5`.
	 * `getOut` throws `PortalIOException` when no writer is set.
	 */
	public void print( final boolean value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final byte value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final char value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	@Override
	public void print( final int value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final long value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final float value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final double value ) throws IOException {
		getOut().write( String.valueOf(value) );
	}

	public void print( final byte[] buffer ) throws IOException {
		print(buffer, false);
	}

	/**
	 * The generated `print(B_n,true)` lands here and the flag is not read. With a raw stream, the
	 * bytes go out unchanged.
	 */
	public void print( final byte[] buffer, final boolean flag ) throws IOException {

		if( m_optimizedOutputStream != null ) {
			m_optimizedOutputStream.write(buffer);
		} else {
			// Without a raw stream, the bytes are decoded with `StringTools.SYSTEM_ENCODING` and
			// written as text.
			getOut().write( new String(buffer,0,buffer.length,StringTools.SYSTEM_ENCODING) );
		}

	}

	public void print( final byte[] buffer, final int start, final int length ) throws IOException {

		if( m_optimizedOutputStream != null ) {
			m_optimizedOutputStream.write(buffer, start, length);
		} else {
			getOut().write( new String(buffer,start,length,StringTools.SYSTEM_ENCODING) );
		}

	}

	public void print( final char[] buffer ) throws IOException {
		getOut().write(buffer);
	}

	public void print( final char[] buffer, final int start, final int length ) throws IOException {
		getOut().write(buffer,start,length);
	}

	/**
	 * A null object or string writes nothing and does not touch the writer.
	 */
	public void print( final Object object ) throws IOException {
		if( object != null ) {
			getOut().write( object.toString() );
		}
	}

	@Override
	public void print( final String text ) throws IOException {
		if( text != null ) {
			getOut().write(text);
		}
	}

	public String babble( final String text ) {
		return text;
	}

	@Override
	public Object get( final String name ) {
		Object result = null;
		// `out` returns the writer field, since `set` never stores it in the map. Other names are
		// resolved by the runtime when present, otherwise by a plain map lookup. Before `init` the
		// map is null, so the result is null.
		if( PARAM_OUT.equals(name) ) {
			result = m_out;
		} else if( m_params != null ) {
			if( m_runtime != null ) {
				result = m_runtime.lookup( m_params, name );
			} else {
				result = m_params.get(name);
			}
		}
		return result;
	}

	public Object get( final String name , final boolean ignoreUrlParams) {
		Object result = null;
		if( PARAM_OUT.equals(name) ) {
			result = m_out;
		} else if( m_params != null ) {
			if( m_runtime != null ) {
				// `ignoreUrlParams` reaches only the runtime; the plain map fallback ignores it.
				result = m_runtime.lookup( m_params, name, ignoreUrlParams );
			} else {
				result = m_params.get(name);
			}
		}
		return result;
	}

	public Object get( final String name, final Class<?> reqClass, final Object defaultValue ) {
		// A value of the wrong type counts as absent. For example, an `Integer` under `n` asked
		// for as `String.class` with default `x` returns `x`.
		final Object result = get(name);
		if( result != null ) {
			if( reqClass.isInstance(result) ) {
				return result;
			}
		}
		return defaultValue;
	}

	@Override
	public String getString( final String name, final String defaultValue ) {
		// Non-string values are converted with `toString`, so an `Integer` 5 gives `5`. An empty
		// result, or a missing value, gives `defaultValue`.
		String text = "";
		final Object value = get(name);
		if( value != null ) {
			text = value.toString();
		}
		if( text.length() < 1 ) {
			text = defaultValue;
		}
		return text;
	}

	public String getString( final String name, final String defaultValue, final boolean ignoreUrlParams ) {
		String text = "";
		final Object value = get(name, ignoreUrlParams);
		if( value != null ) {
			text = value.toString();
		}
		if( text.length() < 1 ) {
			text = defaultValue;
		}
		return text;
	}

	@Override
	public void set( final String name , final Object o ) {
		if( PARAM_OUT.equals(name) ) {
			// Setting `out` replaces the writer and recomputes the raw stream. With a null writer,
			// `initOptimizedWriter` clears the stream and then `getOut` throws, and that exception
			// is logged rather than passed on.
			m_out = (Writer)o;
			try {
				initOptimizedWriter();
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
		} else if( m_params != null ) {
			m_params.put( name , o );
		}
	}

	@Override
	public void prepare( final Map<String,Object> params ) {
		if( params != null ) {
			// Merges into the existing map, so earlier keys not in `params` remain; null empties
			// the map. Needs `init` to have created the map.
			m_params.putAll(params);
		} else {
			m_params.clear();
		}
	}

	@Override
	public void render() throws Exception {
		print("this page intentionally left blank");
	}

	public void render( final String file ) throws Exception {
		// The included page receives a copy of the map, so its changes don't reach this page's
		// parameters. It writes to this page's writer.
		m_runtime.render(file,getOut(),new HashMap<String,Object>(m_params));
	}

	@Override
	public void clear() {
		if( m_params != null ) {
			m_params.clear();
		}
		m_out = null;
	}

	public String getSkinProperty( final String property ) throws PortalException {
		// Uses the context stored under `context` if present, otherwise acquires one from
		// `ContextFactory`, and reads the property through the `wm_xt_skin` mechanics.
		IContext ctx = (IContext)get(PARAM_CONTEXT);
		if( ctx == null ) {
			ctx = ContextFactory.acquireContext(true);
		}
		final IMechanicsManager mm = PortalSystem.getComponentProvider( IMechanicsManager.class );
		final ISkinMechanics sm = (ISkinMechanics)mm.getMechanics( "wm_xt_skin" );
		return sm.getCurrentClientProperty( ctx , property );
	}

	protected Writer getOut() throws IOException {
		if( m_out == null ) {
			throw new PortalIOException(Rtl.class, "POP.011.0068", new Object[] { NBSPage.this.toString() });
		}
		return m_out;
	}


	/**
	 * Only the two known writer types expose a stream; for others no raw stream is used.
	 */
	protected void initOptimizedWriter() throws IOException {
		// Reset first so that a writer exposing no stream does not inherit the previous writer's
		// stream.
		m_optimizedOutputStream = null;
		final Writer writer = getOut();
		if( writer instanceof IFastPrintWriter.IWrappedOutputStream ) {
			final OutputStream outputStream = ((IFastPrintWriter.IWrappedOutputStream)writer).getOutputStream();
			m_optimizedOutputStream = outputStream;
		} else if( writer instanceof DCJspWriter ) {
			final OutputStream outputStream = ((DCJspWriter)writer).getOutputStream();
			m_optimizedOutputStream = outputStream;
		}
	}

}
