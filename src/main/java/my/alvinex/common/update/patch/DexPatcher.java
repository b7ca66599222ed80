/*
 * Loads classes from a downloaded dex or apk into the running app by reflection. prepare empties
 * the private dex_opt directory used for optimized output. apply opens the patch with a
 * DexClassLoader, takes the dexElements arrays of both loaders' pathList, and writes back one
 * array with the patch elements first, so the app loader finds patched classes before its own.
 */
package my.alvinex.common.update.patch;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import my.alvinex.common.utils.Logger;
import my.alvinex.common.utils.file.FileUtils;

/**
 * 运行时加载下载的 dex/apk：把补丁的 dexElements 插到应用 ClassLoader 的最前面
 */
public final class DexPatcher {

    private DexPatcher() {
    }

    private static File optimizedDir(Context context) {
        return context.getDir("dex_opt", Context.MODE_PRIVATE);
    }

    /** 清空旧的优化文件，补丁重新优化 */
    public static void prepare(Context context) {
        // Deleting every entry and recreating the directory makes the next apply optimize the
        // patch afresh.
        final File dir = optimizedDir(context);
        final File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                FileUtils.deleteDir(f);
            }
        }
        dir.mkdirs();
    }

    public static void apply(Context context, String apkPath) throws Exception {
        final ClassLoader loader = context.getClassLoader();
        // The pathList field is declared in BaseDexClassLoader, so other loaders cannot be
        // patched.
        if (!(loader instanceof BaseDexClassLoader)) {
            throw new IllegalStateException("不支持的ClassLoader " + loader);
        }
        // Its parent is the app loader; only its pathList is read, the loader itself never loads
        // classes here.
        final DexClassLoader patchLoader = new DexClassLoader(apkPath, optimizedDir(context).getAbsolutePath(), null, loader);

        final Object basePathList = getField(BaseDexClassLoader.class, "pathList").get(loader);
        final Object patchPathList = getField(BaseDexClassLoader.class, "pathList").get(patchLoader);
        // Both pathList objects are of this class, so one Field reads both arrays.
        final Field elementsField = getField(basePathList.getClass(), "dexElements");
        final Object baseElements = elementsField.get(basePathList);
        final Object patchElements = elementsField.get(patchPathList);

        final int patchCount = Array.getLength(patchElements);
        final int baseCount = Array.getLength(baseElements);
        // Built with the element component type; e.g. 1 patch and 2 base elements give [p0, b0,
        // b1]. Classes the app loader has already loaded keep their old definitions.
        final Object all = Array.newInstance(baseElements.getClass().getComponentType(), patchCount + baseCount);
        System.arraycopy(patchElements, 0, all, 0, patchCount);
        System.arraycopy(baseElements, 0, all, patchCount, baseCount);
        elementsField.set(basePathList, all);
        Logger.log("dex补丁已加载 " + apkPath);
    }

    private static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        // Walks up the superclass chain so inherited fields are found; setAccessible opens private
        // ones.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
