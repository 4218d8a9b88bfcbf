package com.belraren.mobile.ui.record.draft;

/** EventBus event: a draft was saved or deleted, so draft lists reload. */
public class DraftsUpdatedEvent {
}
