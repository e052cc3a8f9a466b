package com.netease.pris.mall.fragment.view;

import android.view.View;

class BookStoreFragment$3 implements View.OnClickListener {
    final  BookStoreFragment owner;

    BookStoreFragment$3(final BookStoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadSelectedCategory();
        owner.showLoading();
    }
}
