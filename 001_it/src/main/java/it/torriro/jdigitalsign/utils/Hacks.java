package it.torriro.jdigitalsign.utils;

import java.lang.reflect.Field;

/**
 * Reflection access to private fields of library classes.
 */
public class Hacks {

	/**
	 * Reads a field declared by the given class.
	 */
	public static Object getField(Object obj, Class<?> declaring, String name) throws NoSuchFieldException, IllegalAccessException {
		return accessible(declaring, name).get(obj);
	}

	/**
	 * Writes a field declared by the given class.
	 */
	public static void setField(Object obj, Class<?> declaring, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
		accessible(declaring, name).set(obj, value);
	}

	private static Field accessible(Class<?> declaring, String name) throws NoSuchFieldException {
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

}
