/*
 * Holds one node of a channel or category tree parsed from JSON: its children, selection and
 * refresh flags, and its show and click tracking events. The JSON constructor recurses into child
 * objects. The Parcel constructor and writeToParcel pass a node between Android components and
 * must read and write the fields in the same order.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterNode implements Parcelable {

    private String name;
    /**
     * Set by the parent's JSON constructor on each child. Neither this field nor isParent is
     * written to the parcel, so both hold their defaults after unparcelling.
     */
    private String parentName;
    private String id;
    private String url;
    private boolean select;
    private boolean refreshable;
    private int position;
    private boolean isParent;
 
    private List<CenterNode> node;
    private DAEvent daShow = null;
    private DAEvent daClick = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as one byte
     * each, nonzero meaning true, and children are rebuilt through this class's loader.
     */
    public CenterNode(Parcel in) {
        name = in.readString();
        id = in.readString();
        url = in.readString();
        select = in.readByte() == 0 ? false : true;
        refreshable = in.readByte() == 0 ? false : true;
        position = in.readInt();
        node = in.readArrayList(CenterNode.class.getClassLoader());
        daShow  = in.readParcelable(DAEvent.class.getClassLoader());
        daClick  = in.readParcelable(DAEvent.class.getClassLoader());
    }
    
    public CenterNode(JSONObject json, int position) {
        name = json.optString("name");
        id = json.optString("id");
        url = json.optString("url");
        select = json.optBoolean("select");
        refreshable = json.optBoolean("refreshable");
        this.position = position;
        // Children come from "node", or from "category" when "node" is absent. Each child's
        // position is its index in that array, so the first child gets 0.
        JSONArray nodes = json.optJSONArray("node");
        if (nodes == null) {
            nodes = json.optJSONArray("category");
        }
        if (nodes != null) {
            node = new ArrayList<CenterNode>();
            for (int i = 0; i < nodes.length(); i++) {
                CenterNode node = new CenterNode(nodes.optJSONObject(i), i);
                node.parentName = name;
                this.node.add(node);
            }
        }
        JSONObject daShowJson = json.optJSONObject("daShow");
        if (daShowJson != null) {
            daShow = new DAEvent(daShowJson);
        }
        JSONObject daClickJson = json.optJSONObject("daClick");
        if (daClickJson != null) {
            daClick = new DAEvent(daClickJson);
        }
    }

    public String getName() {
        return name;
    }
    
    public String getParentName(){
        return parentName;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public int getPosition() {
        return position;
    }
    
    public boolean isParent() {
        return isParent;
    }
    
    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }
    
    public void setSelected(boolean select) {
        this.select = select;
    }

    public List<CenterNode> getNode() {
        return node;
    }

    public void setNode(List<CenterNode> node) {
        this.node = node;
    }
    
    public DAEvent getDaShow() {
        return daShow;
    }
    
    public DAEvent getDaClick() {
        return daClick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeByte((byte)(select ? 1 : 0));
        dest.writeByte((byte)(refreshable ? 1 : 0));
        dest.writeInt(position);
        // writeList writes each child through its own writeToParcel, so the whole subtree is
        // carried along.
        dest.writeList(node);
        dest.writeParcelable(daShow, flags);
        dest.writeParcelable(daClick, flags);
    }
    
    /**
     * Required by Parcelable; readArrayList uses it to rebuild each child node during
     * unparcelling.
     */
    public static final Creator<CenterNode> CREATOR = new Creator<CenterNode>() {
        
        @Override
        public CenterNode[] newArray(int size) {
            return new CenterNode[size];
        }
        
        @Override
        public CenterNode createFromParcel(Parcel in) {
            return new CenterNode(in);
        }
    };

}
