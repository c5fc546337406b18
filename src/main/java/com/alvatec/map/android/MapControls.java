/*
 * Builds the map's zoom-in, zoom-out and paired traffic toggle buttons, adds them to the MapView,
 * and keeps their enabled and visible states in step with the map core. createButtons must run
 * before updateZoomButtons, updateTrafficButtons or refreshState, because those dereference the
 * button fields. Each click calls the core and then refreshes the matching buttons. layoutButtons
 * reads measured sizes, so it needs a measure pass first, and places the buttons in a row from the
 * bottom-right corner.
 */
package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import nav.sdk.ResourceCache;

final class MapControls {

   private int leftPadding;
   private int rightPadding;
   /**
    * Used as the bottom margin by layoutButtons.
    */
   private int topPadding;

   MapControlButton zoomOutButton;
   MapControlButton zoomInButton;
   /**
    * Once updateTrafficButtons runs, only one of this pair is visible. trafficHideButton shows
    * while the traffic layer is hidden, and its click shows the layer. trafficShowButton shows
    * while the layer is visible, and its click hides it.
    */
   MapControlButton trafficHideButton;
   MapControlButton trafficShowButton;

   /**
    * Defaults to false, in which case updateTrafficButtons changes nothing.
    */
   boolean trafficControlEnabled;

   MapView mapView;
   private Context mContext;

   MapControls(Context context, MapView view) {
    mapView = view;
    mContext = context;

    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    // Each margin is 7 dp converted to whole pixels. For example, density 1.5 gives (int) 10.5 =
    // 10.
    leftPadding = (int) (dm.density * 7);
    rightPadding = (int) (dm.density * 7);
    topPadding = (int) (dm.density * 7);
}

   /**
    * Each button is created only while its field is null, so repeated calls neither rebuild
    * buttons nor add them to the MapView twice.
    */
   public final void createButtons() {
       Context context = mContext;

       if (this.zoomOutButton == null) {
           this.zoomOutButton = new MapControlButton(context);
           this.setupButton(context, zoomOutButton, "zoomout_hot.png", "zoomout_disabled.png", "zoomout.png",
                           new OnClickListener() {
                               @Override
                               public void onClick(final View view) {
                                   mapView.getCore().zoomOut(true, true);
                                   // Re-evaluates both zoom limits after the step.
                                   updateZoomButtons();
                               }
                           });
       }

       if (this.zoomInButton == null) {
           this.zoomInButton = new MapControlButton(context);
           this.setupButton(context, zoomInButton, "zoomin_hot.png", "zoomin_disabled.png", "zoomin.png",
                           new OnClickListener() {
                               @Override
                               public void onClick(final View view) {
                                   mapView.getCore().zoomIn(true, true);
                                   updateZoomButtons();
                               }
                           });
       }

       if (this.trafficHideButton == null) {
           this.trafficHideButton = new MapControlButton(context);
           this.setupButton(context, trafficHideButton, "traffic_hide_hot.png", "traffic_disabled.png",
                           "traffic_hide.png", new OnClickListener() {
                               @Override
                               public void onClick(final View view) {
                                   // The flow and incident layers are switched together.
                                   mapView.getCore().showTrafficLayer(true);
                                   mapView.getCore().showTrafficIncidentsLayer(true);
                                   updateTrafficButtons();
                               }
                           });
       }

       if (this.trafficShowButton == null) {
           this.trafficShowButton = new MapControlButton(context);
           this.setupButton(context, trafficShowButton, "traffic_hot.png", "traffic_disabled.png", "traffic_show.png",
                           new OnClickListener() {
                               @Override
                               public void onClick(final View view) {
                                   mapView.getCore().showTrafficLayer(false);
                                   mapView.getCore().showTrafficIncidentsLayer(false);
                                   updateTrafficButtons();
                               }
                           });
       }

       // The button fields are non-null by this point, so these calls can dereference them.
       // Running them here makes the initial states match the core.
       updateZoomButtons();
       updateTrafficButtons();
   }

    // updates the enabled state of the zoom buttons to reflect the current state
    final void updateZoomButtons() {

        int zoom = mapView.getCore().getZoomLevel(); 
        int zoomMax = mapView.getCore().getMaxZoomLevel(); 
        int zoomMin = mapView.getCore().getMinZoomLevel(); 

        // For example, zoom 18 with max 18 and min 2 disables zoom-in and enables zoom-out. At
        // either limit the matching button stays disabled until the zoom changes.
        zoomInButton.setEnabled(zoom < zoomMax);
        zoomOutButton.setEnabled(zoom > zoomMin);
    }

   // updates the enabled state of the traffic buttons to reflect the current state
   final void updateTrafficButtons() {
       // When disabled, both traffic buttons keep whatever visibility they already have.
       if (!trafficControlEnabled) {
           return;
       }

       if (mapView.getCore().isTrafficLayerVisible()) {
           trafficHideButton.setVisibility(View.GONE);
           trafficShowButton.setVisibility(View.VISIBLE);
       } else {
           trafficShowButton.setVisibility(View.GONE);
           trafficHideButton.setVisibility(View.VISIBLE);
       }
   }

   /**
    * The image named pressedName is used while pressed, disabledName while disabled, and
    * normalName in all other states. normalName's image is also the background.
    */
   private void setupButton(final Context context, final MapControlButton button, final String pressedName,
                   final String disabledName, final String normalName, final OnClickListener listener) {
       // With a null cache the button gets no images, no listener and no parent. createButtons
       // still keeps it in its field.
       ResourceCache cache = mapView.getCore().getMapState();
       if (cache != null) {
           Bitmap pressedOriginal = cache.getBitmap(pressedName);
           BitmapDrawable pressed = new BitmapDrawable(context.getResources(), pressedOriginal);

           Bitmap disabledOriginal = cache.getBitmap(disabledName);
           BitmapDrawable disabled = new BitmapDrawable(context.getResources(), disabledOriginal);

           Bitmap normalOriginal = cache.getBitmap(normalName);
           BitmapDrawable normal = new BitmapDrawable(context.getResources(), normalOriginal);

           StateListDrawable drawable = new StateListDrawable();
           // StateListDrawable uses the first entry that matches. A pressed button shows the
           // pressed image before the disabled check is reached. The empty set matches every
           // state, so it must come last.
           drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
           drawable.addState(new int[] { -android.R.attr.state_enabled }, disabled);
           drawable.addState(new int[] {}, normal);
           button.setImageDrawable(drawable);
           // The normal image also sits behind whichever state image is drawn.
           button.setBackgroundDrawable(normal);
           button.setOnClickListener(listener);
           // WRAP_CONTENT lets the measured size follow the bitmap, which layoutButtons relies on.
           button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
           mapView.addView(button);
       }
   }

   /**
    * Example: width 480 with a 10 px margin and 60 px wide zoom buttons places zoom-in at x
    * 410..470 and zoom-out at 350..410. Both bottoms sit at height - 10.
    */
   protected final void layoutButtons(final int width, final int height) {
       int right = width - this.rightPadding;
       int left;
       int top;
       int bottom = height - this.topPadding;

       if (this.zoomInButton != null) {
           left = right - zoomInButton.getMeasuredWidth();
           top = bottom - zoomInButton.getMeasuredHeight();
           zoomInButton.layout(left, top, right, bottom);
           // Moves the right edge so the next button sits flush to the left.
           right = left;
       }

       if (this.zoomOutButton != null) {
           left = right - zoomOutButton.getMeasuredWidth();
           top = bottom - zoomOutButton.getMeasuredHeight();
           zoomOutButton.layout(left, top, right, bottom);
           right = left;
       }

       if ((this.trafficHideButton != null) && (this.trafficShowButton != null)) {

           // If either zoom button is visible, the traffic buttons go leftPadding further left of
           // them. Otherwise they take the right margin.
           boolean shift = (this.zoomInButton != null && this.zoomInButton.getVisibility() == View.VISIBLE)
                           || (this.zoomOutButton != null && this.zoomOutButton.getVisibility() == View.VISIBLE);

           right = shift ? (right - this.leftPadding) : (width - this.rightPadding);

           left = right - this.trafficHideButton.getMeasuredWidth();
           top = bottom - this.trafficHideButton.getMeasuredHeight();
           this.trafficHideButton.layout(left, top, right, bottom);

           // Both traffic buttons get the same rectangle, since only one of them is shown at a
           // time.
           left = right - this.trafficShowButton.getMeasuredWidth();
           top = bottom - this.trafficShowButton.getMeasuredHeight();
           this.trafficShowButton.layout(left, top, right, bottom);
       }
   }

   // update both the zoom and traffic buttons, typically after a change to the
   // state of the MapView
   final void refreshState() {
       // Both updates read current core state, so their order does not matter.
       updateZoomButtons();
       updateTrafficButtons();
   }
}
