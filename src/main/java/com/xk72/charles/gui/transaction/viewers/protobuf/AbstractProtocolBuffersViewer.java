/*
 * Decodes a transaction's request or response body as protocol buffers and hands the result to a
 * subclass, which builds the viewer component. createViewer runs readViewerConfig first, which
 * takes its settings from MIME type parameters or from a content-type config set through accept.
 * It then runs parseMessage and buildViewer, and labels the result with any partial-parse error or
 * a note about customised settings. parseMessage falls back from a named descriptor set to the
 * shared default set, and from the named message type to a generic codec. The registry and
 * descriptor loader are static and created lazily, so all instances share them.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.google.protobuf.util.JsonFormat.TypeRegistry;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.transaction.viewers.ContentTypeConsumer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.DescriptorLoader;
import com.xk72.protobuf.DescriptorSet;
import com.xk72.protobuf.MessageCodec;
import com.xk72.protobuf.ProtobufRegistry;
import com.xk72.proxy.lib.BodyUtils;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParseException;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractProtocolBuffersViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> implements ContentTypeConsumer {
    private static ProtobufRegistry registry;
    private static DescriptorLoader descriptorLoader;

    /**
     * Returns the shared registry, creating a ConfiguredDescriptorPool on the first call and
     * reusing it afterwards.
     */
    public static ProtobufRegistry notifyListeners() {
        if (registry == null) {
            registry = new ConfiguredDescriptorPool();
        }
        return registry;
    }

    /**
     * The loader is constructed with the shared registry from notifyListeners, and is itself
     * created once and reused.
     */
    public static DescriptorLoader getDescriptorLoader() {
        if (descriptorLoader == null) {
            descriptorLoader = new DescriptorLoader(notifyListeners());
        }
        return descriptorLoader;
    }

    /**
     * Set through accept; while it is null, readViewerConfig parses MIME type parameters and
     * getConfigLocation reports HEADER.
     */
    private TransactionViewerContentTypeManager.ViewerContentTypeConfig contentTypeConfig;

    public AbstractProtocolBuffersViewer(@NonNull final Class<V> clazz) {
        super(clazz);
    }

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.PROTOBUF;
    }

    @Override
    public boolean acceptsTransaction(@NonNull Transaction t, int flags) {
        var headers = BodyUtils.normalizeMimeType(selectHeaders(t, flags));
        if (isProtobufMimeType(headers)) {
            return true;
        }

        String contentType;
        if (((contentType = ViewerUtils.getHeaderText(t, flags)) != null)) {
            if (contentType.equals("application/x-protobuf") ||
                    contentType.equals("application/x-google-protobuf") ||
                    contentType.equals("application/x-protobuffer")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only JSON base types qualify, and then only application/json+protobuf or a type carrying a
     * type_url or messageType parameter. Null or unparseable strings give false.
     */
    private static boolean isProtobufMimeType(final String mimeTypeString) {
        if (mimeTypeString == null) {
            return false;
        }
        MimeType mimeType = null;
        try {
            mimeType = new MimeType(mimeTypeString);
            if (!BodyUtils.isJsonMimeType(mimeType.getBaseType())) {
                return false;
            } else if ("application/json+protobuf".equals(mimeType.getBaseType())) {
                return true;
            } else if ((mimeType.getParameter("type_url") != null) || (mimeType.getParameter("messageType") != null)) {
                return true;
            }
        } catch (MimeTypeParseException mimeTypeParseException) {

        }
        return false;
    }

    @Override
    public final void accept(TransactionViewerContentTypeManager.ViewerContentTypeConfig contentTypeProperty) {
        this.contentTypeConfig = contentTypeProperty;
    }

    /**
     * Returns null when the subclass declines to build a viewer. Any failure, including an
     * unparseable MIME type in readViewerConfig before viewerConfig is assigned, is wrapped in a
     * TransactionViewerException. The JSON-specific message is used only once a config exists and
     * its isEnabled flag is set.
     */
    @Override
    protected @Nullable
    V createViewer(@NonNull Transaction t, int msgType) throws TransactionViewerException {

        ViewerConfig viewerConfig = null;
        try {
            viewerConfig = readViewerConfig(t, msgType);
            final ParsedProtobufMessage parsedProtobufMessage = parseMessage(t, msgType, viewerConfig);

            // NB allow subclasses to return null if they decide not to build a viewer
            final V viewer = buildViewer(parsedProtobufMessage, t, msgType);
            if (viewer == null) {
                return viewer;
            }

            // NB if we could only partially parse the message, notify the user.
            if (parsedProtobufMessage.getParseError() != null) {
                viewer.setLabel(parsedProtobufMessage.getParseError().getMessage());
            } else if (viewerConfig.getLocation() == ConfigLocation.VIEW_AS_TYPE) {
                // A bit value of 1 in msgType marks the request side, the same test that
                // getContentTypeProperty uses. This label appears only when parsing fully
                // succeeded.
                viewer.setLabel("Viewer settings have been customised for this " + ((msgType & 1) != 0 ? "request" : "response") + ".");
            }
            return viewer;
        } catch (Exception e) {
            // NB JSON bodies cannot be parsed without the message type, so tell the user
            if (viewerConfig != null && viewerConfig.isEnabled()) {
                throw new TransactionViewerException("We cannot parse JSON encoded messages to protobuf (even partially) without the correct message type: " + e.getMessage(), e);
            }
            throw new TransactionViewerException(e);
        }
    }

    /**
     * Subclasses turn the parsed messages into their display; returning null makes createViewer
     * return null unlabelled.
     */
    protected abstract @Nullable V buildViewer(@NonNull ParsedProtobufMessage parsedProtobufMessage,
                                               @NonNull Transaction transaction,
                                               int msgType);

    /**
     * Without a config, an unparseable header escapes as a MimeTypeParseException, rethrown
     * unchecked through SneakyThrows.
     */
    @SneakyThrows
    protected final ViewerConfig readViewerConfig(final Transaction t, final int msgType) {
        // without a content type config, the settings come from the MIME type parameters
        boolean json;
        String descriptorSetFileName;
        String typeUrl;
        Boolean delimited;
        if (contentTypeConfig == null) {
            final MimeType mimeType;
            final String mimeTypeString = BodyUtils.normalizeMimeType(selectHeaders(t, msgType));
            json = BodyUtils.isJsonMimeType((mimeType = new MimeType(mimeTypeString)).getBaseType());
            typeUrl = mimeType.getParameter("type_url");
            if (typeUrl != null) {
                // type_url is split at its last slash: "type.googleapis.com/foo.Bar" gives the
                // descriptor set name "type.googleapis.com" and the message type "foo.Bar".
                // parseMessage then treats that set name as no set.
                int i = typeUrl.lastIndexOf('/');
                if (i < 0) {
                    // no '/': the whole value is used as the message type
                    descriptorSetFileName = null;
                } else {
                    descriptorSetFileName = typeUrl.substring(0, i);
                    typeUrl = typeUrl.substring(i + 1);
                }
            } else {
                descriptorSetFileName = mimeType.getParameter("desc");
                typeUrl = mimeType.getParameter("messageType");
            }
            // JSON is never delimited. For binary, a delimited parameter becomes true only for
            // "true" in any letter case and false for any other value, while absence leaves null
            // so that parseMessage tries both forms.
            delimited = json ? Boolean.FALSE : (mimeType.getParameter("delimited") == null ? null : Boolean.valueOf(mimeType.getParameter("delimited")));
        } else {
            // A content-type config names no descriptor set, so parseMessage will use the default
            // set.
            descriptorSetFileName = null;
            json = contentTypeConfig.isJson();
            typeUrl = contentTypeConfig.getProtobufMessageType();
            delimited = contentTypeConfig.isProtobufDelimited();
        }
        return new ViewerConfig(getConfigLocation(t, msgType), json, descriptorSetFileName, typeUrl, delimited);
    }

    /**
     * Checked exceptions, including a rethrown fallbackException, escape unchecked through
     * SneakyThrows.
     */
    @SneakyThrows
    protected final @NonNull ParsedProtobufMessage parseMessage(@NonNull Transaction t, int msgType, final ViewerConfig config) {
        // NB fall back to the default descriptor set if we don't have an explicit descriptor set,
        // or if loading it fails.

        final DescriptorLoader descriptorLoader = getDescriptorLoader();

        DescriptorSet descriptorSet;
        // Holds the first real failure, so that it, rather than a later generic-codec error, is
        // what gets reported.
        Exception fallbackException = null;
        try {
            final String descriptorSetName = config.getLabel();
            // A missing or empty set name, or the Google type URL host, goes straight to the
            // default set without recording an error.
            if ((descriptorSetName == null) || descriptorSetName.isEmpty() || descriptorSetName.equals("type.googleapis.com")) {
                throw new DescriptorMissingException();
            }
            final ProtobufConfiguration protobufConfiguration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
            // Loading starts from the default set and honours the cache and heuristic TTL settings
            // from the protobuf configuration.
            descriptorSet = descriptorLoader.loadDescriptors(
                    descriptorLoader.getDefaultDescriptorSet(),
                    protobufConfiguration.isCacheDescriptors(),
                    protobufConfiguration.getHeuristicTTL(),
                    descriptorSetName);
        } catch (DescriptorMissingException e) {
            descriptorSet = descriptorLoader.getDefaultDescriptorSet();
        } catch (Exception e) {
            descriptorSet = descriptorLoader.getDefaultDescriptorSet();
            // keep track of the exception -- if we still can't decode the body, we should throw this exception.
            fallbackException = e;
        }

        // Here getHint is the message type, isEnabled the JSON flag, and getHidden the delimited
        // flag, with null meaning unknown.
        final String hint = config.getHint();
        final boolean json = config.isEnabled();
        final Boolean delimited = config.getHidden();
        try {
            if ((hint == null) || hint.isEmpty()) {
                // A missing type skips straight to the generic codec in the outer catch.
                throw new MessageTypeMissingException();
            }
            MessageCodec codec = descriptorSet.codecFor(hint);
            if (delimited == null) {
                try {
                    return decodeBody(t, msgType, descriptorSet, codec, json, false, fallbackException);
                } catch (Exception e) {
                    // retry as delimited
                    if (fallbackException == null) {
                        fallbackException = e;
                    }
                    // If the delimited retry also fails, its exception reaches the outer catch and
                    // the generic codec is tried.
                    return decodeBody(t, msgType, descriptorSet, codec, json, true, fallbackException);
                }
            } else {
                return decodeBody(t, msgType, descriptorSet, codec, json, delimited, fallbackException);
            }
        } catch (Exception e) {
            // Errors from descriptor loading or the typed codec take precedence over any
            // generic-codec error.
            if (fallbackException == null) {
                fallbackException = e;
            }
            // NB fall back to a generic codec so the message and its unknown fields can still be displayed
            // without a known message type.
            try {
                // The generic codec comes from the default set, while decodeBody still receives
                // the loaded descriptorSet for JSON type resolution and for the result.
                MessageCodec codec = descriptorLoader.getDefaultDescriptorSet().codecFor(null);
                if (delimited == null) {
                    try {
                        return decodeBody(t, msgType, descriptorSet, codec, json, false, fallbackException);
                    } catch (Exception e2) {
                        return decodeBody(t, msgType, descriptorSet, codec, json, true, fallbackException);
                    }
                } else {
                    return decodeBody(t, msgType, descriptorSet, codec, json, delimited, fallbackException);
                }
            } catch (Exception e2) {
                // report the first failure rather than the generic codec's
                throw fallbackException;
            }
        }
    }

    /**
     * For JSON, reads the body text and yields one message, resolving types through a registry
     * built from descriptorSet. For binary, reads the body stream and lets the codec split it into
     * messages when delimited. ex is kept in the result only when the codec reports itself
     * partial, and createViewer shows it as the label.
     */
    @SneakyThrows
    private @NonNull ParsedProtobufMessage decodeBody(
            final @NonNull Transaction t,
            final int msgType,
            final DescriptorSet descriptorSet,
            final MessageCodec codec,
            final boolean asJson,
            final boolean delimited,
            final Exception ex) {
        final List<Message> messages;
        if (asJson) {
            if (delimited) {
                // JSON has no delimited form, so a delimited JSON attempt always fails, including
                // the delimited retry in parseMessage.
                throw new IllegalArgumentException();
            }
            try (var reader = new StringReader(getBodyText(t, msgType))) {
                final Message message = codec.parseJson(buildTypeRegistry(descriptorSet), reader);
                messages = Collections.singletonList(message);
            }
        } else {
            try (var is = getBodyStream(t, msgType)) {
                messages = codec.parseBinary(is, delimited);
            }
        }

        return new ParsedProtobufMessage(
                descriptorSet,
                codec.getFormatName(),
                codec.getDescriptorType(),
                asJson,
                delimited,
                messages,
                codec.isPartial() ? ex : null
        );
    }

    /**
     * Returns HEADER when no config was accepted and VIEW_AS_TYPE when the transaction carries a
     * content type property for this direction; otherwise it returns VIEWER_MAPPING.
     */
    private ConfigLocation getConfigLocation(final Transaction t, final int msgType) {
        if (contentTypeConfig == null) {
            return ConfigLocation.HEADER;
        }
        // a content type property on the transaction means the user chose this viewer for it
        else if (getContentTypeProperty(t, msgType) != null) {
            return ConfigLocation.VIEW_AS_TYPE;
        }
        return ConfigLocation.VIEWER_MAPPING;
    }

    private static TransactionViewerContentTypeManager.ViewerContentTypeConfig getContentTypeProperty(final Transaction t, final int msgType) {
        final TransactionViewerContentTypeManager.ViewerContentTypeConfig contentTypeProperty;
        // An odd msgType (bit value 1 set) reads the request property; an even one reads the
        // response property.
        if ((msgType & 1) != 0) {
            contentTypeProperty = (TransactionViewerContentTypeManager.ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
        } else {
            contentTypeProperty = (TransactionViewerContentTypeManager.ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
        }
        return contentTypeProperty;
    }

    // prints the message as JSON, resolving types against the descriptor set
    @SneakyThrows
    protected static String toJson(DescriptorSet set, Message message) {
        // The type registry lets the printer resolve types from the set, such as those packed in
        // Any fields.
        var printer = JsonFormat.printer().usingTypeRegistry(buildTypeRegistry(set));
        return printer.print(message);
    }

    /**
     * Adds every descriptor in the set; a new registry is built on each call.
     */
    private static TypeRegistry buildTypeRegistry(DescriptorSet set) {
        final TypeRegistry.Builder typeRegistryBuilder = TypeRegistry.newBuilder();
        for (var descriptor : set.getDescriptors()) {
            typeRegistryBuilder.add(descriptor);
        }
        return typeRegistryBuilder.build();
    }
}
