/*
 * Page base class that holds the caller's parameter map by reference instead of copying it.
 * `prepare` installs that map, and `set` writes into it, creating a map when none exists. `clear`
 * drops both the map and the writer without emptying the map. The writer is also stored in the map
 * under `out` and is used directly with no null check. Byte arrays are always decoded and written
 * as text.
 */
package com.talrero.rtl.script.nbsp;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.presentation.INBSPRuntime;
import com.talrero.portal.framework.presentation.INBSPage;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class PooledNBSPage implements INBSPage {

	public final static String PARAM_OUT = "out";

	protected Writer __out = null;
	protected Map<String,Object> __params = null;
	protected INBSPRuntime __runtime = null;

	@Override
	public void init( final INBSPRuntime runtime ) {
		// Only the runtime is kept here; the map comes from `prepare` or the first `set`.
		__runtime = runtime;
	}

	public void print( final boolean value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final byte value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final char value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	@Override
	public void print( final int value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final long value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final float value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final double value ) throws IOException {
		__out.write( String.valueOf(value) );
	}

	public void print( final byte[] buffer ) throws IOException {
		// Whole arrays are decoded with `StringTools.SYSTEM_ENCODING`, while the ranged overload
		// below uses the platform default charset.
		__out.write( new String(buffer,StringTools.SYSTEM_ENCODING) );
	}

	public void print( final byte[] buffer, final int start, final int length ) throws IOException {
		__out.write( new String(buffer,start,length) );
	}

	public void print( final char[] buffer ) throws IOException {
		__out.write(buffer);
	}

	public void print( final char[] buffer, final int start, final int length ) throws IOException {
		__out.write(buffer,start,length);
	}

	public void print( final Object object ) throws IOException {
		if( object != null ) {
			__out.write( object.toString() );
		}
	}

	@Override
	public void print( final String text ) throws IOException {
		if( text != null ) {
			__out.write(text);
		}
	}

	public String babble( final String text ) {
		return text;
	}

	@Override
	public Object get( final String name ) {
		Object result = null;
		// `out` gets no special case, because `set` stores the writer in the map as well.
		if( __params != null ) {
			if( __runtime != null ) {
				result = __runtime.lookup( __params, name );
			} else {
				result = __params.get(name);
			}
		}
		return result;
	}

	public Object get( final String name, final boolean ignoreUrlParams ) {
		Object result = null;
		if( __params != null ) {
			if( __runtime != null ) {
				result = __runtime.lookup( __params, name, ignoreUrlParams );
			} else {
				result = __params.get(name);
			}
		}
		return result;
	}

	public Object get( final String name, final Class<?> reqClass, final Object defaultValue ) {
		final Object result = get(name);
		if( result != null ) {
			if( reqClass.isInstance(result) ) {
				return result;
			}
		}
		return defaultValue;
	}

	public Object get( final String name, final Class<?> reqClass, final Object defaultValue, final boolean ignoreUrlParams ) {
		final Object result = get(name,ignoreUrlParams);
		if( result != null ) {
			if( reqClass.isInstance(result) ) {
				return result;
			}
		}
		return defaultValue;
	}

	@Override
	public String getString( final String name, final String defaultValue ) {
		// Only a `String` value is returned, so an `Integer` under the name gives `defaultValue`,
		// while an empty string is returned as it is.
		return (String)get(name,String.class,defaultValue);
	}

	public String getString( final String name, final String defaultValue, final boolean ignoreUrlParams ) {
		return (String)get(name,String.class,defaultValue,ignoreUrlParams);
	}

	@Override
	public void set( final String name , final Object o ) {
		// The map is created here only if neither `prepare` nor an earlier `set` supplied one.
		if( __params == null ) {
			__params = new HashMap<String,Object>(64);
		}
		if( PARAM_OUT.equals(name) ) {
			__out = (Writer)o;
		}
		__params.put( name , o );
	}

	@Override
	public void prepare( final Map<String,Object> params ) {
		// Keeps the caller's map itself, so later `set` calls write into it; a null map makes
		// `get` return null until `set` creates a new one.
		__params = params;
	}

	@Override
	public void render() throws Exception {
		print("this page intentionally left blank");
	}

	public void render( final String file ) throws Exception {
		// The included page gets a copy, so its changes leave the shared map untouched.
		__runtime.render(file,__out,new HashMap<String,Object>(__params));
	}

	@Override
	public void clear() {
		// References are dropped rather than the map cleared, so the map passed to `prepare` keeps
		// its entries.
		__params = null;
		__out = null;
	}

}
