/*
 * Runs reflective operations against the class loader that loaded this helper's runtime class:
 * reading a public static field, creating an instance and calling a public method. Each of these
 * operations first makes that loader the current thread's context class loader and restores the
 * previous one in a finally block, so the thread keeps its loader even when the call fails.
 * Checked reflection exceptions are rethrown as Error, with the original exception as cause. Error
 * messages are built from a static table of text fragments, the class or member name and the
 * helper's name.
 */
package com.lorsatia.xmlcompare.rest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ClassLoaderHelper {

	/**
	 * Label added to every error message so a failure shows which helper raised it.
	 */
	private final String name;
	
	/**
	 * Resolved once per instance from the runtime class; every class lookup below goes through
	 * this loader.
	 */
	private final ClassLoader classLoader = getClass().getClassLoader();
	
	public ClassLoaderHelper(String name) {
		this.name = name;
	}
	String getName() {
		return name;
	}

	ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Returns the previous context loader so the caller can hand it back to setContextLoader; the
	 * reflective methods below pair the two in try/finally.
	 */
	ClassLoader switchContextLoader() {
		final Thread thread = Thread.currentThread();
		final ClassLoader contextClassLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(classLoader);
		return contextClassLoader;
	}

	void setContextLoader(ClassLoader contextClassLoader) {
		final Thread thread = Thread.currentThread();
		thread.setContextClassLoader(contextClassLoader);
	}

	/**
	 * Unlike the methods below, this lookup does not swap the context loader.
	 */
	Class<?> loadClass(String clazz) {
		try {
			return classLoader.loadClass(clazz);
		} catch (ClassNotFoundException e) {
			throw new Error(strings[5] +
					clazz + strings[2] + name, e);
		}
	}
	
	/**
	 * getField finds only public fields, including inherited ones; the receiver passed to
	 * field.get is ignored for a static field.
	 */
	Object getStaticField(String classStr, String fieldName) {
		ClassLoader contextClassLoader = switchContextLoader();
		try {
			Class<?> clazz = classLoader.loadClass(classStr);
			final Field field = clazz.getField(fieldName);
			return field.get(clazz);
		} catch (NoSuchFieldException e) {
			throw new Error(strings[5] +
					classStr + "" + fieldName + strings[2] + name,
					e);
		} catch (ClassNotFoundException e) {
			throw new Error(strings[5] + classStr
					+ strings[2] + name, e);
		} catch (IllegalAccessException e) {
			throw new Error(strings[6] +
					classStr + "" + fieldName + strings[2] + name,
					e);
		} finally {
			setContextLoader(contextClassLoader);
		}
	}

	/**
	 * Class.newInstance calls the no-argument constructor; InstantiationException covers abstract
	 * classes, interfaces and classes without such a constructor.
	 */
	Object newInstance(final String s) {
		ClassLoader contextClassLoader = switchContextLoader();
		try {
		return classLoader.loadClass(s).newInstance();
		
		} catch (ClassNotFoundException e) {
			throw new Error(strings[5] + s + strings[2] + name,
					e);
		} catch (InstantiationException e) {
			throw new Error(strings[0] + s
					+ strings[2] + name, e);
		} catch (IllegalAccessException e) {
			throw new Error(strings[6] + s
					+ strings[2] + name, e);
		} finally {
			setContextLoader(contextClassLoader);
		}
	}

	/**
	 * getMethod searches only public methods of the object's runtime class; an exception thrown by
	 * the called method arrives as InvocationTargetException and stays reachable through the
	 * Error's cause chain.
	 */
	Object invokeMethod(Object object, String method) {
		ClassLoader contextClassLoader = switchContextLoader();
		try {
			return object.getClass().getMethod(method).invoke(object);
		} catch (NoSuchMethodException e) {
			throw new Error(strings[7] +
					method + strings[2] + name + strings[3], e);
		} catch (InvocationTargetException e) {
			throw new Error(strings[1] + method
					+ strings[2] + name + strings[3], e);
		} catch (IllegalAccessException e) {
			throw new Error(strings[4] +
					method + strings[2] + name + strings[3], e);
		} finally {
			setContextLoader(contextClassLoader);
		}
	}

	/**
	 * param selects the one-argument overload, and args is passed as that single argument.
	 */
	Object invokeMethod(Object object, String method, Class<?> param, Object args) {
		ClassLoader contextClassLoader = switchContextLoader();
		try {
			return object.getClass().getMethod(method, param).invoke(object, args);
		} catch (NoSuchMethodException e) {
			throw new Error(strings[7] +
					method + strings[2] + name + strings[3], e);
		} catch (InvocationTargetException e) {
			throw new Error(strings[1] + method
					+ strings[2] + name + strings[3], e);
		} catch (IllegalAccessException e) {
			throw new Error(strings[4] +
					method + strings[2] + name + strings[3], e);
		} finally {
			setContextLoader(contextClassLoader);
		}
	}

	/**
	 * params must match the declared parameter types exactly for getMethod to find the overload;
	 * args is passed to invoke as the argument array.
	 */
	Object invokeMethod(Object object, String method, Class<?>[] params, Object... args) {
		ClassLoader contextClassLoader = switchContextLoader();
		try {
			return object.getClass().getMethod(method, params).invoke(object, args);
		} catch (NoSuchMethodException e) {
			throw new Error(strings[7] +
					method + strings[2] + name + strings[3], e);
		} catch (InvocationTargetException e) {
			throw new Error(strings[1] + method
					+ strings[2] + name + strings[3], e);
		} catch (IllegalAccessException e) {
			throw new Error(strings[4] +
					method + strings[2] + name + strings[3], e);
		} finally {
			setContextLoader(contextClassLoader);
		}
	}
	/**
	 * Message fragments used by the error paths above, filled once in the static initializer
	 * before any instance exists.
	 */
	private static final String[] strings = new String[8];
	static {
		int count = unpack("", 36, 0);
		unpack("", 31, count);
	}

	// each packed chunk is followed by the length of the next one
	private static int unpack(String packed, int length, int count) {
		// Example: with length 3, chars 0 to 2 form the first chunk, char 3 holds the next length
		// and the next chunk starts at 4; the returned index lets a second call append after the
		// first.
		int pos = 0;
		while (true) {
			strings[count++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos++);
		}
	}

	/**
	 * Each char is XORed with a key that repeats every seven positions, so position 7 uses the
	 * same key as position 0; a one-char chunk gets one extra XOR first, and interning makes equal
	 * results share one instance.
	 */
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x9a;
		}
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0: key = 137; break;
				case 1: key = 154; break;
				case 2: key = 197; break;
				case 3: key = 167; break;
				case 4: key = 86; break;
				case 5: key = 249; break;
				default: key = 154; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
