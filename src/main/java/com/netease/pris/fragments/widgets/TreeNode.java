/*
 * Common type of BookGroupNode and GroupNode, letting their merge methods take either.
 */
package com.netease.pris.fragments.widgets;

public interface TreeNode {
}
