/*
 * Maps two-letter language codes to the country codes supported for them and builds or checks tags
 * in "ll-CC" form. A static table keyed by language holds the country lists, and the first country
 * in each list serves as the default. Lookups scan the keys without regard to case, and parsing
 * works purely by position on five-character strings.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class LocaleUtils {

    private static Hashtable countriesByLanguage;


    static { 
        // The order of countries matters: findCountry returns element 0, so "es" defaults to "US"
        // and not "ES".
        countriesByLanguage = new Hashtable();

        // Add the supported country code lists here:
                countriesByLanguage.put("en", new Vector() { { addElement("US");addElement("GB"); } });
        countriesByLanguage.put("es",
            new Vector() { 
                { 
                    addElement("US");
                    addElement("ES");
                    addElement("MX");
                } 
        });       
        countriesByLanguage.put("de", new Vector() { { addElement("DE"); } });
        countriesByLanguage.put("it", new Vector() { { addElement("IT"); } });
        countriesByLanguage.put("fr", new Vector() { { addElement("FR"); } });
    } 
    
    
    /**
     * Both parts must be exactly two characters, or the result is null. ("EN", "us") gives
     * "en-US".
     */
    public static String toLocaleTag(String language, String country) {
        String result = null;
        
        if ((language != null) && (country != null) && 
            (language.length() == 2) && (country.length() == 2)) {
            result = language.toLowerCase() + "-" + country.toUpperCase();
        }
        
        return result;
    }
    
    
    /**
     * An unknown or null language leaves country null, and so returns null. "ES" gives "ES-US",
     * because the language keeps its case here.
     */
    public static String getLocaleFor(String language) {
        String country = findCountry(language);
        return toLocaleTag(language, country);
    }


    public static String getDefaultLocale() {
        // "en" is in the table, so this gives "en-US".
        return "en" + '-' + findCountry("en");
    }


    private static String findCountry(String language) {
        String country = null;
        
        if (language != null) {
            // Hashtable keys are scanned one by one so that matching ignores case.
            Enumeration languages = countriesByLanguage.keys();
            
            while(languages.hasMoreElements()) {
                String key = (String)languages.nextElement();
                
                if (key.equalsIgnoreCase(language)) { 
                    // The first country in the list is always the default one
                    country = (String)((Vector)countriesByLanguage.get(key)).
                        elementAt(0);
                    break;
                }
            }
        }
        
        return country;
    }


    public static boolean isSupportedLocale(String locale) {
        boolean result = false;
        
        // Example: "ES-mx" splits to "ES" and "mx", matches key "es" and then "MX", and returns
        // true. Strings not exactly five characters long yield null parts and return false.
        if (locale != null) {
            String language = getLanguage(locale);
            String country = getCountry(locale);
            
            if ((language != null) && (country != null)) {
                Enumeration languages = countriesByLanguage.keys();
            
                while(languages.hasMoreElements()) {
                    String key = (String)languages.nextElement();
                
                    if (key.equalsIgnoreCase(language)) { 
                        Vector countries = (Vector)countriesByLanguage.get(key);
                
                        for (int i = 0; i < countries.size(); i++) {
                            if (((String)countries.elementAt(i)).
                                equalsIgnoreCase(country)) {
                                result = true;
                                break;
                            }
                        }
                        
                        // Only one language key can match, so the scan ends here whether or not a
                        // country was found.
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    
    public static String getLanguage(String locale) {
        String result = null;
        
        // Position-based, so the separator character is never checked: "en_US" and "en-US" both
        // give "en".
        if ((locale != null) && (locale.length() == 5)) {
            result = locale.substring(0, 2);
        }
        
        return result;
    }
    
    
    public static String getCountry(String locale) {
        String result = null;
        
        if ((locale != null) && (locale.length() == 5)) {
            result = locale.substring(3);
        }
        
        return result;
    }
}
