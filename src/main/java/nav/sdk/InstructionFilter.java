/*
 * Builds navigation instruction output, sound choices and image ids for one maneuver position,
 * driven by a configuration tree set through setRoot. buildSection and findImageId read the
 * position's type, turn code and stack code from TripManeuvers, look up a named section under the
 * root and pick the best-scoring "instruction" child with findMatchingInstruction. buildSection
 * then walks that instruction's children through TextSpanBuilder.processTag and collects the
 * spans; findImageId instead descends to an "image" element and returns its id. processInstruction
 * evaluates one conditional or sound tag, often re-entering processChildren at the same or a
 * shifted position. Each of these lookups reads the shared root, so setRoot must run first.
 */
package nav.sdk;

import java.util.Arrays;
import java.util.Enumeration;

public final class InstructionFilter
  {
  /**
   * Configuration tree root replaced by each setRoot call; findSection and the sound branches read
   * "section", "turn-sounds" and "transition-sounds" children from it, so those paths fail until
   * it is set.
   */
  private DataNode root;
  
  /**
   * Sound codes returned by soundCodeBytes, one per handled maneuver type. The arrays are shared
   * and returned by reference, so callers must not modify them.
   */
  private static final byte[] CONTINUE_CMD = "continue".getBytes();
  private static final byte[] SHOW_TURN_CMD = "show-turn".getBytes();
  private static final byte[] PREPARE_CMD = "prepare".getBytes();
  private static final byte[] TURN_CMD = "turn".getBytes();
  private static final byte[] PAST_TURN_CMD = "past-turn".getBytes();
  private static final byte[] RECALC_CMD = "recalc".getBytes();
  private static final byte[] SOFT_RECALC_CMD = "soft-recalc".getBytes();
  private static final byte[] RECALC_CONFIRM_CMD = "recalc-confirm".getBytes();
  private static final byte[] RECALC_TRAFFIC_CMD = "recalc-traffic".getBytes();
  private static final byte[] TRAFFIC_CONGESTION_CMD = "traffic-congestion".getBytes();
  private static final byte[] TRAFFIC_INCIDENT_CMD = "traffic-incident".getBytes();
  private static final byte[] TRAFFIC_ALERT_CMD = "traffic-alert".getBytes();
  private static final byte[] TRAFFIC_DELAY_CMD = "traffic-delay".getBytes();
  private static final byte[] CALC_CMD = "calc".getBytes();
  private static final byte[] SPEED_LIMIT_ALERT_CMD = "speed-limit-alert".getBytes();
  private static final byte[] SPEED_LIMIT_SZ_ALERT_CMD = "speed-limit-sz-alert".getBytes();
  
  /**
   * Rejects a null provider, but whatever element.getValue() returns is cast to DataNode, so any
   * other value type fails with ClassCastException here rather than later.
   */
  public final void setRoot(ValueProvider element)
    {    
    if (element == null)
      throw new IllegalArgumentException("element is null");

    DataNode node = (DataNode)element.getValue();
    root = (DataNode)node;
    }
  
  /**
   * Returns the turn code bytes from getCommand2, or null when the type is one of the excluded
   * values or the lookup throws.
   */
  private static byte[] readTurnCode(TripManeuvers maneuvers, int position)
    {
    byte[] command = null;
    int stackSize = 0;
    
    try
      {
      // A failure here leaves stackSize at 0, which is not in the excluded list below, so
      // getCommand2 is still tried.
      stackSize = maneuvers.getStackSize(position);
      }
    catch (MapRuntimeException e)
      {
      }
    
    // no code for recalc, soft-recalc, recalc-confirm, calc, traffic-alert, traffic-delay and recalc-traffic
    if (stackSize != 7 && stackSize != 8 && stackSize != 9 
     && stackSize != 15
     && stackSize != 13 && stackSize != 14
     && stackSize != 10)
      {
      try
        {
        command = maneuvers.getCommand2(position).getBytes();
        }
      catch (MapRuntimeException e)
        {
        }
      }
        
    return command;
    }
  
  /**
   * Same flow as readTurnCode, with the same excluded types, but reads getStackCommand; callers
   * such as "if-stack" treat its null result as no stack code.
   */
  private static byte[] readStackCode(TripManeuvers maneuvers, int position)
    {
    byte[] command = null;
    int stackSize = 0;
    
    try
      {
      stackSize = maneuvers.getStackSize(position);
      }
    catch (MapRuntimeException e)
      {
      }
    
    // no code for recalc, soft-recalc, recalc-confirm, calc, traffic-alert, traffic-delay and recalc-traffic
    if (stackSize != 7 && stackSize != 8 && stackSize != 9 
     && stackSize != 15
     && stackSize != 13 && stackSize != 14
     && stackSize != 10)
      {
      try
        {
        command = maneuvers.getStackCommand(position).getBytes();
        }
      catch (MapRuntimeException e)
        {
        }
      }
    
    return command;
    }
        
  /**
   * Returns the maneuver type used for section matching; a failed or zero lookup becomes 2, which
   * soundCodeBytes maps to CONTINUE_CMD, so findMatchingInstruction still has a "continue" code to
   * test "pos" against.
   */
  private static int readTurnType(TripManeuvers maneuvers, int position)
    {
    int stackSize = 0;
  
    try
      {
      stackSize = maneuvers.getStackSize(position);
      }
    catch (MapRuntimeException e)
      {
      }
  
    // default to "continue"
    if (stackSize == 0)
      stackSize = 2;
    
    return stackSize;
    }
   
  /**
   * Evaluates one tag by its name. Conditional tags run their children through processChildren
   * only when the test holds, at an unchanged position unless the tag moves it. Sound tags pick
   * the first matching definition under root and run its children. An unknown name does nothing.
   */
  public final void processInstruction(DataNode instruction, TextSpanBuilder spans, boolean separator, int position, boolean evenLine, TripManeuvers maneuvers)
    {
    try
      {
      // All three patterns must match: "turn" against this position's turn code, "stacknext"
      // against its stack code, and "next" against the following position's turn code. An empty
      // attribute is passed to matchWildcard as null.
      if (instruction.getName().equals("if"))
        {
        byte[] turnCode = readTurnCode(maneuvers, position);
        byte[] stackCode = readStackCode(maneuvers, position);
        // Position -3 reads its following turn code from position 0; any other position reads
        // position + 1, so position 4 checks position 5.
        byte[] nextTurnCode = readTurnCode(maneuvers, position == -3 ? 0 : position + 1);
        byte[] match = ParamUtil.getBytes(instruction, "turn");
        if (match.length <= 0)
          match = null;
        byte[] stackMatch = ParamUtil.getBytes(instruction, "stacknext");
        if (stackMatch.length <= 0)
          stackMatch = null;
        byte[] nextStackMatch = ParamUtil.getBytes(instruction, "next");
        if (nextStackMatch.length <= 0)
          nextStackMatch = null;
        if (TextUtils.matchWildcard(match, turnCode) != 0 && TextUtils.matchWildcard(stackMatch, stackCode) != 0 && TextUtils.matchWildcard(nextStackMatch, nextTurnCode) != 0)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-start-name"))
        {
        Place2 start = maneuvers.getTripRoute();
        if (start != null)
          {
          String startName = start.getName();
          if (startName != null && startName.length() > 0)
            {
            processChildren(instruction, spans, separator, position, evenLine, maneuvers);
            }
          }
        }
      else if (instruction.getName().equals("if-start-phonenum"))
        {
        Place2 start = maneuvers.getTripRoute();
        if (start != null)
          {
          int startPhoneNum = start.getPhoneNumberCount();
          if (startPhoneNum > 0)
            {
            // getPhoneNumberCount above guarantees entry 0 exists; only the first number is
            // checked for being non-empty.
            String phoneNumber = start.getPhoneNumber(0).getNumber();
            if (phoneNumber.length() > 0)
              {
              processChildren(instruction, spans, separator, position, evenLine, maneuvers);
              }
            }
          }
        }
      else if (instruction.getName().equals("if-destination-name"))
        {
        Place2 destination = maneuvers.getDestination();
        if (destination != null)
          {
          String destinationName = destination.getName();
          if (destinationName != null && destinationName.length() > 0)
            {
            processChildren(instruction, spans, separator, position, evenLine, maneuvers);
            }
          }
        }
      else if (instruction.getName().equals("if-destination-phonenum"))
        {
        Place2 destination = maneuvers.getDestination();
        if (destination != null)
          {
          int phoneNum = destination.getPhoneNumberCount();
          if (phoneNum > 0)
            {
            String phoneNum0 = destination.getPhoneNumber(0).getNumber();
            if (phoneNum0.length() > 0)
              {
              processChildren(instruction, spans, separator, position, evenLine, maneuvers);
              }
            }
          }
        }
      else if (instruction.getName().equals("if-oname"))
        {
        String name = maneuvers.getRoadName(position);
        if (name != null &&name.length() > 0)
          {
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
          }
        }
      else if (instruction.getName().equals("if-dname"))
        {
        String name = maneuvers.getNextRoadName(position);
        if (name != null && name.length() > 0)
          {
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
          }
        }
      else if (instruction.getName().equals("if-dname-base"))
        {
        String name = maneuvers.getBaseRoadName(position);
        if (name != null && name.length() > 0)
          {
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
          }
        }
      else if (instruction.getName().equals("if-aname"))
        {
        String name = maneuvers.getRoadCode(position);
        if (name != null && name.length() > 0)
          {
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
          }
        }
      else if (instruction.getName().equals("if-aname-base"))
        {
        String name = maneuvers.getBaseRoadCode(position);
        if (name != null && name.length() > 0)
          {
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
          }
        }
      else if (instruction.getName().equals("next"))
        {
        // Children are evaluated one position ahead, so nested tags read the following maneuver;
        // position 4 becomes 5 for everything inside.
        processChildren(instruction, spans, separator, position + 1, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-equal"))
        {
        // matchCondition reads the "s1" and "s2" attributes; "if-not-equal" below runs the
        // children when that test fails, including when either name is unknown.
        if (matchCondition(instruction, position, maneuvers))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-equal"))
        {
        if (!matchCondition(instruction, position, maneuvers))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-stack"))
        {
        // readStackCode returns null for the excluded types, so "if-stack" never runs for them and
        // "if-not-stack" always does.
        byte[] commandCode = readStackCode(maneuvers, position);
        if (commandCode != null && commandCode.length > 0)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-stack"))
        {
        byte[] commandCode = readStackCode(maneuvers, position);
        if (Arrays.equals(commandCode, null) || commandCode.length == 0)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("turn-sound"))
        {
        // A sound is chosen by matching two codes against each define-turn-sound entry: the
        // position code ("pos") and the turn code.
        byte[] turnStr;
        boolean isTraffic = false;
        DataNode element = instruction.getParent();
        // Only the nearest enclosing "section" decides here: the loop stops at the first one
        // found, whatever its name, and sets isTraffic only when that name is "traffic".
        while (element != null)
          {
          if (element.getName().equals("section"))
            {
            String name = ParamUtil.getString(element, "name");
            if (name.equals("traffic"))
              isTraffic = true;
            break;
            }
          element = element.getParent();
          }
        if (!isTraffic)
          {
          // Second test, reached only when the section check did not already set isTraffic: any
          // enclosing "instruction" whose "turn" attribute starts with "TI" or "TC" marks the
          // sound as traffic.
          element = instruction.getParent();
          while (element != null)
            {
            if (element.getName().equals("instruction"))
              {
              String turn = ParamUtil.getString(element, "turn");
              if (turn.startsWith("TI") || turn.startsWith("TC"))
                {
                isTraffic = true;
                break;
                }
              }
            element = element.getParent();
            }
          }
        
        // Unlike readTurnCode, this getStackSize call is not guarded; a MapRuntimeException goes
        // to the outer catch.
        int type = maneuvers.getStackSize(position);
        turnStr = readTurnCode(maneuvers, position);
        
        // For traffic sounds the turn code is replaced by maneuvers.getEmptyLabel(), so
        // definitions are matched against that label instead of the maneuver's own code.
        if (isTraffic)
          turnStr = maneuvers.getEmptyLabel().getBytes();
        
        if (Arrays.equals(turnStr, null) || turnStr.length <= 0)
          return;
               
        // A zero type has no sound code and is skipped, even when a turn code was found.
        if (type == 0)
          return;
        
        // An explicit "pos" attribute overrides the code derived from the type; for example, type
        // 5 with no "pos" gives TURN_CMD. Types without a mapping, such as 16, give null.
        byte[] soundCode = ParamUtil.getBytes(instruction, "pos");
        if (soundCode.length == 0)
          soundCode = soundCodeBytes(type);
        DataNode soundsNode = AnimationController.getOnlyChild(root, "turn-sounds");
        if (soundsNode != null)
          {
          Enumeration elements = soundsNode.getChildren();
          while (elements.hasMoreElements())
            {
            DataNode soundElem = (DataNode)elements.nextElement();
            byte[] elemSoundCode = ParamUtil.getBytes(soundElem, "pos");
            byte[] turnStr2 = ParamUtil.getBytes(soundElem, "turn");
            // Entries are checked in document order and the first match wins. An empty "pos" or
            // "turn" on the entry is passed as a null pattern. Children of the matching definition
            // run at the current position and the method returns.
            if (soundElem.getName().equals("define-turn-sound")
             && TextUtils.matchWildcard(elemSoundCode.length > 0 ? elemSoundCode : null, soundCode) != 0 && TextUtils.matchWildcard(turnStr2.length > 0 ? turnStr2 : null, turnStr) != 0)
              {
              processChildren(soundElem, spans, separator, position, evenLine, maneuvers);
              return;
              }
            }
          }
        }
      else if (instruction.getName().equals("stack-sound"))
        {
        // Same selection as "turn-sound", without the traffic detection, matching the stack code.
        // It still compares against each definition's "turn" attribute, not "stacknext".
        int type = maneuvers.getStackSize(position);
        byte[] stackStr = (byte[])readStackCode(maneuvers, position);
        if (Arrays.equals(stackStr, null) || stackStr.length <= 0)
          return;
        
        if (type == 0)
          return;
        
        byte[] soundCode = ParamUtil.getBytes(instruction, "pos");
        
        // Unlike the "turn-sound" branch, this one also tests for a null "pos" result before
        // falling back to the type's code.
        if (soundCode == null || soundCode.length == 0)  
          soundCode = soundCodeBytes(type);                
        DataNode soundsNode = AnimationController.getOnlyChild(root, "turn-sounds");
        if (soundsNode != null)
          {
          Enumeration elements = soundsNode.getChildren();
          while (elements.hasMoreElements())
            {
            DataNode soundElem = (DataNode)elements.nextElement();
            byte[] elemSoundCode = ParamUtil.getBytes(soundElem, "pos");
            byte[] stackStr2 = ParamUtil.getBytes(soundElem, "turn");
            if (soundElem.getName().equals("define-turn-sound") 
             && TextUtils.matchWildcard(elemSoundCode.length > 0 ? elemSoundCode : null, soundCode) != 0 && TextUtils.matchWildcard(stackStr2.length > 0 ? stackStr2 : null, stackStr) != 0)
              {
              processChildren(soundElem, spans, separator, position, evenLine, maneuvers);
              return;
              }
            }
          }
        }
      else if (instruction.getName().equals("transition-sound"))
        {
        // Mirrors "turn-sound" without traffic handling, but searches "transition-sounds" for
        // define-transition-sound entries.
        int type = maneuvers.getStackSize(position);
        byte[] turnStr = (byte[])readTurnCode(maneuvers, position);
        if (Arrays.equals(turnStr, null) || turnStr.length <= 0)
          return;
        if (type == 0)
          return;
        byte[] soundCode = ParamUtil.getBytes(instruction, "pos");
        if (Arrays.equals(null, soundCode) || soundCode.length == 0)
          soundCode = soundCodeBytes(type);
        DataNode soundsNode = AnimationController.getOnlyChild(root, "transition-sounds");
        if (soundsNode != null)
          {
          Enumeration elements = soundsNode.getChildren();
          while (elements.hasMoreElements())
            {
            DataNode soundElem = (DataNode)elements.nextElement();
            byte[] elemSoundCode = ParamUtil.getBytes(soundElem, "pos");
            byte[] turnStr2 = ParamUtil.getBytes(soundElem, "turn");
            if (soundElem.getName().equals("define-transition-sound")
             && TextUtils.matchWildcard(elemSoundCode.length > 0 ? elemSoundCode : null, soundCode) != 0 && TextUtils.matchWildcard(turnStr2.length > 0 ? turnStr2 : null, turnStr) != 0)
              {
              processChildren(soundElem, spans, separator, position, evenLine, maneuvers);
              return;
              }
            }
          }
        }
      else if (instruction.getName().equals("stack-transition-sound"))
        {
        // Combines the stack code of "stack-sound" with the transition-sound definitions: each
        // entry's "turn" attribute is matched against the stack code.
        int type = maneuvers.getStackSize(position);
        byte[] stackStr = (byte[])readStackCode(maneuvers, position);
        if (Arrays.equals(stackStr, null) || stackStr.length <= 0)
          return;
        if (type == 0)
          return;
        byte[] soundCode = ParamUtil.getBytes(instruction, "pos");
        if (Arrays.equals(null, soundCode) || soundCode.length == 0)
          soundCode = soundCodeBytes(type);
        DataNode soundsNode = AnimationController.getOnlyChild(root, "transition-sounds");
        if (soundsNode != null)
          {
          Enumeration elements = soundsNode.getChildren();
          while (elements.hasMoreElements())
            {
            DataNode soundElem = (DataNode)elements.nextElement();
            byte[] elemSoundCode = ParamUtil.getBytes(soundElem, "pos");
            byte[] stackStr2 = ParamUtil.getBytes(soundElem, "turn");
            if (soundElem.getName().equals("define-transition-sound") 
             && TextUtils.matchWildcard(elemSoundCode.length > 0 ? elemSoundCode : null, soundCode) != 0 && TextUtils.matchWildcard(stackStr2.length > 0 ? stackStr2 : null, stackStr) != 0)
              {
              processChildren(soundElem, spans, separator, position, evenLine, maneuvers);
              return;
              }
            }
          }
        }
      else if (instruction.getName().equals("if-unnamed"))
        {
        // The tag name is kept as is; the test is maneuvers.isTollRoad at this position, and
        // "if-not-unnamed" negates it.
        if (maneuvers.isTollRoad(position))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-unnamed"))
        {
        if (!maneuvers.isTollRoad(position))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-toward-name"))
        {
        // The test is maneuvers.isFerry at this position; "if-not-toward-name" negates it.
        if (maneuvers.isFerry(position))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-toward-name"))
        {
        if (!maneuvers.isFerry(position))
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-next-named"))
        {
        // findUnnamedEnd returns -1 only when the scan threw. On success the children still run at
        // the original position, not at the one found.
        int pos = findUnnamedEnd(maneuvers, position);
        if (pos == -1)
          return;
        processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-next-named"))
        {
        int pos = findUnnamedEnd(maneuvers, position);
        if (pos != -1)
          return;
        processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("next-named"))
        {
        // Children run at the first position from here on where isTollRoad is false; when that
        // position is the current one, the position is unchanged.
        int pos = findUnnamedEnd(maneuvers, position);
        if (pos == -1)
          return;
        processChildren(instruction, spans, separator, pos, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-lookahead"))
        {
        // The separator flag is the caller's boolean passed through unchanged, so this and the
        // next branch are exact complements.
        if (separator)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-lookahead"))
        {
        if (!separator)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-next-named-dist-lt-max"))
        {
        // Inclusive comparison: a sum equal to getLengthValue also passes. A throw in the first
        // distance read reaches the outer catch.
        double dist = sumDistances(maneuvers, position);
        if (dist <= maneuvers.getLengthValue())
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-navigating"))
        {
        // Children run when isNotActive() is true; "if-not-navigating" runs them when it is false.
        if (maneuvers.isNotActive())
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-not-navigating"))
        {
        if (!maneuvers.isNotActive())
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-ferry-on-route"))
        {
        if (maneuvers.hasSegments())
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("if-show-speed-camera"))
        {
        if (maneuvers.isReset())
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      else if (instruction.getName().equals("next-significant"))
        {
        // The position is replaced by findNextWaypoint's result, and -1 skips the children; later
        // code in this call never sees the old value.
        position = maneuvers.findNextWaypoint(position);
        if (position != -1)
          processChildren(instruction, spans, separator, position, evenLine, maneuvers);
        }
      }
    catch (MapRuntimeException e)
      {
      // Map errors propagate to the caller only while maneuvers.isActive(); otherwise they are
      // logged and the tag produces nothing.
      if (maneuvers.isActive())
        throw e;
      else
        Log2.logThrowable(e, 1024L, (byte) 2);
      }
    }

  /**
   * Dispatch depends only on s1; s2 is read with the same accessor family. For example, s1 "dist"
   * and s2 "maxdist" compare getCumulativeDistance(position) with getLengthValue(). Names such as
   * "maxdist", "step" or "dname-base" reach their readers only as s2, because an s1 outside the
   * listed names returns false.
   */
  private boolean matchCondition(DataNode instruction, int position, TripManeuvers maneuvers)
    {
    String s1 = ParamUtil.getString(instruction, "s1");
    String s2 = ParamUtil.getString(instruction, "s2");
    return s1.equals("dist") || s1.equals("mdist") || s1.equals("tripdist") ? compareDistances(position, s1, s2, maneuvers)
     : s1.equals("triptime") || s1.equals("navpos") ? compareTimes(position, s1, s2, maneuvers)
     : s1.equals("cardinal") || s1.equals("oname") || s1.equals("dname") || s1.equals("aname") || s1.equals("tcode") || s1.equals("scode") 
    	? compareTexts(position, s1, s2, maneuvers) 
    	: s1.equals("start") || s1.equals("destination") ? compareEndpoints(s1, s2, maneuvers) : s1.equals("unnamed") ? compareFlags(position, s1, s2, maneuvers) : false;
    }

  /**
   * Only "unnamed" and "navigating" are known; any other name throws, which compareFlags turns
   * into false.
   */
  private static boolean matchFlag(TripManeuvers maneuvers, String name, int position) throws MapRuntimeException
    {
    if (name.equals("unnamed"))
      return maneuvers.isTollRoad(position);
    else if (name.equals("navigating"))
      return maneuvers.isNotActive();
    else
      throw new MapRuntimeException("invalid name");
    }
  
  /**
   * True when both flags have the same value, so "unnamed" against "navigating" holds when both
   * are true or both are false.
   */
  private boolean compareFlags(int position, String s1, String s2, TripManeuvers maneuvers)
    {
    try
      {
      if (matchFlag(maneuvers, s1, position) == matchFlag(maneuvers, s2, position))
        return true;
      }
    catch (MapRuntimeException e)
      {
      }
    return false;
    }
  
  /**
   * Maps a distance name to one TripManeuvers getter; an unknown name throws so the comparison
   * fails instead of matching a default value.
   */
  private static double readDistance(TripManeuvers maneuvers, String name, int position) throws MapRuntimeException
    {
    if (name.equals("dist"))
      return maneuvers.getCumulativeDistance(position);
    else if (name.equals("mdist"))
      return maneuvers.getSegmentDistance(position);
    else if (name.equals("maxdist"))
      return maneuvers.getLengthValue();
    else if (name.equals("aheaddist"))
      return maneuvers.getCumulativeDistanceTo(position);
    else if (name.equals("tripremaindist"))
      return maneuvers.getDistanceFromTrip();
    else if (name.equals("stackdist"))
      return maneuvers.getZeroDistance();
    else
      throw new MapRuntimeException("invalid name");
    }
  
  private boolean compareDistances(int position, String s1, String s2, TripManeuvers maneuvers)
    {
    try
      {
      // Exact double equality, with no tolerance; distances that differ by any fraction compare
      // unequal.
      if (readDistance(maneuvers, s1, position) == readDistance(maneuvers, s2, position))
        return true;
      }
    catch (MapRuntimeException e)
      {
      }
    return false;
    }

  /**
   * Several names here are counters rather than times: "navpos" returns the stack size, and "step"
   * and "totalsteps" return start and end indexes, all widened to long before comparison.
   */
  private static long readTime(TripManeuvers maneuvers, String name, int position) throws MapRuntimeException
    {
    if (name.equals("triptime"))
      return maneuvers.getTotalTime();
    else if (name.equals("navpos"))
      return maneuvers.getStackSize(position);
    else if (name.equals("step"))
      return maneuvers.getStartIndex(position);
    else if (name.equals("totalsteps"))
      return maneuvers.getEndIndex(position);
    else if (name.equals("tripremaintime"))
      return maneuvers.getDurationFromTrip();
    else
      throw new MapRuntimeException("invalid name");
    }

  private boolean compareTimes(int position, String s1, String s2, TripManeuvers maneuvers)
    {
    try
      {
      if (readTime(maneuvers, s1, position) == readTime(maneuvers, s2, position))
        return true;
      }
    catch (MapRuntimeException e)
      {
      }
    return false;
    }

  /**
   * An unrecognized name leaves its side null, so it equals only another null side. For example,
   * "start" against an unknown name is true when getTripRoute() returns null and false otherwise.
   * Non-null places are compared with Place2.equals.
   */
  private static boolean compareEndpoints(String s1, String s2, TripManeuvers maneuvers)
    {
    try
      {
      Place2 p1 = null;
      Place2 p2 = null;
      if (s1.equals("start"))
        p1 = maneuvers.getTripRoute();
      else if (s1.equals("destination"))
        p1 = maneuvers.getDestination();
      if (s2.equals("start"))
        p2 = maneuvers.getTripRoute();
      else if (s2.equals("destination"))
        p2 = maneuvers.getDestination();
      if (p1 == null && p2 == null)
        return true;
      if (p1 == null || p2 == null)
        return false;
      return p1.equals(p2);
      }
    catch (MapRuntimeException e)
      {
      }
    return false;
    }
  
  /**
   * Returns the raw string from the matching getter, which may be null; compareTexts treats null
   * as no match.
   */
  private static String readText(TripManeuvers maneuvers, String name, int position) throws MapRuntimeException
    {
    if (name.equals("cardinal"))
      return maneuvers.getManeuverText(position);
    else if (name.equals("oname"))
      return maneuvers.getRoadName(position);
    else if (name.equals("dname"))
      return maneuvers.getNextRoadName(position);
    else if (name.equals("dname-base"))
      return maneuvers.getBaseRoadName(position);
    else if (name.equals("aname"))
      return maneuvers.getRoadCode(position);
    else if (name.equals("aname-base"))
      return maneuvers.getBaseRoadCode(position);
    else if (name.equals("tcode"))
      return maneuvers.getCommand2(position);
    else if (name.equals("scode"))
      return maneuvers.getStackCommand(position);
    else
      throw new MapRuntimeException("invalid name");
    }

  private boolean compareTexts(int position, String s1, String s2, TripManeuvers maneuvers)
    {
    try
      {
      String t1 = readText(maneuvers, s1, position);
      String t2 = readText(maneuvers, s2, position);
      // A null text on either side compares unequal. An unknown name on either side is reported as
      // no match.
      if (t1 != null && t1.equals(t2))
        return true;
      }
    catch (MapRuntimeException e)
      {
      }
    return false;
    }

  /**
   * Each child is handed to the builder's processTag together with this filter and the same
   * position and flags. The formatter parameter is passed both as the receiver and as an argument.
   */
  private void processChildren(DataNode section, TextSpanBuilder formatter, boolean separator, int position, boolean evenLine, TripManeuvers maneuvers)
    {
    Enumeration elements = section.getChildren();
    while (elements.hasMoreElements())
      {
      DataNode element = (DataNode)elements.nextElement();
      formatter.processTag(element, formatter, separator, position, evenLine, maneuvers, this);
      }
    }

  /**
   * Scores every "instruction" child and keeps the highest. The turn result is shifted left once,
   * doubling it so the turn match outweighs the stack match. For example, a turn result of 4 and a
   * stack result of 1 give 8 + 1 = 9, which stops the scan. On equal scores the earlier entry
   * stays.
   */
  private DataNode findMatchingInstruction(DataNode section, int type, byte[] turnStr, byte[] stackStr)
    {
    int bestMatch = 0;
    DataNode bestInstruction = null;
    Enumeration elements = section.getChildren();
    while (elements.hasMoreElements())
      {
      DataNode e = (DataNode)elements.nextElement();
      if (e != null && "instruction".equals(e.getName()))
        {
        byte[] turnStr2 = ParamUtil.getBytes(e, "turn");
        // An empty "turn" attribute becomes a null pattern, as do empty "stacknext" attributes
        // below.
        if (turnStr2.length <= 0)
          turnStr2 = null;
        int turnMatch = TextUtils.matchWildcard(turnStr2, turnStr) << 1;
        if (turnMatch == 0)
          continue;
        
        // skip instructions bound to a different position
        byte[] posStr = ParamUtil.getBytes(e, "pos");
        // soundCodeBytes returns null for types it does not map, and in that case any instruction
        // with a non-empty "pos" is skipped.
        byte[] soundPart = soundCodeBytes(type);
        if (posStr != null && posStr.length > 0 && (soundPart == null || TextUtils.matchWildcard(posStr, soundPart) == 0))
          {
          continue;
          }
        
        byte[] stackStr2 = ParamUtil.getBytes(e, "stacknext");
        if (stackStr2.length <= 0)
          stackStr2 = null;
        int stackMatch = TextUtils.matchWildcard(stackStr2, stackStr);
        
        // The turnMatch check is already guaranteed by the continue above; a zero stack result
        // still rejects the entry.
        if (turnMatch != 0 && stackMatch != 0 && turnMatch + stackMatch > bestMatch)
          {
          bestMatch = turnMatch + stackMatch;
          bestInstruction = e;
          }
        if (bestMatch == 9)
          break;
        }
      }
    return bestInstruction;
    }

  /**
   * Returns the first "section" child of root whose "name" equals the argument, or null. It reads
   * root directly, so setRoot must have been called.
   */
  private DataNode findSection(String name)
    {
    Enumeration e = root.getChildren();
    while (e.hasMoreElements())
      {
      DataNode section = (DataNode)e.nextElement();
      if (section.getName().equals("section"))
        {
        String sectionName = ParamUtil.getString(section, "name");
        if (sectionName.equals(name))
          return section;
        }
      }
    return null;
    }

  /**
   * Advances while isTollRoad is true and returns the first position where it is false. For
   * example, with 3 and 4 true and 5 false, a start at 3 returns 5, and a start at 5 returns 5
   * itself. Any exception, such as running past the last maneuver, yields -1.
   */
  private static int findUnnamedEnd(TripManeuvers maneuvers, int position)
    {
    try
      {
      while (maneuvers.isTollRoad(position))
        position++;
      }
    catch (MapRuntimeException e)
      {
      return -1;
      }
    return position;
    }

  /**
   * Adds getCumulativeDistance for the start position and for each position up to findUnnamedEnd's
   * result. From 3 with an end of 5 it adds positions 3, 4 and 5. When the end is -1 the loop
   * never runs and only the first value counts. A failure partway through keeps the partial sum.
   */
  private double sumDistances(TripManeuvers maneuvers, int position) throws MapRuntimeException
    {
    double sumDist = maneuvers.getCumulativeDistance(position);
    int endPos = findUnnamedEnd(maneuvers, position);
    try
      {
      for (int i = position + 1; i <= endPos; i++)
        sumDist += maneuvers.getCumulativeDistance(i);
      }
    catch (MapRuntimeException e)
      {
      }
    return sumDist;
    }
  
  /**
   * Chooses the image id through the "image" section and the best-matching instruction. Any
   * exception is logged and returns null, as do a missing section, instruction or image element.
   * An image without "id" gives the empty-or-default value of getStringOrEmpty.
   */
  public final String findImageId(int position, boolean side, TripManeuvers maneuvers)
    {
    try
      {
      int type = readTurnType(maneuvers, position);
      byte[] turnStr  = (byte[])readTurnCode(maneuvers, position);
      byte[] stackStr = (byte[])readStackCode(maneuvers, position);
      DataNode imageSection = findSection("image");
      if (imageSection == null)
        return null;
      DataNode instr = findMatchingInstruction(imageSection, type, turnStr, stackStr);
      if (instr == null)
        return null;
      DataNode image = findImageElement(position, instr, maneuvers);
      if (image == null)
        return null;
      String id = ParamUtil.getStringOrEmpty(image, "id");
      return id;
      }
    catch (Exception e)
      {
      Log2.logThrowable(e, 1024L, (byte) 4);
      return null;
      }
    }

  /**
   * Returns the first "image" child found in document order. A side-traffic child whose test holds
   * becomes the new parent, and its children are scanned from the start. Conditions that do not
   * hold are skipped. The method returns null when a scan ends without an image or a descent.
   */
  private DataNode findImageElement(int position, DataNode tag, TripManeuvers maneuvers)
    {
    while (tag != null)
      {
      Enumeration e = tag.getChildren();
      boolean searchAgain = false;
      while (e.hasMoreElements())
    	{
        DataNode child = (DataNode)e.nextElement();
        if (child.getName().equals("image"))
          return child;
        else if (child.getName().equals("if-left-side-traffic"))
          {
          // The left-side branch descends when isTurnAt(position) is false, and the right-side
          // branch when it is true, so at most one of the pair is entered.
          if (!maneuvers.isTurnAt(position))
            {
            tag = child;
            searchAgain = true;
            break;
            }
          }
        else if (child.getName().equals("if-right-side-traffic"))
          {
          if (maneuvers.isTurnAt(position))
            {
            tag = child;
            searchAgain = true;
            break;
            }
          }
        }
      if (!searchAgain)
        break;
      }
    return null;
    }
  
  /**
   * Returns null when the named section or a matching instruction is missing. Otherwise a fresh
   * TextSpanBuilder collects the spans of this one call, so spans from earlier calls do not carry
   * over.
   */
  public final FormattedTextList buildSection(int position, boolean separator, boolean evenLine, String listName, TripManeuvers maneuvers)
    {
    FormattedTextList formattedList;
    int type = readTurnType(maneuvers, position);
    byte[] turnStr = (byte[])readTurnCode(maneuvers, position);
    byte[] stackStr = (byte[])readStackCode(maneuvers, position);
    DataNode section = findSection(listName);
    if (section == null)
      return null;
    DataNode instr = findMatchingInstruction(section, type, turnStr, stackStr);
    if (instr == null)
      return null;
    TextSpanBuilder formatter = new TextSpanBuilder();
    processChildren(instr, formatter, separator, position, evenLine, maneuvers);
    formattedList = formatter.getSpans();
    return formattedList;
    }

  /**
   * Maps a maneuver type to its shared code array; 0, 1, 16 and any unlisted value return null.
   * For example, type 17 gives SPEED_LIMIT_ALERT_CMD, and 2, the fallback from readTurnType, gives
   * CONTINUE_CMD.
   */
  private static byte[] soundCodeBytes(int type)
    {
    byte[] soundCode = null;
  
    switch (type)
      {
      case 2:
        soundCode = CONTINUE_CMD;
        break;    
      case 3:
        soundCode = SHOW_TURN_CMD;
        break;    
      case 4:
        soundCode = PREPARE_CMD;
        break;    
      case 5:
        soundCode = TURN_CMD;
        break;    
      case 6:
        soundCode = PAST_TURN_CMD;
        break;    
      case 7:
        soundCode = RECALC_CMD;
        break;    
      case 8:
        soundCode = SOFT_RECALC_CMD;
        break;    
      case 9:
        soundCode = RECALC_CONFIRM_CMD;
        break;    
      case 10:
        soundCode = RECALC_TRAFFIC_CMD;
        break;    
      case 11:
        soundCode = TRAFFIC_CONGESTION_CMD;
        break;    
      case 12:
        soundCode = TRAFFIC_INCIDENT_CMD;
        break;    
      case 13:
        soundCode = TRAFFIC_ALERT_CMD;
        break;    
      case 14:
        soundCode = TRAFFIC_DELAY_CMD;
        break;                  
      case 15:
        soundCode = CALC_CMD;
        break;                  
      case 17:
        soundCode = SPEED_LIMIT_ALERT_CMD;
        break;    
      case 18:
        soundCode = SPEED_LIMIT_SZ_ALERT_CMD;
          break;
      default:
          break;    
      }            
    
    return soundCode;
    }
  }
