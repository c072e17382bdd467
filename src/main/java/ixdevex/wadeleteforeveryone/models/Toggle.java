package ixdevex.wadeleteforeveryone.models;

/**
 * The Class Toggle.
 * <p>
 * Holds an integer level together with an enabled flag.
 */

public class Toggle {

    /**
     * The level.
     */
    private int level;

    /**
     * The enabled flag.
     */
    private boolean enabled;

    /**
     * Instantiates a new empty Toggle.
     */
    public Toggle() {
    }

    /**
     * Instantiates a new Toggle.
     *
     * @param level the level
     * @param enabled the enabled flag
     */
    public Toggle(int level, boolean enabled) {
        // Stores both values unchanged. The empty constructor leaves level at 0 and enabled at
        // false, so an empty Toggle reads as disabled.
        this.level = level;
        this.enabled = enabled;
    }

    /**
     * Gets the level.
     *
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the level.
     *
     * @param level the level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Is enabled
     *
     * @return the boolean
     */
    public boolean isEnabled() {
        // This flag and the level are independent: changing one never changes the other.
        return enabled;
    }
}
