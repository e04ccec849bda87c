// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public final class ChartFactory {
	public static final String SERIES = "series";
	public static final String RENDERER = "renderer";
	public static final String TITLE = "title";

	private ChartFactory() {
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}

	/** An intent that carries the chart: its series, renderer and title. */
	public static Intent getPieChartIntent(Context context, CategorySeries series, DefaultRenderer renderer,
			String title) {
		return new Intent().putExtra(SERIES, series).putExtra(RENDERER, renderer).putExtra(TITLE, title);
	}
}
