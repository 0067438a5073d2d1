package unnamed;

import java.awt.Color;
import java.util.HashMap;

/**
 * Description of a User with parsed information of his name,
 * gender (or undefined as null) and color in awt Color object
 */
public final class UserInfo {

    /** The user's name */
    private String name;
    /** the user's gender or null */
    private Boolean gender;
    /** the user's color */
    private Color color;
    /** a flag for the user's icon */
    private boolean cm;

    /**
     * Create a new UserInfo from parsed Data.
     * Only name, gender and color are kept.
     */
    public UserInfo(String name, final Boolean gender, final char channel, final Color color, final HashMap img) {
        // channel and img are dropped, and cm stays false until setCm is called.
        this.gender = gender;
        this.name = name;
        this.color = color;
    }

    /**
     * Same as the shorter constructor; state and crypt are ignored too.
     */
    public UserInfo(String name, final Boolean gender, final char channel, final Color color, final HashMap img, final String state, final String crypt) {
        this.gender = gender;
        this.name = name;
        this.color = color;
    }

    public final String getName() {
        return name;
    }

    public final Color getColor() {
        return color;
    }

    public final boolean isCm() {
        return cm;
    }

    public final void setCm(final boolean cm) {
        this.cm = cm;
    }
    
    /**
     * Test for gender
     * @return null if unknown, otherwise true to tell male, false to tell female
     */
    public final Boolean getGender() {
        // May be null, so check before unboxing to avoid a NullPointerException.
        return gender;
    }

}
