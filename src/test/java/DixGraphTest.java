import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Button;
import java.awt.Label;
import java.awt.TextArea;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DixGraphTest {

  static final String SAMPLES = new File("samples").getAbsolutePath() + File.separator;
  private DixGraph dix;

  @Before
  public void start() throws Exception {
    dix = Gui.startViewer();
  }

  @After
  public void close() {
    Gui.closeAll();
  }

  @Test
  public void startShowsTheOpenButtonAndAttachesTheHiddenCommandArea() {
    assertNotNull(Gui.find(dix, Button.class, "Open a graph"));
    TextArea comm = Gui.find(dix, TextArea.class, null);
    assertNotNull(comm);
    assertFalse(comm.isVisible());
  }

  @Test
  public void openAGraphReadsBothFormatsAndReportsABadFile() throws Exception {
    GraphApplet ga = Gui.open(dix, SAMPLES, "two-series.gra");
    assertEquals("two-series.gra - Sync OFF", ga.getTitle());
    assertNotNull(Gui.find(Gui.dialog("Temperature (C)"), Label.class, "Pressure (mbar)"));

    File dir = Files.createTempDirectory("dixgraph").toFile();
    Files.writeString(new File(dir, "old.gra").toPath(), "ACME GRAPH DATA FILE V1.0\nGMT\n2\n1\n"
        + "0\n60000\n0.0\n10.0\nfalse\n0\n60000\n1.0\n9.0\nLevel (m)\n-16777216\n0\n1.0\n60000\n9.0\n");
    GraphApplet old = Gui.open(dix, dir.getPath() + File.separator, "old.gra");
    assertEquals("old.gra - Sync OFF", old.getTitle());
    assertNotNull(Gui.dialog("Level (m)"));

    Files.writeString(new File(dir, "bad.gra").toPath(), "NOT A GRAPH\n");
    Gui.open(dix, dir.getPath() + File.separator, "bad.gra");
    Gui.press(Gui.find(Gui.dialog("Error in file handling"), Button.class, "Cancel"));

    int shown = Gui.graphs().size();
    assertNull(Gui.open(dix, SAMPLES, null));
    assertEquals(shown, Gui.graphs().size());
  }
}
