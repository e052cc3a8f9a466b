package com.netease.pris.mall.fragment.view;

import android.view.View;
import android.view.ViewStub;

class BookStoreFragment$1 implements ViewStub.OnInflateListener {
    final  BookStoreFragment owner;

    BookStoreFragment$1(final BookStoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        owner.noDataView = inflated;
    }
}
