package nav.sdk;

/**
 * Route length helper that a NavContext creates with itself and hands out through getBundle.
 */
public final class RouteLengthCalculator {
    private NavContext context;

    public RouteLengthCalculator(NavContext context) {
        this.context = context;
    }
}
