/*
 * Tests use onEdt to run Swing checks on the event thread and block until they finish. waitFor
 * polls a condition from the test thread and then waits for the event queue to drain past that
 * point. field reads a possibly private field by walking up the class chain. find collects every
 * component of a type in a component tree.
 */
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Helpers for the Swing tests: run on the event thread, wait for a condition, read a private
 * field, find components.
 */
public class SwingTestSupport {
    /** The sample image in stubs/, as an absolute path. */
    public static final String IMAGE = new File("stubs/image").getAbsolutePath();

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds with a poll every 50 ms, so the condition is tried about 400
        // times before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
        // The empty task returns only after events queued before it have run, so work posted
        // before the condition held is done when waitFor returns.
        onEdt(new Runnable() { public void run() { } });
    }

    public static Object field(Object o, String name) throws Exception {
        // The search climbs to superclasses because getDeclaredField sees only fields declared in
        // that class; the most derived match wins if a name is shadowed.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself is included, and results come in pre-order, with a parent before its
        // children.
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(find(child, type));
        }
        return found;
    }
}
