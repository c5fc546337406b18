/*
 * Collects the details of one point of interest: identity, visibility, enhanced flag, rating
 * figures, icon and banner payloads, location text, tagline and an ordered list of name-value
 * pairs. Setters fill it in and getters read it back unchanged. The pairs can be read by position
 * or looked up by key.
 */
package nav.sdk;

import java.util.Vector;

/**
 * Details of a POI.
 *
 */
public class PoiDetails
{

    private String id;
    private float averageRating;
    private int ratingsCount;
    /**
     * Kept apart from averageRating and ratingsCount: markRated sets it and hasRating returns it,
     * and neither method compares it with the count.
     */
    private boolean rated;
    private KeyedPayload icon;    
    private KeyedPayload banner;    
    
    /**
     * Starts with capacity one and grows as addDataPair appends; pairs keep insertion order and
     * duplicates are kept.
     */
    private Vector dataPairs = new Vector(1);

    private FormattedTextList location;

    private String tagline;
    private boolean enhancedPoi;
    private boolean visible;
    
    public PoiDetails()
    {
       
    }

    public String getID()
    {
        return id;
    }

    public boolean isVisible()
    {
        return visible;
    }
    
    public boolean isEnhancedPOI()
    {
        return enhancedPoi;
    }
    
    public FormattedTextList getLocation()
    {
        return location;
    }
    
    public boolean hasRating()
    {
        return rated;
    }

    public float getAverageRating()
    {
        return averageRating;
    }

    public int getRatingsCount()
    {
        return ratingsCount;
    }
    
    public String getTagline()
    {
        return tagline;
    }
    
    public KeyedPayload getIcon()
    {
        return icon;
    }
    
    public KeyedPayload getBanner()
    {
        return banner;
    }
    
    public int getDataPairCount()
    {
        return dataPairs.size();
    }
    
    public NameValuePair getDataPair(int pos) throws IndexOutOfBoundsException
    {
        // Valid positions run from 0 to getDataPairCount()-1; any other position makes elementAt
        // throw.
        return (NameValuePair)dataPairs.elementAt(pos);
    }
    
    public String getDataValue(String key)
    {
        final int size = dataPairs.size();
        for(int i=0;i<size;i++)
        {
            NameValuePair pair = (NameValuePair)dataPairs.elementAt(i);
            // Keys match ignoring case and the first match wins. With pairs Phone=1 then PHONE=2,
            // getDataValue("phone") returns 1; a null key matches nothing, and null is returned
            // when no pair fits.
            if(pair.getKey().equalsIgnoreCase(key))
                return pair.getValue();
        }
        return null;
    }

    public void setID(String id)
    {
        this.id = id;
    }
    
    public void setAverageRating(float average)
    {
        averageRating = average;        
    }

    public void setRatingsCount(int count)
    {
        ratingsCount = count;        
    }

    public void markRated(boolean r)
    {
        rated = r;        
    }

    public void setIcon(KeyedPayload icon)
    {
        this.icon = icon;
    }
    public void setLocation(FormattedTextList location)
    {
        this.location = location;
    }

    public void setTagline(String tagline)
    {
        this.tagline = tagline;        
    }

    public void setEnhancedPoi(boolean ep)
    {
        this.enhancedPoi = ep;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    /**
     * Appends at the end, after any pair with the same key, so getDataValue keeps returning the
     * earlier pair.
     */
    public void addDataPair(NameValuePair dp)
    {
        this.dataPairs.addElement(dp);
    }

    public void setBanner(KeyedPayload info)
    {
        this.banner = info;
    }
}
