package com.netease.pris.mall.fragment.view;

import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.CenterNode;

import java.util.List;

class BookStoreFragment$4 extends ResultHandler {
    final  BookStoreFragment owner;

    BookStoreFragment$4(final BookStoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void notifyCenterNodes(int token, final List<CenterNode> valueList) {
        if (owner.selectedCategoryId != token) {
            return;
        }
        BookStoreFragment.callSetupTabs(owner, valueList);
        owner.showContent();
    }

    @Override
    public void notifyCenterNodesFailed(int token, int rc) {
        if (owner.selectedCategoryId != token) {
            return;
        }
        owner.hideLoading();
    }
}
