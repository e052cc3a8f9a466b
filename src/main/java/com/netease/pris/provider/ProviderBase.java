/*
 * An empty public class: it declares no fields, methods or constructors.
 */
package com.netease.pris.provider;

public class ProviderBase
{
}
