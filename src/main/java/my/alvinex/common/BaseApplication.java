package my.alvinex.common;

import android.app.Application;

/**
 * 真实 application 的基类，由 HTApplication 通过 AppLoader 反射创建并转发 onCreate
 */
public class BaseApplication extends Application {
}
