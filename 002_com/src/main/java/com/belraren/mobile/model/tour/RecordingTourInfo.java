/*
 * Wraps the list of tour entries found under the shoot_tour key.
 */
package com.belraren.mobile.model.tour;

import java.util.List;

public class RecordingTourInfo {

	public List<RecordingTourData> shoot_tour;

}
