/*
 * Reaches code in another installed package by reflection. createPackageContext yields that
 * package's context with its code, and loadClass asks that context's class loader for a class.
 * findMethod or invokeStaticByName then pick a method, and invoke or invokeStatic call it.
 * Failures come back unchecked, with the original exception kept as the cause. findMethod is the
 * exception: it reports a missing method as null, so a caller can probe for optional methods.
 */
package com.velnenor.areffect;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection calls that ArEffectClientImpl makes on the core, with checked exceptions turned into
 * RuntimeException.
 */
final class ReflectionHelper {

    /**
     * Returns null when the class has no public method of that name and parameter types.
     */
    static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static Object invoke(Object target, Method method, Object... args) {
        try {
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException, so after the rewrap it sits two causes deep.
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    static Object invokeStatic(Method method, Object... args) {
        // Method.invoke ignores the target for static methods, so null is passed.
        return invoke(null, method, args);
    }

    /**
     * Calls the first public static method of that name that takes as many arguments as given.
     */
    static Object invokeStaticByName(Class<?> clazz, String name, Object[] args) {
        for (Method method : clazz.getMethods()) {
            // Only the name and argument count are compared, not types; with two same-named
            // overloads of equal arity, the one getMethods lists first is called, and that order
            // is not specified.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return invokeStatic(method, args);
            }
        }
        throw new RuntimeException(new NoSuchMethodException(clazz.getName() + "." + name));
    }

    static Class<?> loadClass(String className, Context context) {
        try {
            return context.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The other package's context, with its code, so that its class loader can load the core.
     */
    static Context createPackageContext(Context context, String packageName) {
        try {
            // CONTEXT_INCLUDE_CODE lets the returned context's class loader load the package's
            // code; CONTEXT_IGNORE_SECURITY lets that happen without the usual security
            // restrictions.
            return context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
