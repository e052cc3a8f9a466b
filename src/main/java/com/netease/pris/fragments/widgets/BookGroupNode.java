/*
 * Wraps one shelf item or group as a tree node for a grouped book list. It mirrors the item's
 * children as child nodes and keeps view state such as expansion, check, selection and marking.
 * The three-argument constructor fully builds a node: it reads the item's children, computes their
 * lowest order and zone type, then wraps each child in a lighter node whose parent link points
 * back. Merge, add and move operations hand the data change to DataCenter and then reread the
 * children list from the returned or current item. Only the merge methods also rebuild child nodes
 * and the minimum order.
 */
package com.netease.pris.fragments.widgets;

import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BookGroupNode implements TreeNode{
    private boolean expanded;
    private boolean marked;
    private boolean flagged;
    /**
     * Stays -1 unless the depth constructor or setDepth sets it.
     */
    private int depth = -1;
    private int index;
    /**
     * Lowest Book order among the children, or 0 when there are none; refreshed by
     * computeMinOrder.
     */
    private int minOrder;
    /**
     * Zone type taken from the first child at construction, or 0 with no children; setZoneType
     * overwrites it along with every child book.
     */
    private int zoneType;

    private IGroupable groupItem;
    boolean disabled;
    boolean checked;
    boolean selected;
    private BookGroupNode parent;
    /**
     * Node wrappers for groupChildren, rebuilt from scratch by buildChildNodes; setChildNodes can
     * replace the list without touching groupChildren.
     */
    private List<BookGroupNode> childNodes;
    /**
     * Children as reported by the item, reread after each DataCenter change; null when the item is
     * null.
     */
    private List<IGroupable> groupChildren;
    
    public BookGroupNode(int depth) {
        this.depth = depth;
    }

    /**
     * Light constructor used for children: it caches the item's children but builds no child
     * nodes, so getChildNodes returns null and minOrder and zoneType stay 0.
     */
    public BookGroupNode(int i, IGroupable groupItem) {
        index = i;
        this.groupItem = groupItem;
        if (this.groupItem != null) {
            groupChildren = this.groupItem.getChildren();
        }
    }
    
    /**
     * Full constructor for top-level nodes. disabled must be stored before buildChildNodes,
     * because isGroup reads it to decide how the children start expanded.
     */
    public BookGroupNode(int i, IGroupable groupItem, boolean disabled) {
        index = i;
        this.groupItem = groupItem;
        this.disabled = disabled;
        if (this.groupItem != null) {
            groupChildren = this.groupItem.getChildren();
        }
        computeMinOrder();
        zoneType = computeZoneType();
        buildChildNodes();
    }
    
    /**
     * Replaces childNodes with a new list of one node per child, in order, so flags set on earlier
     * child nodes are lost. Children start expanded when this node counts as a group and collapsed
     * otherwise. Parent links are set in a second pass after all children exist.
     */
    private void buildChildNodes() {
        childNodes = new Vector<BookGroupNode>();
        if (groupChildren != null && groupChildren.size() > 0) {
            for (int i = 0; i < groupChildren.size(); i++) {
                IGroupable item = groupChildren.get(i);
                BookGroupNode child = new BookGroupNode(i, item);
                if (isGroup()) {
                    child.setExpanded(true);
                } else {
                    child.setExpanded(false);
                }
                childNodes.add(child);
            }
            Iterator<BookGroupNode> it = childNodes.iterator();
            while (it.hasNext()) {
                it.next().parent = this;
            }
        }
    }
    
    public List<BookGroupNode> getChildNodes() {
        return childNodes;
    }
    
    public void setChildNodes(List<BookGroupNode> children) {
        childNodes = children;
    }
    
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public BookGroupNode getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public IGroupable getGroupItem() {
        return groupItem;
    }
    
    /**
     * Folds another node's item into this one. A non-group item loses its selection, the other
     * node and a non-group self are marked expanded, and DataCenter.mergeGroup then produces the
     * combined item with the other item at position 0. The argument must be a BookGroupNode, since
     * its item is read through an unconditional cast.
     */
    public void merge(TreeNode node) {
        if (!groupItem.isGroup()) {
            setSelected(false);
        }
        
        if (node instanceof BookGroupNode) {
            ((BookGroupNode)node).setExpanded(true);
        }
        
        if (!isGroup()) {
            setExpanded(true);
        }
        
        // An existing group keeps its name; a plain item asks DataCenter for an available name in
        // its category, based on the localized unnamed text.
        String groupName;
        if (groupItem.getGroup() != null) {
            groupName = groupItem.getGroup();
        } else {
            String unnamed = PrisApp.getInstance().getString(R.string.home_unnamed);
            groupName = DataCenter.getAvailableGroupName(groupItem.getCategory(), unnamed);
        }
        // The merged item replaces groupItem, so children and child nodes are rebuilt from it
        // before minOrder is recomputed.
        groupItem = DataCenter.mergeGroup(groupItem, ((BookGroupNode) node).groupItem, groupName, 0);
        groupChildren = groupItem.getChildren();
        buildChildNodes();
        computeMinOrder();
    }
    
    /**
     * Same steps as merge, except the other item goes to the given position of the resulting group
     * instead of position 0.
     */
    public void mergeAt(TreeNode node, int position) {
        if (!groupItem.isGroup()) {
            setSelected(false);
        }
        
        if (node instanceof BookGroupNode) {
            ((BookGroupNode)node).setExpanded(true);
        }
        
        if (!isGroup()) {
            setExpanded(true);
        }
        
        String groupName;
        if (groupItem.getGroup() != null) {
            groupName = groupItem.getGroup();
        } else {
            String unnamed = PrisApp.getInstance().getString(R.string.home_unnamed);
            groupName = DataCenter.getAvailableGroupName(groupItem.getCategory(), unnamed);
        }
        groupItem = DataCenter.mergeGroup(groupItem, ((BookGroupNode) node).groupItem, groupName, position);
        groupChildren = groupItem.getChildren();
        buildChildNodes();
        computeMinOrder();
    }
    
    /**
     * Only groupItem and groupChildren change here; childNodes keeps the old wrappers.
     */
    public void addToGroup(String group) {
        groupItem = DataCenter.feedToGroup(groupItem, group);
        groupChildren = groupItem.getChildren();
    }
    
    public void addToGroupAt(String group, final int position) {
        groupItem = DataCenter.feedToGroup(groupItem, position, group);
        groupChildren = groupItem.getChildren();
    }
    
    /**
     * Counts the item's children, not the child nodes, and requires groupChildren to be non-null.
     */
    public int getChildCount() {
        return groupChildren.size();
    }

    /**
     * Looks up the child by its current index, lets DataCenter move it, then rereads the children
     * so later indexes match the new order.
     */
    public void moveChild(int from, int to) {
        DataCenter.move(groupChildren.get(from), to);
        groupChildren = groupItem.getChildren();
    }
    
    public void moveChildTo(int from, int dst, int to) {
        DataCenter.move(groupChildren.get(from), dst, to);
        groupChildren = groupItem.getChildren();
    }

    /**
     * A disabled node never counts as a group, whatever its item is.
     */
    public boolean isGroup() {
        return (disabled ? false : groupItem.isGroup());
    }

    public void moveInGroup(int from, int to) {
        ((Group)groupItem).move(to, from);
        groupChildren = groupItem.getChildren();
    }

    public void renameGroup(String to) {
        DataCenter.updateGroupName((Group)groupItem, to);
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    
    /**
     * Scans every child's order: for children with orders 5, 2 and 7 the result is 2. Each child
     * is cast to Book, so all children must be books.
     */
    public void computeMinOrder() {
        int min = 0;
        if (groupChildren != null && groupChildren.size() > 0) {
            min = ((Book)groupChildren.get(0)).getOrder();
            for (int i = 0; i < groupChildren.size(); i++) {
                Book b = (Book)groupChildren.get(i);
                if (b.getOrder() < min) {
                    min = b.getOrder();
                }
            }
        }
        minOrder = min;
    }
    
    public int computeZoneType() {
        int type = 0;
        if (groupChildren != null && groupChildren.size() > 0) {
            type = ((Book)groupChildren.get(0)).getZoneType();
        }
        return type;
    }
    
    public int getMinOrder() {
        return minOrder;
    }
    
    /**
     * Pushes the type into every child book and, recursively, into every child node and its
     * descendants.
     */
    public void setZoneType(int type) {
        zoneType = type;
        if (groupChildren != null && groupChildren.size() > 0) {
            for (IGroupable b : groupChildren) {
                ((Book)b).setZoneType(type);
            }
        }
        if (childNodes != null && childNodes.size() > 0) {
            for (BookGroupNode n : childNodes) {
                n.setZoneType(type);
            }
        }
    }
    
    public int getZoneType() {
        return zoneType;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean flag) {
        marked = flag;
    }
    
    /**
     * Applies the flag to this node and its whole subtree of child nodes.
     */
    public void setCheckedWithChildren(boolean checked) {
        this.checked = checked;
        if (childNodes != null && childNodes.size() > 0) {
            for (BookGroupNode n : childNodes) {
                n.setCheckedWithChildren(checked);
            }
        }
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Counts only direct child nodes that are selected, not deeper descendants; 0 when no child
     * nodes exist.
     */
    public int countSelectedChildren() {
        int count = 0;
        if (childNodes != null && childNodes.size() > 0) {
            for (BookGroupNode n : childNodes) {
                if (n.isSelected()) {
                    ++count;
                }
            }
        }
        return count;
    }
}
