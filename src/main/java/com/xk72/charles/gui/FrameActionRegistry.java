/*
 * Holds the frame-level menu actions and the View menu as fixed instances and hands them out by
 * string key, so each command has one shared action. getAction and getMenu map keys to these
 * fields and return null for unknown keys. registerSwitchListener accepts a listener only when it
 * is the frame's currently selected frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.actions.ActionRegistry;
import com.xk72.charles.gui.actions.ActionSwitchListener;
import com.xk72.charles.gui.actions.DelegatingAction;
import com.xk72.charles.gui.actions.SwitchingMenu;
import com.xk72.charles.gui.menus.ViewMenu;

public class FrameActionRegistry
implements ActionRegistry {
    /**
     * Each action carries a menu label and a description; because the fields are final, every
     * lookup of a key returns the same instance.
     */
    public final DelegatingAction structureAction = new DelegatingAction("Structure", "Switch to Structure view");
    public final DelegatingAction sequenceAction = new DelegatingAction("Sequence", "Switch to Sequence view");
    public final DelegatingAction clearSessionAction = new DelegatingAction("Clear Session", "Clear the current Session");
    public final DelegatingAction saveSessionAction = new DelegatingAction("Save Session", "Save the current Session");
    public final DelegatingAction saveSessionAsAction = new DelegatingAction("Save Session As…", "Save the current Session in a new file");
    public final DelegatingAction exportSessionAction = new DelegatingAction("Export Session…", "Export the current Session");
    public final DelegatingAction closeSessionAction = new DelegatingAction("Close Session", "Close the current Session");
    public final DelegatingAction findAction = new DelegatingAction("Find…", "Find text in the current Session");
    public final DelegatingAction findNextAction = new DelegatingAction("Find Next", "Go to next search result");
    public final DelegatingAction findPreviousAction = new DelegatingAction("Find Previous", "Go to previous search result");
    public final DelegatingAction composeAction = new DelegatingAction("Compose…", "Compose a new request based on the selection");
    public final DelegatingAction composeNewAction = new DelegatingAction("Compose New…", "Compose a new request");
    public final DelegatingAction repeatAction = new DelegatingAction("Repeat", "Repeat selected requests");
    public final DelegatingAction advancedRepeatAction = new DelegatingAction("Repeat Advanced…", "Repeat selected requests with options");
    public final DelegatingAction validateAction = new DelegatingAction("Validate", "Validate selected responses");
    public final DelegatingAction publishGistAction = new DelegatingAction("Publish Gist", "Publish selected requests and responses as a Gist");
    public final ViewMenu viewMenu = new ViewMenu("View");
    /**
     * Read only by registerSwitchListener, to fetch the selected frame.
     */
    private final CharlesFrame frame;

    public FrameActionRegistry(CharlesFrame charlesFrame0)
    {
        this.frame = charlesFrame0;
    }

    /**
     * Keys are compared with ==, which matches only the identical String object; the language
     * interns equal string literals, so callers passing the same literal constants reach their
     * branch. Several keys differ from the label, e.g. "repeatTransactionAction" returns
     * repeatAction and "publishTransactionAction" returns publishGistAction. Any other key,
     * including null, falls through to null.
     */
    @Override
    public final DelegatingAction getAction(String s0)
    {
        if (s0 == "save") {
            return this.saveSessionAction;
        }
        if (s0 == "saveas") {
            return this.saveSessionAsAction;
        }
        if (s0 == "close") {
            return this.closeSessionAction;
        }
        if (s0 == "structure") {
            return this.structureAction;
        }
        if (s0 == "sequence") {
            return this.sequenceAction;
        }
        if (s0 == "clear") {
            return this.clearSessionAction;
        }
        if (s0 == "export") {
            return this.exportSessionAction;
        }
        if (s0 == "find") {
            return this.findAction;
        }
        if (s0 == "findNext") {
            return this.findNextAction;
        }
        if (s0 == "findPrevious") {
            return this.findPreviousAction;
        }
        if (s0 == "compose") {
            return this.composeAction;
        }
        if (s0 == "composeNew") {
            return this.composeNewAction;
        }
        if (s0 == "repeatTransactionAction") {
            return this.repeatAction;
        }
        if (s0 == "advancedRepeatTransactionAction") {
            return this.advancedRepeatAction;
        }
        if (s0 == "validateTransactionAction") {
            return this.validateAction;
        }
        if (s0 == "publishTransactionAction") {
            return this.publishGistAction;
        }
        return null;
    }

    /**
     * Only the "view" key, matched by identity as in getAction, yields a menu; every other key
     * gets null.
     */
    @Override
    public final SwitchingMenu getMenu(String s0)
    {
        return (SwitchingMenu)(s0 == "view" ? this.viewMenu : null);
    }

    /**
     * Returns true only when the given listener is the same object as the frame's selected frame;
     * any other listener gets false.
     */
    @Override
    public final boolean registerSwitchListener(ActionSwitchListener actionSwitchListener0)
    {
        return actionSwitchListener0 == this.frame.getSelectedFrame() ? true : false;
    }
}
