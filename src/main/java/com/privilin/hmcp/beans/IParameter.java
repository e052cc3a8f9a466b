package com.privilin.hmcp.beans;

/**
 * The "data" part of a request to the cloud-game access server.
 */
public interface IParameter {
}
