package com.velnotra.platform.model;

/**
 * Key of a registered click event (StatisticsReporterConfig.clickEventMap): the page (the activity's simple class
 * name) and the id of the view on it.
 */
public class KeyModel {
    private final String page;
    private final int viewId;

    public KeyModel(String page, int viewId) {
        this.page = page;
        this.viewId = viewId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyModel)) {
            return false;
        }
        KeyModel other = (KeyModel) obj;
        return viewId == other.viewId && (page == null ? other.page == null : page.equals(other.page));
    }

    @Override
    public int hashCode() {
        return 31 * (page == null ? 0 : page.hashCode()) + viewId;
    }
}
