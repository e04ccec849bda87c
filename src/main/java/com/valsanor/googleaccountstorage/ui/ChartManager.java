/*
 * Draws a two-slice AChartEngine pie chart of used versus free storage percentage, puts it into
 * the given LinearLayout and also returns an Intent for the same chart. execute builds a new
 * renderer, series and view on each call. repaint clears the layout before calling it, so the
 * layout holds one chart, while calling execute alone again adds a second view beside the first.
 */
package com.valsanor.googleaccountstorage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.valsanor.googleaccountstorage.R;
import com.valsanor.googleaccountstorage.constant.ConstantValues;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

@SuppressLint("UseValueOf")
public class ChartManager {
	private static final String LOGTAG = "ChartManager";

	private final Context context;
	private GraphicalView mChartView;
	private DefaultRenderer renderer;
	private final LinearLayout parent;


	public ChartManager(Context context, LinearLayout view) {
		this.context = context;
		this.parent = view;
	}

	/**
	 * usedSpace is handled as a percentage and free space is 100 minus it, so an input of 0.2
	 * becomes 0.5 used and 99.5 free.
	 */
	public Intent execute(float usedSpace) {
		// the used slice is never smaller than 0.5
		if(usedSpace < 0.5)
			usedSpace = 0.5f;
	
		float freeSpace = 100 - usedSpace;
		Log.d(LOGTAG, "usedSpace "+usedSpace + " freeSpace "+freeSpace);
		

		// Only values above 90 take the alert color set; exactly 90 still uses the normal colors.
		if(usedSpace >90)
			renderer=buildCategoryRenderer(ConstantValues.colorsAlert);
		else
			renderer=buildCategoryRenderer(ConstantValues.colorsNormal);

		renderer.setPanEnabled(false);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowLabels(true);
		renderer.setShowLegend(false);
		renderer.setScale(new Float(0.9));
		renderer.setLabelsTextSize(15);
		renderer.setStartAngle(270);




		CategorySeries series = new CategorySeries("AccountDetails");

		// Used is added before free, and buildCategoryRenderer adds its renderers in the same
		// color-array order.
		series.add(context.getResources().getString(R.string.used), usedSpace*-1);
		series.add(context.getResources().getString(R.string.free), freeSpace*-1);
			
		mChartView = ChartFactory.getPieChartView(context, series, renderer);
		Log.d(LOGTAG, "parent.addView");

		parent.addView(mChartView);
		Log.d(LOGTAG, "addView Done");

		return ChartFactory.getPieChartIntent(context, series, renderer, null);

	}


	public void repaint(float usedSpace) {
		// Removing the old views first keeps execute from stacking a new chart next to the
		// previous one.
		parent.removeAllViews();
		execute(usedSpace);
		parent.setVisibility(View.VISIBLE);

	}

	/**
	 * Creates one SimpleSeriesRenderer per color, in array order; an empty array yields a renderer
	 * with none.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

}
