/*
 * Draws one node of an organisation tree as a rounded box with a centred label, shrinking the text
 * to fit, and connects the box to its parent's box with lines. Calls to setBounds run
 * calculateSize, which insets the box by margins, records the top and bottom centre points,
 * shrinks the font in resizeText, then builds the StaticLayout that draw paints. draw reads
 * textLayout, which stays null until setBounds or setTextSize has run, and it reads the parent's
 * bottomCenterPoint, so the parent's bounds should be set before this node is drawn. The selection
 * methods walk the child lists downward and the parent links upward to keep one branch's selected
 * flags and clear the rest.
 */
package torsazo.mobile.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.foundation.ApplicationDataManager;

public class OrgItem extends Drawable {

    /**
     * Static and shared by every instance; layouts are drawn into it only while measuring or
     * shortening text, and nothing is read back from it.
     */
    private static final Canvas TextResizeCanvas = new Canvas();
    private static final String ELLIPSIS = "...";
    
    /**
     * Insets of the box inside its bounds, chosen by the getXMargin methods from
     * useMultipleLevelMargins and isLargeTablet; the top margin is also the height of the
     * connector stub drawn above the box.
     */
    private static final int MARGIN_TOP_SINGLE_LEVEL_SMALL_TABLET = 6;
    private static final int MARGIN_BOTTOM_SINGLE_LEVEL_SMALL_TABLET = 6;
    private static final int MARGIN_LEFT_SINGLE_LEVEL_SMALL_TABLET = 2;
    private static final int MARGIN_RIGHT_SINGLE_LEVEL_SMALL_TABLET = 2;
    private static final int MARGIN_TOP_MULTIPLE_LEVELS_SMALL_TABLET = 6;
    private static final int MARGIN_BOTTOM_MULTIPLE_LEVELS_SMALL_TABLET = 6;
    private static final int MARGIN_LEFT_MULTIPLE_LEVELS_SMALL_TABLET = 4;
    private static final int MARGIN_RIGHT_MULTIPLE_LEVELS_SMALL_TABLET = 4;

    private static final int MARGIN_TOP_SINGLE_LEVEL_LARGE_TABLET = 8;
    private static final int MARGIN_BOTTOM_SINGLE_LEVEL_LARGE_TABLET = 8;
    private static final int MARGIN_LEFT_SINGLE_LEVEL_LARGE_TABLET = 2;
    private static final int MARGIN_RIGHT_SINGLE_LEVEL_LARGE_TABLET = 2;
    private static final int MARGIN_TOP_MULTIPLE_LEVELS_LARGE_TABLET = 8;
    private static final int MARGIN_BOTTOM_MULTIPLE_LEVELS_LARGE_TABLET = 8;
    private static final int MARGIN_LEFT_MULTIPLE_LEVELS_LARGE_TABLET = 4;
    private static final int MARGIN_RIGHT_MULTIPLE_LEVELS_LARGE_TABLET = 4;

    /**
     * Starting and minimum label sizes; Location, StoreAttribute and Parent items use the LOCATION
     * pair, and every other type uses the STORE pair.
     */
    private static final int STORE_TEXT_SIZE_SMALL_TABLET = 16;
    private static final int STORE_MINIMUM_TEXT_SIZE_SMALL_TABLET = 12;
    private static final int STORE_TEXT_SIZE_LARGE_TABLET = 20;
    private static final int STORE_MINIMUM_TEXT_SIZE_LARGE_TABLET = 16;
    private static final int LOCATION_TEXT_SIZE_SMALL_TABLET = 18;
    private static final int LOCATION_MINIMUM_TEXT_SIZE_SMALL_TABLET = 16;
    private static final int LOCATION_TEXT_SIZE_LARGE_TABLET = 22;
    private static final int LOCATION_MINIMUM_TEXT_SIZE_LARGE_TABLET = 20;
    
    /**
     * Child nodes walked by the selection methods; getOrgItems returns this list itself, not a
     * copy.
     */
    private ArrayList<OrgItem> orgItems;
    private OrgItem parent;
    private int id;
    private String code;
    private String name;
    /**
     * resizeText can replace this with a shortened copy ending in the ellipsis, and later resizes
     * start from that stored value.
     */
    private String displayName;
    private EstateItemTypes estateItemType;
    private boolean isSelected;
    private boolean isPressed;
    /**
     * true gives an elbow connector to the parent's centre; false gives one straight vertical
     * line.
     */
    private boolean drawLineToParent;
    private boolean useMultipleLevelMargins;

    private int orgLevel;
    private boolean isLargeTablet;

    private Paint backgroundPaint;
    private Paint borderPaint;
    private TextPaint textPaint;
    /**
     * Both x values are the centre of the full bounds; the y values are the top and bottom of the
     * inset box, and a child reads its parent's bottom point to draw its connector.
     */
    private PointF topCenterPoint;
    private PointF bottomCenterPoint;
    private RectF drawingRect;
    private StaticLayout textLayout;

    /**
     * textSize is the size the shrink loop starts from, minTextSize its floor, and a maxTextSize
     * of zero or less means no cap.
     */
    private float textSize;
    private float minTextSize;
    private float maxTextSize;
    private float spacingMult;
    private float spacingAdd;
    private boolean addEllipsis;

    public OrgItem(int id, String code, String name, EstateItemTypes estateItemType, int orgLevel) {
        initialize(null, id, code, name, estateItemType, orgLevel);
    }

    public OrgItem(OrgItem parent, int id, String code, String name, EstateItemTypes estateItemType, int orgLevel) {
        initialize(parent, id, code, name, estateItemType, orgLevel);
    }

    public OrgItem getParent() {
        return parent;
    }

    public int getID() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public EstateItemTypes getEstateItemType() {
        return estateItemType;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean value) {
        isSelected = value;
    }

    public boolean getIsPressed() {
        return isPressed;
    }

    public void setIsPressed(boolean value) {
        isPressed = value;
    }

    public boolean getDrawLineToParent() {
        return drawLineToParent;
    }

    public void setDrawLineToParent(boolean value) {
        drawLineToParent = value;
    }

    public void setUseMultipleLevelMargins(boolean value) {
        useMultipleLevelMargins = value;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public ArrayList<OrgItem> getOrgItems() {
        return orgItems;
    }
    
    public RectF getDrawingRect() {
        return drawingRect;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * The size is applied only when it differs, and resizeText(float) uses it as given with no
     * shrinking; storing it also makes the next setBounds start its shrink loop from this value.
     */
    public void setTextSize(float value) {
        if (textSize != value) {
            textSize = value;
            resizeText(value);
            updateTextLayout();
        }
    }

    public PointF getBottomCenterPoint() {
        return bottomCenterPoint;
    }

    /**
     * Shared by both constructors. For example, a store with code "12" and name "Main" shows "12
     * Main", while Location, StoreAttribute and Parent items show the name alone. isLargeTablet is
     * read once here, so a later change in the manager does not reach this node.
     */
    private void initialize(OrgItem parent, int id, String code, String name, EstateItemTypes estateItemType, int orgLevel) {
        this.parent = parent;
        this.id = id;
        this.code = code;
        this.name = name;
        this.estateItemType = estateItemType;
        this.isSelected = false;
        this.isPressed = false;
        this.orgLevel = orgLevel;
        if ((this.estateItemType == EstateItemTypes.Location) || (this.estateItemType == EstateItemTypes.StoreAttribute) || (this.estateItemType == EstateItemTypes.Parent)) {
            this.displayName = this.name;
        }
        else {
            this.displayName = String.format("%s %s", this.code, this.name);
        }

        orgItems = new ArrayList<OrgItem>();
        isLargeTablet = ApplicationDataManager.Singleton.getIsLargeTablet();
        drawLineToParent = true;
        useMultipleLevelMargins = false;
        
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(Color.WHITE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        topCenterPoint = new PointF();
        bottomCenterPoint = new PointF();
        drawingRect = new RectF();

        // draw dereferences this, so bounds or a text size must be set first.
        textLayout = null;
        
        if (isLargeTablet) {
            if ((this.estateItemType == EstateItemTypes.Location) || (this.estateItemType == EstateItemTypes.StoreAttribute) || (this.estateItemType == EstateItemTypes.Parent)) {
                textSize = LOCATION_TEXT_SIZE_LARGE_TABLET;
                minTextSize = LOCATION_MINIMUM_TEXT_SIZE_LARGE_TABLET;
            }
            else {
                textSize = STORE_TEXT_SIZE_LARGE_TABLET;
                minTextSize = STORE_MINIMUM_TEXT_SIZE_LARGE_TABLET;
            }
        } else {
            if ((this.estateItemType == EstateItemTypes.Location) || (this.estateItemType == EstateItemTypes.StoreAttribute) || (this.estateItemType == EstateItemTypes.Parent)) {
                textSize = LOCATION_TEXT_SIZE_SMALL_TABLET;
                minTextSize = LOCATION_MINIMUM_TEXT_SIZE_SMALL_TABLET;
            }
            else {
                textSize = STORE_TEXT_SIZE_SMALL_TABLET;
                minTextSize = STORE_MINIMUM_TEXT_SIZE_SMALL_TABLET;
            }
        }
        
        // A zero value means resizeText applies no upper cap to textSize.
        maxTextSize = 0.0f;
        spacingMult = 1.0f;
        spacingAdd = 0.0f;
        addEllipsis = true;        
    }

    /**
     * For example, on a large tablet with single-level margins this gives 2, and with
     * multiple-level margins it gives 4.
     */
    private int getLeftMargin() {
        int value = 0;
        if (useMultipleLevelMargins) {
            value = isLargeTablet ? MARGIN_LEFT_MULTIPLE_LEVELS_LARGE_TABLET : MARGIN_LEFT_MULTIPLE_LEVELS_SMALL_TABLET;
        }
        else {
            value = isLargeTablet ? MARGIN_LEFT_SINGLE_LEVEL_LARGE_TABLET : MARGIN_LEFT_SINGLE_LEVEL_SMALL_TABLET;
        }
        return value; 
    }

    private int getTopMargin() {
        int value = 0;
        if (useMultipleLevelMargins) {
            value = isLargeTablet ? MARGIN_TOP_MULTIPLE_LEVELS_LARGE_TABLET : MARGIN_TOP_MULTIPLE_LEVELS_SMALL_TABLET;
        }
        else {
            value = isLargeTablet ? MARGIN_TOP_SINGLE_LEVEL_LARGE_TABLET : MARGIN_TOP_SINGLE_LEVEL_SMALL_TABLET;
        }
        return value; 
    }

    private int getRightMargin() {
        int value = 0;
        if (useMultipleLevelMargins) {
            value = isLargeTablet ? MARGIN_RIGHT_MULTIPLE_LEVELS_LARGE_TABLET : MARGIN_RIGHT_MULTIPLE_LEVELS_SMALL_TABLET;
        }
        else {
            value = isLargeTablet ? MARGIN_RIGHT_SINGLE_LEVEL_LARGE_TABLET : MARGIN_RIGHT_SINGLE_LEVEL_SMALL_TABLET;
        }
        return value; 
    }

    private int getBottomMargin() {
        int value = 0;
        if (useMultipleLevelMargins) {
            value = isLargeTablet ? MARGIN_BOTTOM_MULTIPLE_LEVELS_LARGE_TABLET : MARGIN_BOTTOM_MULTIPLE_LEVELS_SMALL_TABLET;
        }
        else {
            value = isLargeTablet ? MARGIN_BOTTOM_SINGLE_LEVEL_LARGE_TABLET : MARGIN_BOTTOM_SINGLE_LEVEL_SMALL_TABLET;
        }
        return value; 
    }
    
    /**
     * For example, bounds (0,0,100,60) on a small tablet with single-level margins give a box of
     * (2,6,98,54), centre x 50, top y 6 and bottom y 54. The box must be set before resizeText,
     * which reads its size, and resizing must come before updateTextLayout so the layout uses the
     * final paint size and label.
     */
    private void calculateSize(int left, int top, int right, int bottom) {
        drawingRect.left = left + getLeftMargin();
        drawingRect.right = right - getRightMargin();
        drawingRect.top = top + getTopMargin();
        drawingRect.bottom = bottom - getBottomMargin();

        topCenterPoint.x = left + ((right - left) / 2.0f);
        topCenterPoint.y = drawingRect.top;

        bottomCenterPoint.x = left + ((right - left) / 2.0f);
        bottomCenterPoint.y = drawingRect.bottom;
        
        resizeText();
        updateTextLayout();
    }

    private void updateTextLayout() {
        // Wraps the label to the box width and centres each line; draw centres the whole block
        // vertically.
        textLayout = new StaticLayout(displayName, textPaint, (int)drawingRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
    }

    /**
     * Leaves textPaint at targetTextSize as a side effect, which is why both resizeText methods
     * set the paint size again at the end. The text wraps inside the box width, so the height is
     * the measure that grows as the size rises.
     */
    private Rect measureText(float targetTextSize) {
        Rect bounds = new Rect();

        textPaint.setTextSize(targetTextSize);
        StaticLayout textLayout = new StaticLayout(getDisplayName(), textPaint, (int)drawingRect.width(), Layout.Alignment.ALIGN_CENTER, spacingMult, spacingAdd, true);        
        textLayout.draw(TextResizeCanvas);
        bounds.right = textLayout.getWidth();
        bounds.bottom = textLayout.getHeight();
        return bounds;
    }
    
    /**
     * Returns early, leaving the paint size unchanged, for an empty label, a box with no area, or
     * a zero textSize.
     */
    public void resizeText() {
        int targetWidth = (int)drawingRect.width();
        int targetHeight = (int)drawingRect.height();

        CharSequence text = displayName;

        if ((text == null) || (text.length() == 0) || (drawingRect.width() <= 0) || (drawingRect.height() <= 0) || (textSize == 0)) {
            return;
        }

        float targetTextSize = textSize;
        // For example, a textSize of 20 with a maxTextSize of 18 starts the loop at 18.
        if (maxTextSize > 0) {
            targetTextSize = Math.min(textSize, maxTextSize);
        }

        Rect textBounds = measureText(targetTextSize);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        
        // Steps down by 2 until the text fits or the floor is reached. A Location on a small
        // tablet tries 18 and then 16; a store on a large tablet tries 20, 18 and then 16.
        while (((textHeight > targetHeight) || (textWidth > targetWidth)) && (targetTextSize > minTextSize)) {
            // Clamping to minTextSize means an odd gap, such as 17 down to a floor of 16, lands
            // exactly on the floor and not below it, which the equality test below relies on.
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textBounds = measureText(targetTextSize);
            textWidth = textBounds.width();
            textHeight = textBounds.height();
        }
        
        // Text is shortened only when it is still too tall at the smallest allowed size.
        if (addEllipsis && (targetTextSize == minTextSize) && (textHeight > targetHeight)) {
            displayName = addEllipsisToText(text, targetWidth, targetHeight);
        } else {
            displayName = text.toString();
        }

        textPaint.setTextSize(targetTextSize);
    }
    
    /**
     * Measures once at the size given, without the shrink loop or the maxTextSize cap; the
     * ellipsis is added only when that size exactly equals minTextSize and the text is still too
     * tall.
     */
    public void resizeText(float newTextSize) {
        int targetWidth = (int)drawingRect.width();
        int targetHeight = (int)drawingRect.height();

        CharSequence text = getDisplayName();

        if ((text == null) || (text.length() == 0) || (drawingRect.width() <= 0) || (drawingRect.height() <= 0) || (textSize == 0)) {
            return;
        }

        float targetTextSize = newTextSize;

        Rect textBounds = measureText(targetTextSize);
        int textHeight = textBounds.height();
        
        if (addEllipsis && (targetTextSize == minTextSize) && (textHeight > targetHeight)) {
            displayName = addEllipsisToText(text, targetWidth, targetHeight);
        } else {
            displayName = text.toString();
        }

        textPaint.setTextSize(targetTextSize);
    }

    private String addEllipsisToText(CharSequence text, int targetWidth, int targetHeight) {
        int line = 0;
        int start = 0;
        int end = 0;
        
        StaticLayout textLayout = new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_CENTER, spacingMult, spacingAdd, false);
        textLayout.draw(TextResizeCanvas);
        // This takes the line that contains the bottom edge, minus one, so it is the last line
        // that lies fully above the available height, or the first line when none does.
        line = Math.max(textLayout.getLineForVertical(targetHeight) - 1, 0);
        // Character offsets of the chosen line within text; the end offset is exclusive.
        start = textLayout.getLineStart(line);
        end = textLayout.getLineEnd(line);

        float lineWidth = textLayout.getLineWidth(line);        
        float ellipsisWidth = textPaint.measureText(ELLIPSIS);
        // Drops one character at a time from the end of that line until the line width plus the
        // ellipsis fits the box width, measuring the shortened line each pass.
        while (targetWidth < lineWidth + ellipsisWidth) {
            end = end - 1;
            lineWidth = textPaint.measureText(text.subSequence(start, end + 1).toString());
        }

        // Keeps every line above the chosen one in full and appends the ellipsis to the trimmed
        // line.
        return text.subSequence(0, end) + ELLIPSIS;
    }

    /**
     * Clears the flag on every descendant of the given node, depth first, but not on that node
     * itself.
     */
    private void updateChildSelections(OrgItem currentOrgItem) {
        for (OrgItem orgItem : currentOrgItem.getOrgItems()) {
            orgItem.setIsSelected(false);
            this.updateChildSelections(orgItem);
        }
    }
    
    /**
     * Clears every child branch except the one being kept, then asks the parent to do the same
     * with this node as the kept branch, up to the root. For example, with root R holding A and B,
     * and A holding A1 and A2, calling A.updateParentSelections(A1) clears A2's subtree and then
     * B's subtree. The flags of A1, A and R are left unchanged; selectParentOrgItems is what sets
     * the ancestors.
     */
    public void updateParentSelections(OrgItem selectedOrgItem) {
        for (OrgItem orgItem : orgItems) {
            if (orgItem != selectedOrgItem) {
                orgItem.setIsSelected(false);
                this.updateChildSelections(orgItem);
            }
        }
        
        OrgItem parent = this.getParent();
        if (parent != null) {
            parent.updateParentSelections(this);
        }
    }

    /**
     * Marks every ancestor as selected; this node's own flag is not touched.
     */
    public void selectParentOrgItems() {
        OrgItem parent = this.getParent();
        while (parent != null) {
            parent.setIsSelected(true);
            parent = parent.getParent();
        }   	
    }

    /**
     * Both overloads recompute the box, centre points, font size and layout whenever the bounds
     * change.
     */
    @Override 
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        calculateSize(left, top, right, bottom);
    }

    @Override 
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);

        calculateSize(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Pressed takes priority over selected, which takes priority over the normal fill.
        if (isPressed) {
            backgroundPaint.setColor(0xFFFBF626);
        }
        else if (isSelected) {
            backgroundPaint.setColor(Color.BLUE);
        }
        else {
            backgroundPaint.setColor(0xFF63BD31);
        }
        
        // Fill and border share the same rectangle and corner radius, so the white stroke outlines
        // the filled shape.
        canvas.drawRoundRect(drawingRect, 10.0f, 10.0f, backgroundPaint);
        canvas.drawRoundRect(drawingRect, 10.0f, 10.0f, borderPaint);

        if (parent != null) {
            PointF parentBottomCenterPoint = parent.getBottomCenterPoint();
            
            // Elbow route: up from the top edge by the top margin, across to the parent's centre
            // x, then up to the parent's bottom edge. For example, a child top of 106 with a
            // margin of 6 turns at y 100 and rises to a parent bottom of 54.
            if (drawLineToParent) {
                canvas.drawLine(topCenterPoint.x, topCenterPoint.y, topCenterPoint.x, topCenterPoint.y - this.getTopMargin(), borderPaint);
                canvas.drawLine(topCenterPoint.x, topCenterPoint.y - this.getTopMargin(), parentBottomCenterPoint.x, topCenterPoint.y - this.getTopMargin(), borderPaint);
                canvas.drawLine(parentBottomCenterPoint.x, topCenterPoint.y - this.getTopMargin(), parentBottomCenterPoint.x, parentBottomCenterPoint.y, borderPaint);
            } else {
            	// A straight line from this box's top to a point one top margin below the parent's
            	// bottom edge, at this node's own centre x.
            	canvas.drawLine(topCenterPoint.x, topCenterPoint.y, topCenterPoint.x, parentBottomCenterPoint.y + this.getTopMargin(), borderPaint);
            }
        }         
        
        canvas.save();
        // Centres the text block vertically; a box 48 high holding a layout 40 high moves the text
        // down 4.
        canvas.translate(drawingRect.left, drawingRect.top + (drawingRect.height() - textLayout.getHeight()) / 2.0f);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE; 
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Clears the flags of all descendants of this node, leaving this node's own flag unchanged.
     */
    public void updateChildSelections() {  
        for (OrgItem orgItem : orgItems) {
            orgItem.setIsSelected(false);
            this.updateChildSelections(orgItem);
        }
    }

    /**
     * Looks only at direct children. Only a Location or StoreAttribute child makes the result
     * false; Parent-type children and other types do not, and an empty list gives true.
     */
    public boolean isNextLevelStoresOnly() {
        boolean value = true;
        for (OrgItem orgItem : orgItems) {
            if ((orgItem.getEstateItemType() == EstateItemTypes.Location) || (orgItem.getEstateItemType() == EstateItemTypes.StoreAttribute)) {
                value = false;
                break;
            }
        }
        return value;
    }
   
}
