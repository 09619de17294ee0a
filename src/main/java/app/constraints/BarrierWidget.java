/*
 * Resolves a barrier's single position from the anchors of the widgets it references.
 * applyConstraints links the matching edge anchor of each referenced widget as a dependency of
 * startAnchor, and makes the barrier's own two anchors on that axis dependents of startAnchor.
 * resolve then takes the smallest referenced position for left or top barriers or the largest for
 * right or bottom ones, adds the margin and resolves startAnchor. updateBounds copies that
 * position to the widget's X or Y, and in every step the barrier type read from the widget selects
 * the axis and edge.
 */
package app.constraints;

import app.widgets.Barrier;
import app.widgets.ConstraintWidget;

/**
 * Only startAnchor is used in this class; endAnchor is never linked or resolved here.
 */
class BarrierWidget extends LinkIndex {

    public BarrierWidget(ConstraintWidget widget) {
        super(widget);
    }

    /**
     * Records the link in both lists, in the opposite direction to the target links: the given
     * anchor becomes a dependent of startAnchor, and startAnchor one of its dependencies.
     */
    private void addDependency(ResolutionAnchor dependency) {
        startAnchor.dependents.add(dependency);
        dependency.dependencies.add(startAnchor);
    }

    @Override
    public void resolve(ResolutionNode dependency) {
        Barrier barrier = (Barrier) widget;
        int type = barrier.getBarrierType();
        int endPosition = 0;
        int startPosition = -1;
        // Scans every target anchor gathered by applyConstraints, keeping the minimum in
        // startPosition (-1 means none seen yet) and the maximum in endPosition.
        int size = startAnchor.dependencies.size();
        for (int i = 0; i < size; i++) {
            ResolutionAnchor node = startAnchor.dependencies.get(i);
            int start = node.position;
            if (startPosition == -1 || start < startPosition) {
                startPosition = start;
            }
            if (endPosition < start) {
                endPosition = start;
            }

        }

        // barrier types: 0 left, 1 right, 2 top, 3 bottom
        if (type == 0 || type == 2) {
            // Targets at 10, 40 and 25 with margin 8 resolve a left or top barrier to 18 and a
            // right or bottom barrier to 48.
            startAnchor.resolveTo(startPosition + barrier.getMargin());
        } else {
            startAnchor.resolveTo(endPosition + barrier.getMargin());
        }
    }

    @Override
    void applyConstraints() {
        // Other widget types leave the run untouched. startAnchor is flagged resolved before any
        // links are made.
        if (widget instanceof Barrier) {
            startAnchor.resolved = true;
            Barrier barrier = (Barrier) widget;
            int type = barrier.getBarrierType();
            boolean allowsGoneWidget = barrier.allowsGone();
            int i;
            switch (type) {
                case 0:
                    startAnchor.type = ResolutionAnchor.Type.LEFT;
                    for (i = 0; i < barrier.referencedCount; i++) {
                        ConstraintWidget target = barrier.referenced[i];
                        // Targets whose visibility is 8 are skipped unless the barrier allows
                        // them, so they add no position to the min and max in resolve.
                        if (allowsGoneWidget || target.getVisibility() != 8) {
                            ResolutionAnchor targetAnchor = target.horizontal.startAnchor;
                            targetAnchor.dependents.add(startAnchor);
                            startAnchor.dependencies.add(targetAnchor);
                        }
                    }
                    // Both of the barrier's own horizontal anchors are tied to startAnchor, for
                    // left and right barriers alike.
                    addDependency(widget.horizontal.startAnchor);
                    addDependency(widget.horizontal.endAnchor);
                    break;
                case 1:
                    startAnchor.type = ResolutionAnchor.Type.RIGHT;
                    for (i = 0; i < barrier.referencedCount; i++) {
                        ConstraintWidget target = barrier.referenced[i];
                        if (allowsGoneWidget || target.getVisibility() != 8) {
                            // Right barriers link each target's end anchor, where left barriers
                            // link its start anchor.
                            ResolutionAnchor targetAnchor = target.horizontal.endAnchor;
                            targetAnchor.dependents.add(startAnchor);
                            startAnchor.dependencies.add(targetAnchor);
                        }
                    }
                    addDependency(widget.horizontal.startAnchor);
                    addDependency(widget.horizontal.endAnchor);
                    break;
                case 2:
                    startAnchor.type = ResolutionAnchor.Type.TOP;
                    for (i = 0; i < barrier.referencedCount; i++) {
                        ConstraintWidget target = barrier.referenced[i];
                        if (allowsGoneWidget || target.getVisibility() != 8) {
                            ResolutionAnchor targetAnchor = target.vertical.startAnchor;
                            targetAnchor.dependents.add(startAnchor);
                            startAnchor.dependencies.add(targetAnchor);
                        }
                    }
                    addDependency(widget.vertical.startAnchor);
                    addDependency(widget.vertical.endAnchor);
                    break;
                case 3:
                    startAnchor.type = ResolutionAnchor.Type.BOTTOM;
                    for (i = 0; i < barrier.referencedCount; i++) {
                        ConstraintWidget target = barrier.referenced[i];
                        if (allowsGoneWidget || target.getVisibility() != 8) {
                            ResolutionAnchor targetAnchor = target.vertical.endAnchor;
                            targetAnchor.dependents.add(startAnchor);
                            startAnchor.dependencies.add(targetAnchor);
                        }
                    }
                    addDependency(widget.vertical.startAnchor);
                    addDependency(widget.vertical.endAnchor);
                    break;
            }


        }
    }

    @Override
    public void updateBounds() {
        if (widget instanceof Barrier) {
            Barrier barrier = (Barrier) widget;
            int type = barrier.getBarrierType();
            // Types 0 and 1 are horizontal, so the resolved position becomes X; types 2 and 3 set
            // Y.
            if (type == 0 || type == 1) {
                widget.setX(startAnchor.position);
            } else {
                widget.setY(startAnchor.position);
            }
        }
    }

    @Override
    void reset() {
        // Clears the group link together with the anchor state, so the run starts ungrouped on the
        // next pass.
        group = null;
        startAnchor.reset();
    }

    @Override
    boolean isDependent() {
        // Barriers are reported as never dependent, whatever links applyConstraints has built.
        return false;
    }
}
