/*
 * Groups a sequence of runs and measures how much space the first run needs along one axis.
 * computeOffset checks whether the first run's anchors are tied to the helper's start and end
 * anchors. It then either walks the anchor graph or combines offsets, size and bias directly.
 * computeMinPosition and computeMaxPosition walk dependents recursively: each step adds the
 * dependent's offset to the running position, crosses from one edge of a run to the other by the
 * run's size, and stops at barrier runs. Only start takes part in the measurement; addWidget
 * updates widgets and end.
 */
package app.constraints;

import app.widgets.ChainBounds;

import java.util.ArrayList;

class ChainGroup {
    public int type = 0;
    public boolean resolved = false;
    int id;
    public static int instanceCount;
    LinkIndex start = null;
    LinkIndex end = null;
    ArrayList<LinkIndex> widgets = new ArrayList<LinkIndex>();
    int index;

    public ChainGroup(LinkIndex run, int winnerType) {
        // Each new group takes the current value of the static counter as its id, so ids follow
        // creation order.
        id = instanceCount;
        instanceCount++;
        start = run;
        end = run;
        index = winnerType;
    }

    /**
     * Returns the smallest position reachable from anchor, starting at position. A barrier run
     * ends the walk at the position given.
     */
    private long computeMinPosition(ResolutionAnchor anchor, long position) {
        LinkIndex run = anchor.owner;
        if (run instanceof BarrierWidget) {
            return position;
        } else {
            int count = anchor.dependents.size();
            long min = position;
            for (int i = 0; i < count; i++) {
                ResolutionNode node = anchor.dependents.get(i);
                if (node instanceof ResolutionAnchor) {
                    ResolutionAnchor anchorDependent = (ResolutionAnchor) node;
                    // Dependents on the same run are skipped, so the walk does not step between a
                    // run's own anchors.
                    if (anchorDependent.owner != run) {
                        min = Math.min(min, computeMinPosition(anchorDependent, position + anchorDependent.offset));
                    }
                }
            }
            // Reaching a run's end anchor also walks its start anchor. A run of size 50 reached at
            // its end at 80, with start offset 10, visits the start at 30 and also considers 20.
            if (anchor == run.endAnchor) {
                long distance = run.getSize();
                ResolutionAnchor opposite = run.startAnchor;
                min = Math.min(min, computeMinPosition(opposite, position - distance));
                min = Math.min(min, position - distance - run.startAnchor.offset);
            }
            return min;
        }
    }

    /**
     * Mirror of computeMinPosition: it keeps the largest position, and crossing from a start
     * anchor to the end adds the size.
     */
    private long computeMaxPosition(ResolutionAnchor anchor, long position) {
        LinkIndex run = anchor.owner;
        if (run instanceof BarrierWidget) {
            return position;
        } else {
            int count = anchor.dependents.size();
            long max = position;
            for (int i = 0; i < count; i++) {
                ResolutionNode node = anchor.dependents.get(i);
                if (node instanceof ResolutionAnchor) {
                    ResolutionAnchor anchorDependent = (ResolutionAnchor) node;
                    if (anchorDependent.owner != run) {
                        max = Math.max(max, computeMaxPosition(anchorDependent, position + anchorDependent.offset));
                    }
                }
            }


            // A run reached at its start at 10, with size 50 and end offset -5, visits the end at
            // 60 and also considers 65.
            if (anchor == run.startAnchor) {
                long distance = run.getSize();
                ResolutionAnchor opposite = run.endAnchor;
                max = Math.max(max, computeMaxPosition(opposite, position + distance));
                max = Math.max(max, position + distance - run.endAnchor.offset);
            }
            return max;
        }
    }


    /**
     * Appends the run and moves end to it; start keeps the run given to the constructor.
     */
    public void addWidget(LinkIndex run) {
        widgets.add(run);
        end = run;
    }

    /**
     * Returns 0 when the first run does not belong to the requested orientation. A ChainLink is
     * judged by its own orientation field; any other run must be a HorizontalLink for 0 or a
     * VerticalLink for any other value.
     */
    public long computeOffset(ChainBounds helper, int orientation) {
        // orientation 0 is horizontal, anything else vertical
        if (start instanceof ChainLink) {
            if (((ChainLink) start).orientation != orientation) {
                return 0;
            }
        } else if (orientation == 0) {
            if (!(start instanceof HorizontalLink)) {
                return 0;
            }
        } else if (!(start instanceof VerticalLink)) {
            return 0;
        }
        ResolutionAnchor leftTarget = orientation == 0 ? helper.horizontal.startAnchor : helper.vertical.startAnchor;
        ResolutionAnchor rightTarget = orientation == 0 ? helper.horizontal.endAnchor : helper.vertical.endAnchor;

        // direction is true when the first run's start anchor depends on the helper's start
        // anchor, and oppositeDirection likewise for the end anchors; the four combinations choose
        // the branches below.
        boolean direction = start.startAnchor.dependencies.contains(leftTarget);
        boolean oppositeDirection = this.start.endAnchor.dependencies.contains(rightTarget);
        long left = 0;
        long right = 0;

        long chainSize = this.start.getSize();

        if (direction && oppositeDirection) {
            left = computeMaxPosition(this.start.startAnchor, 0);
            right = computeMinPosition(this.start.endAnchor, 0);
            long endSpace = left - chainSize;
            if (endSpace >= -start.endAnchor.offset) {
                endSpace += this.start.endAnchor.offset;
            }
            long startSpace = -right - chainSize;
            startSpace -= this.start.startAnchor.offset;
            if (startSpace >= this.start.startAnchor.offset) {
                startSpace -= start.startAnchor.offset;
            }
            float middlePosition = this.start.widget.getBias(orientation);
            // The bias splits the free space: with bias 0.5, startSpace 20 and endSpace 30,
            // availableSpace is 40 + 60 = 100, giving 50 on each side. A bias of 0 or less leaves
            // no space to share.
            float availableSpace = middlePosition > 0.0f
                    ? (long) (startSpace / middlePosition + endSpace / (1 - middlePosition))
                    : 0;

            long leftOfWidgets = (long) (0.5f + (availableSpace * middlePosition));
            long rightOfWidgets = (long) (0.5f + (availableSpace * (1 - middlePosition)));

            // Sums start offset, both shares and the run size; the final line still subtracts the
            // end offset.
            left = this.start.startAnchor.offset + leftOfWidgets + chainSize + rightOfWidgets;

        } else if (direction) {
            ResolutionAnchor targetLeft = this.start.startAnchor;
            right = computeMaxPosition(targetLeft, targetLeft.offset);
            // With only the start tied, the result is the larger of the walked maximum and the
            // start offset plus size, so offset 10 and size 50 give at least 60.
            return Math.max(right, targetLeft.offset + chainSize);
        } else if (oppositeDirection) {
            ResolutionAnchor targetRight = this.start.endAnchor;
            left = -computeMinPosition(targetRight, targetRight.offset);
            // With only the end tied, the walked minimum is negated into a distance, so end offset
            // -10 and size 50 give at least 60.
            return Math.max(left, -targetRight.offset + chainSize);
        } else {
            // When neither side is tied, the run needs its start offset plus its size, and the
            // line below subtracts the end offset: offsets 8 and -8 with size 100 give 116.
            left = this.start.startAnchor.offset + this.start.getSize();
        }

        return left - this.start.endAnchor.offset;

    }

}
