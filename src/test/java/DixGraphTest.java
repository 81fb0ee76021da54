/*
 * Runs the DixGraph applet in its viewer and checks, through the Gui helper, the start screen,
 * opening graph files, time ranges shared between synced graph windows, closing windows and the
 * abort choice of the old-VM warning. Each test starts its own viewer and disposes every window
 * when it ends. Ranges are read with Gui.range: indices 0 and 1 are the shown start and end time,
 * and 2 and 3 are the start and end value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DixGraphTest {

  /**
   * Resolved against the working directory the tests run in; GraphAppletTest opens its sample
   * through this path too.
   */
  static final String SAMPLES = new File("samples").getAbsolutePath() + File.separator;
  private DixGraph dix;

  @Before
  public void start() throws Exception {
    // A fresh viewer per test; close() disposes every window, so graphs from one test never count
    // in the next test's Gui.graphs().
    dix = Gui.startViewer();
  }

  @After
  public void close() {
    Gui.closeAll();
  }

  @Test
  public void startShowsTheOpenButtonAndAttachesTheHiddenCommandArea() throws Exception {
    assertNotNull(Gui.find(dix, Button.class, "Open a graph"));
    // With null text, find returns the first TextArea it meets; that is the command area, which
    // must stay hidden.
    TextArea comm = Gui.find(dix, TextArea.class, null);
    assertNotNull(comm);
    assertFalse(comm.isVisible());
    // the page is left and revisited: the browser stops and starts the applet again
    Gui.run(() -> { dix.stop(); dix.start(); });
    // After stop and start, exactly one text listener is attached, so a restart must not register
    // a second one.
    assertEquals(1, comm.getTextListeners().length);
  }

  @Test
  public void openAGraphReadsBothFormatsAndReportsABadFile() throws Exception {
    // The title begins with the file name and the sync state, and the legend dialog lists a label
    // for each of the two series.
    GraphApplet ga = Gui.open(dix, SAMPLES, "two-series.gra");
    assertTrue(ga.getTitle().startsWith("two-series.gra - Sync OFF"));
    assertNotNull(Gui.find(Gui.dialog("Temperature (C)"), Label.class, "Pressure (mbar)"));

    File dir = Files.createTempDirectory("dixgraph").toFile();
    // A one-series file using the older header version, written inline; it must still open and
    // show its own legend.
    Files.writeString(new File(dir, "old.gra").toPath(), "ACME GRAPH DATA FILE V1.0\nGMT\n2\n1\n"
        + "0\n60000\n0.0\n10.0\nfalse\n0\n60000\n1.0\n9.0\nLevel (m)\n-16777216\n0\n1.0\n60000\n9.0\n");
    GraphApplet old = Gui.open(dix, dir.getPath() + File.separator, "old.gra");
    assertTrue(old.getTitle().startsWith("old.gra - Sync OFF"));
    assertNotNull(Gui.dialog("Level (m)"));

    // A file without a valid header must raise the file error dialog, which is dismissed with
    // Cancel.
    Files.writeString(new File(dir, "bad.gra").toPath(), "NOT A GRAPH\n");
    Gui.open(dix, dir.getPath() + File.separator, "bad.gra");
    Gui.press(Gui.find(Gui.dialog("Error in file handling"), Button.class, "Cancel"));

    int shown = Gui.graphs().size();
    // A null file name acts as a cancelled file dialog: open returns null and no new graph window
    // appears.
    assertNull(Gui.open(dix, SAMPLES, null));
    assertEquals(shown, Gui.graphs().size());
  }

  // A second graph file with its own time and value ranges.
  private GraphApplet openLevel() throws Exception {
    File dir = Files.createTempDirectory("dixgraph").toFile();
    // Its times lie far from the sample's and its values run from -5 to 5, so after syncing the
    // test can tell which graph's range was taken.
    Files.writeString(new File(dir, "level.gra").toPath(), "ACME GRAPH DATA FILE V1.1\nGMT\n3\n1\n"
        + "1099999000000\n1100000600000\n-5.0\n5.0\nfalse\n1099999000000\n1100000600000\n-4.0\n4.0\n"
        + "Level (m)\n-16777216\n0\n1099999000000\n-4.0\n0\n1100000000000\n0.0\n0\n1100000600000\n4.0\n");
    return Gui.open(dix, dir.getPath() + File.separator, "level.gra");
  }

  private static void assertSameTime(GraphApplet a, GraphApplet b) throws Exception {
    // Delta 0: synced graphs must show exactly the same start and end time.
    assertEquals(Gui.range(a)[0], Gui.range(b)[0], 0);
    assertEquals(Gui.range(a)[1], Gui.range(b)[1], 0);
  }

  @Test
  public void syncedGraphsFollowEveryRepeatedPanAndZoom() throws Exception {
    GraphApplet a = Gui.open(dix, SAMPLES, "two-series.gra");
    GraphApplet b = Gui.open(dix, SAMPLES, "two-series.gra");
    Gui.choose(a, "Sync");
    Gui.choose(b, "Sync");
    assertTrue(a.isSynced && b.isSynced);
    // Once both graphs are synced, the title reads Sync ON and starts with a space.
    assertTrue(a.getTitle().startsWith(" two-series.gra - Sync ON"));

    // The span is read from b while a is clicked, so each check proves that b follows a.
    double span = Gui.range(b)[1] - Gui.range(b)[0];
    for (int i = 1; i <= 2; i++) {
      Gui.click(a, a.getWidth() / 2, a.getHeight() / 2, InputEvent.BUTTON1_MASK);
      assertSameTime(a, b);
      // Click zooms compound: after i clicks the span is span × 0.98^i, so 0.9604 × span after two
      // clicks.
      assertEquals(span * Math.pow(0.98, i), Gui.range(b)[1] - Gui.range(b)[0], span * 0.001);
    }
    // A rectangle dragged on a and then clicked inside zooms a, and b must take the same time
    // range.
    Gui.drag(a, a.getWidth() / 3, 100, 2 * a.getWidth() / 3, 300, a.getWidth() / 2, 200);
    assertSameTime(a, b);
    for (int i = 0; i < 2; i++) {
      double start = Gui.range(b)[0];
      // Each right arrow on a moves b's start later as well, and the two graphs stay equal after
      // every step.
      Gui.key(a, KeyEvent.VK_RIGHT);
      assertTrue(Gui.range(b)[0] > start);
      assertSameTime(a, b);
    }
  }

  @Test
  public void resetRectangleZoomAndSyncOnShareTheTimeRangeOnly() throws Exception {
    GraphApplet a = Gui.open(dix, SAMPLES, "two-series.gra");
    GraphApplet b = openLevel();
    double[] firstA = Gui.range(a), firstB = Gui.range(b);
    Gui.choose(a, "Sync");
    Gui.choose(b, "Sync");
    assertSameTime(a, b);
    // Syncing b after a makes a take b's time range, so the graph synced last supplies the shared
    // time.
    assertEquals(firstB[0], Gui.range(a)[0], 0);

    Gui.drag(a, a.getWidth() / 3, 100, 2 * a.getWidth() / 3, 300, a.getWidth() / 2, 200);
    assertSameTime(a, b);
    // The rectangle zoom changes a's value range while b keeps its own: only time is shared.
    assertNotEquals(firstA[3], Gui.range(a)[3], 0.001);
    assertEquals(firstB[3], Gui.range(b)[3], 0);

    Gui.choose(a, "Reset Size");
    // Reset Size on a returns a to its first range and pushes a's first start time to b; each
    // graph keeps its own value range.
    assertEquals(firstA[0], Gui.range(b)[0], 0);
    assertSameTime(a, b);
    assertEquals(firstA[3], Gui.range(a)[3], 0);
    assertEquals(firstB[3], Gui.range(b)[3], 0);
  }

  @Test
  public void closingAGraphHidesItAndItsLegend() throws Exception {
    GraphApplet ga = Gui.open(dix, SAMPLES, "two-series.gra");
    java.awt.Dialog legend = Gui.dialog("Temperature (C)");
    // Closing the legend only hides it; the graph stays open and Legenda shows the legend again.
    Gui.run(() -> legend.dispatchEvent(new WindowEvent(legend, WindowEvent.WINDOW_CLOSING)));
    assertFalse(legend.isVisible());
    assertTrue(ga.isVisible());
    Gui.choose(ga, "Legenda");
    assertTrue(legend.isVisible());

    // Closing the graph window hides its legend too.
    Gui.run(() -> ga.dispatchEvent(new WindowEvent(ga, WindowEvent.WINDOW_CLOSING)));
    assertFalse(ga.isVisible());
    assertFalse(legend.isVisible());
  }

  @Test
  public void abortInTheOldVmWarningHidesEveryGraph() throws Exception {
    GraphApplet a = Gui.open(dix, SAMPLES, "two-series.gra");
    GraphApplet b = openLevel();
    // The real properties are saved and restored in finally, so later tests run with the actual VM
    // values.
    String vendor = System.getProperty("java.vendor"), version = System.getProperty("java.version");
    System.setProperty("java.vendor", "Microsoft Corp.");
    System.setProperty("java.version", "1.1.3");
    try {
      // The faked old vendor and version make start() show the warning; later is used because that
      // dialog is modal and would block run.
      Gui.later(dix::start);
      Gui.press(Gui.find(Gui.dialog("An old version of the Java VM has been detected"), Button.class, "Abort"));
    } finally {
      System.setProperty("java.vendor", vendor);
      System.setProperty("java.version", version);
    }
    // Abort hides every open graph window, not only the most recent one.
    assertFalse(a.isVisible());
    assertFalse(b.isVisible());
  }
}
