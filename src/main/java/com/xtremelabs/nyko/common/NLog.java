package com.xtremelabs.nyko.common;

/** The app's log: the SDK's, under the app's package. */
public class NLog extends com.xtremelabs.nyko.sdk.common.NLog {}
