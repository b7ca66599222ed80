/*
 * Keeps one instance per class, created on first request through the class's public no-argument
 * constructor.
 */
package my.alvinex.common.update.manager.locator;

import java.util.HashMap;
import java.util.Map;

import my.alvinex.common.utils.Logger;

/**
 * 更新相关管理器的单例，首次获取时创建
 */
public final class ManagerLocator {

    private static final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

    private ManagerLocator() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance; a failed creation returns
     * null and caches nothing, so the next call tries again.
     */
    public static synchronized <T> T get(Class<T> cls) {
        Object manager = managers.get(cls);
        if (manager == null) {
            try {
                manager = cls.newInstance();
            } catch (Exception e) {
                Logger.logException("创建管理器失败 " + cls.getName(), e);
                return null;
            }
            managers.put(cls, manager);
        }
        return cls.cast(manager);
    }
}
