/*
 * Turns a tree of instruction tags into a FormattedTextList of TextElement spans. processTag
 * handles one tag per call and calls itself for nested tags. Each new span takes the current
 * color, font size, font style and pending-newline flag, and all four persist across calls on the
 * same builder. Style tags (color, font) and newline change that state, while value tags look up a
 * name, distance, time or count from TripManeuvers and append one formatted span. Unrecognised
 * names go to the InstructionFilter, and a MapRuntimeException from any branch is logged instead
 * of thrown.
 */
package nav.sdk;

import java.util.Enumeration;

public class TextSpanBuilder
{
    //region Fields

    private FormattedTextList spans = new FormattedTextList();

    /**
     * Packed 0xRRGGBB color for new spans. It starts at 0 and changes only when a color tag is
     * processed; the color branch shows how the value is built.
     */
    private int color = 0x00;
    /**
     * fontSize and fontStyle are replaced together by each font tag. Until then they keep the
     * values set in the constructor, and every span created afterwards uses whatever pair is
     * current.
     */
    private byte fontSize;
    private byte fontStyle;
    /**
     * Pending line-break marker. A newline tag sets it, and the next span created copies it into
     * its TextElement before it is cleared. Branches that add no span (a missing place, empty
     * text, a color or font tag) leave it set, so the break moves on to whatever span comes next.
     */
    private boolean afterNewline = false;

    //endregion


    //region Ctor

    public TextSpanBuilder()
    {
        // Initial style for spans created before any font tag has been processed.
        fontSize = 2;
        fontStyle = 2;
    }

    //endregion


    //region Public

    public FormattedTextList getSpans()
    {
        // Returns the field itself, so spans added by later processTag calls also appear in a list
        // that was handed out earlier.
        return spans;
    }

    /**
     * Dispatches on tagElement.getName() through nested negated equals tests. Each test's block
     * handles every other name, and the code after its closing brace handles the tested name, so
     * handlers appear in reverse order of the tests: next-significant-dist near the top, dist at
     * the bottom. Only names that fail every test reach modifiers.processInstruction. startIndex
     * is passed to the per-step TripManeuvers lookups. useMetric and aggregator are only passed on
     * to the filter and to nested calls. The named branches write into this builder's spans.
     */
    public void processTag(DataNode tagElement, TextSpanBuilder aggregator, boolean useMetric, int startIndex, boolean useImperialUnits, TripManeuvers tripSteps, InstructionFilter modifiers)
    {
        // The try covers every branch, so a MapRuntimeException from a TripManeuvers lookup, the
        // formatter, the filter or a nested tag ends only this tag. State already changed before
        // the throw (color, font, afterNewline, spans already added) is kept.
        try
        {
            // region 'dist' tag
            if (!tagElement.getName().equals("dist"))
            {
                // endregion

                // region "font" tag
                if (!tagElement.getName().equals("font"))
                {
                    // endregion

                    // region "color" tag
                    if (!tagElement.getName().equals("color"))
                    {
                        // endregion

                        // region "text" tag
                        if (!tagElement.getName().equals("text"))
                        {
                            // endregion

                            // region "cardinal" tag
                            if (!tagElement.getName().equals("cardinal"))
                            {
                                // endregion

                                // region "start-name" tag
                                if (!tagElement.getName().equals("start-name"))
                                {
                                    // endregion

                                    // region "start-address" tag
                                    if (!tagElement.getName().equals("start-address"))
                                    {
                                        // endregion

                                        // region "start-phonenum" tag
                                        if (!tagElement.getName().equals("start-phonenum"))
                                        {
                                            // endregion

                                            // region "destination-name" tag
                                            if (!tagElement.getName().equals("destination-name"))
                                            {
                                                // endregion

                                                // region "destination-address" tag
                                                if (!tagElement.getName().equals("destination-address"))
                                                {
                                                    // endregion

                                                    // region "destination-phonenum" tag
                                                    if (!tagElement.getName().equals("destination-phonenum"))
                                                    {
                                                        // endregion

                                                        // region "oname" tag
                                                        if (!tagElement.getName().equals("oname"))
                                                        {
                                                            // endregion

                                                            // region "dname" tag
                                                            if (!tagElement.getName().equals("dname"))
                                                            {
                                                                // endregion

                                                                // region "dname-base" tag
                                                                if (!tagElement.getName().equals("dname-base"))
                                                                {
                                                                    // endregion

                                                                    // region "aname" tag
                                                                    if (!tagElement.getName().equals("aname"))
                                                                    {
                                                                        // endregion

                                                                        // region "aname-base" tag
                                                                        if (!tagElement.getName().equals("aname-base"))
                                                                        {
                                                                            // endregion

                                                                            // region "tripdist" tag
                                                                            if (!tagElement.getName().equals("tripdist"))
                                                                            {
                                                                                // endregion

                                                                                // region "triptime" tag
                                                                                if (!tagElement.getName().equals("triptime"))
                                                                                {
                                                                                    // endregion

                                                                                    // region "newline" tag
                                                                                    if (!tagElement.getName().equals("newline"))
                                                                                    {
                                                                                        // endregion

                                                                                        // region "stack-dist" tag
                                                                                        if (!tagElement.getName().equals("stack-dist"))
                                                                                        {
                                                                                            // endregion

                                                                                            // region "ahead-dist" tag
                                                                                            if (!tagElement.getName().equals("ahead-dist"))
                                                                                            {
                                                                                                // endregion

                                                                                                // region "step-number" tag
                                                                                                if (!tagElement.getName().equals("step-number"))
                                                                                                {
                                                                                                    // endregion

                                                                                                    // region "total-steps" tag
                                                                                                    if (!tagElement.getName().equals("total-steps"))
                                                                                                    {
                                                                                                        // endregion

                                                                                                        // region "tripremaindist" tag
                                                                                                        if (!tagElement.getName().equals("tripremaindist"))
                                                                                                        {
                                                                                                            // endregion

                                                                                                            // region "tripremaintime" tag
                                                                                                            if (!tagElement.getName().equals("tripremaintime"))
                                                                                                            {
                                                                                                                // endregion

                                                                                                                // region "tripsettings" tag
                                                                                                                if (!tagElement.getName().equals("tripsettings"))
                                                                                                                {
                                                                                                                    // endregion

                                                                                                                    // region "if-traffic-delay" tag
                                                                                                                    if (!tagElement.getName().equals("if-traffic-delay"))
                                                                                                                    {
                                                                                                                        // endregion

                                                                                                                        // region "traffic-delay" tag
                                                                                                                        if (!tagElement.getName().equals("traffic-delay"))
                                                                                                                        {
                                                                                                                            // endregion

                                                                                                                            // region "ferriesremaining" tag
                                                                                                                            if (!tagElement.getName().equals("ferriesremaining"))
                                                                                                                            {
                                                                                                                                // endregion

                                                                                                                                // region "speedcameraremaindist" tag
                                                                                                                                if (!tagElement.getName().equals("speedcameraremaindist"))
                                                                                                                                {
                                                                                                                                    // endregion

                                                                                                                                    // region "next-significant-dist" tag
                                                                                                                                    if (!tagElement.getName().equals("next-significant-dist"))
                                                                                                                                    {
                                                                                                                                        // endregion

                                                                                                                                        // region Other tags
                                                                                                                                        modifiers.processInstruction(tagElement, aggregator, useMetric, startIndex, useImperialUnits, tripSteps);
                                                                                                                                        // endregion
                                                                                                                                    }
                                                                                                                                    else
                                                                                                                                    {
                                                                                                                                        // next-significant-dist takes its distance from
                                                                                                                                        // getDistanceBetween(startIndex). All distance tags
                                                                                                                                        // use the same formatDistance arguments, so only the
                                                                                                                                        // source of the number differs between them.
                                                                                                                                        double dist = tripSteps.getDistanceBetween(startIndex);
                                                                                                                                        // useImperialUnits is the only formatting choice the
                                                                                                                                        // caller controls here. The scale is always the
                                                                                                                                        // shared DisplaySettings.defaultScale, so changing
                                                                                                                                        // that field changes every distance tag at once.
                                                                                                                                        String strDist = TextUtils.formatDistance(dist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);
                                                                                                                                        // The span takes the current color, size, style and
                                                                                                                                        // pending flag. The flag is cleared right after, so
                                                                                                                                        // only this first span after a newline is marked;
                                                                                                                                        // later spans on the same line carry false.
                                                                                                                                        spans.addFormattedText(new TextElement(strDist, color, fontSize, fontStyle, afterNewline));
                                                                                                                                        afterNewline = false;
                                                                                                                                    }

                                                                                                                                    return;
                                                                                                                                }
                                                                                                                                else
                                                                                                                                {
                                                                                                                                    // speedcameraremaindist takes the value returned by
                                                                                                                                    // tripSteps.resetPosition() as its distance and does
                                                                                                                                    // not use startIndex.
                                                                                                                                    double dist = tripSteps.resetPosition();
                                                                                                                                    String strDist = TextUtils.formatDistance(dist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);
                                                                                                                                    spans.addFormattedText(new TextElement(strDist, color, fontSize, fontStyle, afterNewline));
                                                                                                                                    afterNewline = false;
                                                                                                                                }

                                                                                                                                return;
                                                                                                                            }
                                                                                                                            else
                                                                                                                            {
                                                                                                                                // ferriesremaining shows the getSegmentCount() value
                                                                                                                                // with a leading space that is part of the span
                                                                                                                                // text; a count of 2 becomes " 2".
                                                                                                                                String strGuid = " " + tripSteps.getSegmentCount();
                                                                                                                                spans.addFormattedText(new TextElement(strGuid, color, fontSize, fontStyle, afterNewline));
                                                                                                                                afterNewline = false;
                                                                                                                            }

                                                                                                                            return;
                                                                                                                        }
                                                                                                                        else
                                                                                                                        {
                                                                                                                            // traffic-delay reads one trip-wide value from
                                                                                                                            // getTimeValue() and ignores startIndex.
                                                                                                                            long diff = tripSteps.getTimeValue();

                                                                                                                            // the delay is given in minutes
                                                                                                                            String s = TextUtils.formatDuration(diff * 60L, true, false, true, true, true);

                                                                                                                            // formatDuration has already received seconds here:
                                                                                                                            // a value of 5 becomes 5 * 60 = 300. The 60L keeps
                                                                                                                            // the multiplication in long arithmetic.
                                                                                                                            spans.addFormattedText(new TextElement(s, color, fontSize, fontStyle, afterNewline));
                                                                                                                            afterNewline = false;
                                                                                                                        }

                                                                                                                        return;
                                                                                                                    }
                                                                                                                    else
                                                                                                                    {
                                                                                                                        // if-traffic-delay is a container. Its children are
                                                                                                                        // rendered only when hasTime() is true; otherwise
                                                                                                                        // the whole subtree is skipped and no span is added.
                                                                                                                        if (tripSteps.hasTime())
                                                                                                                        {
                                                                                                                            // Children are handled in document order with the
                                                                                                                            // same arguments, so a nested dist or road-name tag
                                                                                                                            // refers to the same startIndex as the container.
                                                                                                                            Enumeration children = tagElement.getChildren();
                                                                                                                            while (children.hasMoreElements())
                                                                                                                            {
                                                                                                                                DataNode childTagElement = (DataNode) children.nextElement();
                                                                                                                                // The recursive call runs on this builder. Child
                                                                                                                                // spans land in spans, and a color or font tag
                                                                                                                                // inside the container stays in effect for tags
                                                                                                                                // after it. A MapRuntimeException in one child is
                                                                                                                                // caught inside that child's own call, so its
                                                                                                                                // siblings still run.
                                                                                                                                processTag(childTagElement, aggregator, useMetric, startIndex, useImperialUnits, tripSteps, modifiers);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }

                                                                                                                    // Required: without this return, every name handled
                                                                                                                    // above (and unknown names after the filter) would
                                                                                                                    // fall through into the tripsettings code below and
                                                                                                                    // add an extra span.
                                                                                                                    return;
                                                                                                                }

                                                                                                                // region "tripsettings" tag
                                                                                                                spans.addFormattedText(new TextElement(tripSteps.getListener(), color, fontSize, fontStyle, afterNewline));
                                                                                                                // tripsettings uses getListener()'s value, a
                                                                                                                // per-trip value with no step index, as the content
                                                                                                                // of its span.
                                                                                                                afterNewline = false;

                                                                                                                // Each handler placed after a closing brace ends in
                                                                                                                // a return like this one. Without it, control would
                                                                                                                // run on into the next outer handler, here
                                                                                                                // tripremaintime, and add a second span.
                                                                                                                return;
                                                                                                                // endregion
                                                                                                            }

                                                                                                            // region "tripremaintime" tag
                                                                                                            long remainingDuration = tripSteps.getDurationFromTrip();
                                                                                                            // tripremaintime uses the same formatDuration
                                                                                                            // arguments as triptime and traffic-delay. Unlike
                                                                                                            // traffic-delay, it passes getDurationFromTrip()
                                                                                                            // without scaling it.
                                                                                                            String remainingTimeString = TextUtils.formatDuration(remainingDuration, true, false, true, true, true);

                                                                                                            spans.addFormattedText(new TextElement(remainingTimeString, color, fontSize, fontStyle, afterNewline));
                                                                                                            afterNewline = false;
                                                                                                            return;
                                                                                                            // endregion
                                                                                                        }

                                                                                                        // region "tripremaindist" tag
                                                                                                        double remainingDist = tripSteps.getDistanceFromTrip();
                                                                                                        // tripremaindist formats the remaining trip distance
                                                                                                        // from getDistanceFromTrip() and does not depend on
                                                                                                        // startIndex.
                                                                                                        String remainingDistString = TextUtils.formatDistance(remainingDist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);

                                                                                                        spans.addFormattedText(new TextElement(remainingDistString, color, fontSize, fontStyle, afterNewline));
                                                                                                        afterNewline = false;
                                                                                                        return;
                                                                                                        // endregion
                                                                                                    }

                                                                                                    // region "total-steps" tag
                                                                                                    int totalSteps = tripSteps.getEndIndex(startIndex);

                                                                                                    // total-steps shows getEndIndex(startIndex) as plain
                                                                                                    // decimal text; the + "" turns the int into a
                                                                                                    // String, so 12 becomes "12".
                                                                                                    spans.addFormattedText(new TextElement(totalSteps + "", color, fontSize, fontStyle, afterNewline));
                                                                                                    afterNewline = false;
                                                                                                    return;
                                                                                                    // endregion
                                                                                                }

                                                                                                // region "step-number" tag
                                                                                                int stepNumber = tripSteps.getStartIndex(startIndex);

                                                                                                // step-number shows getStartIndex(startIndex) in the
                                                                                                // same plain decimal form as total-steps, with no
                                                                                                // padding or separators.
                                                                                                spans.addFormattedText(new TextElement(stepNumber + "", color, fontSize, fontStyle, afterNewline));
                                                                                                afterNewline = false;
                                                                                                return;
                                                                                                // endregion
                                                                                            }

                                                                                            // region "ahead-dist" tag
                                                                                            double dist = tripSteps.getCumulativeDistanceTo(startIndex);
                                                                                            // Besides dist and next-significant-dist, ahead-dist
                                                                                            // is the only distance tag that depends on
                                                                                            // startIndex; it uses getCumulativeDistanceTo.
                                                                                            String distString = TextUtils.formatDistance(dist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);

                                                                                            spans.addFormattedText(new TextElement(distString, color, fontSize, fontStyle, afterNewline));
                                                                                            afterNewline = false;
                                                                                            return;
                                                                                            // endregion
                                                                                        }

                                                                                        // region "stack-dist" tag
                                                                                        double stackDist = tripSteps.getZeroDistance();
                                                                                        // stack-dist formats getZeroDistance() without any
                                                                                        // step index.
                                                                                        String stackDistString = TextUtils.formatDistance(stackDist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);

                                                                                        spans.addFormattedText(new TextElement(stackDistString, color, fontSize, fontStyle, afterNewline));
                                                                                        afterNewline = false;
                                                                                        return;
                                                                                        // endregion
                                                                                    }

                                                                                    // region "newline" tag

                                                                                    // two newlines in a row leave a blank span between them
                                                                                    if (afterNewline)
                                                                                    {
                                                                                        // Trace for newline, newline, text: the first
                                                                                        // newline adds nothing and only sets the flag. The
                                                                                        // second adds a " " span marked as starting a line.
                                                                                        // The text span is then marked too, so it appears
                                                                                        // one line lower.
                                                                                        spans.addFormattedText(new TextElement(" ", color, fontSize, fontStyle, afterNewline));
                                                                                    }

                                                                                    // Set in both cases. It survives tags that add no
                                                                                    // span, such as color or font, and is consumed by
                                                                                    // the next span that is added.
                                                                                    afterNewline = true;

                                                                                    return;
                                                                                    // endregion
                                                                                }

                                                                                // region "triptime" tag
                                                                                long duration = tripSteps.getTotalTime();
                                                                                // triptime formats getTotalTime(). All three
                                                                                // duration tags share the same six formatDuration
                                                                                // arguments, so changing the format means changing
                                                                                // every call site.
                                                                                String durationString = TextUtils.formatDuration(duration, true, false, true, true, true);

                                                                                spans.addFormattedText(new TextElement(durationString, color, fontSize, fontStyle, afterNewline));
                                                                                afterNewline = false;
                                                                                return;
                                                                                // endregion
                                                                            }

                                                                            // region "tripdist" tag
                                                                            double totalDist = tripSteps.getTotalDistance();
                                                                            // tripdist produces the same text as the dist tag
                                                                            // when startIndex is -1, since both then format
                                                                            // getTotalDistance().
                                                                            String distTotalString = TextUtils.formatDistance(totalDist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);

                                                                            spans.addFormattedText(new TextElement(distTotalString, color, fontSize, fontStyle, afterNewline));
                                                                            afterNewline = false;
                                                                            return;
                                                                            // endregion
                                                                        }

                                                                        // region "aname-base" tag
                                                                        String bRoadName = tripSteps.getBaseRoadCode(startIndex);
                                                                        // aname-base adds the getBaseRoadCode(startIndex)
                                                                        // value with no emptiness check, unlike the text tag
                                                                        // and the place-based tags.
                                                                        spans.addFormattedText(new TextElement(bRoadName, color, fontSize, fontStyle, afterNewline));
                                                                        afterNewline = false;
                                                                        return;
                                                                        // endregion
                                                                    }

                                                                    // region "aname" tag
                                                                    String aRoadName = tripSteps.getRoadCode(startIndex);
                                                                    // aname adds getRoadCode(startIndex) in the same
                                                                    // unchecked way.
                                                                    spans.addFormattedText(new TextElement(aRoadName, color, fontSize, fontStyle, afterNewline));
                                                                    afterNewline = false;
                                                                    return;
                                                                    // endregion
                                                                }

                                                                // region "dname-base" tag
                                                                String baseRoadName = tripSteps.getBaseRoadName(startIndex);
                                                                // dname-base adds getBaseRoadName(startIndex)
                                                                // without checking for empty text.
                                                                spans.addFormattedText(new TextElement(baseRoadName, color, fontSize, fontStyle, afterNewline));
                                                                afterNewline = false;
                                                                return;
                                                                // endregion
                                                            }

                                                            // region "dname" tag
                                                            String dRoadName = tripSteps.getNextRoadName(startIndex);
                                                            // dname adds getNextRoadName(startIndex) without
                                                            // checking for empty text.
                                                            spans.addFormattedText(new TextElement(dRoadName, color, fontSize, fontStyle, afterNewline));
                                                            afterNewline = false;
                                                            return;
                                                            // endregion
                                                        }

                                                        // region "oname" tag
                                                        String roadName = tripSteps.getRoadName(startIndex);
                                                        // oname adds getRoadName(startIndex) without
                                                        // checking for empty text.
                                                        spans.addFormattedText(new TextElement(roadName, color, fontSize, fontStyle, afterNewline));
                                                        afterNewline = false;
                                                        return;
                                                        // endregion
                                                    }

                                                    // region "destination-phonenum" tag
                                                    Place2 destPlacePhone = tripSteps.getDestination();

                                                    // destination-phonenum uses only the destination's
                                                    // first phone number (index 0). With no destination
                                                    // the tag adds nothing and a pending newline stays
                                                    // pending.
                                                    if (destPlacePhone != null)
                                                    {
                                                        PhoneNumber destPhone = destPlacePhone.getPhoneNumber(0);
                                                        spans.addFormattedText(new TextElement(destPhone, color, fontSize, fontStyle, afterNewline));
                                                        afterNewline = false;
                                                    }

                                                    // Returns in both cases. Without this return,
                                                    // control would fall through into the
                                                    // destination-address handler after the enclosing
                                                    // brace.
                                                    return;
                                                    // endregion
                                                }

                                                // region "destination-address" tag
                                                Place2 destPlaceLoc = tripSteps.getDestination();
                                                // With no destination, no span is added and
                                                // afterNewline is left as it was.
                                                if (destPlaceLoc == null)
                                                {
                                                    return;
                                                }

                                                // The address span takes any pending newline. The
                                                // flag is then overwritten by the multiline check
                                                // below instead of simply being cleared.
                                                spans.addFormattedText(new TextElement(destPlaceLoc.getLocation(), color, fontSize, fontStyle, afterNewline));

                                                // A multiline child marks the next span as starting
                                                // a new line; an address followed by a
                                                // destination-name tag then shows the name on its
                                                // own line. Without that child the flag is just
                                                // cleared, as in the other handlers.
                                                if (AnimationController.getOnlyChild(tagElement, "multiline") != null)
                                                {
                                                    afterNewline = true;
                                                }
                                                else
                                                {
                                                    afterNewline = false;
                                                }

                                                return;
                                                // endregion
                                            }

                                            // region "destination-name" tag
                                            Place2 destPlaceName = tripSteps.getDestination();
                                            // destination-name adds the destination's getName()
                                            // only when a destination exists; otherwise the tag is
                                            // silently skipped.
                                            if (destPlaceName != null)
                                            {
                                                String destName = destPlaceName.getName();
                                                spans.addFormattedText(new TextElement(destName, color, fontSize, fontStyle, afterNewline));
                                                afterNewline = false;
                                            }

                                            return;
                                            // endregion
                                        }

                                        // region "start-phonenum" tag
                                        Place2 startPlacePhone = tripSteps.getTripRoute();

                                        // The start-* handlers mirror the destination-* ones but
                                        // take the place from getTripRoute(). start-phonenum also
                                        // uses only phone number index 0.
                                        if (startPlacePhone != null)
                                        {
                                            PhoneNumber startPhone = startPlacePhone.getPhoneNumber(0);
                                            spans.addFormattedText(new TextElement(startPhone, color, fontSize, fontStyle, afterNewline));
                                            afterNewline = false;
                                        }

                                        return;
                                        // endregion
                                    }

                                    // region "start-address" tag
                                    Place2 startPlaceLoc = tripSteps.getTripRoute();
                                    // With no start place, nothing is added and a pending newline
                                    // carries over to the next span.
                                    if (startPlaceLoc == null)
                                    {
                                        return;
                                    }

                                    spans.addFormattedText(new TextElement(startPlaceLoc.getLocation(), color, fontSize, fontStyle, afterNewline));

                                    // Same multiline rule as destination-address: with the child
                                    // present, the span after the address starts on a new line.
                                    if (AnimationController.getOnlyChild(tagElement, "multiline") != null)
                                    {
                                        afterNewline = true;
                                    }
                                    else
                                    {
                                        afterNewline = false;
                                    }

                                    return;
                                    // endregion
                                }

                                // region "start-name" tag
                                Place2 startPlaceName = tripSteps.getTripRoute();
                                // start-name adds getName() of the start place, and only when that
                                // place exists.
                                if (startPlaceName != null)
                                {
                                    String startName = startPlaceName.getName();
                                    spans.addFormattedText(new TextElement(startName, color, fontSize, fontStyle, afterNewline));
                                    afterNewline = false;
                                }

                                return;
                                // endregion
                            }

                            // region "cardinal" tag
                            String strCardinal = tripSteps.getManeuverText(startIndex);
                            // The cardinal tag shows getManeuverText(startIndex) and, like the
                            // road names, adds it without checking for empty text.
                            spans.addFormattedText(new TextElement(strCardinal, color, fontSize, fontStyle, afterNewline));
                            afterNewline = false;
                            return;
                            // endregion
                        }

                        // region "text" tag
                        String strText = ParamUtil.getStringOrEmpty(tagElement, "data");
                        // The text tag shows literal content from the data attribute. An empty
                        // value adds nothing and keeps any pending newline for the next span.
                        if (strText != null && strText.length() > 0)
                        {
                            spans.addFormattedText(new TextElement(strText, color, fontSize, fontStyle, afterNewline));
                            afterNewline = false;
                        }

                        return;
                        // endregion
                    }

                    // region "color" tag
                    int r = (int) MapProjection.parseLongAttribute(tagElement, "red");
                    // The red, green and blue attributes are packed into 0xRRGGBB; 255, 128 and 0
                    // give 0xFF8000 (16744448). Components are not masked, so each must be 0–255
                    // or it spills into the next channel.
                    int g = (int) MapProjection.parseLongAttribute(tagElement, "green");
                    int b = (int) MapProjection.parseLongAttribute(tagElement, "blue");
                    // Only later spans take the new color. Spans already in the list keep the int
                    // value they were created with, and no span is added here.
                    color = (r << 16) | (g << 8) | b;

                    return;
                    // endregion
                }

                // region "font" tag
                String name = ParamUtil.getStringOrEmpty(tagElement, "name");
                // The font tag's name attribute sets size and style together through TextElement's
                // lookups. Like color, it adds no span and leaves afterNewline untouched.
                fontSize = TextElement.getFontSize(name);
                fontStyle = TextElement.getFontStyle(name);

                return;
                // endregion
            }

            // region 'dist' tag
            double dist = startIndex == -1 ? tripSteps.getTotalDistance() : tripSteps.getSegmentDistance(startIndex);

            // In the dist handler, a startIndex of -1 selects the whole trip (getTotalDistance),
            // and any other value selects getSegmentDistance(startIndex); startIndex 3, for
            // example, shows the distance for index 3.
            String distStr = TextUtils.formatDistance(dist, true, DisplaySettings.defaultScale, true, useImperialUnits, true);

            spans.addFormattedText(new TextElement(distStr, color, fontSize, fontStyle, afterNewline));
            afterNewline = false;

            return;
            // endregion
        }
        catch (MapRuntimeException rte)
        {
            {
                // The exception is logged and swallowed, so the caller and any sibling tags carry
                // on. Other exception types are not caught here and propagate out of processTag.
                Log2.logThrowable(rte, 1024L, (byte) 1);
            }
        }
    }

    //endregion
}
