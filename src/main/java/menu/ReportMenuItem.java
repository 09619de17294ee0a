package menu;

/**
 * One tile of a dashboard grid: the code handed back when it is tapped, its label and icon.
 */
public class ReportMenuItem {
    public int id;
    public String label;
    public int iconRes;

    public ReportMenuItem(int id, String label, int iconRes) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
    }
}
