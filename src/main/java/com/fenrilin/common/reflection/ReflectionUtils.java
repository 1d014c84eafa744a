package com.fenrilin.common.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReflectionUtils {

	private static final Logger log = LoggerFactory
			.getLogger(ReflectionUtils.class);

	private ReflectionUtils() {
		// cannot be instantiated
	}

	/**
	 * Load a class using the current thread classloader.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @return the class.
	 * @throws ReflectionException
	 */
	public static <T> Class<T> classForName(final String fqcn) {
		// The context classloader may be null on some threads, and loadClass would then throw
		// NullPointerException.
		return classForName(fqcn, Thread.currentThread()
				.getContextClassLoader());
	}

	/**
	 * Load a class using the specified classloader.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @param loader
	 *            classloader
	 * @return the class.
	 * @throws ReflectionException
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> classForName(String fqcn, ClassLoader loader) {
		try {
			// The cast is unchecked, so a wrong T fails only later where the class is used.
			return (Class<T>) loader.loadClass(fqcn);
		} catch (ClassNotFoundException e) {
			throw new ReflectionException("Failed to load class: " + fqcn
					+ " using classloader: " + loader, e);
		}
	}

	/**
	 * Create new instance of concrete class.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @return the instance.
	 * @throws ReflectionException
	 */
	public static <T> T newInstance(final String fqcn) {
		return newInstance(ReflectionUtils.<T> classForName(fqcn));
	}

	/**
	 * Create new instance of concrete class.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @param loader
	 *            classloader
	 * @return the instance.
	 * @throws ReflectionException
	 */
	@SuppressWarnings("unchecked")
	public static Object newInstance(String fqcn, ClassLoader loader) {
		try {
			Class clazz = classForName(fqcn, loader);
			// Class.newInstance rethrows any checked exception from the constructor without
			// wrapping it, so such exceptions escape ReflectionException.
			return clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ fqcn + ", classloader: " + loader, e);
		} catch (InstantiationException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ fqcn + ", classloader: " + loader, e);
		}
	}

	/**
	 * Create new instance of concrete class by calling constructor matching the
	 * specified parameters.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @param paramTypes
	 *            the types of the parameters for the constructor.
	 * @param paramValues
	 *            the parameter values of the constructor.
	 * @return the instance.
	 * @throws ReflectionException
	 */
	public static <T> T newInstance(final String fqcn,
			final Class<?>[] paramTypes, final Object[] paramValues) {
		return newInstance(fqcn, paramTypes, paramValues, Thread
				.currentThread().getContextClassLoader());
	}

	/**
	 * Create new instance of concrete class using a specified classloader by
	 * calling constructor matching the specified parameters.
	 * 
	 * @param fqcn
	 *            fully qualified class name.
	 * @param paramTypes
	 *            the types of the parameters for the constructor.
	 * @param paramValues
	 *            the parameter values of the constructor.
	 * @return the instance.
	 * @throws ReflectionException
	 */
	public static <T> T newInstance(final String fqcn,
			final Class<?>[] paramTypes, final Object[] paramValues,
			final ClassLoader loader) {
		final Class<T> clazz = classForName(fqcn, loader);
		return newInstance(clazz, paramTypes, paramValues);
	}

	/**
	 * Create new instance of concrete class using the default constructor.
	 * 
	 * @param clazz
	 *            class
	 * @return the instance.
	 * @throws ReflectionException
	 */
	public static <T> T newInstance(final Class<T> clazz) {
		try {
			return clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ clazz.getName(), e);
		} catch (InstantiationException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ clazz.getName(), e);
		}
	}

	/**
	 * Create new instance of concrete class by calling constructor matching the
	 * specified parameters.
	 * 
	 * @param clazz
	 *            class
	 * @param paramTypes
	 *            the types of the parameters for the constructor.
	 * @param paramValues
	 *            the parameter values of the constructor.
	 * @return the instance.
	 * @throws ReflectionException
	 */
	public static <T> T newInstance(final Class<T> clazz,
			final Class<?>[] paramTypes, final Object[] paramValues) {
		try {
			// Only constructors declared on clazz itself are found, including private ones, which
			// setAccessible opens up. Inherited constructors are not.
			final Constructor<T> constr = clazz.getDeclaredConstructor(paramTypes);
			constr.setAccessible(true);
			return constr.newInstance(paramValues);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ clazz, e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ clazz, e);
		} catch (InvocationTargetException e) {
			// Failures thrown inside the constructor arrive here wrapped, with the real cause
			// available from getCause.
			throw new ReflectionException("Failed to create instance of: "
					+ clazz, e);
		} catch (InstantiationException e) {
			throw new ReflectionException("Failed to create instance of: "
					+ clazz, e);
		}
	}

	/**
	 * Invokes a method.
	 * 
	 * @param clazz
	 *            the class the method is declared.
	 * @param methodName
	 *            the name of the method to invoke.
	 * @param types
	 *            the input parameter types.
	 * @param instance
	 *            the instance of the class in which method is invoked. Specify
	 *            null instance for invoking static method.
	 * @param paramValues
	 *            the method input values.
	 * @return the method return value.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invoke(final Class<?> clazz,
			final String methodName, final Class<?>[] types,
			final Object instance, final Object... paramValues) {
		try {

			// lookup method
			final Method m = clazz.getDeclaredMethod(methodName, types);

			return (T) m.invoke(instance, paramValues);

		} catch (Exception e) {
			StringBuilder errorMsg = new StringBuilder("Error invoking ");
			if (instance != null) {
				errorMsg.append("instance method ").append(methodName)
						.append(" on ").append(clazz.getName())
						.append(" instance.");
			} else {
				errorMsg.append("static method ").append(methodName)
						.append(" on ").append(clazz.getName())
						.append(" class.");
			}
			throw new ReflectionException(errorMsg.toString(), e);
		}
	}

	/**
	 * Creates shallow copy of the bean by using default no-arg constructor of
	 * the bean class and copying over all properties of the source bean to the
	 * copied bean.
	 * 
	 * @param bean
	 *            the java bean to be copied.
	 * @return copy of the java bean.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T shallowCloneBean(final T bean) {

		// Needs a public no-argument constructor on the runtime class. Properties are copied by
		// reference, so the copy shares mutable values with the original.
		final T beanCopy = newInstance((Class<T>) bean.getClass());

		return copyProperties(bean, beanCopy);
	}

	public static <T> T copyProperties(final Object source, final T target) {
		try {
			// PropertyUtils takes the destination first, so target and source are swapped relative
			// to this method's parameters. Values are copied without type conversion.
			PropertyUtils.copyProperties(target, source);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException(
					"Failed to copy properties from bean: " + source
							+ " to bean: " + target, e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException(
					"Failed to copy properties from bean: " + source
							+ " to bean: " + target, e);
		} catch (InvocationTargetException e) {
			throw new ReflectionException(
					"Failed to copy properties from bean: " + source
							+ " to bean: " + target, e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException(
					"Failed to copy properties from bean: " + source
							+ " to bean: " + target, e);
		}
		return target;
	}

	/**
	 * Gets the value of the specified property of a bean.
	 * 
	 * @param bean
	 *            the bean.
	 * @param name
	 *            the name of the property.
	 * @return the property value.
	 */
	public static Object getProperty(final Object bean, final String name) {
		try {
			return PropertyUtils.getProperty(bean, name);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Failed to get property: " + name
					+ " of bean: " + bean, e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to get property: " + name
					+ " of bean: " + bean, e);
		} catch (InvocationTargetException e) {
			throw new ReflectionException("Failed to get property: " + name
					+ " of bean: " + bean, e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Failed to get property: " + name
					+ " of bean: " + bean, e);
		}
	}

	/**
	 * Sets the value of the specified property of a bean.
	 * 
	 * @param bean
	 *            the bean.
	 * @param name
	 *            the name of the property.
	 * @param value
	 *            the value to set.
	 */
	public static void setProperty(final Object bean, final String name,
			final Object value) {
		try {
			PropertyUtils.setProperty(bean, name, value);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Failed to set property: " + name
					+ " of bean: " + bean + " to value: " + value, e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to set property: " + name
					+ " of bean: " + bean + " to value: " + value, e);
		} catch (InvocationTargetException e) {
			throw new ReflectionException("Failed to set property: " + name
					+ " of bean: " + bean + " to value: " + value, e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Failed to set property: " + name
					+ " of bean: " + bean + " to value: " + value, e);
		}
	}

	public static Class<?> getPropertyType(final Object bean, final String name) {

		try {

			final Object propertyValue = PropertyUtils.getProperty(bean, name);

			// Reports the runtime class of the current value, which can be a subclass of the
			// declared type, and returns null whenever the value is null, whatever the declared
			// type.
			return (propertyValue == null) ? null : propertyValue.getClass();

		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Failed to get type of property: "
					+ name + " of bean: " + bean, e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Failed to get type of property: "
					+ name + " of bean: " + bean, e);
		} catch (InvocationTargetException e) {
			throw new ReflectionException("Failed to get type of property: "
					+ name + " of bean: " + bean, e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Failed to get type of property: "
					+ name + " of bean: " + bean, e);
		}
	}

}
