/*
 * Resolves resource ids by name through com.dalvolin.utils.ResourceHelper.
 */
package my.alvinex.common.core;

import android.content.Context;

/**
 * 按名称查找资源 id，转交 com.dalvolin.utils.ResourceHelper
 */
public final class ResourceHelper {

    public enum ResourceType {
        layout, id, anim, string
    }

    private ResourceHelper() {
    }

    public static int getResourceId(Context context, String name, ResourceType type) {
        // Enum constant names equal the lowercase resource type names. Arguments are forwarded as
        // (type, name), the reverse of this method's order.
        return com.dalvolin.utils.ResourceHelper.getResourceId(context, type.name(), name);
    }
}
