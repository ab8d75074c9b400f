/*
 * Stand-in for the help overlay library's ShowcaseConfig (no registry here serves the library):
 * only the members this app calls. Written for this project; it is not the library's code.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    int maskColor = 0xCC000000;
    long delay;

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
