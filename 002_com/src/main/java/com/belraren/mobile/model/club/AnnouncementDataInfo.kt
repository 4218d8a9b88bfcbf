package com.belraren.mobile.model.club

/** What the announcement presenters hand to the view after a save: the server message. */
class AnnouncementDataInfo(var message: String?)
