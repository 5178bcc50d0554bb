/*
 * Builds and runs a non-modal search window for one session: the user enters text, match options,
 * a scope and the parts of each request and response to search, and results appear in a tree of
 * hits. Find packs the controls into a FindOptions through getOptions and passes it to search,
 * which starts a SearchLauncher that reports back through the shared SearchTracker callback. Next
 * and Previous walk the hits tree's leaves in tree order, wrapping round the root, and selecting a
 * hit also selects it in the owning session frame. Session model events keep the hits tree in step
 * when nodes are removed.
 */
package com.xk72.charles.gui.find;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.actions.CharlesAction;
import com.xk72.charles.gui.lib.tree.LabelProvider;
import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.trees.SessionTreeCellRenderer;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.ResultListDialogs;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelListener2;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class AdvancedFindDialog extends JDialog implements ModelListener, ModelListener2 {
  /**
   * Session frame whose session is searched and whose node is selected when a hit is chosen;
   * package-visible so the helper listener classes can reach it.
   */
  final AbstractSessionFrame sessionFrame;
  final JTree tree;
  /**
   * Model behind the results tree; search clears it before each run, and node removals are pushed
   * into it.
   */
  final SearchResultTree hitsTreeModel;

  private final CharlesFrame owner;

  final JButton findButton;
  final JButton nextButton;
  final JButton previousButton;
  final JComboBox<SearchDescription> input;
  final JLabel statusLabel;
  final JTextField path;

  private final JCheckBox caseSensitive;
  private final JCheckBox wholeWords;
  private final JCheckBox regEx;
  private final JCheckBox whereRequestHeader;
  private final JCheckBox whereRequestBody;
  private final JCheckBox whereResponseHeader;
  private final JCheckBox whereResponseBody;
  private final JCheckBox whereURL;
  private final JRadioButton scopeSession;
  private final JRadioButton scopeSelection;
  private final JRadioButton scopePath;

  /**
   * Single callback shared by every search this dialog starts; it holds this dialog so results can
   * be reported back to it.
   */
  private final SearchCallback callback = new SearchTracker(this);

  public AdvancedFindDialog(final CharlesFrame owner, final AbstractSessionFrame sessionFrame) {
    // A null owner frame makes the dialog unowned, and the title carries the session frame's name.
    super((JFrame) null, "Find in " + sessionFrame.getName());

    this.owner = owner;
    this.sessionFrame = sessionFrame;

    owner.addComponentListener(new DialogHideAdapter(this));

    final Session session = sessionFrame.getSession();

    // Registered for both descendant and direct-child events, so removals at any depth of the
    // session reach modelDescendantRemoved.
    session.addModelDescendantListener(this);
    session.addModelListener(this);

    input = new JComboBox<>();
    input.setEditable(true);
    input.setEditor(new ComboEditor());
    input.addItemListener(new ComboItemListener(this));

    caseSensitive = new MyCompactCheckBox("Case sensitive");
    wholeWords = new MyCompactCheckBox("Whole words only");
    regEx = new MyCompactCheckBox("Regular expression");

    final ButtonGroup group = new ButtonGroup();
    scopeSession = new JRadioButton("Session");
    scopeSelection = new JRadioButton("Selected");
    scopePath = new JRadioButton("Path");
    path = new JTextField(20);
    // The path field stays disabled until the Path scope is chosen; PathToggleListener, added
    // below, follows that radio button.
    path.setEnabled(false);

    group.add(scopeSession);
    group.add(scopeSelection);
    group.add(scopePath);

    // Session scope is the default, and all five Search In boxes start ticked, so a fresh dialog
    // searches everything.
    scopeSession.setSelected(true);
    scopePath.addItemListener(new PathToggleListener(this));

    whereRequestHeader = new JCheckBox("Request Header");
    whereRequestBody = new JCheckBox("Request Body");
    whereResponseHeader = new JCheckBox("Response Header");
    whereResponseBody = new JCheckBox("Response Body");
    whereURL = new JCheckBox("Request URL");

    whereRequestHeader.setSelected(true);
    whereRequestBody.setSelected(true);
    whereResponseHeader.setSelected(true);
    whereResponseBody.setSelected(true);
    whereURL.setSelected(true);

    final Container contentPane = getContentPane();
    contentPane.setLayout(new MigLayout("wrap,fill", "[]"));

    contentPane.add(new JLabel("Text to find:"), "aligny top,label,split 3");

    final JPanel textPanel = new JPanel(new GridLayout(2, 1));
    textPanel.add(input);
    textPanel.add(FormUtils.createHint("* matches any string, ? matches any character, \\ escapes *, ? and \\"));

    contentPane.add(textPanel, "aligny top,growx");

    final JPanel optionsPanel = new JPanel(new MigLayout("wrap,ins 0", "[]"));
    optionsPanel.add(regEx);
    optionsPanel.add(caseSensitive);
    optionsPanel.add(wholeWords);

    contentPane.add(optionsPanel, "aligny top");

    final JPanel scopePanel = new JPanel(new MigLayout("ins r", "[][][][fill,grow]"));
    scopePanel.setBorder(FormUtils.titledBorder("Scope"));
    scopePanel.add(scopeSession);
    scopePanel.add(scopeSelection);
    scopePanel.add(scopePath);
    scopePanel.add(path);

    contentPane.add(scopePanel, "growx");

    final JPanel searchInPanel = new JPanel(new MigLayout("ins r", "[fill,grow]"));
    searchInPanel.setBorder(FormUtils.titledBorder("Search In"));
    searchInPanel.add(whereURL);
    searchInPanel.add(whereRequestHeader);
    searchInPanel.add(whereRequestBody);
    searchInPanel.add(whereResponseHeader);
    searchInPanel.add(whereResponseBody);

    contentPane.add(searchInPanel, "growx");

    // Next is the platform menu shortcut plus G; the tooltip spells out the modifier and key text,
    // and the same stroke is bound on the root pane below.
    final KeyStroke nextKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    final CharlesAction nextAction = new CharlesAction("Next", null, "Next (" + InputEvent.getModifiersExText(nextKey.getModifiers()) + KeyEvent.getKeyText(nextKey.getKeyCode()) + ")") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        nextHit();
      }
    };
    // Previous adds Shift to the Next shortcut.
    final KeyStroke previousKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
    final CharlesAction previousAction = new CharlesAction("Previous", null, "Previous (" + InputEvent.getModifiersExText(previousKey.getModifiers()) + KeyEvent.getKeyText(previousKey.getKeyCode()) + ")") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        previousHit();
      }
    };

    statusLabel = new JLabel("");

    nextButton = new JButton(nextAction);
    previousButton = new JButton(previousAction);
    // Next and Previous start disabled; search disables them again, along with Find, while a run
    // is in progress.
    nextButton.setEnabled(false);
    previousButton.setEnabled(false);

    findButton = new JButton("Find");
    final JButton cancelButton = new JButton("Cancel");

    contentPane.add(statusLabel, "split 5,growx");
    contentPane.add(nextButton, "wmin button");
    contentPane.add(previousButton, "wmin button");
    contentPane.add(cancelButton, "tag cancel");
    contentPane.add(findButton, "tag ok,gaptop u,gapbottom u");

    nextButton.addActionListener(new ResetListener(this));
    previousButton.addActionListener(new PreviousListener(this));
    cancelButton.addActionListener(new HideDialogListener(this));
    findButton.addActionListener(new SearchFieldListener(this));

    hitsTreeModel = new SearchResultTree(session);
    // Labels come from the model whenever it implements LabelProvider, so the hit tree shows the
    // model's own text, not each node's toString.
    tree = new JTree(hitsTreeModel) {
      @Override
      public String convertValueToText(final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        if (treeModel instanceof LabelProvider) {
          return ((LabelProvider) treeModel).getLabel(value, selected, expanded, leaf, row, hasFocus);
        }
        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
      }
    };
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    tree.setCellRenderer(new SessionTreeCellRenderer());
    tree.addTreeExpansionListener(new TreeExpansionHandler());
    tree.addMouseListener(new HitsMouseListener(this));
    contentPane.add(new JScrollPane(tree), "push,grow");

    // Pressing Enter in the dialog triggers Find.
    getRootPane().setDefaultButton(findButton);

    // Both bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcuts work whichever
    // control in the dialog has focus.
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(nextKey, "next");
    getRootPane().getActionMap().put("next", nextAction);
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(previousKey, "previous");
    getRootPane().getActionMap().put("previous", previousAction);

    final KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
    final AdvancedFindDialogClosure13 closeAction = new AdvancedFindDialogClosure13(this);
    // On the Mac the menu shortcut plus W also closes the dialog, besides Escape.
    if (AMFRPC.isMac()) {
      getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "close");
    }
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKey, "close");
    getRootPane().getActionMap().put("close", closeAction);
    // The tree gets its own Escape binding to the same close action, so Escape also closes the
    // dialog while the tree has focus.
    tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKey, "escape");
    tree.getActionMap().put("escape", closeAction);

    // Enter on the focused tree opens the hit; this binding is only active while the tree itself
    // has focus.
    tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
    tree.getActionMap().put("open", new AdvancedFindDialogClosure14(this, owner));

    pack();
    // Grows the packed size by 100 pixels in width and 30 in height, then offsets the dialog 20
    // pixels right and down from the owner window.
    setSize(getWidth() + 100, getHeight() + 30);
    ResultListDialogs.fixMinimumSize(this);
    setResizable(true);
    setLocation((int) owner.getLocation().getX() + 20, (int) owner.getLocation().getY() + 20);
  }

  /**
   * The combo's selected item is a SearchDescription when picked from history and a plain String
   * when typed, so both cases are read. The Search In boxes are ORed into a bitmask: URL plus
   * request header alone gives 16 | 1 = 17. Scope falls through to PATH when neither Session nor
   * Selection is selected.
   */
  final FindOptions getOptions() {
    final Object selectedItem = input.getSelectedItem();
    final String text;
    if (selectedItem instanceof SearchDescription) {
      text = ((SearchDescription) selectedItem).getSearchText();
    } else {
      text = (String) selectedItem;
    }
    int where = 0;
    if (whereRequestHeader.isSelected()) {
      where |= FindOptions.REQUEST_HEADER;
    }
    if (whereRequestBody.isSelected()) {
      where |= FindOptions.REQUEST_BODY;
    }
    if (whereResponseHeader.isSelected()) {
      where |= FindOptions.RESPONSE_HEADER;
    }
    if (whereResponseBody.isSelected()) {
      where |= FindOptions.RESPONSE_BODY;
    }
    if (whereURL.isSelected()) {
      where |= FindOptions.REQUEST_URL;
    }
    FindOptions.Scope scope;
    if (scopeSession.isSelected()) {
      scope = FindOptions.Scope.SESSION;
    } else if (scopeSelection.isSelected()) {
      scope = FindOptions.Scope.SELECTION;
    } else {
      scope = FindOptions.Scope.PATH;
    }

    return new FindOptions(caseSensitive.isSelected(), wholeWords.isSelected(), regEx.isSelected(), where, text, scope, path.getText());
  }

  /**
   * Reverses getOptions for every control except the search text: each Search In box is ticked
   * when its bit is set in getWhere, and the matching scope button is selected.
   */
  private void setOptions(final FindOptions findOptions) {
    regEx.setSelected(findOptions.isRegEx());
    caseSensitive.setSelected(findOptions.isCaseSensitive());
    wholeWords.setSelected(findOptions.isWholeWords());

    whereRequestHeader.setSelected((findOptions.getWhere() & FindOptions.REQUEST_HEADER) != 0);
    whereRequestBody.setSelected((findOptions.getWhere() & FindOptions.REQUEST_BODY) != 0);
    whereResponseHeader.setSelected((findOptions.getWhere() & FindOptions.RESPONSE_HEADER) != 0);
    whereResponseBody.setSelected((findOptions.getWhere() & FindOptions.RESPONSE_BODY) != 0);
    whereURL.setSelected((findOptions.getWhere() & FindOptions.REQUEST_URL) != 0);

    switch (findOptions.getScope()) {
      case PATH:
        scopePath.setSelected(true);
        break;
      case SELECTION:
        scopeSelection.setSelected(true);
        break;
      case SESSION:
        scopeSession.setSelected(true);
        break;
    }
    path.setText(findOptions.getPath());
  }

  @Override
  public void setVisible(final boolean b) {
    super.setVisible(b);
    if (b) {
      input.getEditor().selectAll();
    }
  }

  /**
   * Switches to Path scope with the given path and drops any earlier results and status, so stale
   * hits are not shown against the new scope.
   */
  public void setPath(final String path) {
    scopePath.setSelected(true);
    this.path.setText(path);
    hitsTreeModel.clear();
    statusLabel.setText("");
  }

  /**
   * Both SESSION and PATH scopes search from the whole session, with the path text carried in the
   * options; only SELECTION starts from the frame's selected node. Find, Next and Previous are
   * disabled and a wait cursor is shown before the launcher runs. A RuntimeException from the
   * launch is reported through the context's error method, not thrown to the caller.
   */
  public void search(final FindOptions options) {
    hitsTreeModel.clear();

    final ModelNode searchRoot;
    if (options.getScope() == FindOptions.Scope.SESSION) {
      searchRoot = sessionFrame.getSession();
    } else {
      if (options.getScope() == FindOptions.Scope.PATH) {
        searchRoot = sessionFrame.getSession();
      } else {
        searchRoot = sessionFrame.getSelectedModelNode();
      }
    }

    statusLabel.setText("Searching\u2026");
    nextButton.setEnabled(false);
    previousButton.setEnabled(false);
    findButton.setEnabled(false);

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      new SearchLauncher(callback, options, searchRoot).runSearch();
    } catch (RuntimeException e) {
      CharlesContext.getInstance().error(e.getMessage());
    }
  }

  public static final int MAX_HISTORY = 50;

  /**
   * Keeps the combo as a most-recent-first history with no repeated FindOptions. If the options
   * already sit at index 0 nothing changes; elsewhere the old entry is removed, first swapping the
   * selection to its plain text if it was selected, and i-- rechecks the item that slid into that
   * slot. The new entry goes to the front, and a 51st item is dropped from the end to keep
   * MAX_HISTORY at 50.
   */
  private void addHistory(final FindOptions fo, final int resultCount) {
    for (int i = 0; i < input.getItemCount(); i++) {
      final SearchDescription description = input.getItemAt(i);
      if (description.getOptions().equals(fo)) {
        if (i == 0) {
          return;
        }
        if (input.getSelectedIndex() == i) {
          input.setSelectedItem(description.getSearchText());
        }
        input.removeItemAt(i);
        i--;
      }
    }
    input.insertItemAt(new SearchDescription(fo, resultCount), 0);
    if (input.getItemCount() > MAX_HISTORY) {
      input.removeItemAt(input.getItemCount() - 1);
    }
  }

  /**
   * Shows the owner window, brings the session frame forward and selects the hit in it; nothing
   * happens when there is no session frame.
   */
  private void selectHit(final ModelNodeHit hit) {
    if (sessionFrame != null) {
      owner.setVisible(true);
      owner.bringToFront(sessionFrame);
      sessionFrame.select(hit);
    }
  }

  /**
   * Advances the hits tree selection and mirrors it in the session; when nextHit finds nothing the
   * session selection is left alone.
   */
  public void findNext() {
    final ModelNodeHit hit = nextHit();
    if (hit != null) {
      selectHit(hit);
    }
  }

  /**
   * Walks from the current selection, or from the root when nothing is selected, until it reaches
   * a leaf, which is taken as the next hit. Each visit to the root path is counted, and a second
   * visit means the walk has gone all the way round, so it returns null instead of looping
   * forever. The found leaf is selected, scrolled into view and focused.
   */
  final ModelNodeHit nextHit() {
    final TreeModel model = tree.getModel();
    TreePath src = tree.getSelectionPath();
    if (src == null) {
      src = new TreePath(model.getRoot());
    }
    int rootsEncountered = 0;
    do {
      if (src.getParentPath() == null) { // root
        rootsEncountered++;
        if (rootsEncountered > 1) {
          return null;
        }
      }
      src = nextPath(model, src);
    } while (!model.isLeaf(src.getLastPathComponent()));
    tree.setSelectionPath(src);
    tree.scrollPathToVisible(src);
    tree.requestFocusInWindow();
    return (ModelNodeHit) src.getLastPathComponent();
  }

  /**
   * Gives the path after oldPath in depth-first order: the first child if there is one, otherwise
   * the next sibling of the nearest ancestor that has one. If no ancestor has a later sibling the
   * walk wraps to the root path.
   */
  private static TreePath nextPath(final TreeModel model, final TreePath oldPath) {
    final Object lastPathComponent = oldPath.getLastPathComponent();
    if (model.getChildCount(lastPathComponent) > 0) {
      return oldPath.pathByAddingChild(model.getChild(lastPathComponent, 0));
    }
    TreePath parentPath = oldPath.getParentPath();
    Object child = lastPathComponent;
    while (parentPath != null) {
      final Object parentComponent = parentPath.getLastPathComponent();
      final int childIndex = model.getIndexOfChild(parentComponent, child);
      if (childIndex + 1 < model.getChildCount(parentComponent)) {
        return parentPath.pathByAddingChild(model.getChild(parentComponent, childIndex + 1));
      }
      child = parentComponent;
      parentPath = parentPath.getParentPath();
    }
    return new TreePath(model.getRoot());
  }

  /**
   * Previous counterpart of findNext: moves the tree selection back and selects that hit in the
   * session, or does nothing if none is found.
   */
  public void findPrevious() {
    final ModelNodeHit hit = previousHit();
    if (hit != null) {
      selectHit(hit);
    }
  }

  /**
   * Same loop and root counter as nextHit, stepping with previousPath instead, so it also returns
   * null after passing the root twice.
   */
  final ModelNodeHit previousHit() {
    final TreeModel model = tree.getModel();
    TreePath src = tree.getSelectionPath();
    if (src == null) {
      src = new TreePath(model.getRoot());
    }
    int rootsEncountered = 0;
    do {
      if (src.getParentPath() == null) { // root
        rootsEncountered++;
        if (rootsEncountered > 1) {
          return null;
        }
      }
      src = previousPath(model, src);
    } while (!model.isLeaf(src.getLastPathComponent()));
    tree.setSelectionPath(src);
    tree.scrollPathToVisible(src);
    tree.requestFocusInWindow();
    return (ModelNodeHit) src.getLastPathComponent();
  }

  /**
   * Steps into the last child when the node has children, otherwise to the preceding sibling of
   * the nearest ancestor that has one. With no such sibling the walk wraps to the root path.
   */
  private static TreePath previousPath(final TreeModel model, final TreePath oldPath) {
    final Object lastPathComponent = oldPath.getLastPathComponent();
    if (model.getChildCount(lastPathComponent) > 0) {
      return oldPath.pathByAddingChild(model.getChild(lastPathComponent, model.getChildCount(lastPathComponent) - 1));
    }
    TreePath parentPath = oldPath.getParentPath();
    Object child = lastPathComponent;
    while (parentPath != null) {
      final Object parentComponent = parentPath.getLastPathComponent();
      final int childIndex = model.getIndexOfChild(parentComponent, child);
      if (childIndex > 0) {
        return parentPath.pathByAddingChild(model.getChild(parentComponent, childIndex - 1));
      }
      child = parentComponent;
      parentPath = parentPath.getParentPath();
    }
    return new TreePath(model.getRoot());
  }

  @Override
  public void modelDescendantAdded(final ModelEvent modelEvent) {
  }

  /**
   * The removed node and its former parent are handed to ShowHitsTask, which runs later on the
   * Swing event thread.
   */
  @Override
  public void modelDescendantRemoved(final ModelEvent modelEvent) {
    final ModelNode oldParent = (ModelNode) modelEvent.getSource();
    final ModelNode old = modelEvent.getSubject();
    SwingUtilities.invokeLater(new ShowHitsTask(this, oldParent, old));
  }

  @Override
  public void modelDescendantChanged(final ModelEvent modelEvent) {
  }

  /**
   * Direct-child events are routed to the descendant handlers, so a child and a deeper descendant
   * are treated the same way.
   */
  @Override
  public void modelChildAdded(final ModelEvent modelEvent) {
    modelDescendantAdded(modelEvent);
  }

  @Override
  public void modelChildRemoved(final ModelEvent modelEvent) {
    modelDescendantRemoved(modelEvent);
  }

  @Override
  public void modelChanged(final ModelEvent modelEvent) {
    modelDescendantChanged(modelEvent);
  }

}
