/*
 * Reads typed values out of a JavaScript object held as a Nashorn ScriptObjectMirror, returning
 * Optional instead of throwing. Each getter checks that the key exists and that its value has the
 * expected Java type, and gives empty on any mismatch without converting. Nested objects and
 * arrays come back wrapped again, so callers can walk a tree one key at a time. A shared empty
 * wrapper is built once when the class loads, by a Nashorn engine.
 */
package se.priridor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Class for simplifying reading from JS object.
 *
 */
public class NashornObjectWrapper {

    /**
     * The wrapped object; every getter and call reads its members by key.
     */
    private final ScriptObjectMirror jsObj;

    /**
     * Shared instance over an empty JS object, set once in the static block and returned by
     * empty().
     */
    private static NashornObjectWrapper empty;

    static {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");

        try {
            // The script's last expression is the object itself, so eval returns it as a
            // ScriptObjectMirror.
            empty = new NashornObjectWrapper((ScriptObjectMirror) engine.eval("var empty = {}; empty"));
        } catch (ScriptException e) {
            // If evaluation fails, empty() returns null from then on.
            empty = null;
        }
    }

    public static NashornObjectWrapper empty() {
        return empty;
    }

    public NashornObjectWrapper(ScriptObjectMirror jsObj) {
        this.jsObj = jsObj;
    }

    /**
     * Gives a value only when it is a Java String; a number or boolean under the key gives empty,
     * not its text.
     */
    public Optional<String> s(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof String) {
                return Optional.of((String)val);
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Gives a value only when it arrives as a Java Integer; a Double or any other Number type
     * gives empty.
     */
    public Optional<Integer> i(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Integer) {
                return Optional.of((Integer)val);
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Integer rendered as decimal text, for example 42 becomes "42"; non-integers give empty.
     */
    public Optional<String> is(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Integer) {
                return Optional.of(String.valueOf(val));
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Only Double values pass; an Integer under the key gives empty here and is read with i
     * instead.
     */
    public Optional<Double> d(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Double) {
                return Optional.of((Double)val);
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Double rendered by String.valueOf, so 2.5 becomes "2.5" and 3.0 becomes "3.0".
     */
    public Optional<String> ds(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Double) {
                return Optional.of(String.valueOf(val));
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Gives a value only when it is a Java Boolean.
     */
    public Optional<Boolean> b(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Boolean) {
                return Optional.of((Boolean)val);
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Boolean rendered as "true" or "false".
     */
    public Optional<String> bs(String key) {
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof Boolean) {
                return Optional.of(String.valueOf(val));
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Any mirror is wrapped, including arrays and functions; each call builds a new wrapper.
     */
    public Optional<NashornObjectWrapper> o(String key) {
        if (this.jsObj.hasMember(key)) {
            var val = this.jsObj.get(key);
            if (val instanceof ScriptObjectMirror) {
                return Optional.of(new NashornObjectWrapper((ScriptObjectMirror) val));
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Collects the string elements of an array value; an empty array gives an empty list, while a
     * missing key or a non-array gives empty.
     */
    public Optional<List<String>> sl(String key) {
        if (this.jsObj.hasMember(key)) {
            var val = this.jsObj.get(key);
            if (val instanceof ScriptObjectMirror) {
                var jsObj = (ScriptObjectMirror)val;
                if (jsObj.isArray()) {
                    List<String> list = new ArrayList<>();
                    for (int ii = 0; ii < jsObj.size(); ii++) {
                        var slot = jsObj.getSlot(ii);
                        // Non-string elements are skipped silently, so the list can be shorter
                        // than the array, for example ["a", 1, "b"] gives [a, b].
                        if (slot instanceof String) {
                            list.add((String)slot);
                        }
                    }
                    return Optional.of(list);
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    /**
     * Same walk as sl, but keeps only object elements, each one wrapped.
     */
    public Optional<List<NashornObjectWrapper>> ol(String key) {
        if (this.jsObj.hasMember(key)) {
            var val = this.jsObj.get(key);
            if (val instanceof ScriptObjectMirror) {
                var jsObj = (ScriptObjectMirror) val;
                if (jsObj.isArray()) {
                    List<NashornObjectWrapper> list = new ArrayList<>();
                    for (int ii = 0; ii < jsObj.size(); ii++) {
                        var slot = jsObj.getSlot(ii);
                        if (slot instanceof ScriptObjectMirror) {
                            list.add(new NashornObjectWrapper((ScriptObjectMirror) slot));
                        }
                    }
                    return Optional.of(list);
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    // Invoke a javascript function that returns a string with no arguments.
    public Optional<String> f0(String key) {
        // The function check stops callMember from being tried on a plain value; callMember runs
        // the function with jsObj as its this.
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof ScriptObjectMirror) {
                if (((ScriptObjectMirror) val).isFunction()) {
                    var res = jsObj.callMember(key);
                    // A result of any other type, such as a number or undefined, gives empty.
                    if (res instanceof String) {
                        return Optional.of((String) res);
                    }
                    return Optional.empty();
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        return Optional.empty();
    }

    // Invoke a javascript function that returns a string with specific arguments.
    public Optional<String> fx(String key, String... args) {
        // Same checks as f0, but the strings are passed on as the function's arguments in order.
        if (jsObj.hasMember(key)) {
            var val = jsObj.get(key);
            if (val instanceof ScriptObjectMirror) {
                if (((ScriptObjectMirror)val).isFunction()) {
                    // The cast to Object[] passes args on as the varargs array itself, each string
                    // a separate argument, and keeps javac from warning about the inexact type.
                    // Calling with no args is the same as f0.
                    var res = jsObj.callMember(key, (Object[])args);
                    if (res instanceof String) {
                        return Optional.of((String)res);
                    }
                    return Optional.empty();
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        return Optional.empty();
    }
}
