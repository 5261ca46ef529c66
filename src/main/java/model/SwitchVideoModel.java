/*
 * Immutable pair of a quality label and its video URL.
 */
package model;

/**
 * One playback quality: its label and URL.
 */
public class SwitchVideoModel {

    private final String name;
    private final String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Only the label, so views that show items through toString, such as ArrayAdapter, display
        // it.
        return name;
    }
}
