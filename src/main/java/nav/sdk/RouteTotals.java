/*
 * Works out route summaries from the legs of a RouteResult. computeTotals adds up the distance,
 * the free-flow time plus a per-command delay, and the total delay over the legs after a given
 * index, writing into optional output arrays. countSteps gives a leg's 1-based position among
 * command steps and the number of command steps. Steps whose command starts with "NC." are left
 * out of that count.
 */
package nav.sdk;

public final class RouteTotals {
    public static void computeTotals(DisplaySettings settings, LocationSource source, int index, double[] distanceOut, long[] timeOut) {
        RouteResult route;
        int legCount = (route = source.getSettings()).getLegCount();
        double distance = 0.0D;
        int time = 0;
        int totalDelay = 0;

        // Index -3 means the whole route; any other index starts after that leg, e.g. index 2 sums
        // legs 3 onward.
        for(int leg = index == -3 ? 0 : index + 1; leg < legCount; ++leg) {
            RouteStep step = route.getLeg(leg);
            distance += step.getDistance();
            int previousTime = time;
            String command = step.getCommand();
            int defaultDelay = 0;
            String[] labels = settings.getFadeOut();
            int[] delays = settings.getFadeIn();
            int commandDelay;
            int i = 0;

            // Look up the delay for this command; an empty label holds the default delay.
            while(true) {
                if (i >= delays.length) {
                    commandDelay = defaultDelay;
                    break;
                }

                // The first label equal to the command wins, and an empty label earlier or later
                // sets the fallback. With labels ["", "TR"] and delays [5, 12], "TR" gets 12, "XX"
                // falls back to 5, and with no empty label the fallback is 0. labels must be at
                // least as long as delays.
                if (labels[i] != null && labels[i].length() != 0) {
                    if (labels[i].equals(command)) {
                        commandDelay = delays[i];
                        break;
                    }
                } else {
                    defaultDelay = delays[i];
                    if (command == null || command.length() == 0) {
                        commandDelay = defaultDelay;
                        break;
                    }
                }

                ++i;
            }

            // Time is built up as an int, and each step's free-flow time is truncated before it is
            // added.
            time = previousTime + (commandDelay + (int)step.getFreeFlowTripTime());
            totalDelay += (int)step.getTotalDelay();
        }

        if (distanceOut != null) {
            distanceOut[0] = distance;
        }

        if (timeOut != null) {
            timeOut[0] = (long)time;
            // A second slot in timeOut, if present, receives the summed delay.
            if (timeOut.length >= 2) {
                timeOut[1] = (long)totalDelay;
            }
        }

    }

    public static boolean countSteps(LocationSource source, int index, int[] result) {
        int legCount = source.getSettings().getLegCount();
        RouteStep step;
        // A missing leg or a non-command leg gives result -1 and 0 and returns false.
        if ((step = source.getSettings().getLeg(index)) != null && !isNonCommandStep(step.getCommand())) {
            result[0] = 0;
            result[1] = 0;

            for(int i = 0; i < legCount; ++i) {
                RouteStep other;
                if (!isNonCommandStep((other = source.getSettings().getLeg(i)).getCommand())) {
                    if (i < index) {
                        ++result[0];
                    }

                    ++result[1];
                }
            }

            // The count before index is made 1-based: command steps at legs 0, 2 and 5 with index
            // 5 give 2 before, so 3 of 3.
            ++result[0];
            return true;
        } else {
            result[0] = -1;
            result[1] = 0;
            return false;
        }
    }

    public static boolean isNonCommandStep(String command) {
        // A null command counts as a command step.
        if(command == null)
            return false;

        return command.startsWith("NC.");
    }
}
