/*
 * Holds the stored setup values (key, PIN, server URL) and the login state, and answers two
 * questions from them: whether setup is complete and whether the recorded login falls on the
 * current day. The constructor calls Clear, so a new instance starts with null strings, a
 * logged-out state and a fixed past login date.
 */
package torsazo.mobile.foundation;

import org.joda.time.DateMidnight;

import torsazo.mobile.utils.HelperFunctions;

public class ApplicationData {
    private String key;
    private String pin;
    private String url;
    private boolean isUserLoggedIn;
    private DateMidnight lastLogInDate;
    
    /**
     * Clears the ApplicationData 
     */
    public void Clear() {
        this.key = null;
        this.pin = null;
        this.url = null;
        this.isUserLoggedIn = false;
        // The login date is reset to a fixed past date rather than null, so isTodayLastLogInDate
        // can read its fields without a null check and reports false.
        this.lastLogInDate = new DateMidnight(2000, 1, 1); 
    }
    
    
    /*******************************************
     * Properties
     *******************************************/
    public String getKey() {
        return this.key;
    }
    public void setKey(String value) {
        this.key = value;
    }

    public String getPIN() {
        return this.pin;
    }
    public void setPIN(String value) {
        this.pin = value;
    }
    
    public String getUrl() {
        return this.url;
    }
    public void setUrl(String value) {
        this.url = value;
    }
   
    public boolean getIsUserInitialized() {
        // True only when key, PIN and url all pass HelperFunctions.isNullOrEmpty as non-empty; the
        // login flag plays no part in this answer.
        return !HelperFunctions.isNullOrEmpty(this.key) && 
               !HelperFunctions.isNullOrEmpty(this.pin) &&
               !HelperFunctions.isNullOrEmpty(this.url);
    }
    
    public boolean getIsUserLoggedIn() {
        return this.isUserLoggedIn;
    }
    public void setIsUserLoggedIn(boolean value) {
        this.isUserLoggedIn = value;
    }
    
    public DateMidnight getLastLogInDate() {
        return this.lastLogInDate;
    }
    public void setLastLogInDate(DateMidnight value) {
        this.lastLogInDate = value;
    }
    
    
    /*******************************************
     * Constructor
     *******************************************/
    public ApplicationData() {
        this.Clear();
    }
    
    
    /*******************************************
     * Public Methods
     *******************************************/
    public boolean isTodayLastLogInDate() {
        DateMidnight now = DateMidnight.now();
        // Compares year, month and day against DateMidnight.now(), which uses the default time
        // zone, so the answer turns false once the local day changes even while the login flag
        // stays set.
        return this.lastLogInDate.getYear() == now.getYear() &&
               this.lastLogInDate.getMonthOfYear() == now.getMonthOfYear() &&
               this.lastLogInDate.getDayOfMonth() == now.getDayOfMonth();
    }
}
