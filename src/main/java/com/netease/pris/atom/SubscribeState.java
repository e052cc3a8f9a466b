/*
 * Three subscription states that SubscribeNode derives from its subscribed attribute.
 */
package com.netease.pris.atom;

public enum SubscribeState
{
    ESubscribed,
    EUnSubscired,
    EUnKnown,
}
