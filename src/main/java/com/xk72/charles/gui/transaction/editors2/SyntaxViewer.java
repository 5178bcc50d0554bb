/*
 * Shows a transaction body as syntax-highlighted text in an RSyntaxTextArea inside a line-numbered
 * scroll pane, editable or read-only. The constructor styles the area and registers a TableStyler
 * callback that reloads a light or dark theme. It then loads the text and applies the user's wrap,
 * line-number and whitespace settings. Edits reach TextViewer's dirty flag through
 * EditorDocumentListener, which DocumentListenerSwapper keeps on any replacement document. The
 * scroll pane, not the text area, is what the layout receives.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.utils.TableStyler;
import com.xk72.charles.gui.utils.TransactionLabel;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.Gutter.GutterBorder;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyntaxViewer extends TextViewer {
    /**
     * The logger uses a fixed category name instead of this class, so logging configuration must
     * refer to that name to control its output.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.transaction.viewers.RSyntaxTextAreaEditorPaneHelper");

    private final @NonNull RSyntaxTextArea textArea;
    private final @NonNull RTextScrollPane scrollPane;

    public SyntaxViewer(@NonNull Transaction t, int index, boolean editable, String text, String syntaxStyle) {
        super(t, index);

        this.textArea = new RSyntaxTextArea();

        UIUtils.styleTextComponent(textArea, true);
        textArea.setTabSize(4);

        textArea.setCodeFoldingEnabled(true);
        textArea.setEditable(editable);
        textArea.setHighlightCurrentLine(false);
        // A null popup menu removes the text area's right-click menu.
        textArea.setPopupMenu(null);
        textArea.setBracketMatchingEnabled(true);
        textArea.setOpaque(true);

        this.scrollPane = new RTextScrollPane(textArea);
        scrollPane.getGutter().setSpacingBetweenLineNumbersAndFoldIndicator(2);
        scrollPane.getGutter().setLineNumberFont(TransactionLabel.getMonospacedFont("Panel"));
        UIUtils.styleScrollPane(scrollPane);

        // The callback picks the bundled dark theme when TableStyler.isDark reports a dark look
        // and the default theme otherwise, then applies it with the TextArea monospaced font.
        TableStyler.addStyleListener(textArea, event -> {
            boolean isDarkTheme = TableStyler.isDark(textArea);
            // Try-with-resources closes the theme stream. An IOException is only logged, which
            // leaves the earlier theme in place, and the colour overrides below still run.
            try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(isDarkTheme ? "org/fife/ui/rsyntaxtextarea/themes/dark.xml" : "org/fife/ui/rsyntaxtextarea/themes/default.xml");) {
                Theme theme = Theme.load(stream, TransactionLabel.getMonospacedFont("TextArea"));
                theme.apply(SyntaxViewer.this.textArea);
            } catch (IOException e) {
                logger.warn("Failed to load theme", e);
            }
            // take the default colours from a plain JTextArea
            JTextArea textArea = new JTextArea();
            // The theme is applied first and these colours afterwards, so the background and
            // foreground come from the look and feel rather than from the theme file.
            SyntaxViewer.this.textArea.setBackground(textArea.getBackground());
            SyntaxViewer.this.textArea.setForeground(textArea.getForeground());
            // The gutter copies the final background so it matches the text. Its border is then
            // cast to GutterBorder and given the table border colour, which requires the gutter to
            // be using that border type.
            SyntaxViewer.this.scrollPane.getGutter().setBackground(SyntaxViewer.this.textArea.getBackground());
            ((GutterBorder) SyntaxViewer.this.scrollPane.getGutter().getBorder()).setColor(TableStyler.getBorderColor());
        });

        // With null text the area is emptied and no edit listener is attached, so edits do not
        // reach markDirty through this class.
        if (text != null) {
            // A null style leaves the area in its default editing style.
            if (syntaxStyle != null) {
                textArea.setSyntaxEditingStyle(syntaxStyle);
            }

            // The text is loaded before the listener is added, so the initial content does not
            // mark the viewer dirty. select(0, 0) then moves the caret and selection to offset 0.
            textArea.setText(text);
            textArea.select(0, 0);

            UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
            textArea.setLineWrap(userInterfaceConfiguration.isLineWrap());
            scrollPane.setLineNumbersEnabled(userInterfaceConfiguration.isShowLineNumbers());
            textArea.setWhitespaceVisible(userInterfaceConfiguration.isShowWhitespace());

            EditorDocumentListener editorDocumentListener = new EditorDocumentListener(this);
            textArea.getDocument().addDocumentListener(editorDocumentListener);
            // Without the swapper, a later setDocument would leave the listener on the old
            // document, and edits to the new one would not mark the viewer dirty.
            textArea.addPropertyChangeListener("document", new DocumentListenerSwapper(editorDocumentListener));
        } else {
            this.textArea.setText(null);
        }
    }

    @Override
    protected final JTextComponent getTextComponent() {
        return this.textArea;
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit nodeHit) {
        // Focus is taken first because a Swing text selection is normally painted only in the
        // focused component. The hit's start and end are character offsets into this text.
        textArea.grabFocus();
        textArea.select(nodeHit.getStart(), nodeHit.getEnd());
    }

    @Override
    public final @NonNull JComponent getComponent() {
        // Returns the scroll pane so the gutter and scrolling come with the text, while
        // getTextComponent still gives the inner area for reading text.
        return scrollPane;
    }
}
