package example;

import android.graphics.Bitmap;
import android.view.View;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapView;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Point;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Map display and map image (jobs 6 and 9): a MapView laid out in the Activity, moved, zoomed and
 * switched to aerial; its URL, a point of it, and an image of it once its tiles are in. The
 * server must answer "maptile-source" (stubs.server.MapTileSourceHandler with a TileImageServer).
 */
final class MapExample {
    static void run(ExampleActivity activity, NBIContext context) throws InterruptedException {
        MapView map = new MapView(activity);
        MapConfiguration config = new MapConfiguration(context);
        config.setCenter(33.6, -117.7);
        map.setConfiguration(config);
        activity.setContentView(map);
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 640);
        // The service's map source, once in, gives the tile size and the zoom range.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("map zoom range " + map.getMinimumZoomLevel() + ".." + map.getMaximumZoomLevel()
                + ", zoom " + map.getZoomLevel());
        map.setOnMapCenterAndZoomChangeListener(new MapView.OnMapCenterAndZoomChangeListener() {
            public boolean onMapCenterAndZoomChange(MapView view, double lat, double lon, double zoom,
                    boolean centerChanged, boolean zoomChanged) {
                System.out.println("map center " + lat + "," + lon + " zoom " + zoom);
                return true;
            }
        });
        map.setCenterAndZoomLevel(new Coordinates(40.0, -74.0), 12, false);
        map.zoomToBoundingBox(new Coordinates(41.0, -75.0), new Coordinates(40.0, -73.0), false);
        map.setMapViewType(2);
        Point p = map.convertCoordindatesToMapXY(new Coordinates(40.5, -74.0));
        System.out.println("map point " + p.getX() + "," + p.getY() + " url " + map.mapToURL());
        Bitmap image = map.createImage(0, 0, 480, 640);
        for (int i = 0; i < 60 && !map.isImageReady(0, 0, 480, 640); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            map.getImage(0, 0, 480, 640, image);
        }
        System.out.println("map image " + image.getWidth() + "x" + image.getHeight() + ", center pixel "
                + Integer.toHexString(image.getPixel(240, 320)));
        map.destroyImage(image);
    }
}
