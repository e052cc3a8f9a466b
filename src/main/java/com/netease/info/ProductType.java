/*
 * Lists the six products that PlatformInfo.toName can turn into a label.
 */
package com.netease.info;

public enum ProductType {
	ERPMMS, EPRIS, ENBA, EMBlog, EBlog, EDrMicro
}
