package com.netease.pris.atom.data;

import java.util.List;

/**
 * An entry of the shelf or the subscription list: a single item (Feed, Book) or a Group of them.
 */
public interface IGroupable {

    String getId();

    String getTitle();

    String getPinyin();

    DataCategory getCategory();

    boolean isGroup();

    List<IGroupable> getChildren();

    int getGid();

    void setGid(int gid);

    String getGroup();

    void setGroup(String group);

    boolean isLocal();

    boolean isDeleteable();

    boolean isNew();

    void setIsNew(boolean isNew);

    int getOrder();

    long getUpdateTime();

    int getTypeOfTab();

    Subscribe getSubscribe();

    void update(Subscribe subscribe);

    void updateSimple(Subscribe subscribe);
}
