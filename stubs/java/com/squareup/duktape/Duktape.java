// Stand-in: replaces com.squareup.duktape:duktape-android's Duktape (its AAR holds only Android native
// code, which fails on the JVM). Only create(), evaluate(String) and close() as the app calls them,
// handed on to the Rhino JavaScript engine (org.mozilla:rhino).
package com.squareup.duktape;

import java.io.Closeable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public final class Duktape implements Closeable {
  private Scriptable scope;

  private Duktape(Scriptable scope) {
    this.scope = scope;
  }

  public static Duktape create() {
    Context cx = enter();
    try {
      return new Duktape(cx.initStandardObjects());
    } finally {
      Context.exit();
    }
  }

  /** Like Duktape: a string, a Double, a Boolean or null (undefined / null); other values as their string. */
  public synchronized Object evaluate(String script) {
    if (scope == null) throw new NullPointerException("Null Duktape context - did you close your Duktape?");
    Context cx = enter();
    try {
      // Script errors propagate as Rhino exceptions, not as the DuktapeException the library
      // throws.
      Object result = cx.evaluateString(scope, script, "?", 1, null);
      if (result == null || result instanceof Undefined) return null;
      if (result instanceof Boolean) return result;
      if (result instanceof Number) return ((Number) result).doubleValue();
      return Context.toString(result);
    } finally {
      Context.exit();
    }
  }

  @Override
  public synchronized void close() {
    scope = null;
  }

  private static Context enter() {
    Context cx = Context.enter();
    cx.setOptimizationLevel(-1);
    return cx;
  }
}
