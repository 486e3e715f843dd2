/*
 * Wraps either an object or a Class, depending on which on overload made it. Methods are found by
 * name and by the runtime types of the arguments: first declared methods up the superclass chain,
 * then public ones. Each call result is wrapped again, so calls can be chained, and get or unwrap
 * yields the plain value.
 */
package com.calrorix.android.contacts.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Calls methods by name on an object, or static methods on a class. Failures are thrown as
 * ReflectException.
 */
public class Reflect {
    private final Object object;
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static Object unwrap(Object object) {
        return object instanceof Reflect ? ((Reflect) object).get() : object;
    }

    /** "Name" gives "name", as a getter's name without its prefix becomes a property. */
    public static String property(String name) {
        // An empty name is returned unchanged, because substring(0, 1) would fail on it.
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    public Reflect call(String name, Object... args) {
        // A null varargs array, as from call(name, (Object[]) null), is treated as no arguments.
        if (args == null) {
            args = new Object[0];
        }
        Class<?> type = isClass ? (Class<?>) object : object.getClass();
        Method method = findMethod(type, name, args);
        try {
            // setAccessible lets findMethod's private and protected matches be invoked.
            method.setAccessible(true);
            // For a class target the receiver is null, so only static methods work there. The
            // result is wrapped even when it is null or the method is void.
            return on(method.invoke(isClass ? null : object, args));
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * The first name-and-argument match wins. getDeclaredMethods has no fixed order, so when
     * several overloads fit, which one is chosen is not defined.
     */
    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        // The public pass also finds methods inherited from interfaces, which the superclass walk
        // does not see.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && matches(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw new ReflectException("No method " + name + " on " + type.getName());
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are matched through their wrapper, because arguments arrive
            // boxed. For example, an Integer matches an int parameter but not a long one.
            if (args[i] != null && !wrapper(types[i]).isInstance(args[i])) {
                return false;
            }
            // A null argument can fill only a reference parameter.
            if (args[i] == null && types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == float.class) {
            return Float.class;
        }
        // Of the parameter primitives, only double is left.
        return Double.class;
    }
}
