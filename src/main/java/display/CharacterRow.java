package display;

/** A row of characters for {@link CharacterGrid}; a dash splits it into its cells. */
public class CharacterRow {
    final String text;

    public CharacterRow(String text) {
        this.text = text;
    }

    String[] cells() {
        String[] parts = text.split("-");
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
        return parts;
    }
}
