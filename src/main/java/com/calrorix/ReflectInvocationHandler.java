/*
 * Handles dynamic-proxy calls by forwarding each one, by method name and with the same arguments,
 * to the object wrapped in reflect. When useMapFallback is set and the object is a Map, a call
 * that Reflect cannot carry out is retried as a bean accessor on the map's entries.
 */
package com.calrorix;

import com.calrorix.android.contacts.common.util.Reflect;
import com.calrorix.android.contacts.common.util.ReflectException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectInvocationHandler implements InvocationHandler {

    final Reflect reflect;
    //如果应将Map用作后备（使用 get/set 前缀反映映射）
    final boolean useMapFallback;

    public ReflectInvocationHandler(Reflect reflect, boolean useMapFallback) {
        this.reflect = reflect;
        this.useMapFallback = useMapFallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        try {
            //将调用路由到Reflect API
            return Reflect.on(Reflect.unwrap(reflect)).call(name, args).get();
        } catch (ReflectException e) {
            //如有必要，使用Map作为后备进行重试
            if (useMapFallback) {
                // With the fallback on, a target that is not a Map throws ClassCastException at
                // this cast.
                Map map = (Map) Reflect.unwrap(reflect);
                // args is null for methods with no parameters, hence the null check before
                // counting.
                int argCount = args == null ? 0 : args.length;

                // getX() and isX() read the key that Reflect.property makes from the rest of the
                // name; setX(v) stores v under that key and returns null. Any other name shape, or
                // a disabled fallback, rethrows the original ReflectException.
                if (argCount == 0 && name.startsWith("get")) {
                    return map.get(Reflect.property(name.substring(3)));
                } else if (argCount == 0 && name.startsWith("is")) {
                    return map.get(Reflect.property(name.substring(2)));
                } else if (argCount == 1 && name.startsWith("set")) {
                    map.put(Reflect.property(name.substring(3)), args[0]);
                    return null;
                }
            }
            throw e;
        }
    }
}
