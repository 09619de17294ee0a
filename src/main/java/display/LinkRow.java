package display;

/** A row of {@link CharacterGrid} that shows a link and opens it when tapped. */
public class LinkRow {
    final String url;

    public LinkRow(String url) {
        this.url = url;
    }
}
