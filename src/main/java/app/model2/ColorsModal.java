/*
 * Immutable triple of theme color ints, a base, a light and a dark variant, with value equality
 * over all three.
 */
package app.model2;

public final class ColorsModal {
    private int themeColor;
    private int themeColorLight;
    private int themeColorDark;

    /**
     * Parameter order is base, light, dark; since all three are int, passing them swapped compiles
     * without any error.
     */
    public ColorsModal(int themeColor, int themeColorLight, int themeColorDark) {
        this.themeColor = themeColor;
        this.themeColorLight = themeColorLight;
        this.themeColorDark = themeColorDark;
    }

    public final int getThemeColor() {
        return this.themeColor;
    }

    public final int getThemeColorDark() {
        return this.themeColorDark;
    }

    public final int getThemeColorLight() {
        return this.themeColorLight;
    }

    @Override
    public boolean equals( Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorsModal)) {
            return false;
        }
        ColorsModal colorsModal = (ColorsModal) obj;
        if (this.themeColor != colorsModal.themeColor) {
            return false;
        }
        if (this.themeColorLight != colorsModal.themeColorLight) {
            return false;
        }
        if (this.themeColorDark != colorsModal.themeColorDark) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: colors 1, 2 and 3 hash to (1 * 31 + 2) * 31 + 3 = 1026; for large color values
        // the int arithmetic simply wraps.
        return (((this.themeColor * 31) + this.themeColorLight) * 31) + this.themeColorDark;
    }

    @Override
    public String toString() {
        return "ColorsModal(themeColor=" + this.themeColor + ", themeColorLight=" + this.themeColorLight + ", themeColorDark=" + this.themeColorDark + ")";
    }
}
