/*
 * Adapts a List to the WheelAdapter interface, turning each item into text with String.valueOf.
 */
package wo.yinyuetai.widget;

import java.util.List;

/**
 * 列表数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return String.valueOf(items.get(index));
		}
		// Returning null for out-of-range indexes lets WheelView leave blank rows above the first
		// and below the last item.
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}
}
