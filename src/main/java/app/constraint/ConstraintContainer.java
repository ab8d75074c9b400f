/*
 * Holds padding and size for a group of widgets and measures its children through a measurer that
 * the parent ContainerWidget supplies. The padding setters store raw values, and the start, end
 * and right setters also overwrite the resolved left or right value. updateResolvedPadding later
 * recomputes those resolved values from start and end for the layout direction. solveChild
 * measures one child with the behaviors and sizes it is given. solveChildren walks the non-guide
 * children, turning match-constraint dimensions into wrap-content. Both write the measurer's
 * results back into each child's layout size and baseline.
 */
package app.constraint;

public abstract class ConstraintContainer extends WidgetGroup {
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingStart = 0;
    private int paddingEnd = 0;
    private int paddingRight = 0;
    private int paddingBottom2 = 0;
    private int resolvedPaddingLeft = 0;
    private int resolvedPaddingRight = 0;
    private boolean needsSolving = false;
    private int width = 0;
    private int height = 0;
    /**
     * Every measure call reuses and overwrites this one object, so both solve methods read the
     * results back right after each call.
     */
    protected s.b_2.a_2 solverState = new s.b_2.a_2();
    /**
     * Filled lazily by solveChild and kept once found; it stays null while no parent supplies a
     * measurer.
     */
    s.b_2.b_3 solver = null;

    public abstract void layout(int widthMode, int widthSize, int heightMode, int heightSize);

    /**
     * The resolved values change only when paddingStart or paddingEnd is positive. When both
     * are zero, whatever resolved values were set earlier are kept. RTL swaps which side gets
     * which value.
     */
    public void updateResolvedPadding(boolean isRTL) {
        int i = this.paddingStart;
        if (i > 0 || this.paddingEnd > 0) {
            if (isRTL) {
                this.resolvedPaddingLeft = this.paddingEnd;
                this.resolvedPaddingRight = i;
            } else {
                this.resolvedPaddingLeft = i;
                this.resolvedPaddingRight = this.paddingEnd;
            }
        }
    }

    /**
     * Visits only the first widgetCount slots and skips null ones.
     */
    public void invalidateChildren() {
        for (int i = 0; i < this.widgetCount; i++) {
            Widget child = this.widgets[i];
            if (child != null) {
                child.setInGroup(true);
            }
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getResolvedPaddingLeft() {
        return this.resolvedPaddingLeft;
    }

    public int getResolvedPaddingRight() {
        return this.resolvedPaddingRight;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public void setPaddingLeft(int left) {
        this.paddingLeft = left;
    }

    /**
     * The measurer is fetched from the parent only while the cached one is null, and then reused
     * on later calls. Nothing is measured when the parent gives no measurer.
     */
    protected void solveChild(Widget child, Widget.Behavior horizontalBehavior, int constraintHorizontal, Widget.Behavior verticalBehavior, int constraintVertical) {
        if (this.solver == null && getParent() != null) {
            this.solver = ((ContainerWidget) getParent()).getMeasurer();
        }
        if (this.solver == null) {
            return;
        }
        // Fields a and b take the horizontal and vertical behaviors, and c and d take the
        // constraint sizes. After the call, e and f hold the measured width and height, g the
        // baseline and h the has-baseline flag.
        this.solverState.a = horizontalBehavior;
        this.solverState.b = verticalBehavior;
        this.solverState.c = constraintHorizontal;
        this.solverState.d = constraintVertical;
        this.solver.a(child, this.solverState);
        child.setLayoutWidth(this.solverState.e);
        child.setLayoutHeight(this.solverState.f);
        child.setHasBaseline(this.solverState.h);
        child.setBaseline(this.solverState.g);
    }

    /**
     * Returns false without touching any child when there is no parent or the parent gives no
     * measurer, and true otherwise. Unlike solveChild, it fetches the measurer on each call
     * instead of using the cache.
     */
    protected boolean solveChildren() {
        Widget parentWidget = this.parent;
        s.b_2.b_3 measurer = null;
        if (parentWidget != null) {
            measurer = ((ContainerWidget) parentWidget).getMeasurer();
        }
        if (measurer == null) {
            return false;
        }
        for (int i = 0; i < this.widgetCount; i++) {
            Widget child = this.widgets[i];
            if (child != null && !(child instanceof GuideWidget)) {
                Widget.Behavior widthBehavior = child.getBehavior(0);
                Widget.Behavior heightBehavior = child.getBehavior(1);
                Widget.Behavior matchConstraint = Widget.Behavior.MATCH_CONSTRAINT;
                // A child is skipped only when both dimensions are match-constraint and neither
                // match mode is 1. For example, a width of match-constraint with mode 0 and a
                // height of wrap-content is still measured, with the width sent as wrap-content.
                if (widthBehavior != matchConstraint || child.horizontalMatchMode == 1 || heightBehavior != matchConstraint || child.verticalMatchMode == 1) {
                    if (widthBehavior == matchConstraint) {
                        widthBehavior = Widget.Behavior.WRAP_CONTENT;
                    }
                    if (heightBehavior == matchConstraint) {
                        heightBehavior = Widget.Behavior.WRAP_CONTENT;
                    }
                    this.solverState.a = widthBehavior;
                    this.solverState.b = heightBehavior;
                    this.solverState.c = child.getLayoutWidth();
                    this.solverState.d = child.getLayoutHeight();
                    measurer.a(child, this.solverState);
                    child.setLayoutWidth(this.solverState.e);
                    child.setLayoutHeight(this.solverState.f);
                    child.setBaseline(this.solverState.g);
                }
            }
        }
        return true;
    }

    public boolean isNeedsSolving() {
        return this.needsSolving;
    }

    protected void setNeedsSolving(boolean value) {
        this.needsSolving = value;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets all six raw paddings but leaves the resolved left and right untouched. A later
     * updateResolvedPadding refreshes them only if the padding is above zero.
     */
    public void setPadding(int padding) {
        this.paddingStart = padding;
        this.paddingLeft = padding;
        this.paddingEnd = padding;
        this.paddingTop = padding;
        this.paddingRight = padding;
        this.paddingBottom2 = padding;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom2 = paddingBottom;
    }

    /**
     * The resolved left mirrors start until updateResolvedPadding recomputes it for the direction.
     */
    public void setPaddingStart(int padding) {
        this.paddingStart = padding;
        this.resolvedPaddingLeft = padding;
    }

    public void setPaddingEnd(int padding) {
        this.paddingEnd = padding;
        this.resolvedPaddingRight = padding;
    }

    /**
     * Writes the same resolved field as setPaddingEnd, so whichever of the two runs last wins.
     */
    public void setPaddingRight(int padding) {
        this.paddingRight = padding;
        this.resolvedPaddingRight = padding;
    }

    @Override
    public void onUpdate(ContainerWidget container) {
        invalidateChildren();
    }
}
