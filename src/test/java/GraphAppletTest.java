/*
 * Opens the two-series sample in a fresh viewer before each test and drives its graph window with
 * synthetic mouse, key and menu events, checking the range Gui.range returns after click zoom,
 * rectangle zoom, arrow panning, Reset Size and Manual Size. Other tests cover the title readout,
 * grid painting, the legend and help dialogs, save and load round trips and their error dialogs.
 * The last tests build graphs straight from pipe or slash records through init, save them, and
 * read the saved lines back to see how each record became a point. Every test saves into its own
 * temporary directory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GraphAppletTest {

  static final long T0 = 1100000000000L, T1 = 1100000300000L; // the sample's time range
  private GraphApplet ga;
  private File dir;

  @Before
  public void open() throws Exception {
    ga = Gui.open(Gui.startViewer(), DixGraphTest.SAMPLES, "two-series.gra");
    dir = Files.createTempDirectory("graph").toFile();
  }

  @After
  public void close() {
    Gui.closeAll();
  }

  /**
   * Axis 0 is time (r[1] − r[0]) and axis 1 is value (r[3] − r[2]).
   */
  private static double span(GraphApplet g, int axis) throws Exception {
    double[] r = Gui.range(g);
    return r[2 * axis + 1] - r[2 * axis];
  }

  @Test
  public void clickZoomsInOutAndKeepsTheNearestSides() throws Exception {
    double sx = span(ga, 0), sy = span(ga, 1);
    // A left click at the centre shrinks both spans to 0.98 of their size.
    Gui.click(ga, ga.getWidth() / 2, ga.getHeight() / 2, InputEvent.BUTTON1_MASK);
    assertEquals(sx * 0.98, span(ga, 0), sx * 0.001);
    assertEquals(sy * 0.98, span(ga, 1), sy * 0.001);
    // Ctrl with the left button zooms by a further 0.94, so the time span becomes sx × 0.98 ×
    // 0.94.
    Gui.click(ga, ga.getWidth() / 2, ga.getHeight() / 2, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
    assertEquals(sx * 0.98 * 0.94, span(ga, 0), sx * 0.001);
    double before = span(ga, 0);
    // The right button zooms out, widening the span.
    Gui.click(ga, ga.getWidth() / 2, ga.getHeight() / 2, InputEvent.BUTTON3_MASK);
    assertTrue(span(ga, 0) > before);

    double[] r = Gui.range(ga);
    // The zoom keeps the sides nearest the click: near the top left, start time and end value
    // stay, while end time drops and start value rises.
    Gui.click(ga, 5, 5, InputEvent.BUTTON1_MASK); // top left: left and top stay
    double[] n = Gui.range(ga);
    assertEquals(r[0], n[0], 0);
    assertEquals(r[3], n[3], 0);
    assertTrue(n[1] < r[1] && n[2] > r[2]);
    // Near the bottom right the opposite sides stay: end time and start value are unchanged.
    Gui.click(ga, ga.getWidth() - 5, ga.getHeight() - 5, InputEvent.BUTTON1_MASK); // bottom right
    r = Gui.range(ga);
    assertEquals(n[1], r[1], 0);
    assertEquals(n[2], r[2], 0);
    assertTrue(r[0] > n[0] && r[3] < n[3]);

    // a held button repeats the zoom; the click after the release does not add one
    before = span(ga, 0);
    // 501, 502 and 500 are the AWT ids for pressed, released and clicked; the button is held for
    // 800 ms between press and release.
    Gui.run(() -> ga.mousePressed(Gui.mouse(ga, 501, 400, 400, InputEvent.BUTTON1_MASK)));
    Thread.sleep(800);
    Gui.run(() -> {
      ga.mouseReleased(Gui.mouse(ga, 502, 400, 400, InputEvent.BUTTON1_MASK));
      ga.mouseClicked(Gui.mouse(ga, 500, 400, 400, InputEvent.BUTTON1_MASK));
    });
    // Two steps would give exactly before × 0.9604, so a smaller span means the hold repeated the
    // zoom at least three times.
    assertTrue(span(ga, 0) < before * 0.98 * 0.98);
  }

  @Test
  public void dragThenClickInsideZoomsToTheRectangle() throws Exception {
    double[] r = Gui.range(ga);
    // The release at 500,500 falls outside the dragged rectangle, so the range must stay exactly
    // as it was.
    Gui.drag(ga, 100, 100, 300, 250, 500, 500); // outside: the rectangle is dropped
    assertArrayEquals(r, Gui.range(ga), 0);
    Gui.drag(ga, 100, 100, 300, 250, 200, 200);
    // The mapping the test assumes: x spans width − 1 pixels, and y spans height − 50 pixels
    // counted up from the bottom edge.
    int w = ga.getWidth() - 1, h = ga.getHeight() - 50;
    double[] n = Gui.range(ga);
    assertEquals(r[0] + 100 * (r[1] - r[0]) / w, n[0], 1);
    assertEquals(r[0] + 300 * (r[1] - r[0]) / w, n[1], 1);
    // Screen y runs downward, so the lower edge y = 250 gives the new start value and y = 100
    // gives the end value.
    assertEquals(r[2] + (ga.getHeight() - 250) * (r[3] - r[2]) / h, n[2], 0.001);
    assertEquals(r[2] + (ga.getHeight() - 100) * (r[3] - r[2]) / h, n[3], 0.001);
  }

  @Test
  public void arrowsPanTenPercentAndStopAtTheDataEnds() throws Exception {
    Gui.drag(ga, ga.getWidth() / 3, 100, 2 * ga.getWidth() / 3, 300, ga.getWidth() / 2, 200);
    double[] r = Gui.range(ga);
    // Computed with a float factor and cast to long, so the expected step matches the applet's
    // exactly (delta 0).
    long dx = (long) ((r[1] - r[0]) * 0.1f);
    Gui.key(ga, KeyEvent.VK_RIGHT);
    assertEquals(r[0] + dx, Gui.range(ga)[0], 0);
    for (int i = 0; i < 20; i++) Gui.key(ga, KeyEvent.VK_RIGHT);
    // After twenty steps right, the end stops within one step of the last sample time without
    // passing it; the left steps stop at the first sample time in the same way.
    assertTrue(Gui.range(ga)[1] <= T1 && Gui.range(ga)[1] + dx > T1);
    for (int i = 0; i < 30; i++) Gui.key(ga, KeyEvent.VK_LEFT);
    assertTrue(Gui.range(ga)[0] >= T0 && Gui.range(ga)[0] - dx < T0);

    r = Gui.range(ga);
    Gui.key(ga, KeyEvent.VK_UP);
    // Up raises the start value by a tenth of the value span; two Down presses then leave it a
    // tenth below where it began.
    assertEquals(r[2] + (r[3] - r[2]) * 0.1, Gui.range(ga)[2], 0.001);
    Gui.key(ga, KeyEvent.VK_DOWN);
    Gui.key(ga, KeyEvent.VK_DOWN);
    assertEquals(r[2] - (r[3] - r[2]) * 0.1, Gui.range(ga)[2], 0.001);
  }

  @Test
  public void mouseMoveWithFocusShowsTimeAndValueInTheTitle() throws Exception {
    Gui.run(() -> ga.focusGained(new java.awt.event.FocusEvent(ga, java.awt.event.FocusEvent.FOCUS_GAINED)));
    // The focus is gained first because the readout comes with focus; 503 is MOUSE_MOVED, and the
    // point 0, height is the bottom left corner.
    Gui.run(() -> ga.mouseMoved(Gui.mouse(ga, 503, 0, ga.getHeight(), 0)));
    // the sample's zone is ECT, one hour ahead of GMT in November
    Gui.waitFor(() -> ga.getTitle().equals("two-series.gra - Sync OFF    12:33:20 09/11/2004  11.17 "));
  }

  // Counts the grid's light gray pixels of the painted graph.
  private int gridPixels() throws Exception {
    // Painting into an off-screen image lets the grid pixels be counted without capturing the
    // screen.
    BufferedImage img = new BufferedImage(ga.getWidth(), ga.getHeight(), BufferedImage.TYPE_INT_RGB);
    Gui.run(() -> ga.update(img.getGraphics()));
    int n = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == Color.lightGray.getRGB()) n++;
    return n;
  }

  @Test
  public void gridTogglesAndLegendaShowsTheLegend() throws Exception {
    assertTrue(gridPixels() > 0);
    Gui.choose(ga, "Grid");
    assertEquals(0, gridPixels());
    Gui.choose(ga, "Grid");
    assertTrue(gridPixels() > 0);

    Dialog legend = Gui.dialog("Temperature (C)");
    Gui.run(() -> legend.setVisible(false));
    Gui.choose(ga, "Legenda");
    assertTrue(legend.isShowing());
  }

  /**
   * Chooses Save, answers the modal file dialog with dir and name, and returns the written file's
   * lines.
   */
  private List<String> save(GraphApplet g, String name) throws Exception {
    Gui.choose(g, "Save");
    Gui.answerFileDialog(dir.getPath(), name);
    return Files.readAllLines(new File(dir, name).toPath());
  }

  @Test
  public void saveThenLoadGivesBackTheSameGraph() throws Exception {
    List<String> saved = save(ga, "copy.gra");
    // Saving the unchanged sample reproduces it line for line.
    assertEquals(Files.readAllLines(new File(DixGraphTest.SAMPLES, "two-series.gra").toPath()), saved);

    double[] r = Gui.range(ga);
    Gui.click(ga, 400, 400, InputEvent.BUTTON1_MASK);
    // Loading replaces the zoomed range with the file's range, and saving again writes the same
    // lines.
    Gui.choose(ga, "Load");
    Gui.answerFileDialog(dir.getPath(), "copy.gra");
    assertArrayEquals(r, Gui.range(ga), 0);
    assertEquals(saved, save(ga, "again.gra"));

    new File(dir, "folder").mkdir();
    Gui.choose(ga, "Save");
    // Saving onto a directory, and loading a file whose count is not a number, each raise the file
    // error dialog; the shown range is left unchanged.
    Gui.answerFileDialog(dir.getPath(), "folder");
    Gui.press(Gui.find(Gui.dialog("Error in file handling"), Button.class, "Cancel"));
    Files.writeString(new File(dir, "bad.gra").toPath(), "ACME GRAPH DATA FILE V1.1\nGMT\nnot a number\n");
    Gui.choose(ga, "Load");
    Gui.answerFileDialog(dir.getPath(), "bad.gra");
    Gui.press(Gui.find(Gui.dialog("Error in file handling"), Button.class, "Cancel"));
    assertArrayEquals(r, Gui.range(ga), 0);
  }

  @Test
  public void resetSizeReturnsToTheFirstRange() throws Exception {
    double[] r = Gui.range(ga);
    Gui.click(ga, 400, 400, InputEvent.BUTTON1_MASK);
    Gui.key(ga, KeyEvent.VK_UP);
    Gui.choose(ga, "Reset Size");
    assertArrayEquals(r, Gui.range(ga), 0);
  }

  @Test
  public void manualSizeIsPrefilledAppliesAndRejectsAnEntryThatIsNoNumber() throws Exception {
    Gui.click(ga, ga.getWidth() / 2, ga.getHeight() / 2, InputEvent.BUTTON1_MASK);
    double[] r = Gui.range(ga);
    Gui.choose(ga, "Manual Size");
    Dialog ms = Gui.dialog("Min Y: (VALUE)");
    List<TextField> f = Gui.fields(ms, new ArrayList<>());
    String[] texts = new String[12];
    for (int i = 0; i < 12; i++) texts[i] = f.get(i).getText();
    // Fields 0–5 and 6–11 hold the start and end time split into hour, minute, second and three
    // date parts.
    assertArrayEquals(new String[] {"12", "33", "23", "09", "11", "2004", "12", "38", "17", "09", "11", "2004"},
        texts);
    // Field 12 shows the start value plus a twelfth of the value span, yet OK with the prefilled
    // text brings the value range back to r within 0.0001.
    assertEquals((float) (r[2] + (r[3] - r[2]) / 12), Float.parseFloat(f.get(12).getText()), 0.0001);

    Gui.press(Gui.find(ms, Button.class, "OK"));
    assertFalse(ms.isShowing());
    double[] n = Gui.range(ga);
    assertEquals(r[2], n[2], 0.0001);
    assertEquals(r[3], n[3], 0.0001);
    assertEquals(T0 + 3000, n[0], 0); // whole seconds as typed, the shown milliseconds kept

    Gui.choose(ga, "Manual Size");
    // A Min Y that is no number raises the interval error; after Cancel the dialog stays open and
    // the range is untouched.
    Gui.run(() -> f.get(12).setText("low"));
    Gui.press(Gui.find(ms, Button.class, "OK"));
    Gui.press(Gui.find(Gui.dialog("Invalid interval requested"), Button.class, "Cancel"));
    assertTrue(ms.isShowing());
    Gui.press(Gui.find(ms, Button.class, "Cancel"));
    assertFalse(ms.isShowing());
    assertArrayEquals(n, Gui.range(ga), 0);
  }

  @Test
  public void backgroundHelpOpensAndCloses() throws Exception {
    Gui.choose(ga, "Background");
    Dialog help = Gui.dialog("Device Off");
    assertNotNull(Gui.find(help, Label.class, "System Stopped"));
    Gui.press(Gui.find(help, Button.class, "Close"));
    assertFalse(help.isShowing());
  }

  // A graph built from raw records with init(...), two columns, as its callers build it.
  private GraphApplet build(String[] records, boolean digital, int param, int lang, int dateType)
      throws Exception {
    // setTitle comes before init, because the title shown afterwards starts with the name passed
    // to init followed by this text.
    GraphApplet g = new GraphApplet();
    Gui.run(() -> {
      g.setTitle("records");
      g.init(new TextArea(), new DixGraph().new commObject(), records, records.length,
          new Color[] {Color.red, Color.blue}, 2, new int[] {0, 1}, digital, 0,
          new String[] {"Temp", "Flow"}, new String[] {"C", "l/s"}, new int[] {1, 1}, 1, param,
          "CET", lang, new int[0], "Boiler", 0, dateType);
      g.setBounds(0, 0, 800, 600);
      g.setVisible(true);
    });
    return g;
  }

  // The points of series k in a saved file, as valid:time:value.
  private static String points(List<String> saved, int k) {
    int n = Integer.parseInt(saved.get(2)), at = 13 + k * (2 + 3 * n) + 2;
    StringBuilder s = new StringBuilder(saved.get(at - 2));
    for (int i = 0; i < n; i++)
      s.append(" ").append(saved.get(at + 3 * i)).append(":").append(Long.parseLong(saved.get(at + 3 * i + 1)) / 1000)
          .append(":").append(saved.get(at + 3 * i + 2));
    return s.toString();
  }

  @Test
  public void initReadsPipeRecords() throws Exception {
    GraphApplet g = build(new String[] {"1100000000|1|  12.50|   3.00", "1100000060|2|  13.00|   4.00",
        "1100000120|3|  14.50|   5.00", "1100000180|4|  13.50|   6.00"}, false, 300, 0, 0);
    List<String> saved = save(g, "pipe.gra");
    // The zone given to init as CET is saved as ECT.
    assertEquals("ECT", saved.get(1));
    // The status column values 1, 2, 3 and 4 are saved as validity 1, 2, 0 and 3.
    assertEquals("Temp (C) 1:1100000000:12.5 2:1100000060:13.0 0:1100000120:14.5 3:1100000180:13.5",
        points(saved, 0));
    assertEquals("Flow (l/s) 1:1100000000:3.0 2:1100000060:4.0 0:1100000120:5.0 3:1100000180:6.0",
        points(saved, 1));

    g = build(new String[] {"1100000000|1|1|0", "1100000060|1|0|1"}, true, 300, 0, 0);
    saved = save(g, "pipe-digital.gra");
    // In a digital graph, column k's 0/1 is saved as 2k + bit, so the second column's 0 and 1
    // become 2.0 and 3.0.
    assertEquals("Temp 0:1100000000:1.0 0:1100000060:0.0", points(saved, 0));
    assertEquals("Flow 0:1100000000:2.0 0:1100000060:3.0", points(saved, 1));
    double sy = span(g, 1);
    Gui.click(g, 400, 300, InputEvent.BUTTON1_MASK);
    assertEquals(sy, span(g, 1), 0); // a digital graph keeps its bands
  }

  @Test
  public void initReadsSlashRecordsWithTheirValidityFlags() throws Exception {
    GraphApplet g = build(new String[] {"1100000000/000/12.5/3", "1100000060/100/13/4", "1100000120/001/14/5",
        "1100000180/010/15/6", "1100000240/111/16/7", "1100000300/011/17/8"}, false, 3000, 0, 0);
    // The three flag digits set the validity per record as the expected string lists, for example
    // 100 becomes 2 and 001 becomes 3.
    assertEquals("Temp (C) 0:1100000000:12.5 2:1100000060:13.0 3:1100000120:14.0 1:1100000180:15.0"
        + " 2:1100000240:16.0 3:1100000300:17.0", points(save(g, "slash.gra"), 0));

    // In digital slash records, each digit of the last field is one column's bit, and the third
    // field is not read as a value.
    g = build(new String[] {"1100000000/000/x/10", "1100000060/000/x/01"}, true, 3000, 0, 0);
    List<String> saved = save(g, "slash-digital.gra");
    assertEquals("Temp 0:1100000000:1.0 0:1100000060:0.0", points(saved, 0));
    assertEquals("Flow 0:1100000000:2.0 0:1100000060:3.0", points(saved, 1));
  }

  @Test
  public void initTakesLanguageDateOrderAndTimeZone() throws Exception {
    GraphApplet g = build(new String[] {"1100000000|1|  12.50|   3.00", "1100000060|1|  13.00|   4.00"},
        false, 300, 1, 1);
    // Language 1 turns the menus and the Manual Size labels to Italian.
    assertEquals("Strumenti", g.getMenuBar().getMenu(1).getLabel());
    assertTrue(g.getTitle().startsWith("Boiler records - Sync OFF"));
    // Date type 1 puts the month before the day, both in createMyDate and in the field order of
    // the Manual Size dialog.
    assertEquals("12:33:20 11/09/2004", g.createMyDate(T0));
    Gui.choose(g, "Manuale");
    Dialog ms = Gui.dialog("Min Y: (VALORE)");
    assertNotNull(Gui.find(ms, Label.class, "Min X: (OO:MM:SS GG/MM/AAAA)"));
    assertEquals("11", Gui.fields(ms, new ArrayList<>()).get(3).getText());

    g = build(new String[] {"1100000000|1|  12.50|   3.00", "1100000060|1|  13.00|   4.00"}, false, 300, 0, 1);
    Gui.choose(g, "Manual Size");
    assertNotNull(Gui.find(Gui.dialog("Min Y: (VALUE)"), Label.class, "Min X: (HH:MM:SS MM/DD/YYYY)"));
  }
}
