/*
 * Static helpers that place a component in a container whose layout is already a GridBagLayout,
 * building a fresh GridBagConstraints from the arguments. Every overload ends in the
 * thirteen-argument add. Shorter forms fill in defaults: internal padding 0, an inset of 2 on each
 * side when no Insets are given, and anchor EAST with fill BOTH when neither is given.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class is to be used instead of the tedious GridBagLayout
 * error prone implementation.
 */
public class GBLHelper {

    /**
     * The private constructor keeps other classes from creating instances, since every member is
     * static.
     */
    private GBLHelper() {
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty, Insets insets, int anchor, int fill,
                           int ipadx, int ipady) {

        // The cast throws ClassCastException if the container uses any other layout manager,
        // before the component is added.
        GridBagLayout gridbag = (GridBagLayout) container.getLayout();
        // A new constraints object on each call, so no settings carry over from an earlier
        // placement.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = anchor;
        c.fill = fill;
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.insets = insets;
        c.ipadx = ipadx;
        c.ipady = ipady;
        // The component is typed Object, so a non-Component argument fails here with
        // ClassCastException.
        Component comp = ((Component) component);
        container.add(comp);
        // The constraints are set after add. GridBagLayout looks them up by component when it lays
        // out the container, so they take effect at the next layout.
        gridbag.setConstraints(comp, c);
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty, Insets insets, int anchor, int fill) {
        GBLHelper.add(
                container, component, gridx, gridy, gridwidth, gridheight,
                weightx, weighty, insets, anchor, fill, 0, 0);
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty, Insets insets) {
        // This overload keeps the caller's insets and uses anchor EAST and fill BOTH. Fill BOTH
        // stretches the component over its whole cell.
        GBLHelper.add(
                container, component, gridx, gridy, gridwidth, gridheight,
                weightx, weighty, insets, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                0, 0);
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty, int anchor, int fill,
                           int ipadx, int ipady) {
        // Overloads without an Insets argument get a 2-pixel margin on every side.
        GBLHelper.add(
                container, component, gridx, gridy, gridwidth, gridheight,
                weightx, weighty, new Insets(2, 2, 2, 2), anchor, fill, ipadx, ipady);
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty, int anchor, int fill) {
        GBLHelper.add(
                container, component, gridx, gridy, gridwidth, gridheight,
                weightx, weighty, anchor, fill, 0, 0);
    }

    public static void add(Container container,
                           Object component, int gridx, int gridy, int gridwidth, int gridheight,
                           double weightx, double weighty) {
        // Goes through the twelve-argument overload, so the result is insets of 2, anchor EAST,
        // fill BOTH and zero padding.
        GBLHelper.add(
                container, component, gridx, gridy, gridwidth, gridheight,
                weightx, weighty, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                0, 0);
    }
}
