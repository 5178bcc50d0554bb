/*
 * Hosts a transaction body viewer in a panel whose center holds a shared scroll pane, and shows
 * content built by a subclass's createViewer. showTransaction(Transaction, int) clears the panel
 * and, under lock, records a RenderTask as pendingTask and queues it and a DebouncedTask on two
 * single-thread executors. setViewer installs content: it moves registered mouse listeners onto it
 * and docks its toolbar, label and status components. Search hits that arrive while a task is
 * pending wait in pendingHit until content for the matching transaction is installed.
 * showTransaction(Transaction) saves each transaction's scroll position and tree table state, and
 * refreshTransaction restores them.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.TransactionLabel;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.lib.UnitAwareFormatter;
import com.xk72.charles.lib.ValueFormatter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEventStatus;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.xk72.charles.gui.transaction.viewers.RefreshableTransactionViewer;

public abstract class AbstractScrollPaneTransactionViewer<@NonNull V extends ViewerContent> extends AbstractBodyViewer implements RefreshableTransactionViewer {
  private static final Logger logger = LoggerFactory.getLogger(AbstractScrollPaneTransactionViewer.class);

  /**
   * Outer container returned by getComponent; its center holds either the shared scroll pane or a
   * full-view component, with toolbar, label and status components docked around it.
   */
  private final @NonNull JComponent panel;
  private final JScrollPane scrollPane;
  /**
   * Set when the content's own component is a JScrollPane or JSplitPane and has replaced
   * scrollPane in the panel; null while scrollPane is showing.
   */
  private JComponent fullViewComponent;
  /**
   * Docked components of the current content, tracked so removeAuxComponents can take them out
   * before other content is shown.
   */
  private JComponent northComponent;
  private JComponent southComponent;
  private JComponent northLabel;
  /**
   * Viewport positions saved by showTransaction(Transaction) for refreshTransaction; weak keys let
   * an entry disappear once its transaction is no longer referenced elsewhere.
   */
  private final Map<Transaction, Point> viewPositions = new WeakHashMap<>();

  /**
   * toggleSearch and getPopupMenu cast currentViewer to this type and treat content of any other
   * type as absent.
   */
  private final @NonNull Class<V> viewerClass;

  private FormUtils formUtils;

  private final ValueFormatter sizeFormatter = new UnitAwareFormatter();

  /**
   * Most recent render task, set under lock by showTransaction; while it is non-null, showHit
   * defers hits instead of revealing them at once.
   */
  Runnable pendingTask;
  final Object lock = new Object();

  /**
   * Volatile so a hit written by showHit is seen by whichever thread later runs setViewer.
   */
  private volatile ModelNodeHit pendingHit;

  private @Nullable ViewerContent currentViewer;

  /**
   * Each executor has at most one thread and an unbounded queue, so its tasks run one at a time in
   * submission order; an idle thread ends after 60 seconds.
   */
  private final ExecutorService renderExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
  private final ExecutorService postExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

  /**
   * Set by showLoading and reset by setViewer, so the loading panel is built only once per content
   * change.
   */
  private boolean loadingShown = false;

  /**
   * Listeners added through addViewerMouseListener; setViewer moves all of them from the old
   * content component to the new one.
   */
  private List<MouseListener> mouseListeners = new ArrayList<>();

  public AbstractScrollPaneTransactionViewer(final @NonNull Class<V> viewerClass) {
    this.viewerClass = viewerClass;
    // The panel is transparent and starts with only the shared scroll pane docked in its center.
    panel = new JPanel(FormUtils.createLayout("ins 0", null, "0", true));
    panel.setOpaque(false);
    scrollPane = new AbstractScrollPaneTransactionViewerClosure(this);
    UIUtils.styleScrollPane(this.scrollPane);

    panel.add(scrollPane, "dock center");
  }

  @Override
  protected void finalize() throws Throwable {
    // shutdown lets each executor finish the tasks already queued, after which its worker thread
    // ends.
    this.postExecutor.shutdown();
    this.renderExecutor.shutdown();
    super.finalize();
  }

  // Drops a full-view component and puts the shared scroll pane back in place.
  private void notifyListeners() {
    // Does nothing while scrollPane is installed; removeAll also detaches any docked toolbar,
    // label or status component.
    if (this.fullViewComponent != null) {
      this.fullViewComponent = null;
      this.panel.removeAll();
      this.panel.add(scrollPane, "dock center");
    }
  }

  /**
   * Takes out the components docked for the previous content, so setViewer and showLoading can add
   * fresh ones without duplicates.
   */
  private void removeAuxComponents() {
    if (this.northComponent != null) {
      panel.remove(this.northComponent);
      this.northComponent = null;
    }
    if (this.southComponent != null) {
      panel.remove(this.southComponent);
      this.southComponent = null;
    }
    if (this.northLabel != null) {
      panel.remove(this.northLabel);
      this.northLabel = null;
    }
  }

  @Override
  public final void clear() {
    // Restores scrollPane if a full view was showing, then empties its viewport and row header.
    this.notifyListeners();
    this.scrollPane.setViewportView(null);
    this.scrollPane.setRowHeaderView(null);
  }

  @Override
  public void addViewerMouseListener(@NonNull MouseListener mouseListener) {
    // Stored so content shown later gets this listener too, and attached at once to the content
    // already shown.
    mouseListeners.add(mouseListener);

    ViewerContent contentViewer = currentViewer;

    if (contentViewer != null) {
      contentViewer.getComponent().addMouseListener(mouseListener);
    }
  }

  @Override
  public final @NonNull JComponent getComponent() {
    return this.panel;
  }

  @Override
  public final void showTransaction(final @NonNull Transaction t, final int contentType) {
    // Holding lock makes recording pendingTask and queuing both tasks a single step with respect
    // to showHit's check.
    synchronized (this.lock) {
      RenderTask renderTask = new RenderTask(this, t, contentType);
      DebouncedTask postRender = new DebouncedTask(this, renderTask);

      pendingTask = renderTask;
      this.clear();
      // Because both executors are single-threaded, successive renders and their DebouncedTasks
      // each run in the order they were requested.
      renderExecutor.execute(renderTask);
      postExecutor.execute(postRender);
    }
  }

  @Override
  public final void showHit(final @NonNull ModelNodeHit hit) {
    synchronized (this.lock) {
      // While a render is pending, the hit is kept for setViewer to reveal once matching content
      // is installed; a later hit overwrites an earlier one.
      if (pendingTask != null) {
        pendingHit = hit;
        return;
      }
    }

    // Runs outside lock against whatever content is current, and does nothing if there is none.
    revealHit(hit);
  }

  @Override
  public final boolean toggleSearch(boolean enable) {
    // A refusal from the base class wins; if no content of type V is shown, search is allowed;
    // otherwise the isEnabled hook decides, and by default it returns true.
    if (!super.toggleSearch(enable)) {
      return false;
    }

    ViewerContent viewer = currentViewer;
    if (viewer == null || !viewerClass.isInstance(viewer)) {
      return true;
    }

    return isEnabled(enable, viewerClass.cast(viewer));
  }

  @Override
  public final TransactionViewerPopupMenu getPopupMenu() {
    // Returns null when nothing of type V is shown, so no popup menu is offered.
    ViewerContent viewer = currentViewer;
    if (viewer == null || !viewerClass.isInstance(viewer)) {
      return null;
    }
    return createPopupMenu(viewerClass.cast(viewer));
  }

  protected TransactionViewerPopupMenu createPopupMenu(@NonNull V viewer) {
    return new TransactionViewerPopupMenu(viewer.getPopupContext());
  }

  /**
   * Hook that lets subclasses refuse search for particular content; toggleSearch calls it only
   * after the base class has agreed.
   */
  protected boolean isEnabled(boolean enable, @NonNull V viewer) {
    return true;
  }

  private void revealHit(@NonNull ModelNodeHit hit) {
    ViewerContent viewer = this.currentViewer;
    
    if (viewer != null) {
      viewer.selectHit(hit);
    }
  }

  /**
   * Turns any failure into error content: a TransactionViewerException shows its own message and
   * is logged only if it has a cause, while other exceptions show a parse error.
   */
  private @Nullable ViewerContent renderViewer(@NonNull Transaction transaction, int contentType) {
    try {
      return createViewer(transaction, contentType);
    }
    catch (TransactionViewerException e) {
      if (e.getCause() != null) {
        logger.warn("Failed to render {}: {}", transaction, e.getMessage(), e.getCause());
      }
      return errorViewer(transaction, contentType, e.getMessage());
    }
    catch (Exception ex) {
      String errorMessage = "Failed to parse data (" + ex + ")";

      long reportedSize = 0;
      if (transaction.getResponseHeader() != null) {
        reportedSize = transaction.getResponseHeader().getLongField("Content-Length");
      }
      long sizeDownloaded = transaction.getResponseSize();

      // For example, with Content-Length 2048, 1024 bytes received and an EOFException, this gives
      // the waiting message while a body is still arriving, or otherwise the incomplete-data
      // message; other exceptions are logged instead.
      if (ex instanceof EOFException && sizeDownloaded < reportedSize) {
        if (transaction.getStatus() == ProxyEventStatus.RECEIVING_REQUEST_BODY || transaction.getStatus() == ProxyEventStatus.RECEIVING_RESPONSE_BODY) {
          errorMessage = "Please wait\u2026 Downloaded " + sizeFormatter.formatBytes(sizeDownloaded) + " of " + sizeFormatter.formatBytes(reportedSize) + ".";
        }
        else {
          errorMessage = "Data is incomplete (" + sizeFormatter.formatBytes(sizeDownloaded) + " of " + sizeFormatter.formatBytes(reportedSize) + "). Please check the recording limits in the Recording Settings.";
        }
      }
      else {
        logger.warn(ex.toString(), ex);
      }
      return errorViewer(transaction, contentType, errorMessage);
    }
  }

  /**
   * Detaches the mouse listeners from the previous content before replacing it; a null
   * viewerContent only clears the viewer.
   */
  protected final void setViewer(Transaction transaction, ViewerContent viewerContent) {
    if (this.currentViewer != null) {
      for (MouseListener mouseListener : mouseListeners) {
        currentViewer.getComponent().removeMouseListener(mouseListener);
      }
    }
    loadingShown = false;
    this.currentViewer = viewerContent;

    if (viewerContent != null) {
      JComponent component = viewerContent.getComponent();

      for (MouseListener mouseListener : mouseListeners) {
        component.addMouseListener(mouseListener);
      }

      // Components that scroll or split on their own replace scrollPane in the panel rather than
      // being nested inside it.
      if (component instanceof JScrollPane || component instanceof JSplitPane) {
        this.panel.removeAll();
        this.panel.add(component, "dock center");
        this.fullViewComponent = component;
        this.panel.validate();
      }
      else {
        // Puts scrollPane back if the previous content had replaced it.
        if (this.fullViewComponent != null) {
          this.notifyListeners();
        }
        this.scrollPane.setViewportView(component);
        this.scrollPane.setRowHeaderView(viewerContent.getHeaderComponent());
        this.scrollPane.setColumnHeaderView(viewerContent.getFooterComponent());
      }

      // Removes the previous content's toolbar, label and status components before docking the new
      // ones.
      this.removeAuxComponents();
      JComponent toolbar = viewerContent.getToolbarComponent();
      if (toolbar != null) {
        this.panel.add(toolbar, "dock north, gap 10 10 r r");
        this.northComponent = toolbar;
      }

      String label = viewerContent.getLabel();
      if (label !=null) {
        JLabel northLabelComponent = new JLabel(label);
        this.panel.add(northLabelComponent, "dock north, gap 10 10 r r");
        this.northLabel = northLabelComponent;
      }

      JComponent south = viewerContent.getStatusComponent();
      if (south != null) {
        this.panel.add(south, "dock south, gap 10 10 0 r");
        this.southComponent = south;
      }

      // New content starts scrolled to the top left, whichever scroll pane shows it; a split-pane
      // full view is left as it is.
      JComponent view = this.fullViewComponent;
      if (view != null) {
        if (this.fullViewComponent instanceof JScrollPane) {
          ((JScrollPane) view).getViewport().setViewPosition(new Point(0, 0));
        }
      }
      else {
        this.scrollPane.getViewport().setViewPosition(new Point(0, 0));
      }

      viewerContent.onHidden();
      
      // A deferred hit is revealed and cleared only when its node is this same transaction object;
      // a hit for another transaction stays pending.
      ModelNodeHit hit = this.pendingHit;

      if (hit != null) {
        if (hit.getNode() == transaction) {
          this.revealHit(hit);
          this.pendingHit = null;
        }
      }

    }
    else {
      clear();
    }
  }

  /**
   * Shows an indeterminate progress bar in place of the content until setViewer runs; repeated
   * calls before then do nothing.
   */
  protected final void showLoading() {
    if (loadingShown) {
      return;
    }
    loadingShown = true;

    final JPanel loading = new JPanel(new MigLayout("wrap,align center,fillx,filly", "[]"));

    JProgressBar progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    loading.add(progressBar);


    JComponent view = this.fullViewComponent;
    if (view != null) {
      // The loading panel always goes into scrollPane, so any full-view component is removed
      // first.
      this.notifyListeners();
    }
    this.scrollPane.setViewportView(loading);
    this.scrollPane.setRowHeaderView(null);
    this.scrollPane.setColumnHeaderView(null);
    this.removeAuxComponents();
  }

  protected abstract @Nullable V createViewer(@NonNull Transaction transaction, int contentType) throws TransactionViewerException;

  /**
   * A null message gives null content, which setViewer treats as a request to clear.
   */
  private static ViewerContent errorViewer(@NonNull Transaction transaction, int contentType, @Nullable String errorMessage) {
    if (errorMessage != null) {
      return new TransactionLabel(transaction, contentType, errorMessage);
    }
    return null;
  }

  @Override
  public final void refreshTransaction(Transaction t) {
    // Restores only transactions whose position was saved by showTransaction(Transaction); tree
    // table state is restored only if a FormUtils was created while saving.
    Point point = this.viewPositions.get(t);
    if (point != null) {
      if (this.scrollPane.getViewport() != null) {
        this.scrollPane.getViewport().setViewPosition(point);
        Component view = this.scrollPane.getViewport().getView();
        if (view != null) {
          if (view instanceof JTreeTable) {
            if (this.formUtils != null) {
              this.formUtils.restoreState(t, (JTreeTable) view);
            }
          }
        }
      }
    }
  }

  @Override
  public final void showTransaction(Transaction t) {
    // Saves the scroll offset of scrollPane and, for a tree table view, its tree state, so
    // refreshTransaction can restore them for the same transaction; FormUtils is created on first
    // use.
    if (this.scrollPane.getViewport() != null) {
      Point viewPosition = this.scrollPane.getViewport().getViewPosition();
      this.viewPositions.put(t, viewPosition);

      Component view = this.scrollPane.getViewport().getView();
      if (view != null) {
        if (view instanceof JTreeTable) {
          if (this.formUtils == null) {
            this.formUtils = new FormUtils();
          }
          this.formUtils.saveState(t, (JTreeTable) view);
        }
      }
    }
  }
}
