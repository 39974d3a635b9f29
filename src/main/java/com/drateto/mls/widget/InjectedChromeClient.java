package com.drateto.mls.widget;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * A WebChromeClient that gives the page a JavaScript object (injectedName) whose functions call
 * the public static methods of a Java class (e.g. HostJsScope). The object is injected while the
 * page loads; a call goes through prompt() as JSON {method, types, args}, is run here with the
 * web view as first argument, and its result is returned as JSON {code, result}. A JavaScript
 * function passed as an argument arrives as an MLSJsCallback.
 */
public class InjectedChromeClient extends WebChromeClient {

    private final String injectedName;
    private final HashMap<String, Method> methods = new HashMap<String, Method>();
    private final String preloadJs;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class<?> injectedClass) {
        this.injectedName = injectedName;
        StringBuilder functions = new StringBuilder();
        for (Method method : injectedClass.getDeclaredMethods()) {
            int mod = method.getModifiers();
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod) || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            String sign = signature(method);
            methods.put(sign, method);
            functions.append(String.format("%s:function(){return _call('%s',arguments);},", method.getName(), method.getName()));
        }
        preloadJs = "javascript:(function(){if(window." + injectedName + "){return;}"
                + "var cbs={};var seq=0;"
                + "function _call(name,a){var types=[],args=[];"
                + "for(var i=0;i<a.length;i++){var v=a[i],t=typeof v;"
                + "if(t=='function'){var id=seq++;cbs[id]=v;types.push('function');args.push(id);}"
                + "else if(t=='object'&&v!==null){types.push('object');args.push(v);}"
                + "else{types.push(t);args.push(v);}}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:name,types:types,args:args})));"
                + "return r.result;}"
                + "window." + injectedName + "={" + functions
                + "callback:function(id){var f=cbs[id];if(f){f.apply(null,Array.prototype.slice.call(arguments,1));}}};"
                + "})()";
    }

    private static String signature(Method method) {
        StringBuilder sign = new StringBuilder(method.getName());
        Class<?>[] params = method.getParameterTypes();
        for (int i = 1; i < params.length; i++) {
            sign.append("_").append(typeName(params[i]));
        }
        return sign.toString();
    }

    private static String typeName(Class<?> type) {
        if (type == String.class) {
            return "string";
        } else if (type == int.class || type == long.class || type == float.class || type == double.class
                || type == Integer.class || type == Long.class || type == Double.class) {
            return "number";
        } else if (type == boolean.class || type == Boolean.class) {
            return "boolean";
        } else if (type == MLSJsCallback.class) {
            return "function";
        }
        return "object";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl(preloadJs);
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(call(view, message));
        return true;
    }

    /** Runs the call described by the prompt's JSON text; the answer is JSON {code, result}. */
    private String call(WebView view, String message) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray types = call.getJSONArray("types");
            JSONArray args = call.getJSONArray("args");
            StringBuilder sign = new StringBuilder(name);
            for (int i = 0; i < types.length(); i++) {
                sign.append("_").append(types.getString(i));
            }
            Method method = methods.get(sign.toString());
            if (method == null) {
                return answer(500, "method not found: " + sign);
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            values[0] = view;
            for (int i = 1; i < params.length; i++) {
                String type = types.getString(i - 1);
                if (type.equals("function")) {
                    values[i] = new MLSJsCallback(view, injectedName, args.getInt(i - 1));
                } else if (type.equals("number")) {
                    Class<?> p = params[i];
                    if (p == int.class || p == Integer.class) {
                        values[i] = args.getInt(i - 1);
                    } else if (p == long.class || p == Long.class) {
                        values[i] = args.getLong(i - 1);
                    } else if (p == float.class) {
                        values[i] = (float) args.getDouble(i - 1);
                    } else {
                        values[i] = args.getDouble(i - 1);
                    }
                } else if (type.equals("boolean")) {
                    values[i] = args.getBoolean(i - 1);
                } else if (type.equals("object")) {
                    values[i] = args.isNull(i - 1) ? null : args.getJSONObject(i - 1);
                } else {
                    values[i] = args.isNull(i - 1) ? null : args.getString(i - 1);
                }
            }
            Object result = method.invoke(null, values);
            return answer(200, result);
        } catch (Exception e) {
            return answer(500, "call failed: " + e);
        }
    }

    private static String answer(int code, Object result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("result", result == null ? JSONObject.NULL : result);
        } catch (Exception e) {
        }
        return json.toString();
    }
}
