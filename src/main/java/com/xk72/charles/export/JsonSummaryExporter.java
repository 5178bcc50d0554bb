/*
 * Reuses the whole JSON session export and changes only the transaction writer, which is built
 * with false as its second argument.
 */
package com.xk72.charles.export;

import com.google.gson.stream.JsonWriter;

public class JsonSummaryExporter extends JsonSessionExporter
{
    @Override
    protected final JsonTransactionWriter createTransactionWriter( JsonWriter writer )
    {
        return new JsonTransactionWriter( writer, false );
    }
}
