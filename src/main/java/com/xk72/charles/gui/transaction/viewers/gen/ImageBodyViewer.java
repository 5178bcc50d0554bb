/*
 * Shows image bodies as Swing image panels and picks a decoder from the header text. ICO bodies go
 * to ICODecoder and may yield several images, BMP bodies go to BMPDecoder, and WebP bodies go to
 * an ImageIO reader chosen once at construction. Anything else is passed to ImagePanel as raw
 * bytes. The WebP reader is kept only if it decodes a bundled sample.webp resource; one reader
 * serves every call and is locked while in use. Every result is placed in a MigLayout wrapper by
 * wrapPanel and returned as a ComponentViewer.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.MultiImagePanel;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.JPanel;

import lombok.SneakyThrows;

import net.miginfocom.swing.MigLayout;
import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImageBodyViewer extends AbstractScrollPaneTransactionViewer {

    private static final Logger LOG = LoggerFactory.getLogger(ImageBodyViewer.class);

    /**
     * Null when no working WebP reader was found; WebP bodies then fall through to the raw-bytes
     * branch.
     */
    private final ImageReader webpReader;

    public ImageBodyViewer() {
        super(ComponentViewer.class);
        // The WebP probe runs once for each viewer instance.
        webpReader = notifyListeners();
    }

    // Only uses a WebP reader that can decode the bundled sample image
    private static ImageReader notifyListeners() {
        // Only the first registered WebP reader is tried; if it fails the probe, no other reader
        // is considered.
        final Iterator imageReadersByFormatName = ImageIO.getImageReadersByFormatName("webp");
        if (imageReadersByFormatName.hasNext()) {
            try {
                final ImageReader imageReader = (ImageReader) imageReadersByFormatName.next();
                // The reader counts as working only if read(0) returns a non-null image. If the
                // resource is missing, the null stream fails inside decodeWebp, and the catch
                // below turns that into a log message.
                if (decodeWebp(imageReader, Thread.currentThread().getContextClassLoader().getResourceAsStream("sample.webp")) != null) {
                    return imageReader;
                }
            } catch (final Throwable t) {
                // The full stack trace is logged only at debug level; otherwise only the message
                // is logged, at info level.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Error initialising WebP image reader", t);
                } else {
                    LOG.info("Error initialising WebP image reader: " + t.getMessage());
                }
            }
        }

        // Reached when there is no reader, when the sample decodes to null, or when the probe
        // threw.
        LOG.warn("No WebP image reader initialised, WebP image viewing will not be available");
        return null;
    }

    /**
     * Reads only the first image, at index 0, and closes the given stream even when decoding
     * throws.
     */
    private static BufferedImage decodeWebp(final ImageReader imageReader, final InputStream inputStream) throws IOException {
        try {
            imageReader.setInput(ImageIO.createImageInputStream(inputStream));
            return imageReader.read(0);
        } finally {
            inputStream.close();
        }
    }

    @Override
    public final String getTitle() {
        return "Image";
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.IMAGE;
    }

    /**
     * Static check that needs no instance. It looks only at the header text for where value 2 and
     * does not check for a body.
     */
    public static boolean isImage(final Transaction transaction) {
        return renderViewer(transaction, 2);
    }

    private static boolean renderViewer(final Transaction transaction, final int selectedRow) {
        final String mimeType;
        // Any header text beginning with image/, such as image/png, counts as an image.
        return (mimeType = getHeaderText(transaction, selectedRow)) != null && mimeType.startsWith("image/");
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        return renderViewer(transaction, where) && hasBody(transaction, where);
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions leave this method without a throws clause.
     */
    @SneakyThrows
    private ComponentViewer createImageContent(@NonNull final Transaction transaction, final int where) {
        final String mimeType = TransactionViewerUtils.getHeaderText(transaction, where);
        final byte[] body = getBodyBytes(transaction, where);
        // A missing header text or a missing body both yield null, so no viewer is shown.
        if (mimeType != null && body != null) {
            if (mimeType.equals("image/x-icon")) {
                try {
                    // An ICO body can hold several images, and all of them go into one
                    // MultiImagePanel.
                    final List<BufferedImage> images = ICODecoder.read(new ByteArrayInputStream(body));
                    final MultiImagePanel imagePanel;
                    (imagePanel = new MultiImagePanel()).setImages(images);
                    return wrapPanel(transaction, where, imagePanel);
                } catch (IOException e) {
                    throw new TransactionViewerException(e);
                }
            } else if (mimeType.equals("image/x-ms-bmp") || mimeType.equals("image/bmp")) {
                try {
                    final BufferedImage bufferedImage = BMPDecoder.read(new ByteArrayInputStream(body));
                    final ImagePanel imagePanel;
                    (imagePanel = new ImagePanel()).setImage(bufferedImage);
                    return wrapPanel(transaction, where, imagePanel);
                } catch (final IOException e) {
                    throw new TransactionViewerException(e);
                }
            } else if (mimeType.equals("image/webp") && webpReader != null) {
                try {
                    // The reader is shared, so it is locked and reset before new input is set;
                    // concurrent calls therefore never overlap on it.
                    synchronized (webpReader) {
                        webpReader.reset();
                        final BufferedImage image = decodeWebp(webpReader, new ByteArrayInputStream(body));
                        final ImagePanel imagePanel;
                        (imagePanel = new ImagePanel()).setImage(image);
                        return wrapPanel(transaction, where, imagePanel);
                    }
                } catch (final IOException e) {
                    throw new TransactionViewerException(e);
                }
            } else {
                // Every other image type, and WebP when no reader was found, reaches ImagePanel as
                // undecoded bytes.
                final ImagePanel imagePanel;
                (imagePanel = new ImagePanel()).setImage(body);
                return wrapPanel(transaction, where, imagePanel);
            }
        } else {
            return null;
        }
    }

    private static ComponentViewer wrapPanel(@NonNull final Transaction transaction, final int where, final JPanel imagePanel) {
        final JPanel viewerPanel;
        (viewerPanel = new JPanel(new MigLayout("wrap, fill, ins r", "[fill, grow]"))).setOpaque(false);
        viewerPanel.add(imagePanel, "aligny top");

        return new ComponentViewer(transaction, where, viewerPanel);
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        return createImageContent(transaction, where);
    }
}
