package com.belraren.mobile.ui.record.local;

import java.io.Serializable;

/** What the local video picker opens with (intent extra "EXTRA_LOCAL_VIDEO"); its callers pass nothing more. */
public class LocalVideoActivityParams implements Serializable {
}
