/*
 * Holds one faceu collection entry read by fastjson; the JSONField annotations map the snake_case
 * keys of the payload onto the camelCase fields of the nested item.
 */
package com.belraren.mobile.model.topic;

import com.alibaba.fastjson.annotation.JSONField;

public class FaceuCollection {

	public FaceuCollectionItem faceu;

	public static class FaceuCollectionItem {
		@JSONField(name = "faceu_id") public int faceuId;
		@JSONField(name = "total") public int total;
		@JSONField(name = "faceu_name") public String faceuName;
		@JSONField(name = "faceu_description") public String faceuDescription;
		@JSONField(name = "faceu_thumbnail") public String faceuThumbnail;
		@JSONField(name = "hyper_text") public String hyperText;
		@JSONField(name = "hyper_link") public String hyperLink;
	}
}
