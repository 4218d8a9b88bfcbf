/*
 * A loader that fetches nothing; its end state reports loading finished and no further pages.
 */
package com.belraren.mobile.ui.video.source2;

import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;

public class EmptyVideoSource extends VideoLoader {
	@Override
	public void load(UpdateVideoSourcePolicy policy) {

	}

	@Override
	public void applyEndState() {
		listener.setLoading(false);
		listener.onMoreChanged( false);
	}
}
