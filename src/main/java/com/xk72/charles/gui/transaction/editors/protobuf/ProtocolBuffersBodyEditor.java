/*
 * Turns the text shown in a Protobuf editor back into the transaction body when an edit is
 * committed. isEnabled passes the content to encodeTarget, which does nothing unless the target
 * reports edits. The text is parsed with TextFormat into a DynamicMessage of the target's
 * descriptor, using the registry's extensions. Depending on the message type's flags, it is then
 * stored as length-delimited binary, plain binary, or re-formatted text. A parse failure is logged
 * and, unless silent, shown to the user, and it makes the commit fail.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.ParsedProtobufMessage;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextViewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProtocolBuffersBodyEditor extends ProtobufTextViewer {
    private static final Logger logger = LoggerFactory.getLogger(ProtocolBuffersBodyEditor.class);

    public ProtocolBuffersBodyEditor() {
        super(true);
    }

    /**
     * Returns true when nothing needs encoding or encoding succeeds, and false when parsing or
     * serialising throws an IOException.
     */
    private boolean encodeTarget(boolean silent, @NonNull final ProtobufEditorTarget target) {
        if (!target.isTableBacked()) {
            return true;
        }

        try {
            final String messageText = ((JTextComponent) target.getComponent()).getText();

            final ParsedProtobufMessage state = target.getMessageType();
            if (state.isDelimited()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                // Messages are separated by a marker line; 79 skips past the whole marker
                int offset = 0;
                // For example, "a: 1\n" followed by the marker and "a: 2" yields two blocks. Text
                // ending in a marker adds no empty trailing message, and empty text writes an
                // empty body.
                while (offset < messageText.length()) {
                    int position = messageText.indexOf(">--------------------------------next message--------------------------------<\n", offset);
                    String messageBlock;
                    if (position < 0) {
                        messageBlock = messageText.substring(offset);
                        offset = messageText.length();
                    } else {
                        messageBlock = messageText.substring(offset, position);
                        offset = position + 79;
                    }

                    Message.Builder builder = DynamicMessage.newBuilder(state.getDescriptor());
                    TextFormat.merge(messageBlock, state.getRegistry().getExtensionRegistry(), builder);
                    // Each block gets its own length prefix, so the body is the messages laid back
                    // to back.
                    builder.build().writeDelimitedTo(bytes);
                }

                setBody(target.getTransaction(), target.getPosition(), bytes.toByteArray());
            } else {
                Message.Builder builder = DynamicMessage.newBuilder(state.getDescriptor());
                TextFormat.merge(messageText, state.getRegistry().getExtensionRegistry(), builder);
                Message protobufMessage = builder.build();

                // Text-format bodies are stored as text produced by the message type's formatter
                // rather than as bytes.
                if (state.isTextFormat()) {
                    String bodyText = formatMessage(state.getFormatter(), protobufMessage);
                    setBodyText(target.getTransaction(), target.getPosition(), bodyText);
                } else {
                    setBody(target.getTransaction(), target.getPosition(), protobufMessage.toByteArray());
                }
            }
        } catch (IOException e) {
            logger.warn(e.toString(), e);
            if (!silent) {
                CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + e.getMessage());
            }
            return false;
        }

        return true;
    }

    @Override
    protected final boolean isEnabled(boolean silent, @NonNull ViewerContent content) {
        return encodeTarget(silent, (ProtobufEditorTarget) content);
    }
}
