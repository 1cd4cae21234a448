/*
 * Stand-in for the kd.bos host platform class kd.bos.extplugin.PluginProxy: calls the implementations of an extension interface, found with java.util.ServiceLoader.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(T defaultInstance, Class<T> type, String bizPointName) {
        PluginProxy<T> proxy = new PluginProxy<>();
        ServiceLoader.load(type).forEach(proxy.plugins::add);
        if (proxy.plugins.isEmpty() && defaultInstance != null) {
            proxy.plugins.add(defaultInstance);
        }
        return proxy;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
