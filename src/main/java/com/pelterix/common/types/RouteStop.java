/*
 * Gson-mapped route stop whose stopList string packs entries separated by "#", each
 * "id;name;flag". isStopEnabled, getStops and getCurrentStopName each split that string the same
 * way and silently skip any entry whose id does not parse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouteStop {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String code;

    @SerializedName("c")
    public String name;

    @SerializedName("d")
    public int sequence;

    @SerializedName("e")
    public int  currentStopId;

    @SerializedName("f")
    public int  startId;

    @SerializedName("g")
    public int  endId;

    @SerializedName("h")
    public double distance;

    @SerializedName("i")
    public String stopList;

    @SerializedName("j")
    public int version;

    //region Queries

    public boolean isStopEnabled(int stopCode)
    {
        // Id 0 counts as enabled without looking at the list.
        if (stopCode == 0) {
            return true;
        }

        if ( this.stopList == null ) {
            return false;
        }

        String[] tokens = this.stopList.split("#");
        for (String current : tokens) {
            try {
                String[] words = current.split(";");
                if (words.length == 0) {
                    continue;
                }

                // An entry with no flag field disables a matching id; with a flag, only "1"
                // enables it. E.g. for "12;Main;1#15;Depot", 12 gives true, 15 false, and an
                // absent 20 false.
                if (words.length <=2) {
                    int id = Integer.parseInt(words[0]);
                    if (id == stopCode) {
                        return false;
                    }
                } else {
                    int id = Integer.parseInt(words[0]);
                    if (id == stopCode) {
                        return "1".equals(words[2]);
                    }
                }
            }
            catch (Exception e) {
            }
        }
        return false;
    }

    public ArrayList<FlaggedResult> getStops()
    {
        ArrayList<FlaggedResult>  checksum = new ArrayList<>();

        if (this.stopList == null) {
            return checksum;
        }

        String[] stops = this.stopList.split("#");
        for (String current : stops) {
            try {
                String[] x = current.split(";");

                // A token made only of semicolons, e.g. ";;", splits into no fields; an empty
                // token splits into one empty field, which fails to parse and is skipped.
                if (x.length == 0) {
                    continue;
                }

                String code = "";
                int  id = 0;
                boolean isPending = false;

                // The third field, when present, sets the flag, and any fields past it are
                // ignored. For "12;Main;1#15;Depot" this gives (12, Main, true) and (15, Depot,
                // false).
                switch ( x.length ) {
                    case 1:
                        id = Integer.parseInt(x[0]);
                        code = "Undefined...";
                        isPending = false;
                        break;
                    case 2:
                        id = Integer.parseInt(x[0]);
                        code = x[1];
                        isPending = false;
                        break;
                    default:
                        id = Integer.parseInt(x[0]);
                        code = x[1];
                        isPending = "1".contentEquals(x[2]);
                        break;
                }

                FlaggedResult e = new FlaggedResult( id, code, isPending );
                checksum.add(e);
            } catch ( Exception err ) {
            }
        }

        return checksum;
    }

    public String getCurrentStopName() {
        // Any negative id gives "N/A"; otherwise the name of the first entry with that id is
        // returned, or null when none matches or stopList is null.
        if (this.currentStopId < 0) {
            return "N/A";
        }
        else {
            if (this.stopList != null) {
                String[] tokens = this.stopList.split("#");
                for (String k : tokens) {
                    try {
                        String[] x = k.split(";");
                        // A one-field entry throws on x[1] and is skipped.
                        if (Integer.parseInt(x[0]) == currentStopId) {
                            return x[1];
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }

        }

        return null;
    }

    //endregion
}
