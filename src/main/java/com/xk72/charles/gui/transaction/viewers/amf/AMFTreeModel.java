/*
 * Swing tree-table model that exposes decoded AMF data as a browsable tree. countChildren and
 * createChild must agree on how many children each node kind has and what each index yields.
 * getColumnValue builds those children on demand and caches them per node, so later requests
 * return the same child object. findPath searches depth-first for a given AMF object, which lets a
 * reference be followed to the node it points at.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFCollection;
import com.xk72.amf.AMFExternalizedObject;
import com.xk72.amf.AMFHeaderPart;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFObject;
import com.xk72.amf.AMFRawData;
import com.xk72.amf.AMFRawStream;
import com.xk72.amf.AMFReference;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AmfStream;
import com.xk72.charles.gui.transaction.viewers.lib.BeanProperty;
import com.xk72.charles.gui.transaction.viewers.lib.ListProperty;
import com.xk72.charles.gui.transaction.viewers.lib.MapProperty;
import com.xk72.charles.gui.transaction.viewers.lib.NamedValue;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

public class AMFTreeModel extends PropertyTreeTableModel {
    /**
     * Maps each node to its child array, sized by getChildCount the first time the node is asked
     * for. Entries stay for the life of the model.
     */
    private final Map<Object, Object[]> childrenCache = new HashMap<>();

    public AMFTreeModel(Object root) {
        super(root);
    }

    /**
     * collectPath returns the matching child first and the root last, so the list is reversed into
     * the root-first order TreePath expects. Null means the target was not reached.
     */
    public final TreePath findPath(final Object target) {
        final List<Object> pathObjects;
        if ((pathObjects = this.collectPath(this.getRoot(), target, new HashSet<>())) != null) {
            final Object[] path = new Object[pathObjects.size()];
            for (int i = 0; i < path.length; i++) {
                path[i] = pathObjects.get(pathObjects.size() - i - 1);
            }
            return new TreePath(path);
        }
        return null;
    }

    /**
     * Depth-first search that compares by identity: a child matches when it, its NamedValue
     * contents or its externalized data is the target object. The parents set is shared by the
     * whole search, so a node already entered is never entered again, which stops reference cycles
     * from recursing forever. On a hit the list grows on the way back up, with each level
     * appending its parent.
     */
    private List<Object> collectPath(final Object parent, final Object target, final Set<Object> parents) {
        parents.add(parent);
        final int count = this.getChildCount(parent);
        for (int i = 0; i < count; i++) {
            final Object child = this.getChild(parent, i);
            Object possibleTarget = child;
            if (possibleTarget instanceof NamedValue) {
                possibleTarget = ((NamedValue) possibleTarget).getValue();
            }
            if (possibleTarget != target && possibleTarget instanceof AMFExternalizedObject) {
                possibleTarget = ((AMFExternalizedObject) possibleTarget).getData();
            }
            if (possibleTarget == target) {
                final List<Object> path = new ArrayList<Object>();
                path.add(child);
                path.add(parent);
                return path;
            }
            if (!parents.contains(child)) {
                final List<Object> foundPath;
                if ((foundPath = this.collectPath(child, target, parents)) != null) {
                    foundPath.add(parent);
                    return foundPath;
                }
            }
        }
        return null;
    }

    @Override
    protected String getTypeName(final Object obj) {
        // Checks run in order, so a value matching several types takes the first label. For
        // example, AMFRawStream is tested before AmfStream, and any plain Collection gets an empty
        // type.
        if (obj instanceof AMFObject) {
            return ((AMFObject) obj).getType();
        }
        if (obj instanceof AMFRawStream) {
            return "Stream";
        }
        if (obj instanceof AmfStream) {
            return "Message";
        }
        if (obj instanceof AMFBodyPart) {
            return "Body Part";
        }
        if (obj instanceof AMFHeaderPart) {
            return "Header Part";
        }
        if (obj instanceof Collection) {
            return "";
        }
        return super.getTypeName(obj);
    }

    @Override
    protected Object formatValue(final Object node) {
        final Object ret;
        if (node instanceof AMFTypedObject) {
            ret = ((AMFTypedObject) node).getName();
        } else
        if (node instanceof AMFBodyPart) {
            ret = null;
        } else
        if (node instanceof AMFHeaderPart) {
            ret = null;
        } else
        if (node instanceof AmfStream) {
            ret = null;
        } else
        if (node instanceof AMFCollection) {
            ret = null;
        } else
        if (node instanceof AMFRawData) {
            ret = null;
        } else
        if (node instanceof AMFReference) {
            // A resolved reference shows the formatted value of its target. An unresolved one
            // falls back to the default formatting of the reference itself.
            final AMFObject child;
            if ((child = ((AMFReference) node).getTarget()) != null) {
                ret = this.formatValue(child);
            } else {
                ret = super.formatValue(node);
            }
        } else {
            ret = super.formatValue(node);
        }
        return ret;
    }

    @Override
    protected final Object getColumnValue(final Object node, final int column) {
        // The column argument is used as a child index. Example: the first call for a body part
        // allocates an array of 3 and creates only the requested slot, and a later call for that
        // slot returns the cached object. A null from createChild is not stored, so it is
        // attempted again next time.
        Object[] childDataArray;
        if ((childDataArray = this.childrenCache.get(node)) == null) {
            this.childrenCache.put(node, childDataArray = new Object[this.getChildCount(node)]);
        }
        final Object child;
        if ((child = childDataArray[column]) == null) {
            return childDataArray[column] = this.createChild(node, column);
        }
        return child;
    }

    protected Object createChild(final Object obj, final int column) {
        final Object child;
        // A message maps 0 to Header and 1 to Body, and any other index gives null. Body and
        // header parts map 0 and 1 to fixed bean properties and every higher index to their
        // content.
        if (obj instanceof AmfStream) {
            switch (column) {
                case 0:
                    child = new NamedValue("Header", ((AmfStream) obj).getHeader());
                    break;
                case 1:
                    child = new NamedValue("Body", ((AmfStream) obj).getBody());
                    break;
                default:
                    child = null;
            }
        } else if (obj instanceof AMFBodyPart) {
            switch (column) {
                case 0:
                    child = new BeanProperty("Target", obj, "target");
                    break;
                case 1:
                    child = new BeanProperty("Response", obj, "response");
                    break;
                default:
                    child = new BeanProperty("Content", obj, "data");
                    break;
            }
        } else if (obj instanceof AMFHeaderPart) {
            switch (column) {
                case 0:
                    child = new BeanProperty("Name", obj, "name");
                    break;
                case 1:
                    child = new BeanProperty("Must Understand", obj, "mustUnderstand");
                    break;
                default:
                    child = new BeanProperty("Content", obj, "content");
                    break;
            }
        } else if (obj instanceof AMFMixedArray) {
            boolean propertyNameMutable = true;
            // An externalized object whose data is a collection shows that collection's children
            // in its own place. Otherwise its data is its single child, with an empty name.
            if (obj instanceof AMFExternalizedObject) {
                final Object data;
                if ((data = ((AMFExternalizedObject) obj).getData()) instanceof AMFCollection) {
                    return this.getChild(data, column);
                }
                child = new NamedValue("", data);
            } else {
                // Properties of a typed object whose class definition is not dynamic get names
                // that cannot be edited.
                if (obj instanceof AMFTypedObject) {
                    if (!((AMFTypedObject) obj).getClassDefinition().isDynamic()) {
                        propertyNameMutable = false;
                    }
                }
                final String key;
                final AMFMixedArray array = (AMFMixedArray) obj;
                // The index selects a key by position in getKeysInOrder, so rows follow that key
                // order.
                key = (String) array.getKeysInOrder().get(column);
                child = new MapProperty(key, (AMFMixedArray) obj, propertyNameMutable);
            }
        } else
        if (obj instanceof List) {
            child = new ListProperty("[" + column + "]", (List) obj, column);
        } else
        if (obj instanceof AMFReference) {
            child = this.getChild(((AMFReference) obj).getTarget(), column);
        } else {
            child = null;
        }
        return child;
    }

    /**
     * Counts must match the indexes createChild handles: 2 for a message, 3 for body and header
     * parts, the collection size, or the target's count for a reference. An externalized object
     * wrapping a collection of 4 reports 4, and one wrapping any other value reports 1. An
     * unresolved reference has no children.
     */
    @Override
    protected int countChildren(final Object obj) {
        final int ret;
        if (obj instanceof AmfStream) {
            ret = 2;
        } else
        if (obj instanceof AMFBodyPart) {
            ret = 3;
        } else
        if (obj instanceof AMFHeaderPart) {
            ret = 3;
        } else
        if (obj instanceof AMFCollection) {
            if (obj instanceof AMFExternalizedObject) {
                final Object data;
                if ((data = ((AMFExternalizedObject) obj).getData()) instanceof AMFCollection) {
                    ret = this.getChildCount(data);
                } else {
                    ret = 1;
                }
            } else {
                ret = ((AMFCollection) obj).size();
            }
        } else
        if (obj instanceof Collection) {
            ret = ((Collection) obj).size();
        } else
        if (obj instanceof AMFReference) {
            final AMFObject target;
            if ((target = ((AMFReference) obj).getTarget()) != null) {
                ret = this.getChildCount(target);
            } else {
                ret = 0;
            }
        } else {
            ret = 0;
        }
        return ret;
    }
}
