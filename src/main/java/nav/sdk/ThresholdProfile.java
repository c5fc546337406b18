package nav.sdk;

/**
 * One row of DisplaySettings' threshold table: thirteen values, kept in the order given.
 */
final class ThresholdProfile
{
  private final double[] values;

  ThresholdProfile(double v1, double v2, double v3, double v4, double v5, double v6, double v7,
      double v8, double v9, double v10, double v11, double v12, double v13)
  {
    this.values = new double[] { v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13 };
  }
}
