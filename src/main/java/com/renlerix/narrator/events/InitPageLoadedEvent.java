/*
 * Immutable event carrying the number of a page whose first load finished.
 */
package com.renlerix.narrator.events;

/**
 * 某个页面（page为BizPresenter的页面编号）首次加载完成
 */
public class InitPageLoadedEvent {
    private final int page;

    public InitPageLoadedEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
