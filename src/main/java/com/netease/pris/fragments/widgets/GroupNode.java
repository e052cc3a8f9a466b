/*
 * Wraps a groupable item as a tree node, like BookGroupNode but keeping only expansion, check and
 * depth state. The three-argument constructor builds one level of child nodes with parent links.
 * merge, addToGroup and moveChild hand the change to DataCenter and reread the item's children
 * without rebuilding child nodes. The groupName field holds a name set by callers and is separate
 * from the name renameGroup writes through DataCenter.
 */
package com.netease.pris.fragments.widgets;

import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupNode implements TreeNode{
    private boolean expanded;
    /**
     * -1 until set; merge resets both merged nodes to -1.
     */
    private int depth = -1;
    private int index;

    IGroupable groupItem;
    boolean disabled;
    boolean checked;
    private GroupNode parent;
    /**
     * Built only by the full constructor; null for nodes made with the lighter constructors.
     */
    List<GroupNode> childNodes;
    List<IGroupable> groupChildren;
    private String groupName;
    
    public GroupNode(int depth) {
        this.depth = depth;
    }

    public GroupNode(int i, IGroupable groupItem) {
        index = i;
        this.groupItem = groupItem;
        if (this.groupItem != null) {
            groupChildren = this.groupItem.getChildren();
        }
    }
    
    /**
     * disabled is stored before buildChildNodes because isGroup decides how the children start
     * expanded.
     */
    public GroupNode(int i, IGroupable groupItem, boolean disabled) {
        index = i;
        this.groupItem = groupItem;
        this.disabled = disabled;
        if (this.groupItem != null) {
            groupChildren = this.groupItem.getChildren();
        }
        buildChildNodes();
    }
    
    /**
     * One node per child, expanded when this node counts as a group, with parent links set in a
     * second pass; replaces any earlier list.
     */
    private void buildChildNodes() {
        childNodes = new Vector<GroupNode>();
        if (groupChildren != null && groupChildren.size() > 0) {
            for (int i = 0; i < groupChildren.size(); i++) {
                IGroupable item = groupChildren.get(i);
                GroupNode child = new GroupNode(i, item);
                if (isGroup()) {
                    child.setExpanded(true);
                } else {
                    child.setExpanded(false);
                }
                childNodes.add(child);
            }
            Iterator<GroupNode> it = childNodes.iterator();
            while (it.hasNext()) {
                it.next().parent = this;
            }
        }
    }
    
    public List<GroupNode> getChildNodes() {
        return childNodes;
    }

    public GroupNode getParent() {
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
     * Clears the check on a non-group item, expands both nodes when the other is a GroupNode,
     * resets both depths to -1 and replaces groupItem with DataCenter's merge of the two items at
     * position 0. childNodes still reflects the items from before the merge.
     */
    public void merge(TreeNode node) {
        if (!groupItem.isGroup()) {
            setChecked(false);
        }
        if (node instanceof GroupNode) {
            ((GroupNode)node).setExpanded(true);
            setExpanded(true);
        }
        String groupName;
        // An existing group keeps its name; otherwise DataCenter supplies an available name in the
        // item's category, based on the localized unnamed text.
        if (groupItem.getGroup() != null) {
            groupName = groupItem.getGroup();
        } else {
            String unnamed = PrisApp.getInstance().getString(R.string.home_unnamed);
            groupName = DataCenter.getAvailableGroupName(groupItem.getCategory(), unnamed);
        }
        setDepth(-1);
        ((GroupNode) node).setDepth(-1);
        groupItem = DataCenter.mergeGroup(groupItem, ((GroupNode) node).groupItem, groupName, 0);
        groupChildren = groupItem.getChildren();
    }
    
    public void addToGroup(String group) {
        groupItem = DataCenter.feedToGroup(groupItem, group);
        groupChildren = groupItem.getChildren();
    }

    /**
     * Moves the child at its current index and rereads groupChildren so indexes follow the new
     * order.
     */
    public void moveChild(int from, int to) {
        DataCenter.move(groupChildren.get(from), to);
        groupChildren = groupItem.getChildren();
    }

    /**
     * A disabled node never counts as a group.
     */
    public boolean isGroup() {
        return (disabled ? false : groupItem.isGroup());
    }

    public void renameGroup(String to) {
        DataCenter.updateGroupName((Group)groupItem, to);
    }

    /**
     * Stores a name on the node only; the data model is changed through renameGroup.
     */
    public void setGroupName(String to) {
        this.groupName = to;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public boolean isChecked() {
        return checked;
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
}
