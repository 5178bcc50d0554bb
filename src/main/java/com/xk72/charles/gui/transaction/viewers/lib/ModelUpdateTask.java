package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Hands finished viewer content to the loader's viewer together with the loader's transaction.
 */
final class ModelUpdateTask implements Runnable {

    private ViewerContent content;
    private ViewerContentLoader treeModel;

    ModelUpdateTask(final ViewerContentLoader treeModel, final ViewerContent content) {
        this.treeModel = treeModel;
        this.content = content;
    }

    /**
     * Posted as a Runnable, so setViewer runs on whichever thread executes this task.
     */
    @Override
    public final void run() {
        treeModel.viewer.setViewer(treeModel.transaction, content);
    }
}
