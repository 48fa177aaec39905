/*
 * Builds a JavaScript object with a string, a number, a nested object, an array and a method
 * through the Nashorn engine, wraps it, and prints one read of each kind. Every read returns an
 * Optional, so the fallback or orElseThrow decides what prints when a value is absent.
 */
import javax.script.ScriptEngineManager;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import se.priridor.util.NashornObjectWrapper;

// Evaluates a small JS object through the "nashorn" engine and prints a few reads.
public class Example {
    public static void main(String[] args) throws Exception {
        var engine = new ScriptEngineManager().getEngineByName("nashorn");
        // The outer parentheses make the braces parse as an object expression, and the cast relies
        // on eval returning that object as a mirror.
        var obj = (ScriptObjectMirror) engine.eval("({"
                + " name: 'Ada', age: 36, address: {city: 'London'}, langs: ['en', 'fr'],"
                + " greet: function(whom) { return 'Hello ' + whom + ', I am ' + this.name; } })");
        var w = new NashornObjectWrapper(obj);

        System.out.println("name: " + w.s("name").orElse("?"));
        System.out.println("age: " + w.i("age").orElse(-1));
        System.out.println("city: " + w.o("address").flatMap(a -> a.s("city")).orElse("?"));
        System.out.println("langs: " + w.sl("langs").orElseThrow());
        System.out.println("greet: " + w.fx("greet", "Bob").orElse("?"));
        // Prints the Optional itself, so an absent key shows as an empty Optional rather than a
        // fallback.
        System.out.println("missing: " + w.s("missing"));
    }
}
