/*
 * Checks the Optional-returning readers of NashornObjectWrapper against objects built by
 * evaluating JavaScript literals. A typed read yields a value only when the key holds that kind.
 * Whole numbers count as integers and fractions as doubles. List reads keep the matching elements
 * in order, and function reads run with the object as this, keeping only string results. A shared
 * empty wrapper answers reads with empty.
 */
package se.priridor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Optional;

import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.junit.jupiter.api.Test;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

class NashornObjectWrapperTest {

    // Evaluates a JS object literal through the "nashorn" engine, as a caller gets it.
    private static NashornObjectWrapper wrap(String js) throws ScriptException {
        // A fresh engine per call keeps each test's objects apart. If no "nashorn" engine is
        // found, getEngineByName returns null and eval fails here.
        var engine = new ScriptEngineManager().getEngineByName("nashorn");
        // Without the parentheses, "{name: 'Ada'}" parses as a block with a label and evaluates to
        // 'Ada', so the cast to a mirror would fail.
        return new NashornObjectWrapper((ScriptObjectMirror) engine.eval("(" + js + ")"));
    }

    @Test
    void emptyIsOneSharedWrapperWithNoMembers() {
        assertNotNull(NashornObjectWrapper.empty());
        // The same instance is required on every call, not merely an equal one.
        assertSame(NashornObjectWrapper.empty(), NashornObjectWrapper.empty());
        assertEquals(Optional.empty(), NashornObjectWrapper.empty().s("empty"));
    }

    @Test
    void readsStrings() throws ScriptException {
        assertEquals(Optional.of("Ada"), wrap("{name: 'Ada'}").s("name"));
    }

    @Test
    void readsNumbers() throws ScriptException {
        var w = wrap("{n: 3, x: 1.5}");
        assertEquals(Optional.of(3), w.i("n"));
        // The is reader gives the integer as text, so 3 becomes "3", and ds likewise turns 1.5
        // into "1.5".
        assertEquals(Optional.of("3"), w.is("n"));
        assertEquals(Optional.of(1.5), w.d("x"));
        assertEquals(Optional.of("1.5"), w.ds("x"));
    }

    @Test
    void readsBooleans() throws ScriptException {
        var w = wrap("{on: true}");
        assertEquals(Optional.of(true), w.b("on"));
        assertEquals(Optional.of("true"), w.bs("on"));
    }

    @Test
    void readsNestedObjects() throws ScriptException {
        var w = wrap("{inner: {city: 'Lund'}}");
        assertEquals(Optional.of("Lund"), w.o("inner").flatMap(o -> o.s("city")));
    }

    @Test
    void readsArrays() throws ScriptException {
        var w = wrap("{tags: ['a', 'b'], items: [{id: 'x'}, {id: 'y'}]}");
        assertEquals(Optional.of(List.of("a", "b")), w.sl("tags"));
        // Elements come back as wrappers in literal order, so index 1 holds the object whose id is
        // "y".
        var items = w.ol("items").orElseThrow();
        assertEquals(2, items.size());
        assertEquals(Optional.of("y"), items.get(1).s("id"));
    }

    @Test
    void callsFunctionsWithTheObjectAsThis() throws ScriptException {
        var w = wrap("{p: 'p', hi: function() { return 'hi ' + this.p; },"
                + " join: function(a, b) { return this.p + a + b; }}");
        // this.p resolves against the wrapped object, so hi returns "hi p", and the arguments to
        // join append in order to give "p12".
        assertEquals(Optional.of("hi p"), w.f0("hi"));
        assertEquals(Optional.of("p12"), w.fx("join", "1", "2"));
    }

    @Test
    void missingKeyAndOtherTypeGiveEmpty() throws ScriptException {
        var w = wrap("{s: 'text', n: 3, x: 1.5, t: true}");
        // Because "n" holds a number, the string, boolean and function reads treat it just like an
        // absent key.
        for (var key : List.of("missing", "n")) {
            assertEquals(Optional.empty(), w.s(key));
            assertEquals(Optional.empty(), w.b(key));
            assertEquals(Optional.empty(), w.bs(key));
            assertEquals(Optional.empty(), w.f0(key));
            assertEquals(Optional.empty(), w.fx(key, "a"));
        }
        // A string or a boolean is neither a number, an object nor an array, so every numeric,
        // object and list read gives empty.
        for (var key : List.of("missing", "s", "t")) {
            assertEquals(Optional.empty(), w.i(key));
            assertEquals(Optional.empty(), w.is(key));
            assertEquals(Optional.empty(), w.d(key));
            assertEquals(Optional.empty(), w.ds(key));
            assertEquals(Optional.empty(), w.o(key));
            assertEquals(Optional.empty(), w.sl(key));
            assertEquals(Optional.empty(), w.ol(key));
        }
    }

    @Test
    void wholeNumbersAreIntegersAndFractionsDoubles() throws ScriptException {
        var w = wrap("{n: 3, x: 1.5}");
        // 3 counts only as an integer and 1.5 only as a double, so each crossed read is empty
        // instead of converted.
        assertEquals(Optional.empty(), w.d("n"));
        assertEquals(Optional.empty(), w.ds("n"));
        assertEquals(Optional.empty(), w.i("x"));
        assertEquals(Optional.empty(), w.is("x"));
    }

    @Test
    void arraysKeepOnlyTheirKindInOrder() throws ScriptException {
        // The list reads filter by kind: sl keeps "a" then "b", ol keeps the one object, and 1 and
        // null are dropped from both.
        var w = wrap("{mixed: ['a', 1, 'b', {id: 'o'}, null], obj: {k: 'v'}}");
        assertEquals(Optional.of(List.of("a", "b")), w.sl("mixed"));
        var objects = w.ol("mixed").orElseThrow();
        assertEquals(1, objects.size());
        assertEquals(Optional.of("o"), objects.get(0).s("id"));
        // A plain object is not an array, so both list reads give empty rather than an empty list.
        assertEquals(Optional.empty(), w.sl("obj"));
        assertEquals(Optional.empty(), w.ol("obj"));
    }

    @Test
    void functionsGiveEmptyUnlessTheyReturnAString() throws ScriptException {
        var w = wrap("{plain: {k: 'v'}, num: function() { return 42; }}");
        assertEquals(Optional.empty(), w.f0("plain"));
        assertEquals(Optional.empty(), w.fx("plain", "a"));
        // num can be called but returns 42, and a non-string result gives empty just as calling a
        // plain object does.
        assertEquals(Optional.empty(), w.f0("num"));
        assertEquals(Optional.empty(), w.fx("num", "a"));
    }
}
