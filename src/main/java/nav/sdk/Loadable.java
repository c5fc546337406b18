/*
 * Reports load progress and whether loading has finished.
 */
package nav.sdk;

public interface Loadable {
    int getProgress();
    boolean isLoaded();
}
