/*
 * Finds TabLayout's declared selectTab(Tab, boolean) once, when the class loads, and makes it
 * accessible. A static wrapper then invokes it on any layout. Exceptions raised inside the invoked
 * method are unwrapped, so callers see the original runtime exception.
 */
package com.netease.pris.mall.fragment.view;

import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Calls TabLayout's non-public selectTab(Tab, boolean) through reflection.
class TabLayoutHelper {
    private static final Method selectTabMethod = findMethod(TabLayout.class, "selectTab", Tab.class, boolean.class);

    /**
     * getDeclaredMethod sees only methods declared on clazz itself, and a missing one fails static
     * initialization of this class.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws RuntimeException {
        try {
            final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void selectTab(TabLayout tabLayout, Tab tab, boolean updateIndicator) {
        try {
            selectTabMethod.invoke(tabLayout, tab, updateIndicator);
        } catch (IllegalAccessException ex) {
            new IllegalStateException(ex);
        } catch (InvocationTargetException ite) {
            throw rethrowTargetException(ite);
        }
    }

    /**
     * Never returns normally; the return type lets callers write throw. Targets that are not
     * runtime exceptions are wrapped in IllegalStateException.
     */
    private static RuntimeException rethrowTargetException(InvocationTargetException ite) {
        final Throwable targetException = ite.getTargetException();
        if (targetException instanceof RuntimeException) {
            throw (RuntimeException) targetException;
        }
        throw new IllegalStateException(targetException);
    }
}
