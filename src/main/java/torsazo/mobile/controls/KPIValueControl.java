/*
 * Custom view that paints a KPI as a rounded card of three stacked bands over a white border. The
 * top band is grey and shows the KPI description. The middle band shows the value string in
 * colours set by updateKPIView. The bottom band shows the target string in colours chosen by the
 * data comparison. Construction runs initializeKPIView, which picks sizes by the device class
 * reported by ApplicationDataManager.Singleton, builds the drawables and paints, and measures
 * glyph half-heights. Callers then set the KPI, call updateKPIView and, on phones,
 * calculateTextSize; onDraw recomputes every band's bounds from the current view size on each
 * pass.
 */
package torsazo.mobile.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.foundation.ApplicationDataManager;

/**
 * 
 * Draw a component using value/target pair.
 * value area color and target area color are changeable.
 * 
 */
public class KPIValueControl extends View
{
	/**
	 * Pixel height of the title and target bands for each device class. On phones,
	 * calculateTextSize can replace it.
	 */
	private static final int TOP_BOTTOM_HEIGHT_PHONE = 30;
	private static final int TOP_BOTTOM_HEIGHT_SMALL_TABLET = 40;
	private static final int TOP_BOTTOM_HEIGHT_LARGE_TABLET = 60;

	/**
	 * Title and target text sizes for each device class, passed straight to Paint.setTextSize.
	 */
	private static final int TEXT_SIZE_PHONE = 22;
	private static final int TEXT_SIZE_SMALL_TABLET = 26;
	private static final int TEXT_SIZE_LARGE_TABLET = 36;

	/**
	 * Value text sizes for each device class. The phone size is also the lower bound in
	 * calculateTextSize.
	 */
	private static final int VALUE_SIZE_PHONE = 36;
	private static final int VALUE_SIZE_SMALL_TABLET = 40;
	private static final int VALUE_SIZE_LARGE_TABLET = 48;

	/**
	 * Never null after construction: setKPI and initializeKPIView substitute a placeholder, so
	 * onDraw can always read its description.
	 */
	private DashboardKPI kpi;
	private DataComparisons dataComparison;

	/**
	 * Strings drawn in the value and target bands. updateKPIView sets both, and both start as "0".
	 */
	private String value;
	private String target;

	// The size of the text for the description (in DIP).
	private int normalTextSize;
	/**
	 * Half the bounds height of "S" at the current title size. Adding it to a band's centre gives
	 * a baseline that centres the glyphs vertically.
	 */
	private float normalTextHalfHeight;

	// The size of the text for the value (in DIP).
	private int valueTextSize;
	/**
	 * Half the bounds height of "0" at the current value size, used the same way for the value
	 * band.
	 */
	private float valueTextHalfHeight;

	/**
	 * Inset of the white border drawable from each view edge, in pixels.
	 */
	private int borderLeftMargin;
	private int borderRightMargin;
	private int borderTopMargin;
	private int borderBottomMargin;

	/**
	 * Height of the title band and of the target band; the value band gets the height that is
	 * left.
	 */
	private int topBottomHeight;

	/**
	 * Inset of the three bands from each view edge. It is 2 pixels more than the border inset, so
	 * a white rim shows around the bands.
	 */
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;

	// The drawable used to draw the border
	private PaintDrawable paintDrawable;

	// The drawable used to draw the title area
	private ShapeDrawable titleDrawable;

	// The drawable used to draw the value area
	private ShapeDrawable valueDrawable;

	// The drawable used to draw the target area
	private ShapeDrawable targetDrawable;

	// The drawable used to draw the border, title, value , target
	private LayerDrawable layerDrawable;

	// The paint used to draw the title text
	private Paint titlePaint;

	// The paint used to draw the value text
	private Paint valuePaint;

	// The paint used to draw the target value text
	private Paint targetPaint;

	/**
	 * The three standard view constructors all start with DataComparisons.None, which gives a blue
	 * target band.
	 */
	public KPIValueControl( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		initializeKPIView( DataComparisons.None );
	}

	public KPIValueControl( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initializeKPIView( DataComparisons.None );
	}

	public KPIValueControl( Context context )
	{
		super( context );
		initializeKPIView( DataComparisons.None );
	}

	/**
	 * Lets code choose the comparison, and so the target colours, when the view is created.
	 */
	public KPIValueControl( Context context, DataComparisons dataComparison )
	{
		super( context );
		initializeKPIView( dataComparison );
	}

	public DashboardKPI getKPI()
	{
		return kpi;
	}

	/**
	 * A null KPI is replaced by the placeholder, so onDraw still has a description to draw.
	 */
	public void setKPI( DashboardKPI value )
	{
		kpi = value;

		if ( kpi == null )
		{
			createPlaceHolderKPI();
		}
	}

	public DataComparisons getDataComparison()
	{
		return dataComparison;
	}

	/**
	 * Recolours the target band only when the comparison actually changes.
	 */
	public void setDataComparison( DataComparisons value )
	{
		if ( dataComparison != value )
		{
			dataComparison = value;
			updateTargetColors();
		}
	}

	public String getValue()
	{
		return value;
	}

	public String getTarget()
	{
		return target;
	}

	/**
	 * Creates every drawable and paint that the other methods use, so it must run before any of
	 * them.
	 */
	private void initializeKPIView( DataComparisons dataComparison )
	{
		this.dataComparison = dataComparison;

		// Set control sizes
		borderLeftMargin = 2;
		borderRightMargin = 2;
		borderTopMargin = 2;
		borderBottomMargin = 2;

		leftMargin = 4;
		rightMargin = 4;
		topMargin = 4;
		bottomMargin = 4;

		// Small tablet is tested first, so it wins if both flags are set. If neither flag is set,
		// the phone sizes are used.
		boolean showSmallTablet = ApplicationDataManager.Singleton.getIsSmallTablet();
		boolean showLargeTablet = ApplicationDataManager.Singleton.getIsLargeTablet();

		if ( showSmallTablet )
		{
			topBottomHeight = TOP_BOTTOM_HEIGHT_SMALL_TABLET;
			normalTextSize = TEXT_SIZE_SMALL_TABLET;
			valueTextSize = VALUE_SIZE_SMALL_TABLET;
		}
		else if ( showLargeTablet )
		{
			topBottomHeight = TOP_BOTTOM_HEIGHT_LARGE_TABLET;
			normalTextSize = TEXT_SIZE_LARGE_TABLET;
			valueTextSize = VALUE_SIZE_LARGE_TABLET;
		}
		else
		{
			topBottomHeight = TOP_BOTTOM_HEIGHT_PHONE;
			normalTextSize = TEXT_SIZE_PHONE;
			valueTextSize = VALUE_SIZE_PHONE;
		}

		setClickable( true );
		setFocusable( true );

		// Create drawable
		titleDrawable = new ShapeDrawable( new RoundRectShape( new float[] { 16, 16, 16, 16, 0, 0, 0, 0 }, null, null ) );
		valueDrawable = new ShapeDrawable( new RectShape() );
		targetDrawable = new ShapeDrawable( new RoundRectShape( new float[] { 0, 0, 0, 0, 16, 16, 16, 16 }, null, null ) );
		paintDrawable = new PaintDrawable();
		paintDrawable.setShape( new RoundRectShape( new float[] { 16, 16, 16, 16, 16, 16, 16, 16 }, null, null ) );
		paintDrawable.getPaint().setColor( Color.WHITE );

		// Layers draw in array order, so the white border is painted first and the bands on top of
		// it.
		Drawable[] layers = new Drawable[] { paintDrawable, titleDrawable, valueDrawable, targetDrawable };
		layerDrawable = new LayerDrawable( layers );

		// Create paints for the text
		titlePaint = new Paint();
		titlePaint.setAntiAlias( true );
		titlePaint.setTextSize( normalTextSize );
		titlePaint.setTypeface( Typeface.DEFAULT );
		titlePaint.setColor( Color.WHITE );
		titlePaint.setTextAlign( Paint.Align.CENTER );

		valuePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		valuePaint.setAntiAlias( true );
		valuePaint.setTextSize( valueTextSize );
		valuePaint.setTypeface( Typeface.DEFAULT );
		valuePaint.setColor( Color.WHITE );
		valuePaint.setTextAlign( Paint.Align.CENTER );

		// Its colour is set by updateTargetColors, which runs later in this method.
		targetPaint = new Paint();
		targetPaint.setAntiAlias( true );
		targetPaint.setTextSize( normalTextSize );
		targetPaint.setTypeface( Typeface.DEFAULT );
		targetPaint.setTextAlign( Paint.Align.CENTER );

		// Measure text height
		Rect normalTextBounds = new Rect();
		// Each half-height comes from one representative glyph rather than from the strings drawn,
		// so every text in a band sits on the same baseline whatever it contains.
		titlePaint.getTextBounds( "S", 0, 1, normalTextBounds );

		Rect valueTextBounds = new Rect();
		valuePaint.getTextBounds( "0", 0, 1, valueTextBounds );

		normalTextHalfHeight = normalTextBounds.height() * 0.5f;
		valueTextHalfHeight = valueTextBounds.height() * 0.5f;

		// Create a place holder KPI
		createPlaceHolderKPI();

		titleDrawable.getPaint().setColor( 0xFF808080 );

		// Must come after targetDrawable and targetPaint are created, because it recolours them.
		updateTargetColors();
		// Starts both bands with "0" and white value text on green, so onDraw has non-null strings
		// before any data arrives.
		updateKPIView( "0", "0", Color.WHITE, 0xFF63BD31 );
	}

	/**
	 * TargetWithLY falls to the default branch and looks the same as None: a blue band with white
	 * text. Only LastYear uses a white band, with black text so the target stays readable.
	 */
	private void updateTargetColors()
	{
		switch ( dataComparison )
		{
			case None:
				targetDrawable.getPaint().setColor( Color.BLUE );
				targetPaint.setColor( Color.WHITE );
				break;

			case LastWeek:
				targetDrawable.getPaint().setColor( Color.BLACK );
				targetPaint.setColor( Color.WHITE );
				break;

			case LastYear:
				targetDrawable.getPaint().setColor( Color.WHITE );
				targetPaint.setColor( Color.BLACK );
				break;

			default:
				targetDrawable.getPaint().setColor(Color.BLUE);
				targetPaint.setColor( Color.WHITE );
				break;
		}
	}

	/**
	 * An id of -1 and the description "KPI" mark a control that has no real KPI.
	 */
	private void createPlaceHolderKPI()
	{
		kpi = new DashboardKPI();
		kpi.kpiID = -1;
		kpi.description = "KPI";
	}

	/**
	 * foregroundColor colours the value text and backgroundColor fills the value band. Title and
	 * target colours are not changed.
	 */
	public void updateKPIView( String value, String target, int foregroundColor, int backgroundColor )
	{
		this.value = value;
		this.target = target;

		valueDrawable.getPaint().setColor( backgroundColor );

		valuePaint.setColor( foregroundColor );
	}

	// Measure text height to draw in the vertical center
	public int measureHeight( Paint testPaint, String text )
	{
		Rect result = new Rect();
		testPaint.getTextBounds( text, 0, text.length(), result );
		return result.height();
	}
	
	/**
	 * Works on phones only; tablets keep their fixed sizes. Starting from 108, the value size
	 * drops by one until two checks pass: the font spacing plus both bands, 2 × (size − 12), fits
	 * the box height inside the margins, and the text fits the box width inside the side margins.
	 * The size stops falling at 36. A box without a positive width and height leaves every size
	 * unchanged.
	 */
	public void calculateTextSize( String text, int textLength, int smallestBoxWidth, int smallestBoxHeight )
	{
		boolean showSmallTablet = ApplicationDataManager.Singleton.getIsSmallTablet();
		boolean showLargeTablet = ApplicationDataManager.Singleton.getIsLargeTablet();
		
		if ( showSmallTablet || showLargeTablet )
		{
			return;
		}
		
		final int MAX_VALUE_SIZE_PHONE = 108;
		final int MIN_VALUE_SIZE_PHONE = VALUE_SIZE_PHONE;
		
		if ( smallestBoxWidth > 0 && smallestBoxHeight > 0 )
		{
			float fontSpacing;
			Paint	testPaint = new Paint();
			
			// Sizes are tried on a copy, so valuePaint changes only once, to the final size.
			testPaint.set( valuePaint );
			
			int availableWidth = smallestBoxWidth - ( leftMargin + rightMargin );
			float calculatedSize = MAX_VALUE_SIZE_PHONE;
			
			int availableHeight = smallestBoxHeight - ( topMargin + bottomMargin );
			
			testPaint.setTextSize( calculatedSize );
			fontSpacing = testPaint.getFontSpacing();
			
			while ( calculatedSize > MIN_VALUE_SIZE_PHONE )
			{
				if ( ( fontSpacing + ( 2 * ( calculatedSize - 12 ) ) > availableHeight )
						|| ( testPaint.measureText( text ) > availableWidth ) )
				{
					// Reaching 36 clamps the size and stops without measuring again, so 36 is used
					// even if the text is still wider than the box.
					calculatedSize--;
					
					if ( calculatedSize <= MIN_VALUE_SIZE_PHONE )
					{
						calculatedSize = MIN_VALUE_SIZE_PHONE;
						break;
					}
					
					testPaint.setTextSize( calculatedSize );
					fontSpacing = testPaint.getFontSpacing();
				}
				else
				{
					break;
				}
			}
			
			// Band height and label size follow the value size. A final size of 60 gives bands 48
			// high and labels of 32; the minimum of 36 gives bands 24 high and labels of 8.
			valuePaint.setTextSize( calculatedSize );
			topBottomHeight = ( ( ( int )calculatedSize ) - 12 );
			normalTextSize = ( ( ( int )calculatedSize ) - 28 );
			titlePaint.setTextSize( normalTextSize );
			targetPaint.setTextSize( normalTextSize );

			// Measure text height
			Rect normalTextBounds = new Rect();
			titlePaint.getTextBounds( "S", 0, 1, normalTextBounds );

			Rect valueTextBounds = new Rect();
			valuePaint.getTextBounds( "0", 0, 1, valueTextBounds );

			normalTextHalfHeight = ( normalTextBounds.height() * 0.5f );
			valueTextHalfHeight = ( valueTextBounds.height() * 0.5f );

			return;
		}
	}
	
	/**
	 * Example: a view 200 pixels high with bands 30 high has content from 4 to 196 and a middle
	 * space of 192 − 60 = 132. That gives a title band from 4 to 30, a value band from 32 to 164
	 * and a target band from 166 to 196. The 2-pixel gaps let the white border show between the
	 * bands.
	 */
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		// Draw background border drawable
		int width = getWidth();
		int height = getHeight();

		int borderLeft = borderLeftMargin;
		int borderRight = width - borderRightMargin;
		int borderTop = borderTopMargin;
		int borderBottom = height - borderBottomMargin;

		int left = leftMargin;
		int right = width - rightMargin;
		int top = topMargin;
		int bottom = height - bottomMargin;

		int topSpace = topBottomHeight;
		int middleSpace = ( bottom - top ) - topBottomHeight * 2;
		int bottomSpace = topBottomHeight;

		paintDrawable.setBounds( borderLeft, borderTop, borderRight, borderBottom );

		int halfMargin = topMargin / 2;

		titleDrawable.setBounds( left, top, right, topSpace );

		// The value band keeps halfMargin, 2 pixels, clear above and below.
		valueDrawable.setBounds( left, ( topSpace + halfMargin ), right, bottom - bottomSpace - halfMargin );

		targetDrawable.setBounds( left, top + topBottomHeight + middleSpace, right, bottom );

		layerDrawable.draw( canvas );

		// Draw texts on the drawable
		float middleWidth = getWidth() * 0.5f;

		float titleMiddleHeight = ( halfMargin + topSpace * 0.5f + normalTextHalfHeight );
		float valueMiddleHeight = ( ( ( getHeight() * 0.5f ) + valueTextHalfHeight ) );
		float targetMiddleHeight = ( bottom - bottomSpace * 0.5f + normalTextHalfHeight );

		// Text is centred horizontally because every paint uses Align.CENTER and is drawn at half
		// the view width.
		canvas.drawText( kpi.description, middleWidth, titleMiddleHeight, titlePaint );

		canvas.drawText( value, middleWidth, valueMiddleHeight, valuePaint );

		canvas.drawText( target, middleWidth, targetMiddleHeight, targetPaint );
	}
}
