/*
 * Keeps a JSON object's keys in an explicit order beside the values held by JSONObject. put goes
 * through putAt, which updates keyOrder and then stores the value; keys() and names() read
 * keyOrder instead of the parent's key set.
 */
package com.xk72.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderedJsonObject extends JSONObject {
   
   /**
    * Null until the first putAt; having no initializer, it is not reset after the parent
    * constructor runs.
    */
   private List<String> keyOrder;
   
   public OrderedJsonObject() {
      super();
   }
   
   public OrderedJsonObject(String json) {
      this(new OrderedJsonTokener(json));
   }
   
   public OrderedJsonObject(OrderedJsonTokener tokener) {
      super(tokener);
   }
   
   @Override
   public final Iterator<String> keys() {
      return this.keyOrder != null ? this.keyOrder.iterator() : Collections.<String>emptyList().iterator();
   }
   
   @Override
   public final JSONArray names() {
      if (this.keyOrder == null) {
         return null;
      }
      JSONArray labels = new JSONArray();
      for (String key: this.keyOrder) {
         labels.put(key);
      }
      return labels;
   }
   
   @Override
   public final JSONObject put(final String key, final Object value) {
      return this.putAt(key, -1, value);
   }
   
   public final JSONObject putAt(final String key, final int index, final Object value) {
      if (this.keyOrder == null) {
         this.keyOrder = new ArrayList<String>();
      }
      // If key already exist then do not add key to the list. Replace
      // the value at its index.
      int oldIdx;
      // A negative index appends a new key and leaves an existing key in place; a non-negative
      // index inserts a new key or moves an existing one, and must not exceed the list size.
      // Example: [a,b,c] with putAt("a", 2, v) adds to get [a,b,a,c], then removes position 0
      // since 2 > 0, leaving [b,a,c].
      if ((oldIdx = keyOrder.indexOf(key)) < 0 && index < 0) {
         keyOrder.add(key); // The normal case, when index < 0
      } else if (oldIdx < 0) {
         keyOrder.add(index, key);
      } else if (oldIdx != index && index >= 0) {
         keyOrder.add(index, key);
         int removeAt = index > oldIdx ? oldIdx : oldIdx + 1;
         keyOrder.remove(removeAt);
      }
      return super.put(key, value);
   }
   
   @Override
   public final Object remove(final String key) {
      if (this.keyOrder != null) {
         this.keyOrder.remove(key);
      }
      return super.remove(key);
   }
   
   public final void renameKey(String oldName, String newName) {
      
      if (oldName.equals(newName)) {
         return;
      }
      
      if (this.has(newName)) {
         throw new JSONException("Name '" + newName + "' already exists.");
      }
      
      // Uses the parent's remove and put so keyOrder gets no extra entry; the old name is replaced
      // in place below.
      Object value = super.remove(oldName);
      super.put(newName, value);
      
      if (this.keyOrder != null) {
         int idx = keyOrder.indexOf(oldName);
         if (newName != null && idx >= 0) {
            keyOrder.set(idx, newName);
         }
      }
   }
   
   /**
    * Swaps positions in keyOrder only; values are untouched, and keyOrder must already exist.
    */
   public final void swapKeys(int from, int to) {
      String key1 = keyOrder.get(from);
      String key2 = keyOrder.get(to);
      keyOrder.set(to, key1);
      keyOrder.set(from, key2);
   }

}
