// Stand-in for Capacitor's Android runtime: one call from the web layer, with its options.
package com.getcapacitor;

public class PluginCall {
    private final JSObject options;
    private JSObject resolved;
    private String rejected;

    public PluginCall(JSObject options) {
        this.options = options;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = options.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Double getDouble(String name) {
        Object value = options.opt(name);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /**
     * Only keeps the data for a test to read, while Capacitor's PluginCall sends it back to the
     * web layer.
     */
    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message) {
        rejected = message;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejected() {
        return rejected;
    }
}
