package model;

/**
 * One home-screen widget the app offers, as the widget screen lists it: the widget's provider
 * class (what the launcher is asked to pin), its name and a picture of it.
 */
public class WidgetInfo {

    private final Class widgetClass;
    private final String title;
    private final int imageRes;

    public WidgetInfo(Class widgetClass, String title, int imageRes) {
        this.widgetClass = widgetClass;
        this.title = title;
        this.imageRes = imageRes;
    }

    /** The AppWidgetProvider of the widget. */
    public Class getWidgetClass() {
        return widgetClass;
    }

    public String getTitle() {
        return title;
    }

    /** The drawable showing what the widget looks like. */
    public int getImageRes() {
        return imageRes;
    }
}
