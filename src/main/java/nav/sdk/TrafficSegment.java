package nav.sdk;

/**
 * The traffic flow on one road location: its colour level, speed and free-flow speed, with the age
 * and type of the flow data it came in and the time (GPS seconds) it was parsed.
 */
public final class TrafficSegment {
    private final String location;
    private final String color;
    private final double speed;
    private final double freeFlowSpeed;
    private final int age;
    private final int type;
    private final long timestamp;

    public TrafficSegment(DataNode item, int age, int type, long now) {
        this.location = ParamUtil.getStringOrEmpty(item, "location");
        this.color = ParamUtil.getStringOrEmpty(item, "color");
        this.speed = NameValuePair.getDoubleProperty(item, "speed");
        this.freeFlowSpeed = NameValuePair.getDoubleProperty(item, "free-flow-speed");
        this.age = age;
        this.type = type;
        this.timestamp = now;
    }

    public String getLocation() { return location; }
    public String getColor() { return color; }
    public double getSpeed() { return speed; }
    public double getFreeFlowSpeed() { return freeFlowSpeed; }
    public int getAge() { return age; }
    public int getRealtimeFlag() { return type; }
    public long getTimestamp() { return timestamp; }

    public String describeType() {
        return Integer.toString(type);
    }

    public String toString() {
        return location + " " + color + " " + speed + "/" + freeFlowSpeed + " age " + age + " type " + type;
    }
}
