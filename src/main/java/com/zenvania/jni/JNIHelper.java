/*
 * Serves the native side: getTempDir prepares the engine's shared temp folder, and
 * jniSignatureToMethod turns a class name, a method name and a JNI signature into a reflected
 * Method. _parseType reads the signature through a one-element cursor array shared with its
 * caller, so every call advances the same position.
 */
package com.zenvania.jni;

import com.zenvania.utils.TEnginePath;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class JNIHelper {

	/**
	 * Creates the engine's temp folder, open to the shell server's user too, and returns its path.
	 */
	public static String getTempDir() {
		File dir = new File(TEnginePath.getTempDir());
		dir.mkdirs();
		// false applies each right to all users, not only the owner; the path is returned whatever
		// these calls report.
		dir.setReadable(true, false);
		dir.setWritable(true, false);
		dir.setExecutable(true, false);
		return dir.getAbsolutePath();
	}

	/**
	 * @param className the class in JNI form, such as "java/lang/String"
	 * @param signature the method's JNI signature, such as "(ILjava/lang/String;)V"
	 * @return the method of that name, parameters, return type and staticness; null when there is
	 *         none
	 */
	public static Method jniSignatureToMethod(String className, String func, String signature, boolean isStatic) {
		try {
			ClassLoader loader = JNIHelper.class.getClassLoader();
			// Loaded through this class's loader without being initialised, so app classes resolve
			// and no static initialiser runs.
			Class<?> cls = Class.forName(className.replace('/', '.'), false, loader);
			int[] pos = { 1 };
			ArrayList<Class<?>> params = new ArrayList<Class<?>>();
			// Anything that does not start with '(' is rejected; an empty signature throws in
			// charAt and, like every exception here, becomes null.
			if (signature.charAt(0) != '(') {
				return null;
			}
			// E.g. "(ILjava/lang/String;)V" reads int, then String, stops at ')', and V gives
			// void.class as the return type.
			while (signature.charAt(pos[0]) != ')') {
				params.add(_parseType(signature, pos, loader));
			}
			pos[0]++;
			Class<?> ret = _parseType(signature, pos, loader);
			// Any text left after the return type means no match.
			if (pos[0] != signature.length()) {
				return null;
			}
			// getDeclaredMethod finds a method of any access declared in cls itself, not an
			// inherited one, and its parameter types must match exactly.
			Method method = cls.getDeclaredMethod(func, params.toArray(new Class<?>[0]));
			// Return type and staticness are checked here because the lookup ignores both.
			if (method.getReturnType() != ret || Modifier.isStatic(method.getModifiers()) != isStatic) {
				return null;
			}
			return method;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads one type at pos[0] and moves pos[0] past it.
	 */
	private static Class<?> _parseType(String sig, int[] pos, ClassLoader loader) throws ClassNotFoundException {
		char c = sig.charAt(pos[0]++);
		switch (c) {
		case 'Z': return boolean.class;
		case 'B': return byte.class;
		case 'C': return char.class;
		case 'S': return short.class;
		case 'I': return int.class;
		case 'J': return long.class;
		case 'F': return float.class;
		case 'D': return double.class;
		case 'V': return void.class;
		// An array reads its element type recursively and takes the class of a zero-length array
		// of it, e.g. "[[I" gives int[][].class.
		case '[': return java.lang.reflect.Array.newInstance(_parseType(sig, pos, loader), 0).getClass();
		case 'L':
			// A class name runs to the next ';'; a missing ';' throws ClassNotFoundException,
			// which the caller turns into null.
			int end = sig.indexOf(';', pos[0]);
			if (end < 0) {
				throw new ClassNotFoundException(sig);
			}
			String name = sig.substring(pos[0], end).replace('/', '.');
			pos[0] = end + 1;
			return Class.forName(name, false, loader);
		default:
			throw new ClassNotFoundException("bad type " + c + " in " + sig);
		}
	}
}
