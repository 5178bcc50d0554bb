/*
 * Immutable value holding one search's settings: the text, the case, whole-word and regex flags, a
 * bitmask of which request and response parts to search, the scope and a path. equals and hashCode
 * cover every field, so two option sets built from the same dialog state compare equal, as the
 * find dialog's history relies on.
 */
package com.xk72.charles.gui.find;

public class FindOptions {

  /**
   * Each part is a distinct bit, so a set of parts is their OR: all five together give 31.
   */
  public static final int REQUEST_HEADER = 1;
  public static final int REQUEST_BODY = 2;
  public static final int RESPONSE_HEADER = 4;
  public static final int RESPONSE_BODY = 8;
  public static final int REQUEST_URL = 16;

  private final boolean caseSensitive;
  private final boolean wholeWords;
  private final boolean regEx;
  /**
   * Bitmask of the part constants above; zero means no part is selected.
   */
  private final int where;
  private final String text;
  private final Scope scope;
  /**
   * Path text taken from the dialog's path field.
   */
  private final String path;

  public FindOptions(final boolean caseSensitive, final boolean wholeWords, final boolean regEx, final int where, final String text, final Scope scope, final String path) {
    this.caseSensitive = caseSensitive;
    this.wholeWords = wholeWords;
    this.regEx = regEx;
    this.where = where;
    this.text = text;
    this.scope = scope;
    this.path = path;
  }

  public final boolean isCaseSensitive() {
    return caseSensitive;
  }

  public final boolean isRegEx() {
    return regEx;
  }

  public final String getText() {
    return text;
  }

  public final boolean isWholeWords() {
    return wholeWords;
  }

  public final int getWhere() {
    return where;
  }

  public final Scope getScope() {
    return scope;
  }

  public final String getPath() {
    return path;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (caseSensitive ? 1231 : 1237);
    result = prime * result + (regEx ? 1231 : 1237);
    result = prime * result + (wholeWords ? 1231 : 1237);
    result = prime * result + (text == null ? 0 : text.hashCode());
    result = prime * result + (scope == null ? 0 : scope.hashCode());
    result = prime * result + (path == null ? 0 : path.hashCode());
    result = prime * result + where;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof FindOptions)) return false;
    final FindOptions other = (FindOptions) obj;
    if (caseSensitive != other.caseSensitive) return false;
    if (regEx != other.regEx) return false;
    if (wholeWords != other.wholeWords) return false;
    // Scope is an enum, so comparing by identity is enough; path and text are null-tolerant, with
    // two nulls counting as equal.
    if (scope != other.scope) return false;
    if (where != other.where) return false;
    if (path == null) {
      if (other.path != null) return false;
    } else if (!path.equals(other.path)) return false;
    if (text == null) {
      if (other.text != null) return false;
    } else if (!text.equals(other.text)) return false;
    return true;
  }

  public enum Scope {
    SESSION,
    SELECTION,
    PATH
  }
}
