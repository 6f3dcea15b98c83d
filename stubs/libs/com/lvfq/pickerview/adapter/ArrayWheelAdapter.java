// Stand-in for com.lvfq.pickerview's ArrayWheelAdapter (not served by any registry): a WheelAdapter over a list;
// the wheel shows each item's toString().
package com.lvfq.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
