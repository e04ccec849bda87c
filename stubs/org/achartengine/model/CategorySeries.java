// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Named values, one per category, in the order they are added.
 */
public class CategorySeries implements Serializable {
	private final String title;
	private final List<String> categories = new ArrayList<>();
	private final List<Double> values = new ArrayList<>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
