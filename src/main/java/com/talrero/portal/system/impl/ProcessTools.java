package com.talrero.portal.system.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs shell commands through sh -c or cmd.exe /c in a given directory, with stdout and stderr
 * merged and logged at debug.
 */
final class ProcessTools {
	
	/**
	 * Base logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(ProcessTools.class);
	
	/**
	 * The buffer length
	 */
	private static final int BUF_LEN = 128;
	
	/**
	 * The charset used to decode the stream data to string.
	 */
	private static final String STRING_CHARSET = "UTF-8";	
	
	/**
	 * This constructor is here to prevent instantiation of this class.
	 */
	private ProcessTools(){
		// empty
	}
	
	/**
	 * Start and wait the process to complete.
	 * 
	 * Returns the exit value.
	 */
	final static int startProcess(String command, String execDir) throws IOException, InterruptedException{
		Process process = createAndStartProcess(command, execDir);		
		// The output is drained before waiting; if the pipe buffer fills, the child blocks and
		// waitFor never returns.
		consumeOutput(process);
		return process.waitFor();
	}

	/**
	 * Start and wait the process to complete.
	 * 
	 * Returns the exit value.
	 */
	final static int startProcess(String command, String execDir, long timeout, TimeUnit timeUnit) throws IOException, InterruptedException{
		Process process = createAndStartProcess(command, execDir);		
		consumeOutput(process);
		// On timeout the process is destroyed and an IOException is thrown; otherwise the exit
		// code is returned.
		boolean waitFor = process.waitFor(timeout, timeUnit);
		if (!waitFor) {
			process.destroy();
			throw new IOException("Timed out waiting for the process to terminate");
		} 
		return process.exitValue();
	}
	
	/**
	 * Returns true if underlying operating system is Windows.
	 */
	final static boolean isWindows(){
		String osName = System.getProperty("os.name");
		// Throws NullPointerException if os.name is unset; the ENGLISH locale keeps lowercasing
		// stable in locales such as Turkish.
		return osName.toLowerCase(Locale.ENGLISH).contains("windows");
	}
	
	/**
	 * Create and start the process.
	 */
	private final static Process createAndStartProcess(String command, String execDir) throws IOException{
		ProcessBuilder pb = null;
		if(isWindows()){
			pb = createWindowsProcessBuilder(command);
		}else{
			pb = createUnixProcessBuilder(command);
		}
		// The working directory must exist, or start throws an IOException.
		pb.directory(new File(execDir));
		pb.redirectErrorStream(true);
		return pb.start();
	}
	
    private static final String UNIX_SHELL_INTERPRETER        = "sh";
    private static final String UNIX_SHELL_CMD_OPT            = "-c";
	private static final ProcessBuilder createUnixProcessBuilder(String command){
		return new ProcessBuilder(UNIX_SHELL_INTERPRETER, UNIX_SHELL_CMD_OPT, command);
	}
	
    private static final String WIN_CMD_INTERPRETER                 = "cmd.exe";
    private static final String WIN_CMD_INTERPRETER_TERMINATE_SWITCH = "/c";
	private static final ProcessBuilder createWindowsProcessBuilder(String command){
		return new ProcessBuilder(WIN_CMD_INTERPRETER, WIN_CMD_INTERPRETER_TERMINATE_SWITCH, command);
	}
	
	/**
	 * Consume data received from the process output (error stream merged in), otherwise the process stalls.
	 */
	private static final void consumeOutput(final Process process) throws IOException{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Callable<Void>(){

			@Override
			public Void call() throws Exception {
				
				InputStream is = process.getInputStream();
				BufferedInputStream bis = null;
				
				try{
					bis = new BufferedInputStream(is);
					byte buf[] = new byte[BUF_LEN];
					int len = 0;
					while(-1 != (len = bis.read(buf))){
						// Each 128-byte chunk is decoded on its own, so a multibyte UTF-8
						// character split between two reads shows as replacement characters in the
						// log.
						String chunk = new String(buf, 0, len, STRING_CHARSET);
						logger.debug(chunk);
					}
				}catch(IOException e){
					logger.error(e.getMessage(), e);
				}finally{
					if(null != bis){
						try{
							bis.close();
						}catch(Exception e){
							logger.error(e.getMessage());
						}
					}
				}
				
				return null;
			}
			
		});
		// let the worker thread end once the output is consumed
		executor.shutdown();
	}
}
