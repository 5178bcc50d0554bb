/*
 * Abstract base that adds no members to ExportConverters; TraceFileImporter extends it.
 */
package com.xk72.charles.export;

public abstract class SessionImporter implements ExportConverters {
}
