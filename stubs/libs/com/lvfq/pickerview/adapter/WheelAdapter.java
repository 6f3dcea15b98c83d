// Stand-in for com.lvfq.pickerview's WheelAdapter (not served by any registry): the items a WheelView shows.
package com.lvfq.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
