package com.belraren.mobile.model.message;

import java.util.List;

/** One page of likes. */
public class PraiseInfo {
    public List<PraiseItemInfo> likes;
    public boolean has_more;
}
