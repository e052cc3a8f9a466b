/*
 * Saves a SharedPreferences editor through apply when the Editor class offers it, otherwise
 * through commit. The apply method is looked up once, when the class loads, and reused by every
 * saveEditor call.
 */
package com.netease.pris.image;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsCompat {

    /**
     * Null when Editor has no apply method; saveEditor then always commits.
     */
    private final static Method applyMethod = findApplyMethod();

    private static Method findApplyMethod()
    {
        Method m = null;
        try
        {
            m = SharedPreferences.Editor.class.getMethod("apply", (Class[]) null);
        }
        catch (NoSuchMethodException e)
        {
        }

        return m;
    }

    /**
     * 调用save保存,跟commit不同的是,save在apply可用时就使用apply来保存
     */
    public static boolean saveEditor(SharedPreferences.Editor editor)
    {
        // apply returns nothing, so success is reported as true at once; any exception from invoke
        // falls through to commit.
        if (applyMethod != null)
        {
            try
            {
                applyMethod.invoke(editor);
                return true;
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return editor.commit();
    }
}
