/*
 * Draws a controller picture centered in the view and places one child view for each button group
 * around it, so that leader lines can join each spot on the picture to its child. onMeasure sizes
 * the picture from the available height and a scale factor chosen by type. It stores the parent
 * and scaled sizes in static fields of ButtonLayoutParams and measures every child. onLayout then
 * positions the children from those values and writes each constant's buttonEndPosition, which
 * drawCustomComponents reads to draw the lines. handleUI must set the picture dimensions before
 * measuring, and setType reruns it and requests a new layout.
 */
package com.xtremelabs.nyko.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.Coordinates;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.views.Quadrant;

/**
 * The children looked up here must exist: an ImageView with id controller_background, a view with
 * id controllerOverlay, and a Quadrant for every ButtonLayoutParams id, since onLayout casts each
 * of those to Quadrant.
 */
public class ControllerLayout extends RelativeLayout {
    private Context context;

    /**
     * Null until setType is called; handleUI and the enum's position getters send null to their
     * final else branch, so a fresh layout uses the white picture's dimensions and offsets.
     */
    controllerType type;

    /**
     * Reused for every child in onLayout; getReflectionAcrossY returns a new box, so after layout
     * this field holds whichever box was last mirrored or set.
     */
    BoundaryBox bound = new BoundaryBox();
    int controllerImgWidth;
    int controllerImgHeight;
    int controllerImgDisplayWidth;
    int controllerImgDisplayHeight;
    /**
     * Top-left corner of the scaled picture inside this view, filled in by onMeasure and read by
     * onLayout for the background and START box.
     */
    Coordinates imagePosition = new Coordinates(0, 0);
    int layoutHeight;
    int layoutWidth;
    int layoutOffsetX;
    int layoutOffsetY;
    /**
     * Static scratch array holding button end, elbow and dot for one line at a time; it is shared
     * by every instance and only meaningful inside drawDotsAndLines.
     */
    static Coordinates[] lineCoordinates = new Coordinates[3];

    boolean inEditMode;

    /**
     * Vertical shift of children and lines as a percentage of layout height; it is zero until the
     * first onLayout sets -11 or -2.
     */
    int percentageOffsetY = 0;

    public ControllerLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        handleUI(context);
    }

    public ControllerLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        handleUI(context);
    }

    public ControllerLayout(Context context) {

        super(context);

        handleUI(context);

    }

    /**
     * Only changes the line colour chosen at the next draw; nothing here triggers a redraw.
     */
    public void setInEditMode(boolean mode) {
        this.inEditMode = mode;

    }

    public controllerType getType() {
        return type;
    }

    public void setType(controllerType type) {
        // Type is stored before handleUI so that handleUI picks the matching picture size and
        // publishes this type to the enum's static field.
        this.type = type;
        handleUI(Common.getActivity());

        if (type == controllerType.PLAYPAD_BLACK) {
            ((ImageView) findViewById(R.id.controller_background)).setImageResource(R.drawable.playpad_black);

        } else if (type == controllerType.PLAYPAD_PRO) {
            ((ImageView) findViewById(R.id.controller_background)).setImageResource(R.drawable.playpad_pro);

        } else {
            ((ImageView) findViewById(R.id.controller_background)).setImageResource(R.drawable.playpad_white);

        }

        // The picture dimensions changed, so a full measure and layout pass is needed; the overlay
        // is invalidated so its lines are redrawn with the new end positions.
        requestLayout();

        findViewById(R.id.controllerOverlay).invalidate();
    }

    private void handleUI(Context context) {

        // This view does not draw itself; lines appear only when drawCustomComponents is called
        // with a canvas from outside.
        setWillNotDraw(true);

        this.context = context;
        // These are static enum fields, so the last instance to run handleUI sets context and type
        // for every ControllerLayout.
        ButtonLayoutParams.context = context;
        ButtonLayoutParams.type = type;

        // Pixel size of the source picture per type; the width is 1400 in each case, and only the
        // height differs.
        if (type == controllerType.PLAYPAD_BLACK) {
            controllerImgHeight = 751;
            controllerImgWidth = 1400;
        } else if (type == controllerType.PLAYPAD_PRO) {
            controllerImgHeight = 1003;
            controllerImgWidth = 1400;

        } else {
            controllerImgHeight = 719;
            controllerImgWidth = 1400;
        }

        // Overwrites the enum defaults of 1280 by 800, which the scaled-position math divides by.
        ButtonLayoutParams.imageHeight = controllerImgHeight;
        ButtonLayoutParams.imageWidth = controllerImgWidth;
    }

    /**
     * Draws one elbow line with an end dot per button; it depends on buttonEndPosition set by
     * onLayout, and before any layout every end is (0,0).
     */
    public void drawCustomComponents(Canvas canvas) {
        for (ButtonLayoutParams button : ButtonLayoutParams.values()) {
            drawDotsAndLines(canvas, button);
        }
    }

    private void drawDotsAndLines(Canvas canvas, ButtonLayoutParams button) {
        // Same shift that layoutChild applies, so lines stay attached to the moved children; for
        // example a height of 600 at -11 percent gives -66 pixels.
        int offsetY = this.layoutHeight * percentageOffsetY / 100;

        Paint p = new Paint();
        p.setAntiAlias(true);

        p.setColor(inEditMode ? button.getButtonColorEnabled() : context.getResources().getColor(R.color.button_disabed));
        p.setStrokeWidth(2);

        Coordinates dotPosition = button.getPositionRelativeToParent();
        Coordinates otherLineEnd = button.buttonEndPosition;

        // The elbow takes the dot's x and the end's y, so the line runs horizontally from the
        // child and then vertically down or up to the spot.
        Coordinates midPoint = new Coordinates(dotPosition.getX(), otherLineEnd.getY());

        lineCoordinates[0] = otherLineEnd;
        lineCoordinates[1] = midPoint;
        lineCoordinates[2] = dotPosition;

        int startX, startY, endY, endX, i;

        startX = lineCoordinates[0].getX();
        startY = lineCoordinates[0].getY();

        // Two segments are drawn, end to elbow and elbow to dot; after the loop startX and startY
        // hold the dot, where the circle goes.
        for (i = 1; i < lineCoordinates.length; i++) {
            endX = lineCoordinates[i].getX();
            endY = lineCoordinates[i].getY();

            canvas.drawLine(startX, startY + offsetY, endX, endY + offsetY, p);
            startX = endX;
            startY = endY;
        }

        canvas.drawCircle(startX, startY + offsetY, 5, p);

    }

    /**
     * Depends on onMeasure having set imagePosition, the display sizes, each constant's buttonSpec
     * sizes and the enum's parent and scaled sizes. The step order matters because each mirrored
     * box reflects the box set just before it.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // layoutWidth must be current before any getReflectionAcrossY call, since the mirror is
        // taken about its midpoint.
        setParamsForCurrentLayout(l, t, r, b);
        if (type != controllerType.PLAYPAD_PRO) {
            percentageOffsetY = -11;
        } else {
            percentageOffsetY = -2;
        }

        /** BACKGROUND IMAGE */

        ImageView controllerImage = (ImageView) findViewById(R.id.controller_background);
        bound.setBoxOriginAndSize(imagePosition.getX(), imagePosition.getY(), controllerImgDisplayWidth,
                controllerImgDisplayHeight);
        layoutChild(controllerImage, bound);

        /** START BUTTON */

        ButtonLayoutParams currentLayout = ButtonLayoutParams.START;

        Quadrant startQuadrant = (Quadrant) findViewById(currentLayout.buttonId);
        // START is centered horizontally on its spot and sits with its bottom edge on the
        // picture's top edge; its line ends at the box's bottom center.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() - currentLayout.buttonSpecWidth / 2,
                imagePosition.getY() - ButtonLayoutParams.START.buttonSpecHeight,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);

        currentLayout.buttonEndPosition.setX(bound.getL() + currentLayout.buttonSpecWidth / 2);
        currentLayout.buttonEndPosition.setY(bound.getB());
        layoutChild(startQuadrant, bound);

        /** SELECT BUTTON */

        currentLayout = ButtonLayoutParams.SELECT;
        Quadrant selectQuadrant = (Quadrant) findViewById(currentLayout.buttonId);

        // SELECT is the mirror of START about the view's vertical center, not placed from its own
        // spot; for example, with width 1000 a box from 600 to 671 becomes 329 to 400.
        bound = bound.getReflectionAcrossY();
        currentLayout.buttonEndPosition.setX(bound.getL() + currentLayout.buttonSpecWidth / 2);
        currentLayout.buttonEndPosition.setY(bound.getB());
        layoutChild(selectQuadrant, bound);

        /** R1 BUTTON */

        currentLayout = ButtonLayoutParams.R1;
        Quadrant r1Quadrant = (Quadrant) findViewById(currentLayout.buttonId);
        // The left edge is one box width right of the spot, and the box is vertically centered on
        // it, so the line meets the box's middle left.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() + currentLayout.buttonSpecWidth,
                currentLayout.getPositionRelativeToParent().getY() - currentLayout.buttonSpecHeight / 2,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleLeft();

        layoutChild(r1Quadrant, bound);

        /** L1 BUTTON */

        currentLayout = ButtonLayoutParams.L1;
        Quadrant l1Quadrant = (Quadrant) findViewById(currentLayout.buttonId);

        // L1 mirrors R1, so its line end is the middle right edge that faces the picture.
        bound = bound.getReflectionAcrossY();
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleRight();
        layoutChild(l1Quadrant, bound);

        /** R2 BUTTON */

        currentLayout = ButtonLayoutParams.R2;
        Quadrant r2Quadrant = (Quadrant) findViewById(currentLayout.buttonId);
        // Raising the top by one and a half box heights puts the box center one box height above
        // the spot.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() + currentLayout.buttonSpecWidth,
                currentLayout.getPositionRelativeToParent().getY() - (currentLayout.buttonSpecHeight * 3) / 2,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleLeft();

        layoutChild(r2Quadrant, bound);

        /** L2 BUTTON */

        currentLayout = ButtonLayoutParams.L2;
        Quadrant l2Quadrant = (Quadrant) findViewById(currentLayout.buttonId);

        bound = bound.getReflectionAcrossY();
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleRight();
        layoutChild(l2Quadrant, bound);

        /** RIGHT BUTTONS QUADRANT */

        currentLayout = ButtonLayoutParams.RIGHT_BUTTONS;
        Quadrant rightButtonsQuadrant = (Quadrant) findViewById(currentLayout.buttonId);
        // The left edge starts seven twelfths of a box width right of the spot, and the box is
        // vertically centered on it.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() + (currentLayout.buttonSpecWidth * 7) / 12,
                currentLayout.getPositionRelativeToParent().getY() - (currentLayout.buttonSpecHeight) / 2,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);

        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleLeft();

        layoutChild(rightButtonsQuadrant, bound);

        /** LEFT ANALOG STICK */

        currentLayout = ButtonLayoutParams.LEFT_ANALOG;
        Quadrant leftAnalogQuadrant = (Quadrant) findViewById(currentLayout.buttonId);

        // The left analog box mirrors the right buttons box; LEFT_ANALOG's own spot only sets
        // where its line dot lands.
        bound = bound.getReflectionAcrossY();
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleRight();
        layoutChild(leftAnalogQuadrant, bound);

        /** RIGHT ANALOG STICK QUADRANT */

        currentLayout = ButtonLayoutParams.RIGHT_ANALOG;
        Quadrant rightAnalogQuadrant = (Quadrant) findViewById(currentLayout.buttonId);

        int offsetForBound;
        // Extra vertical nudge for this box: 3 percent of height down for the mini pictures and 5
        // percent up for the pro; with height 600 that is 18 or -30.
        if (type != controllerType.PLAYPAD_PRO) {
            offsetForBound = (this.layoutHeight * 3) / 100;
        } else {
            offsetForBound = (this.layoutHeight * -5) / 100;

        }

        // The left edge starts five sixths of a box width right of the spot, and the top sits one
        // sixth of a box height below it, plus the nudge.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() + (currentLayout.buttonSpecWidth * 5) / 6,
                currentLayout.getPositionRelativeToParent().getY() + (currentLayout.buttonSpecHeight) / 6 + offsetForBound,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);

        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleLeft();

        layoutChild(rightAnalogQuadrant, bound);

        /** DPAD */

        currentLayout = ButtonLayoutParams.DPAD;

        Quadrant dpadQuadrant = (Quadrant) findViewById(currentLayout.buttonId);

        // DPAD mirrors the right analog box, nudge included.
        bound = bound.getReflectionAcrossY();
        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleRight();
        layoutChild(dpadQuadrant, bound);

        /** OVERLAY */
        findViewById(R.id.controllerOverlay).layout(0, 0, r - l, b - t);

        /** HOME BUTTON */

        currentLayout = ButtonLayoutParams.HOME;

        Quadrant homeQuadrant = (Quadrant) findViewById(currentLayout.buttonId);
        // HOME is centered horizontally on its spot with its top four box heights below it, so its
        // line meets the top center.
        bound.setBoxOriginAndSize(currentLayout.getPositionRelativeToParent().getX() - currentLayout.buttonSpecWidth / 2,
                currentLayout.getPositionRelativeToParent().getY() + (currentLayout.buttonSpecHeight) * 4,
                currentLayout.buttonSpecWidth, currentLayout.buttonSpecHeight);

        currentLayout.buttonEndPosition = bound.getBoundaryPointMiddleUp();

        layoutChild(homeQuadrant, bound);

    }

    /**
     * Touch handling is left to RelativeLayout; the result is only logged and returned unchanged.
     */
    public boolean onTouchEvent(MotionEvent event) {

        boolean returnValue = super.onTouchEvent(event);

        NLog.d(String.format("onTouchEvent returnValue:%s eventType:", Boolean.toString(returnValue)));
        return returnValue;
    }

    /**
     * Applies the percentage shift to a copy of the box's edges when laying out; the box itself is
     * not moved.
     */
    private void layoutChild(View view, BoundaryBox b) {
        int offsetY = this.layoutHeight * percentageOffsetY / 100;

        view.layout(b.getL(), b.getT() + offsetY, b.getR(), b.getB() + offsetY);
    }

    /**
     * l and t are in the parent's coordinates; the width and height derived here drive reflection
     * and the percentage offsets.
     */
    private void setParamsForCurrentLayout(int l, int t, int r, int b) {

        this.layoutOffsetX = l;
        this.layoutOffsetY = t;
        this.layoutWidth = r - l;
        this.layoutHeight = b - t;

    }

    /**
     * The spec modes are ignored and the sizes are taken as given, so this view always takes the
     * full offered size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no height offered, a 16:9 shape is assumed; a width of 1280 gives 720.
        if (availableHeight == 0) {
            availableHeight = availableWidth * 9 / 16;
        }
        ButtonLayoutParams.parentHeight = availableHeight;
        ButtonLayoutParams.parentWidth = availableWidth;
        double asepctRatioForControllerImage = (1.0 * controllerImgWidth / controllerImgHeight);
        double scaleSize;
        if (type != controllerType.PLAYPAD_PRO) {
            scaleSize = 0.45;
        } else {
            scaleSize = 0.65;
        }

        // Example with the white picture and 720 height: 720 × 0.45 = 324 high and 324 × 1400 /
        // 719 = 630.88, so 630 wide.
        controllerImgDisplayWidth = (int) (availableHeight * scaleSize * asepctRatioForControllerImage);
        ButtonLayoutParams.imageScaledWidth = controllerImgDisplayWidth;
        int controllerImgWidthSpec = MeasureSpec.makeMeasureSpec(controllerImgDisplayWidth, MeasureSpec.EXACTLY);
        controllerImgDisplayHeight = (int) (availableHeight * scaleSize);
        ButtonLayoutParams.imageScaledHeight = controllerImgDisplayHeight;
        int controllerImgHeightSpec = MeasureSpec.makeMeasureSpec(controllerImgDisplayHeight, MeasureSpec.EXACTLY);

        findViewById(R.id.controller_background).measure(controllerImgWidthSpec, controllerImgHeightSpec);

        // Centers the picture; with 1280 by 720 and a picture of 630 by 324 the corner is (325,
        // 198).
        imagePosition.setY((availableHeight - controllerImgDisplayHeight) / 2);
        imagePosition.setX((availableWidth - controllerImgDisplayWidth) / 2);

        for (ButtonLayoutParams button : ButtonLayoutParams.values()) {

            // The view is split into a grid of 14 columns by 11 rows, and each constant spans
            // width by height cells. Division comes first, so 1280 / 14 = 91 and a 3-wide box is
            // 273.
            int buttonWidth = availableWidth / 14 * button.width;
            int buttonSpecWidth = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
            button.buttonSpecWidth = buttonWidth;

            int buttonHeight = availableHeight / 11 * button.height;
            int buttonSpecHeight = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
            button.buttonSpecHeight = buttonHeight;

            findViewById(button.buttonId).measure(buttonSpecWidth, buttonSpecHeight);
        }

        findViewById(R.id.controllerOverlay).measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));

        // Reports exactly the available size, including the 16:9 height when none was offered.
        this.setMeasuredDimension(availableWidth, availableHeight);

    }

    public void requestLayout() {

        super.requestLayout();
    }

    public enum controllerType {
        PLAYPAD_PRO, PLAYPAD_BLACK, PLAYPAD_WHITE,
    };

    /**
     * Each constant holds a child view id, its spot on the pro picture and its spot on the other
     * pictures in source pixels, its size in grid cells and a colour resource.
     */
    public enum ButtonLayoutParams {
        HOME(R.id.home, new Coordinates(696, 281), new Coordinates(718, 251), 1, 1, R.color.quadrant_select),
        START(R.id.startButton, new Coordinates(861, 281), new Coordinates(844, 251), 1, 1, R.color.quadrant_start),
        SELECT(R.id.selectButton, new Coordinates(531, 285), new Coordinates(592, 251), 1, 1, R.color.quadrant_select),
        R2(R.id.r2Button, new Coordinates(1113, 13), new Coordinates(1113, 32), 1, 1, R.color.quadrant_r2),
        L2(R.id.l2Button, new Coordinates(286, 13), new Coordinates(267, 32), 1, 1, R.color.quadrant_l2),
        R1(R.id.r1Button, new Coordinates(1235, 76), new Coordinates(1305, 85), 1, 1, R.color.quadrant_r1),
        L1(R.id.l1Button, new Coordinates(162, 76), new Coordinates(75, 85), 1, 1, R.color.quadrant_l1),
        RIGHT_BUTTONS(R.id.rightButtonQuadrant, new Coordinates(1118, 281), new Coordinates(1212, 338), 3, 3,
                R.color.quadrant_buttons),
        RIGHT_ANALOG(R.id.rightAnalogQuadrant, new Coordinates(895, 538), new Coordinates(919, 510), 3, 3,
                R.color.quadrant_ranalog),
        DPAD(R.id.dpadQuadrant, new Coordinates(494, 538), new Coordinates(514, 510), 3, 3, R.color.quadrant_dpad),
        LEFT_ANALOG(R.id.leftAnalogQuadrant, new Coordinates(280, 281), new Coordinates(220, 298), 3, 3,
                R.color.quadrant_lanalog);

        public int buttonId;
        public int width;
        public int height;
        public int colorId;
        public int buttonSpecWidth;
        public int buttonSpecHeight;
        /**
         * playpadMini serves both the black and the white picture; the white one is raised by 20
         * source pixels in the getters.
         */
        public Coordinates playpadPro, playpadMini;

        /**
         * Mutable and held by the enum constant, so it is shared by all layouts; onLayout
         * overwrites it on each pass.
         */
        public Coordinates buttonEndPosition = new Coordinates(0, 0);
        static Context context;

        static int parentWidth;
        static int parentHeight;
        /**
         * Defaults that are used only until handleUI replaces them with the picture size.
         */
        static int imageWidth = 1280;
        static int imageHeight = 800;
        static int imageScaledWidth;
        static int imageScaledHeight;
        static controllerType type;

        ButtonLayoutParams(int id, Coordinates playpadPro, Coordinates playpadMini, int width, int height, int colorId) {

            this.buttonId = id;
            this.playpadPro = playpadPro;
            this.playpadMini = playpadMini;
            this.width = width;
            this.height = height;
            this.colorId = colorId;

        }

        /**
         * A null type falls to the white branch, which raises the mini spot by 20 pixels.
         */
        public Coordinates getPositionRelativeToImageUnscaled() {
            Coordinates coord;

            if (type == controllerType.PLAYPAD_PRO) {
                coord = playpadPro.clone();
            } else if (type == controllerType.PLAYPAD_BLACK) {
                coord = playpadMini.clone();
            } else {
                coord = playpadMini.clone();
                coord.setY(coord.getY() - 20);
            }
            return coord;
        }

        /**
         * Scales the source spot to the displayed picture with integer math. For example, SELECT
         * on the white picture becomes (592, 231), and at 630 by 324 that gives 592 × 630 / 1400 =
         * 266 and 231 × 324 / 719 = 104.
         */
        public Coordinates getPositionRelativeToImageScaled() {
            Coordinates coord;

            if (type == controllerType.PLAYPAD_PRO) {
                coord = playpadPro.clone();
            } else if (type == controllerType.PLAYPAD_BLACK) {
                coord = playpadMini.clone();
            } else {
                coord = playpadMini.clone();
                coord.setY(coord.getY() - 20);
            }

            coord.setX(coord.getX() * imageScaledWidth / imageWidth);
            coord.setY(coord.getY() * imageScaledHeight / imageHeight);
            return coord;
        }

        /**
         * Needs the static context that handleUI sets; before that it has no context to resolve
         * the colour.
         */
        public int getButtonColorEnabled() {
            return context.getResources().getColor(colorId);
        }

        /**
         * Adds the same centering offset onMeasure used for the picture; continuing the SELECT
         * example in 1280 by 720, (266, 104) becomes (591, 302).
         */
        public Coordinates getPositionRelativeToParent() {
            Coordinates coord = getPositionRelativeToImageScaled();
            coord.setX(coord.getX() + (parentWidth - imageScaledWidth) / 2);
            coord.setY(coord.getY() + (parentHeight - imageScaledHeight) / 2);
            return coord;
        }

        /**
         * A linear search over the constants; an id with no match throws a plain Exception instead
         * of returning null.
         */
        static public ButtonLayoutParams getButtonParamsByLayoutId(int layoutId) throws Exception {
            for (ButtonLayoutParams button : ButtonLayoutParams.values()) {
                if (button.buttonId == layoutId) {
                    return button;
                }
            }

            throw new Exception("Button not found");

        }

    };

    /**
     * An inner class rather than a static one, so it can read the outer layoutWidth when
     * mirroring.
     */
    private class BoundaryBox {

        int l;
        int t;
        int r;
        int b;

        public BoundaryBox() {
        }

        void setBoxLTRB(int left, int top, int right, int bottom) {
            l = left;
            t = top;

            r = right;
            b = bottom;
        }

        /**
         * The right and bottom edges are the origin plus the size, matching the ones passed to
         * View.layout.
         */
        void setBoxOriginAndSize(int left, int top, int width, int height) {

            l = left;
            t = top;

            r = left + width;
            b = top + height;
        }

        public int getL() {
            return l;
        }

        public int getT() {
            return t;
        }

        public int getR() {
            return r;
        }

        public int getB() {
            return b;
        }

        /**
         * Swapping the mirrored right and left keeps left below right; a new box is returned and
         * this one is untouched.
         */
        public BoundaryBox getReflectionAcrossY() {

            BoundaryBox result = new BoundaryBox();
            result.setBoxLTRB(getReflectAcrossY(r), t, getReflectAcrossY(l), b);

            return result;
        }

        int getReflectAcrossY(int xPosition) {
            return layoutWidth - xPosition;
        }

        /**
         * Midpoints use integer division, so an odd height rounds the y toward the top.
         */
        Coordinates getBoundaryPointMiddleRight() {
            return new Coordinates(r, t + (b - t) / 2);
        }

        Coordinates getBoundaryPointMiddleLeft() {
            return new Coordinates(l, t + (b - t) / 2);
        }

        Coordinates getBoundaryPointMiddleUp() {
            return new Coordinates(l + (r - l) / 2, t);
        }

    }

}
