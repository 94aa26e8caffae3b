package com.talrero.portal.webapp.jetty7;

import com.talrero.rtl.locator.IStreamLocatorFactory;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the classes references that are relocated. 
 * USE: call fixRelocatedClassesReference to fix all relocatedClasses in 
 * zip file of Component (.jar).
 * The relocatedClasses map holds the names of all relocated classes,
 * read from config:/relocatedClasses.properties.
 *
 */
public class RelocatedClassUpdater {
	
	private static Logger logger = LoggerFactory.getLogger(RelocatedClassUpdater.class);
	/**
	 * Lazily filled cache; it is reloaded while empty, so a missing or broken properties file is
	 * retried on each call.
	 */
	private static Map<String, String> relocatedClasses = null;

	/*
	 * Updates the jar for all relocated classes
	 */
	public static void fixRelocatedClassesReference(File componentJarFile ,final Logger logger) {
		// A missing jar is left untouched.
		if (!componentJarFile.exists()) {
			return;
		}
		logger.info("Processing Classes to fix relocated classes");
		// create the zip file if doesnt exist
		Map<String, String> env = new HashMap<>();
		env.put("create", "true");
		// Opens the jar as a zip file system; "create" makes an empty jar if none exists.
		URI uri = URI.create("jar:" + componentJarFile.toURI().toString());
		try (FileSystem zipfs = FileSystems.newFileSystem(uri, env);) {
			Path rootPath = zipfs.getPath("/");
			final List<Path> classes = new ArrayList<Path>();
			// Paths are gathered first, then rewritten, so the tree is not changed during the
			// walk.
			Files.walkFileTree(rootPath, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					if (!attrs.isDirectory()) {
						// get classes files
						if (file.toString().endsWith(".class")) {
							classes.add(file);
						}
					}
					return FileVisitResult.CONTINUE;
				}
			});
			for (Path pathInJar : classes) {
				// need to create a file to perform updates - as source
				File dir = new File(FileUtil.getTempDirectory(), pathInJar.getParent().toString());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File updatedclass = new File(dir, pathInJar.getFileName().toString());
				updatedclass.createNewFile();
				Path externalPath = updatedclass.toPath();
				updateClassReference(pathInJar, externalPath);
				Files.copy(externalPath, pathInJar, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/* Prepare a map of all relocated classes*/
	private static Map<String, String> getRelocatedClasses(){
		if(relocatedClasses == null || relocatedClasses.isEmpty()){
			relocatedClasses = new HashMap<String,String>();
			Properties props = new Properties();
			try {
				IStreamLocatorFactory streamLocatorFactory = StreamLocatorFactory.getStreamLocatorFactory();
				InputStream locationStream = streamLocatorFactory.getLocationStream("config:/relocatedClasses.properties");
				props.load(locationStream);
				Set<Object> keySet = props.keySet();
				for (Iterator<Object> iterator = keySet.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					String val = props.getProperty(key);
					// Keys and values are dotted class names, turned into internal form. Example:
					// a.b.C becomes La/b/C; as a field type and ()La/b/C; as a no-argument method
					// type.
					key = key.replaceAll("\\.", "/");
					val = val.replaceAll("\\.", "/");
					relocatedClasses.put(MessageFormat.format(BYTE_CODE_FIELD_INS, key), MessageFormat.format(BYTE_CODE_FIELD_INS, val));
					relocatedClasses.put(MessageFormat.format(BYTE_CODE_METHOD, key), MessageFormat.format(BYTE_CODE_METHOD, val));
				}
			} catch (Exception e) {
			}
		}
		return relocatedClasses;		
	}

	private static String BYTE_CODE_FIELD_INS = "L{0};";
	private static String BYTE_CODE_METHOD = "()" + BYTE_CODE_FIELD_INS;

	/**
	 * Validate Relocated classes. Any reference of a relocated class is replace with suitable class name
	 * @param name name of the method or field being updated, used for logging
	 * @param type type descriptor to check
	 * @return the relocated descriptor, or the given one if it is not relocated
	 */
	public static String getRelocatedClass(String name , String type, Logger logger){
		Map<String, String> relocatedClasses2 = getRelocatedClasses();
		// Only exact matches are replaced, so methods with parameters keep old references.
		if (relocatedClasses2.containsKey(type)) {
			if (logger != null) {
				logger.info("Updating reference for " + name +"\t replacing type: " + type +" with : " + relocatedClasses2.get(type));
			}
			type=relocatedClasses2.get(type);
		}
		return type;
	}

	/**
	 * Updates class reference to relocated classes
	 */
	static void updateClassReference(Path source, Path destination) {
		// On failure the destination keeps whatever was written, possibly nothing, and that file
		// is still copied back into the jar.
		InputStream in = null;
		OutputStream fos = null;
		DataOutputStream dout = null;
		try {
			logger.info("checking class :" + source);
			in = Files.newInputStream(source);
			ClassReader classReader = new ClassReader(in);
			// COMPUTE_MAXS recalculates stack and locals sizes after the descriptors change.
			ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			ModifierClassWriter mcw = new ModifierClassWriter(Opcodes.ASM9, cw);
			mcw.setLogger(logger);
			classReader.accept(mcw, 0);
			fos = Files.newOutputStream(destination);
			dout = new DataOutputStream(fos);
			byte[] output = cw.toByteArray();
			dout.write(output);
		} catch (Exception t) {
			logger.warn(t.getMessage(), t);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (dout != null) {
					dout.close();
				}
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Modifies method descriptors within a java class file to use the relocated classes.
	 */
	public static class ModifierClassWriter extends ClassVisitor {

		private Logger logger = null;

		public Logger getLogger() {
			return logger;
		}

		public void setLogger(Logger logger) {
			this.logger = logger;
		}

		public ModifierClassWriter(int api, ClassWriter cv) {
			super(api, cv);
		}

		
		@Override
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
			// The method descriptor is changed before it reaches the writer; the body is rewritten
			// by ModifierMethodWriter.
			MethodVisitor mv = super.visitMethod(access, name, getRelocatedClass(name, desc, getLogger()), signature, exceptions);
			ModifierMethodWriter mvw = new ModifierMethodWriter(api, mv, name);
			mvw.setLogger(getLogger());
			return mvw;
		}
	}

	/**
	 * Modifies *Field* instruction types within a method to use the relocated classes.
	 */
	public static class ModifierMethodWriter extends MethodVisitor {

		private Logger logger = null;

		public Logger getLogger() {
			return logger;
		}

		public void setLogger(Logger logger) {
			this.logger = logger;
		}

		public ModifierMethodWriter(int api, MethodVisitor mv, String methodName) {
			super(api, mv);
		}

		@Override
		public void visitFieldInsn(int opcode, String owner, String name, String type) {
			// Only the field type is changed; the owner class name is kept.
			super.visitFieldInsn(opcode, owner, name, getRelocatedClass(name, type, getLogger()));
		}
	}

}
