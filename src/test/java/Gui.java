import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Drives the real AWT windows of DixGraph and its graph windows for the tests.
class Gui {

  // Starts the program as DixGraphViewer does and returns its applet.
  static DixGraph startViewer() throws Exception {
    DixGraphViewer.main(new String[0]);
    return waitFor(() -> {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f.getTitle().equals("DixGraph")) return (DixGraph) f.getComponent(0);
      return null;
    });
  }

  // Opens a file with "Open a graph", a stand-in file dialog answering dir and file.
  static GraphApplet open(DixGraph dix, String dir, String file) throws Exception {
    dix.loadsel = new FileDialog(new Frame()) {
      public void show() {}
    };
    dix.loadsel.setDirectory(dir);
    dix.loadsel.setFile(file);
    List<GraphApplet> before = graphs();
    EventQueue.invokeLater(() -> press(find(dix, Button.class, "Open a graph")));
    if (file == null) {
      idle();
      return null;
    }
    GraphApplet ga = waitFor(() -> {
      for (GraphApplet g : graphs())
        if (!before.contains(g)) return g;
      return null;
    });
    idle();
    return ga;
  }

  static List<GraphApplet> graphs() {
    List<GraphApplet> l = new ArrayList<>();
    for (Frame f : Frame.getFrames())
      if (f instanceof GraphApplet && f.isShowing()) l.add((GraphApplet) f);
    return l;
  }

  // The showing dialog that holds the given label text.
  static Dialog dialog(String label) throws Exception {
    return waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && find((Dialog) w, Label.class, label) != null) return (Dialog) w;
      return null;
    });
  }

  // Answers the modal file dialog of a graph window, as a user choosing dir and file with OK.
  static void answerFileDialog(String dir, String file) throws Exception {
    FileDialog fd = waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof FileDialog && w.isShowing()) return (FileDialog) w;
      return null;
    });
    EventQueue.invokeAndWait(() -> { fd.setDirectory(dir); fd.setFile(file); fd.setVisible(false); });
    idle();
  }

  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (text == null
          || (k instanceof Label && ((Label) k).getText().equals(text))
          || (k instanceof Button && ((Button) k).getLabel().trim().equals(text))))
        return (T) k;
      if (k instanceof Container) {
        T t = find((Container) k, type, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  static void press(Button b) {
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
  }

  // Runs on the event thread and waits until the events it posts are handled.
  static void run(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
    idle();
  }

  static void idle() throws Exception {
    for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
  }

  static <T> T waitFor(Callable<T> c) throws Exception {
    for (int i = 0; i < 200; i++) {
      T t = c.call();
      if (t != null && !Boolean.FALSE.equals(t)) return t;
      Thread.sleep(50);
    }
    fail("timed out");
    return null;
  }

  static void closeAll() {
    for (Window w : Window.getWindows()) w.dispose();
  }
}
