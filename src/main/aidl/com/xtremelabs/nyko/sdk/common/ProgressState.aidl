package com.xtremelabs.nyko.sdk.common;

parcelable ProgressState;
