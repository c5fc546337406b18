package nav.sdk;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.alvatec.map.data.Rectangle;

public final class ZoomAnimation extends Animation 
{
   /*
    * Hold duration in milliseconds.
    */
   long holdDuration;

   /*
    * Initial and final weight factors to be applied to the zoom action.
    */
   float fromWeight;
   float toWeight;
   float currentWeight;

   /*
    * Duration in milliseconds of the animation.
    */
   private long duration;
   private float [] matrixValues = new float[9];
   private float lastWeight;

   private MapContext.MapElement mapView;
   int mode;
   private Rectangle initialRect;
   private Rectangle endRect;
   private Rectangle tempRect;
   private Rectangle scratchRect;
   float interpolatedTime;

   public ZoomAnimation(MapContext.MapElement mapView )
   {
      Rectangle viewRect;
      int width;
      int height;
      this.mapView = mapView;
      viewRect = mapView.getViewRect();
      width = viewRect.getWidth();
      height = viewRect.getHeight();
      initialRect = new Rectangle();
      initialRect.set(0, 0, width, height );
      tempRect = new Rectangle();
      tempRect.set(0, 0, width, height );
      scratchRect = new Rectangle();
      scratchRect.set(0, 0, width, height );
      endRect = new Rectangle();
      endRect.set(0, 0, width, height );
      resetValues();
   }

   @Override
   public final void initialize(int width,
                                int height,
                                int parentWidth,
                                int parentHeight) 
   {
      super.initialize(width, height, parentWidth, parentHeight);
      interpolatedTime = 0.0f;
      setInterpolator( new LinearInterpolator()
      {
         /*
          * overrides the super's method since we are only interested in the interpolated time which is needed to calculate
          * all of the zoom parameters.
          */
         @Override
         public final float getInterpolation (float input)
         {
            float value = super.getInterpolation(input);
            interpolatedTime = value;
            MapContext.Log.debug( "ZoomAnimation", "getInterpolation() - value: " + value );
            return value;
         }
      });
   }

   protected final void applyTransformation(float interpolatedTime, Transformation transformation) 
   {
      Matrix matrix = transformation.getMatrix();
      // Only the zoom modes 4 and 5 are animated.
      if (mode == 4 || mode == 5 ) {
         /*
          *  Get the weight factor, which is the current zoom scale.
          */
         currentWeight = fromWeight + ((toWeight - fromWeight ) * this.interpolatedTime );

         // Record the last applied weight.
         lastWeight = currentWeight;
         // Read the matrix values.
         matrix.getValues(matrixValues);
         // Invalidate the map view for refresh.
         mapView.getView().invalidate();
         
         MapContext.Log.debug( "ZoomAnimation", "Zoom(iterpolatedTime: " + Float.toString(interpolatedTime ) + ", mCurrentWeight: " + Float.toString(currentWeight ) + ")");
      }
   }

   public final void resetValues()
   {
      super.reset();
      fromWeight = 1.0f;
      currentWeight = 1.0f;
      toWeight = 1.0f;
      duration = 200;
      holdDuration = 500;
      mode = 1;
      interpolatedTime = 0.0f;
      
      setDuration(duration);
      setRepeatCount(1);
   }

   @Override
   public final void setDuration(long duration) 
   {
      super.setDuration(duration);
      this.duration = duration;
   }

   /*
    * gets the current weight when the animation was last applied to the matrix
    * this method makes no modification to the weight itself
    */
   public final float getLastWeight() {
      return lastWeight;
   }

   /*
    * Resets the animation if it has not ended yet.
    */
   public final void cancelIfRunning() 
   {
      if (!super.hasEnded()) {
         super.reset();
      }
   }
}
