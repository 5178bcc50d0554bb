/*
 * Parses JSON so that objects read through nextValue become OrderedJsonObjects; other values use
 * the parent's parsing.
 */
package com.xk72.json;

import org.json.JSONTokener;

public final class OrderedJsonTokener extends JSONTokener {

   public OrderedJsonTokener(String s) {
      super(s);
   }

   @Override
   public final Object nextValue() {
      char c = this.nextClean();
      // Steps back so the object constructor sees the opening brace.
      this.back();
      switch (c) {
         case '{':
            return new OrderedJsonObject(this);
         default:
            return super.nextValue();
      }
   }

}
