/*
 * Maps a file name, configured first through from and to values.
 */
package com.talrero.rtl.util;

public interface IFileNameMapper {

	public abstract void setFrom( String from );

	public abstract void setTo( String to );

	public abstract String mapFileName( String fileName );

}
