// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// A pie has neither a legend nor panning here; those settings do nothing.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the whole chart is painted, with one series renderer per slice in order.
 */
public class DefaultRenderer implements Serializable {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
	private boolean showLabels = true;
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private float scale = 1;
	private float startAngle = 0;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setPanEnabled(boolean panEnabled) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}
}
