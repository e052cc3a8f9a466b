package com.netease.pris.activity.adapter;

/**
 * Owner of the row holders ItemHolder and ItemHolder2, which keep a reference to it and nothing
 * else of it.
 */
class ItemAdapter {
}
