/*
 * Map pin that wraps a Pin, turns its place into screen pixels and draws its image plus, when
 * useBlue is set, a bubble tiled from four bubble images with ellipsized title and subtitle.
 * computeBubbleBounds either takes a rectangle from the map listener and marks the item
 * drawnFromCache, or measures the text and sizes the bubble itself, and drawPin branches on that
 * flag. pixelPosition is shared scratch state that several methods overwrite in turn. loadAddress
 * fills the title and place through a reverse geocode and asks the map to redraw.
 */
package nav.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.geocode.ReverseGeocodeInformation;
import com.alvatec.map.geocode.ReverseGeocodeListener;
import com.alvatec.map.geocode.ReverseGeocodeRequest;

import nav.sdk.MapContext.MapElement;
import nav.sdk.TrafficOverlay.IncidentLoader.IncidentListener;

public class PinOverlayItem extends MapPin
{
	public Pin pin;
	private int titleGap;
	private float density;
	private float titleTextSize;
	private float subTitleTextSize;
	/**
	 * Set by computeBubbleBounds when the map listener supplied the bubble rectangle; drawPin then
	 * asks the listener to draw the bubble at cachedX and cachedY instead of tiling it.
	 */
	private boolean drawnFromCache = false;
	private int cachedX;
	private int cachedY;
	
	/**
	 * One Paint shared by every item; getPaint resets it on each call, so a caller holding it
	 * loses its settings whenever getPaint or ellipsize runs again.
	 */
	private static Paint sharedPaint = null;

	private static Paint getPaint()
	{
		if(sharedPaint == null)
			sharedPaint = new Paint();
		if(sharedPaint != null)
			sharedPaint.reset();
		return sharedPaint;
	}
	
	public PinOverlayItem(Pin pin){
		super(1); 
		this.pin = pin;
	}
	
	@Override
	protected final Pin.HaloAttributes getHaloAttributes()
	{
		Pin.HaloAttributes tmp;
		if(pin != null && (tmp=pin.getHaloAttributes())!=null)
			return tmp;
		else
			return super.getHaloAttributes();
	}
	
	public final double getErrorRadius()
	{
		if(pin!= null)
			return pin.getErrorRadius();
		return 0;
	}
	
	@Override
	public final double getLatitude() 
	{ 
		// -999 is returned for both coordinates when the pin, its place or its location is
		// missing, and the setters below then do nothing.
		if(pin == null || pin.getPlace()==null || pin.getPlace().getLocation()==null)
			return -999;
		
		return pin.getPlace().getLocation().getLatitude();
	}
	
	@Override
	public final double getLongitude() 
	{ 
		if(pin==null || pin.getPlace()==null || pin.getPlace().getLocation()==null)
			return -999;
		
		return pin.getPlace().getLocation().getLongitude();
	}
	
	@Override
	public final void setLatitude(double lat)
	{
		if(pin != null && pin.getPlace()!=null && pin.getPlace().getLocation()!=null)
			pin.getPlace().getLocation().setLatitude(lat);
	}
	
	@Override
	public final void setLongitude(double lon)
	{
		if(pin != null && pin.getPlace()!=null && pin.getPlace().getLocation()!=null)
			pin.getPlace().getLocation().setLongitude(lon);
	}
	
	public final boolean setPinImage(PinImage pi)
	{
		if(pin != null)
			return pin.setPinImage(pi);
		return false;
	}
	
    public final Pin getPin()
    {
    	return pin;
    }
    
	@Override
	public void drawPin(Canvas canvas, Rectangle pinsBounds, 
		MapElement mapElement, boolean repeatMap)
	{
    	drawPin(canvas, mapElement, 0, 0);
	}
	
	public final void drawPin(Canvas canvas, MapElement mapElement, 
		int xoffset, int yoffset)
	{
		// Requires a non-null pin. pixelPosition gets the animated position here, but
		// computePinBounds overwrites it with the unanimated one and computeBubbleBounds
		// recomputes it, so x and y are fixed first.
		this.computePixelPosition(mapElement, this.pixelPosition);
		PinImage pinImage;
		if((pinImage=pin.getPinImage())!= null)
		{
			// Top-left of the image, chosen so the image's tip lands on the pixel position. For
			// example, position (100,200) and tip (12,40) give (88,160) before the offsets.
			int x = pixelPosition[0]-pinImage.getTipX()+xoffset, 
			y = pixelPosition[1]-pinImage.getTipY()+yoffset;

			// The pin is visible if its own bounds, or the bubble bounds when the bubble is shown, meet the map
			Rectangle mapBounds = mapElement.getScreenRect();
			Rectangle pinBounds = this.computePinBounds(mapElement);
			boolean visible = pinBounds.intersects(mapBounds);
			if(!visible && this.useBlue)
			{
				this.computeBubbleBounds(mapElement, pinBounds);
				visible = pinBounds.intersects(mapBounds);
			}

			Bitmap bmp;
			if(visible && (bmp=pinImage.getImage())!=null)
			{
				canvas.drawBitmap(bmp, x, y, null);
				if(this.useBlue){
					MapElement me = mapElement;
					Canvas canvas2 = canvas;
					PinOverlayItem poi = this;
					
					// Image 0 is drawn at the bubble's left edge, 3 centred over the pin, 2 at the
					// right edge, and 1 tiled between them.
					PinImage bl = MapLayerManager.getBubbleImage(0);
					PinImage br = MapLayerManager.getBubbleImage(2);
					PinImage bc = MapLayerManager.getBubbleImage(3);
					PinImage bs = MapLayerManager.getBubbleImage(1);
					
					Rectangle r = new Rectangle();

					
					// This call also sets drawnFromCache, cachedX and cachedY, which the next
					// check reads, so it must come first.
					poi.computeBubbleBounds(me, r);
					
					if(poi.drawnFromCache){
						
						MapOverlayListener mol2 = me.getMapListener();
						mol2.drawPinBubble(canvas2, poi.index, poi.cachedX, poi.cachedY);
						
						return;
					}
					
					int top = r.getTop();
		   			canvas2.drawBitmap(bl.getImage(), r.getLeft(), top, null);
		   			int begin = r.getLeft() + bl.getImage().getWidth();
		   			int anchoret = poi.pixelPosition[0] - bc.getImage().getWidth()/2;
		   			int sis = bs.getImage().getWidth();
		   			// Segments are drawn whole while their start is left of the center piece; e.g.
		   			// left 0, left piece 10, segment 8, center start 90 draws ten segments at 10,
		   			// 18 up to 82.
		   			while (begin < anchoret)
		   			{
		   				canvas2.drawBitmap(bs.getImage(), begin, top, null);
		   				begin += sis;
		   			}
		   			canvas2.drawBitmap(bc.getImage(), anchoret, top, null);
		   			anchoret += bc.getImage().getWidth();
		   			// The right run starts after the center piece and stops at the right piece's
		   			// start, the bubble's right edge minus that piece's width.
		   			begin = r.getLeft() + r.getWidth() - br.getImage().getWidth();
		   			while (anchoret < begin)
		   			{
		   				canvas2.drawBitmap(bs.getImage(), anchoret, top, null);
		   				anchoret += sis;
		   			}			
					canvas2.drawBitmap(br.getImage(), begin, top, null); 
					
					
					
					final Rectangle mapBound = me.getScreenRect();
	       			final int segmentW = br.getImage().getWidth() + bl.getImage().getWidth();
	       			// Text is cut to the map width minus both end pieces, not to the bubble's own
	       			// width.
	       			int segmtxtW = mapBound.getWidth() - segmentW;
	       			final Paint paint = PinOverlayItem.getPaint();
	       			// density and the text sizes come from setupMetrics, called in
	       			// computeBubbleBounds's measuring branch; the cached branch has already
	       			// returned above, so they are set here.
	       			int titleOffsetY = (int)(4 * poi.density);
	       			
	       			paint.setColor(Color.BLACK);
	       			paint.setTypeface(Typeface.DEFAULT_BOLD);
	       			paint.setTextSize(poi.titleTextSize);
	       			paint.setAntiAlias(true);
	       			
	       			final Paint.FontMetrics fm = paint.getFontMetrics();
	       			if (poi.pin.getTitle() != null){
	       				// ellipsize resets the shared Paint while this argument is evaluated and
	       				// sets the same color, typeface and size again, so drawText still gets the
	       				// title style. Ascent is negative, so top - ascent puts the baseline one
	       				// ascent below the bubble top.
	       				canvas2.drawText(PinOverlayItem.ellipsize(poi.pin.getTitle(), segmtxtW, poi.titleTextSize, true), r.getLeft() + bl.getImage().getWidth(), top - fm.ascent + titleOffsetY, paint);
	       			}
	       			
	   				int lineSpacing = (int) paint.getFontSpacing();
	       			paint.setTypeface(Typeface.DEFAULT);
	       			paint.setTextSize(poi.subTitleTextSize);
	   				
	   				// getSubTitle must not be null here. The subtitle baseline is the title
	   				// baseline without its offset, moved down by the title line spacing less one
	   				// pixel.
	   				if(poi.pin.getSubTitle().length() > 0){
	   					canvas2.drawText(PinOverlayItem.ellipsize(poi.pin.getSubTitle(), segmtxtW, poi.subTitleTextSize, false), r.getLeft() + bl.getImage().getWidth(), top - fm.ascent + lineSpacing - 1, paint);
	   				}
				}
			}
		}
	}
	
	private void setupMetrics(Context c)
	{
		// Density scales every size; at 1.5 the title is 27, the subtitle 18 and titleGap 10 (10.5
		// truncated).
		density = c.getResources().getDisplayMetrics().density;
	   	titleTextSize = 18 * density;
	    subTitleTextSize = 12 *density;
	    titleGap = (int) (7*density);
	}

    public void loadAddress(final MapElement me) {
		// Starts from the unavailable state, which clears the subtitle and marks the place
		// invalid, then shows the in-progress title until a reply arrives.
		setUnavailableTitle(me);			
		
    	pin.setTitle(me.getStrings().getString("pin_getting_address"));
		
		startReverseGeocode(me.getNbiContext(), new ReverseGeocodeListener() {
			public void onReverseGeocode(ReverseGeocodeInformation rgi,
					ReverseGeocodeRequest rgr) {
				final Location2 mloc = rgi.getMapLocation();
				final String areaName = mloc.getAreaName();
				final Place place = new Place(areaName, mloc);

				// The title is blanked before setPlace so that, if it is still empty afterward,
				// the drag hint replaces it.
				PinOverlayItem.this.pin.setTitle("");
				PinOverlayItem.this.pin.setPlace(place);
				
				if(PinOverlayItem.this.pin.getTitle().length()==0)
					PinOverlayItem.this.pin.setTitle(me.getStrings().getString("pin_drag_to_move"));
				
				PinOverlayItem.this.pin.setValidPlaceInfo(true);
				me.invalidate(me, null);
			}

			public void onRequestCancelled(
					NBIRequest nbirequest) {
			}

			public void onRequestComplete(
					NBIRequest nbirequest) {
			}

			// Error and timeout fall back to the unavailable title and redraw; cancel, start,
			// progress and completion change nothing.
			public void onRequestError(NBIException nbiexception,
					NBIRequest nbirequest) {
				setUnavailableTitle(me);			
				me.invalidate(me, null);
			}

			public void onRequestProgress(
					int i, NBIRequest nbirequest) {
			}

			public void onRequestStart(NBIRequest nbirequest) {
			}

			public void onRequestTimeOut(
					NBIRequest nbirequest) {
				setUnavailableTitle(me);			
				me.invalidate(me, null);
			}
		});
	}

    public final Rectangle computePinBounds(MapElement mapElement)
    {
    	Rectangle bound = new Rectangle();
    	// Uses the unanimated screen point, unlike drawPin; with no pin image the rectangle comes
    	// back as constructed, and with no bitmap it is 1x1 at the tip-adjusted point.
    	this.computeScreenPoint(this.getLatitude(), this.getLongitude(), mapElement, pixelPosition);
		PinImage pinImage;
		if((pinImage=pin.getPinImage())!= null)
		{
			int x = pixelPosition[0]-pinImage.getTipX(), 
				y = pixelPosition[1]-pinImage.getTipY();
			bound.setLeft(x);
			bound.setTop(y);

			Bitmap bmp;
			if((bmp=pinImage.getImage())!=null)
			{
				bound.setWidth(bmp.getWidth());
				bound.setHeight(bmp.getHeight());
			}
			else
			{
				bound.setWidth(1);
				bound.setHeight(1);
			}
		}
    	return bound;
    }
    
    /**
     * Union of the bubble and the pin image, taken only when the image's top-left is inside the
     * projection and a bitmap exists; otherwise the bubble alone, or the rectangle as constructed
     * when there is no pin image.
     */
    public final Rectangle computeHitBounds(MapElement mapElement)
    {
    	Rectangle rect = new Rectangle();
    	if(pin.getPinImage() != null)
    		this.computeBubbleBounds(mapElement, rect);
    	MapProjection projection = mapElement.getProjection();
    	this.computeScreenPoint(this.getLatitude(), this.getLongitude(), mapElement, pixelPosition);
		PinImage pinImage;
		if((pinImage=pin.getPinImage())!= null)
		{
			int x = pixelPosition[0]-pinImage.getTipX(), 
				y = pixelPosition[1]-pinImage.getTipY();
			Bitmap bmp;	
			if(projection.containsPoint(x, y) && (bmp=pinImage.getImage())!=null)
			{
		 		Rect pinRect = new Rect();
		 		// Bubble (10,20,100x40) with pin (50,60,20x30) gives a union at (10,20) sized
		 		// 100x70.
		 		int 
		 			pinRight = x + bmp.getWidth(),
		 			pinBottom= y + bmp.getHeight(),
		 			rectRight= rect.getLeft()+rect.getWidth(),
		 			rectBottom=rect.getTop()+rect.getHeight();
		 			
		 		pinRect.left = Math.min(rect.getLeft(), x);
		 		pinRect.top = Math.min(rect.getTop(), y);
		 		pinRect.right = Math.max(pinRight, rectRight);
		 		pinRect.bottom = Math.max(pinBottom, rectBottom);
		 		rect.setLeft(pinRect.left);
		 		rect.setTop(pinRect.top);
		 		rect.setWidth(pinRect.width());
		 		rect.setHeight(pinRect.height());
			}
		}
    	return rect;
    }

    public final boolean computeBubbleBounds(MapElement mapElement, Rectangle bound)
    {
    	// Requires a pin with a pin image. Returns true when the listener's rectangle was used and
    	// false when the bubble was measured; subtracting tipY moves the anchor from the tip to
    	// the top of the pin image.
    	computePixelPosition(mapElement, pixelPosition);
    	PinImage pinImage;
    	int tipY = (pinImage=pin.getPinImage()).getTipY(); 

    	drawnFromCache = false;
    	MapOverlayListener mol = mapElement.getMapListener();
    	Rectangle tmp;
    	if((tmp = mol.getPinBubbleRectangle(this.index, pixelPosition[0], pixelPosition[1] - tipY)) !=null){
        	bound.set(tmp);
        	
        	cachedX = pixelPosition[0];
        	cachedY = pixelPosition[1] - tipY;
        	
        	drawnFromCache = true;
        	
        	return true;
    	} else {
	    	
			AppRuntime appr = ((AppRuntime)mapElement.getNbiContext().getInternalObject());
			final Context c = appr.getContext();
			
			Rectangle mapBound = mapElement.getScreenRect();
			
			
			PinImage bl = MapLayerManager.getBubbleImage(0);
			PinImage br = MapLayerManager.getBubbleImage(2);
			PinImage bc = MapLayerManager.getBubbleImage(3);
			PinImage bs = MapLayerManager.getBubbleImage(1);
			
			int segmtxtW = mapBound.getWidth() - (br.getImage().getWidth()+bl.getImage().getWidth());
			
			
			setupMetrics(c);
			
			// When the pin has no title or an empty subtitle, these placeholders are measured
			// instead, so the bubble still gets two lines of height.
			String title = new String("123");
			String subTitle = new String("456");
			
		    if (this.pin.getTitle() != null){
		    	title = this.pin.getTitle();
		    	
		    }
		    if(this.pin.getSubTitle().length()>0){
				subTitle = this.pin.getSubTitle();
		    }	    
			
		    title = PinOverlayItem.ellipsize(title, segmtxtW, titleTextSize, true);
		    subTitle = PinOverlayItem.ellipsize(subTitle, segmtxtW, subTitleTextSize, false);
		    
		    // Measure the size of the bubble's text block
		    int[] sizeArray = new int[2];
			String titleText = title, subTitleText = subTitle;
			Context c2 = c;
				int w = 0, h = 0;
				final Rect bounds = new Rect();
					
				if (0 == titleText.length()) titleText = "...";
				if (0 == subTitleText.length()) 
					subTitleText = "...";
				
				this.setupMetrics(c2);
				TextView tmpView = new TextView(c2);
				TextPaint paint = tmpView.getPaint();

				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextSize(this.titleTextSize);
				paint.setAntiAlias(true);
				paint.getTextBounds(titleText, 0, titleText.length(), bounds);
				w = bounds.width(); 
				h = h + bounds.height();
				// Height is both line heights plus two gaps and width the wider line; e.g. title
				// 120x20, subtitle 90x14, gap 10 give 120 by 54, raised to the left image's height
				// if that is taller.
				h = h + this.titleGap;
				
				paint.setTextSize(this.subTitleTextSize);
				paint.setTypeface(Typeface.DEFAULT);	
				paint.getTextBounds(subTitleText, 0, subTitleText.length(), bounds);
				w = Math.max(w, bounds.width()); 
				h = h + bounds.height();
				h = h + this.titleGap;					
				
				sizeArray[0] = w;
				sizeArray[1] = Math.max(MapLayerManager.getBubbleImage(0).getImage().getHeight(), h);
			
			int measuredw = Math.max(sizeArray[0], bc.getImage().getWidth());
			int measuredh = sizeArray[1];
			int x = pixelPosition[0];
			// The bubble's top sits one center-piece height above the top of the pin image.
			int y = pixelPosition[1]-bc.getImage().getHeight() - tipY;
			
			int lbnd = x-(measuredw/2);
			int rbnd = lbnd+measuredw+(br.getImage().getWidth());
			
			int w2 = bc.getImage().getWidth();
			int anchor = pixelPosition[0]-w2/2;
				
			int sis = bs.getImage().getWidth();
			// Grow by whole segments to the left and right of the center piece
			int left = anchor;
			// Worked case: pin x 200, measured width 120, center 20, segment 8, ends 10 gives lbnd
			// 140, rbnd 270, left 134 then 124, right 274, width 150.
			while (left > lbnd)
				left -= sis;
			bound.setLeft(left-bl.getImage().getWidth());
			
			int right = anchor + bc.getImage().getWidth();
			while (right < rbnd)
				right += sis;
			bound.setWidth(right - bound.getLeft());
			bound.setTop(y);
			bound.setHeight(measuredh);
	
			int dx = bl.getImage().getWidth() + (bc.getImage().getWidth()/2);
			// Only the left edge moves. dx is the pin's offset from the bubble's left when the
			// center piece follows the left piece directly; a pin this close to an edge keeps that
			// alignment, otherwise the bubble is pushed flush to the edge.
			if (bound.getLeft() < 0)
			{
				if (pixelPosition[0] - dx <= 0)
				{
					bound.setLeft(pixelPosition[0] - dx);
				}
				else
				{
					bound.setLeft(0);
				}
			}
			else if ((bound.getLeft() + bound.getWidth()) > mapBound.getWidth())
			{
				if (pixelPosition[0] + dx >= mapBound.getWidth())
				{
					// E.g. map width 480, bubble width 150, dx 20: pin x 470 gives left 340; pin x
					// 420 gives left 330, flush right.
					bound.setLeft(pixelPosition[0] + dx - bound.getWidth());
				}
				else
				{
					bound.setLeft(mapBound.getWidth() - bound.getWidth());
				}
			}
			
			return false;
    	}
    }
    
    
    // Shortens the string with a trailing ellipsis so that it fits the given width
    private static String ellipsize(String str, int width, float size,
    		boolean bold)
    {
    	Paint paint = getPaint();
    	paint.setColor(Color.BLACK);
    	if(bold)
    		paint.setTypeface(Typeface.DEFAULT_BOLD);
    	else
    		paint.setTypeface(Typeface.DEFAULT);
    	paint.setTextSize(size);
    	paint.setAntiAlias(true);
    	
    	String substring = str;
    	int count = str.length();
    	// breakText counts the characters that fit; only when some are cut is the width of three
    	// dots reserved and the text cut again, e.g. width 100 with a 4-pixel dot retries with 88.
    	int len = paint.breakText(str, true, width, null);
    	if(len < count)
    	{
    		float[] measure = new float[1];
    		paint.getTextWidths(".", measure);
    		int w = (int) (3 * measure[0]);
    		len = paint.breakText(str, true, width - w, null);
    		substring = str.substring(0, len) + "...";
    	}
    	
    	return substring;
    }

    protected final void computePixelPosition(MapElement me, int point[])
    {
    	final AnimationController controller; 
    	// During a zoom animation the projection must be a ZoomLevelMap; the start and end view
    	// points are fetched once per pair of zoom levels and cached in inherited fields.
    	if((controller = me.getAnimationController())!=null && controller.isZooming())
    	{
    		float dist;
    		ZoomLevelMap zlm = (ZoomLevelMap)me.getProjection();
    		int zoom[] = new int[2];
    		
    		zlm.getZoomLevels(zoom);    		
    		
    		// The zoom points are recomputed only when the zoom levels change
    		if(zoom[0] != lastViewPoint[0] || zoom[1] != lastViewPoint[1]){
    			projectionValid = false;
				lastViewPoint[0] = zoom[0];
				lastViewPoint[1] = zoom[1];
    		}
    		if(projectionValid == false){
    			projectionValid = true;
    			zlm.toViewPoint(this.getLatitude(), this.getLongitude(), this.prevPoint, this.currPoint);
    		}
    		
			point[0] = currPoint[0];
			point[1] = currPoint[1];
    		
	        if(this.prevPoint[0] != this.currPoint[0] ||
	        		this.prevPoint[1] != this.currPoint[1])
	        {
	        	// Linear blend from prevPoint to currPoint with truncation toward zero; prev
	        	// (100,100), curr (300,50) and value 0.25 give (150,88).
	        	dist = controller.getZoomAnimationValue();
	        	
	        	point[0] = this.prevPoint[0] + 
	        		(int)((dist*(this.currPoint[0]-this.prevPoint[0])));
				point[1] = this.prevPoint[1] + 
				    (int)((dist*(this.currPoint[1]-this.prevPoint[1])));
	        }
    	}
    	else
    	{
    		projectionValid = false;
    		lastViewPoint[0] = -1;
    		lastViewPoint[1] = -1;
    		
    		this.computeScreenPoint(this.getLatitude(), this.getLongitude(), me, point);
        	if (me.isScaled())
        		IncidentListener.scalePoints(me.getScale(), point);
    	}
    }
    /**
     * At most one reverse geocode is tracked; startReverseGeocode cancels the previous one before
     * starting the next.
     */
    private ReverseGeocodeRequest grequest = null;

    protected final void cancelGeocode()
    {
   	 	if (null != this.grequest)
            {
                grequest.cancelRequest();
                grequest = null;
            }
    }
    
    protected final void startReverseGeocode(NBIContext nbiContext, ReverseGeocodeListener listener)
    {
    	cancelGeocode();
    	grequest = new ReverseGeocodeRequest(nbiContext, this.getLatitude(), this.getLongitude(), false, listener);
    	grequest.startRequest();
    }
    
    protected final void setUnavailableTitle(MapElement me)
    {
		// Marks the place invalid, shows the not-available string and clears the subtitle;
		// loadAddress and its failure callbacks share this state.
		pin.setValidPlaceInfo(false);
		pin.setTitle(me.getStrings().getString("pin_info_not_available"));
    	pin.setSubTitle("");
    }
}
