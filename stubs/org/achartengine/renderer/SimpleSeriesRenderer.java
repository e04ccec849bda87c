// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * How one series item (one pie slice) is painted.
 */
public class SimpleSeriesRenderer implements Serializable {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
