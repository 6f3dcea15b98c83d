// Stand-in for com.cjj's MaterialRefreshListener (not served by any registry): what a MaterialRefreshLayout calls
// when it is pulled down (refresh) or pulled up at the end (load more). Every caller overrides both.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
