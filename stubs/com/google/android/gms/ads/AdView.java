// Stand-in for the ads library's banner view (com.google.android.gms.ads.AdView), which no registry
// serves: a plain view that shows nothing and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
