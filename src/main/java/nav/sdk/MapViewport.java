/*
 * Keeps a screen-sized window onto a larger tile bitmap owned by a ViewportRenderer, and works out
 * which part of that bitmap shows on screen. centerOn and the scroll methods move the renderer's
 * anchor tile and pixel offset, then updateClipRects recomputes the source rectangle in the
 * bitmap, the destination rectangle on screen, and an edge rectangle with flags for screen area
 * the tiles do not cover. drawToBuffer copies the visible part into a screen-sized buffer, and
 * drawScaled paints that buffer back, scaled, into the renderer's canvas. The offset marks the
 * screen centre in bitmap pixels, so getLeft and getTop give the screen's top-left corner.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

public class MapViewport 
{
	/**
	 * Subtracted from the map zoom level when counting tiles per row, so a value of 1 halves the
	 * wrap width used by centerOn.
	 */
	private int zoomOffset;
	private int tileScale;
	private Rect srcRect;
	private Rect dstRect;
	private Rect edgeRect;
	private ViewportRenderer tileLayer;
	private MapContext mapState;
	private Bitmap buffer;
	/**
	 * Bit 1 left, bit 0 right, bit 2 top, bit 3 bottom: each is set when the screen reaches past
	 * that side of the rendered tiles.
	 */
	private byte edgeFlags;
	/**
	 * 2 when the screen's left edge lies before the bitmap, 1 when it lies past the bitmap's right
	 * end, otherwise 0; handed to flipPages by refresh.
	 */
	private int edgeState;
	private Paint paint;
	
	public MapViewport( NBIContext context, MapContext mapState )
	{
		zoomOffset = 0;
		tileScale = 1;
		edgeState = 0;
		paint = new Paint();

		this.mapState = mapState;
		tileLayer = new ViewportRenderer( context, this.mapState );
		srcRect = new Rect();		
		dstRect = new Rect();
		edgeRect = new Rect();
    }
	
	public final void resetZoom( int l )
	{
		zoomOffset = 1;
		tileScale = 2;
		tileLayer.setZoomLevel( 1 );
	}
	
	public final void refresh( boolean loadNeighbors, boolean forceReload )
	{
		tileLayer.flipPages( loadNeighbors, forceReload, edgeState );
	}

	public final void centerOn( int[] pos )
	{
		// Worked out from the offset before this move, so the next refresh reports the edge the
		// previous position touched.
		edgeState = ( getLeft() < 0 ? 2 : 
					 (getLeft() > ( tileLayer.getViewport().getWidth() - mapState.getScreenRect().getWidth() ) ? 1 : 0));
		int[] tileSize = new int[ 2 ];
		tileSize[ 0 ] = mapState.getTileSize() * tileScale;
		tileSize[ 1 ] = tileSize[ 0 ];
		// With tile size 256, tileScale 1 and pos (600, 300): xc = 2, yc = 1, xo = 88, yo = 44.
		int xc = pos[ 0 ] / tileSize[ 0 ];
		int yc = pos[ 1 ] / tileSize[ 0 ];
		int xo = pos[ 0 ] - ( xc * tileSize[ 0 ] );
		int yo = pos[ 1 ] - ( yc * tileSize[ 1 ] );
		int mapLim = 1 << ( mapState.getZoomLevel() - zoomOffset );
		Rectangle bounds = tileLayer.getViewport();
		int bw = bounds.getWidth();
		int bh = bounds.getHeight();
		int cols = bw / tileSize[ 0 ];
		int rows = bh / tileSize[ 1 ];
		// Half the tile columns rounded up: 3 columns give 2 and 4 give 2.
		cols = cols % 2 == 0 ? cols / 2 : ( cols / 2 ) + 1;
		rows = rows % 2 == 0 ? rows / 2 : ( rows / 2 ) + 1;
		// Moves the anchor back so the target tile sits cols - 1 tiles in; x wraps once around the
		// map's mapLim tiles, while y is clamped below.
		xc -= ( cols - 1 );
		yc -= ( rows - 1 );
		if( xc < 0 )
			xc += mapLim;
		else if( xc >= mapLim )
			xc -= mapLim;
		// limit uses the full number of tile rows in the viewport
		int lim = mapLim - bh / tileSize[ 1 ];
		// ty keeps the rows that could not go into the anchor after clamping yc to 0..lim, so the
		// offset still lands on the requested point.
		int ty = 0;
		if( yc < 0 )	
		{
			ty = yc;
			yc = 0;
		}
		else if( yc > lim )
		{
			ty = yc - lim;
			yc = lim;
		}
		tileLayer.setAnchor( xc, yc );
		// Continuing the example with a 768-pixel viewport, cols is 2 and the x offset is 1 * 256
		// + 88 = 344.
		tileLayer.setOffset( ( cols - 1 ) * tileSize[ 0 ] + xo, ( rows - 1 + ty ) * tileSize[ 1 ] + yo );
		updateClipRects();
	}
	
	/**
	 * Has to run after every offset change; the rectangle and flag getters return what the last
	 * call computed.
	 */
	private void updateClipRects()
	{
		edgeFlags = 0;
		
		Rectangle bounds = tileLayer.getViewport();
		int x = tileLayer.getOffsetX();
		int center = mapState.getScreenRect().getWidth() / 2;
		int w = bounds.getWidth();
		if( x - center < 0 )
			edgeFlags |= 1 << 1;
		else if( x + center > w )
			edgeFlags |= 1 << 0;
		int y = tileLayer.getOffsetY();
		int h = bounds.getHeight();
		// In free scroll only the offset against the bitmap height sets the vertical flags;
		// otherwise half the screen height, the slack and the scroll position against its limit
		// decide.
		if( mapState.getVerticalScroll().isFreeScroll() )
		{
			if( y < 0 )
				edgeFlags |= 1 << 2;
			else if( y > h )
				edgeFlags |= 1 << 3;
		}
		else
		{
			center = mapState.getScreenRect().getHeight() / 2;
			int lim = mapState.getScrollLimit();
			int ttl = mapState.getVerticalScroll().getScrollY();
			if( ( y - center < 0 && topSlack() > 0 ) || ttl < 0)
				edgeFlags |= 1 << 2;
			else if( ( y + center > h && bottomSlack() > 0 ) || ttl > lim )
				edgeFlags |= 1 << 3;
		}
		
		Rectangle tv = tileLayer.getViewport();
		Rectangle mv = mapState.getScreenRect();
		int sx, sy, sw, sh;
		int mw = mv.getWidth();
		int mh = mv.getHeight();
		int ox = getLeft();
		int oy = getTop();
		sw = mw;
		sh = ( mapState.getVerticalScroll().isFreeScroll() ? tv.getHeight() : mh );
		int tw = tv.getWidth();
		int th = tv.getHeight();
		// Screen 480 wide with getLeft() at -40 gives sw = 440 and a source of 0..440, and sx
		// below becomes 40, so the destination is 40..480.
		if( ox < 0 )
		{
			sw += ox;
			ox = 0;
		}
		else if( ox + mw > tw )
		{
			sw = tw - ox;
		}
		if( oy < 0 )
		{			
			// In free scroll the height is capped at the screen height shifted by the negative
			// top; otherwise the rows above the bitmap are removed.
			if( mapState.getVerticalScroll().isFreeScroll() )
			{
				if( ( sh - oy ) > mh )
					sh = mh + oy;
			}
			else
				sh += oy;
			oy = 0;			
		}
		else if( oy + sh > th )
		{
			sh = th - oy;
		}
		srcRect.set( ox, oy, sw + ox, sh + oy );
		sx = 0;
		sy = 0;
		int o;
		if( ( o = getLeft() ) < 0 ) sx = -o;
		if( ( o = getTop() ) < 0 ) sy = -o;  		   		
		dstRect.set( sx, sy, sx + srcRect.width(), sy + srcRect.height() );

		// A top or bottom flag wins over side flags: it gives a full-width band reaching slack
		// pixels beyond dstRect, stretched to the far screen edge when a side flag is also set.
		if( edgeFlags == 0 )
			edgeRect.setEmpty();
		else
		{
			Rectangle mr = mapState.getScreenRect();
			int l, t, r, b;
			l = t = r = b = 0; 
			if( ( edgeFlags & 1 << 2 ) != 0 )
			{
				l = 0;
				r = mr.getWidth();
				t = dstRect.top - topSlack();
				if( t < 0 )	t = 0;
				if( ( edgeFlags & ( 1 << 0 | 1 << 1 ) ) != 0 )
					b = mr.getHeight();
				else
					b = dstRect.top;				
			}
			else if( ( edgeFlags & 1 << 3 ) != 0 )
			{
				l = 0;
				r = mr.getWidth();
				b = dstRect.bottom + bottomSlack();
				if( b > mr.getHeight() ) b = mr.getHeight();
				if( ( edgeFlags & ( 1 << 0 | 1 << 1 ) ) != 0 )
					t = 0;
				else
					t = dstRect.bottom;				
			}
			else
			{
				// Side only: a strip between the screen edge and the drawn area, exactly as tall
				// as dstRect.
				if( ( edgeFlags & 1 << 1 ) != 0 )
				{
					l = 0;
					r = dstRect.left;
				}
				else if( ( edgeFlags & 1 << 0 ) != 0 )
				{
					l = dstRect.right;
					r = mr.getWidth();
				}
				t = dstRect.top;
				b = t + dstRect.height();
			}
			edgeRect.set( l, t, r, b );
		}
	}
	
	/**
	 * Scroll position minus vertical offset; the top band is flagged in non-free scroll only while
	 * this is positive, and extends that far above dstRect.top.
	 */
	private int topSlack()
	{
		int ttl = mapState.getVerticalScroll().getScrollY();
		return ttl - tileLayer.getOffsetY(); 
	}
	
	/**
	 * Scroll range left below the current position minus the bitmap rows below the offset;
	 * positive means scrolling can go past the rendered tiles.
	 */
	private int bottomSlack()
	{
		return ( mapState.getScrollLimit() - mapState.getVerticalScroll().getScrollY() ) - 
			   ( tileLayer.getViewport().getHeight() - tileLayer.getOffsetY() );
	}
	
	public final Rectangle getBounds()
	{
		return tileLayer.getViewport();
	}
	
	public final Rect getSrcRect()
	{
		return ( srcRect );
	}

	public final Rect getDstRect()
	{
		return ( dstRect );
	}
	
	public final Rect getEdgeRect()
	{
		return ( edgeRect );
	}
	public final int getX()
	{
		return ( tileLayer.getOffsetX() );
	}
	
	public final int getY()
	{
		return ( tileLayer.getOffsetY() );
	}
	
	public final int getLeft()
	{
		return ( tileLayer.getOffsetX() - mapState.getScreenRect().getWidth() / 2 );
	}
	
	public final int getTop()
	{
		return ( tileLayer.getOffsetY() - mapState.getScreenRect().getHeight() / 2 );
	}
	
	public final boolean isLoaded()
	{
		return ( tileLayer.hasDirtyPages() );		
	}
	
	public final Vector<TileKey2> getOverlays( TileLayer layer )
	{
		return ( tileLayer.findPages( layer ) );
	}
	
	public final void addListener( ViewportRenderer.RenderListener listener )
	{
		tileLayer.setListener( listener );		
	}
	
	public final void invalidate()
	{
		tileLayer.clearPages();
	}
	
	public final Canvas getCanvas()
	{
		return ( tileLayer.getCanvas() );
	}
	
	public final Bitmap getBitmap()
	{
		return ( tileLayer.getBitmap() );
	}
	
	/**
	 * Afterwards any method using tileLayer or mapState throws NullPointerException; a second
	 * destroy only clears the remaining fields again.
	 */
	public final void destroy()
	{
		if( tileLayer != null )
		{
			tileLayer.destroy();
			tileLayer = null;
		}
		mapState = null;
		srcRect = null;
		dstRect = null;
		edgeRect = null;
		buffer = null;
	}
	
	public final TileManager getTileSet()
	{
		return ( tileLayer.getPages() );
	}
	
	/**
	 * The buffer follows the screen size and is recreated when it changes; if allocation throws
	 * OutOfMemoryError the buffer is null or keeps its old size, and drawing happens only when it
	 * is not null.
	 */
	public final void drawToBuffer( boolean overlays )
	{
		Bitmap page = null;
		Canvas bufferCanvas = null;
		Rectangle bounds = mapState.getScreenRect();
		int w, h;
		w = bounds.getWidth();
		h = bounds.getHeight();
		try
		{
			if( buffer == null )
				buffer = Bitmap.createBitmap( w, h, mapState.getBitmapConfig() );
			else
			{
				if( buffer.getHeight() != h || buffer.getWidth() != w )
				{
					buffer.recycle(); // safe way to delete bitmap
					buffer = null;
					buffer = Bitmap.createBitmap( w, h, mapState.getBitmapConfig() );
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		if((page = tileLayer.getBitmap()) != null && buffer != null ) 
		{
			bufferCanvas = new Canvas( buffer );
			// The fill runs before the page is drawn, so screen area outside dstRect shows a plain
			// colour.
			paint.setColor( -2173227 );
			bufferCanvas.drawRect( new Rect( 0, 0, buffer.getWidth(), buffer.getHeight() ), paint );
			// Uses the rectangles from the last updateClipRects, so the buffer shows the current
			// scroll position.
			bufferCanvas.drawBitmap( page, srcRect, dstRect, paint );
			if( overlays )
				mapState.drawOverlays( bufferCanvas, bounds, false, false );
		}
	}
	
	public final Bitmap getBuffer()
	{
		return ( buffer );
	}
	
	/**
	 * Draws nothing until drawToBuffer has created a buffer.
	 */
	public final void drawScaled( float factor, int[] focal )
	{
		Bitmap src = null;
		if( ( src = tileLayer.getBitmap() ) != null && buffer != null )
		{
			Matrix m = null;
			Canvas bufferCanvas = null;
			bufferCanvas = tileLayer.getCanvas();
	        mapState.prepareDraw();
			bufferCanvas.save();
			m = bufferCanvas.getMatrix();
			m.reset();
			m.postScale( factor, factor );
			int[] delta = new int[]{ 0, 0 };
			// Scaling about the focal point moves it by (1 - factor) times itself, and
			// getLeft/getTop shift the screen-space result into bitmap coordinates; factor 2 with
			// focal (100, 50) translates by getLeft() - 100 and getTop() - 50.
			delta[ 0 ] = getLeft() + (int)((1 - factor) * focal[ 0 ]);
			delta[ 1 ] = getTop() + (int)((1 - factor) * focal[ 1 ]);
			m.postTranslate( delta[ 0 ], delta[ 1 ] );
			bufferCanvas.setMatrix( m );
			bufferCanvas.drawBitmap( buffer, 0, 0, new Paint() );
			bufferCanvas.restore();
	        tileLayer.clearPages();
		}
	}
	
	/**
	 * Relative move; the anchor tile and edgeState stay as centerOn left them.
	 */
	public final void scrollBy( int dx, int dy )
	{
		tileLayer.setOffset( tileLayer.getOffsetX() + dx, tileLayer.getOffsetY() + dy );
		updateClipRects();
	}
	
	public final void scrollTo( int x, int y )
	{
		tileLayer.setOffset( x, y );
		updateClipRects();
	}
	
	public final boolean fitsIn( Rectangle bounds )
	{
		return ( tileLayer.isRegionFree( bounds ) );
	}
	
	public final boolean isCurrent()
	{
		// The renderer's hash code is the id registerCurrent stores, so this viewport stays
		// current until another one registers.
		return tileLayer.hashCode() == AppRuntime.getInstance().getCurrentId();
	}

	public final void registerCurrent()
	{
		AppRuntime.getInstance().setCurrentId( tileLayer.hashCode() );
	}
	
	public final boolean hasEdge()
	{
		return ( edgeFlags != 0 );
	}
	
	public final byte getEdgeFlags()
	{
		return ( edgeFlags );
	}
	
	public final void removeOverlay( TileLayer layer )
	{
		tileLayer.updatePages( layer );
	}

	public MapViewport()
	{
	}
}
