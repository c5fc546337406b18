package nav.sdk;

/*
 * Class that represents 1 vector that starts at the origin.
 */
public final class PolarSegment {
	// angle is expressed in degrees.  In polar coordinates, this is the angle measured
	// from the x axis counterclockwise, but the angle is measured from the y axis clockwise.
	private double angle;
	
	private double length;
	private double prevX;
	private double prevY;
	
	public PolarSegment(double angleIn) {
		angle = angleIn;
		length = 0.0;
		// Save starting point.
		prevX = 0;
		prevY = 0;
	}
	
	/**
	 * Converts the clockwise-from-y angle to a math angle in radians: angle 0 gives 90 degrees, so
	 * x = 0; angle 90 gives 0 degrees, so x = length.
	 */
	private double getX() {
		// Degrees to radians.
		double radians = (-1.0*angle + 90.0) * 0.0174532925; 
	    return Math.cos(radians) * length;
	}
	private double getY() {
		// The sine is negated so that angle 0 yields y = -length and angle 180 yields y = +length.
		double radians = (-1.0*angle + 90.0) * 0.0174532925; 
		return (-1.0*Math.sin(radians) * length);
	}
	
	// Change in x from previous point to current point.
	public final int getDx() {
		double newX = getX();
		double difx = newX - prevX;
		// Rounded to the nearest whole unit, so 2.5 becomes 3. Fractions lost here are not carried
		// into the next step.
		return (int)Math.round(difx);
	}
	
	// Change in y from previous point to current point.
	public final int getDy() {
		double newY = getY();
		double dify =  newY - prevY;
		return (int)Math.round(dify);
	}
	
	/**
	 * The endpoint under the old length is captured first, so getDx and getDy report only the step
	 * to the new length.
	 */
	public final void setLength(double lenIn) {
		// Save starting point.
		prevX = getX();
		prevY = getY();
		length = lenIn;
	}
	
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Angle: ").append(angle).append(", length: ").append(length);
		sb.append(", x: ").append(Math.round(getX())).append(", y: ").append(Math.round(getY()));
		sb.append(", dx: ").append(getDx()).append(", dy: ").append(getDy()).append("\n");
		return sb.toString();
	}

}
