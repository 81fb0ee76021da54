import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Drives the real AWT windows of DixGraph and its graph windows for the tests.
class Gui {

  static volatile long lastFocusEvent;

  static {
    // Every focus event stamps the time, and open() waits until 500 ms pass without one.
    Toolkit.getDefaultToolkit().addAWTEventListener(e -> lastFocusEvent = System.currentTimeMillis(),
        AWTEvent.FOCUS_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
  }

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
    // show() does nothing, so the dialog returns at once with the preset directory and file.
    dix.loadsel = new FileDialog(new Frame()) {
      public void show() {}
    };
    dix.loadsel.setDirectory(dir);
    dix.loadsel.setFile(file);
    // The new graph is the one showing window that is not in this list.
    List<GraphApplet> before = graphs();
    press(find(dix, Button.class, "Open a graph"));
    if (file == null) return null;
    GraphApplet ga = waitFor(() -> {
      for (GraphApplet g : graphs())
        if (!before.contains(g)) return g;
      return null;
    });
    // the window system moves the focus between the new windows: wait until it rests
    waitFor(() -> System.currentTimeMillis() - lastFocusEvent > 500);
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

  // Answers the modal file dialog of a graph window as a user does: the path typed into its
  // file name field, then its first button (OK, Save).
  static void answerFileDialog(String dir, String file) throws Exception {
    FileDialog fd = waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof FileDialog && w.isShowing()) return (FileDialog) w;
      return null;
    });
    List<TextField> fields = fields(fd, new ArrayList<>());
    // The file name is taken to be the last text field of the dialog.
    run(() -> fields.get(fields.size() - 1).setText(dir + java.io.File.separator + file));
    press(find(fd, Button.class, null));
  }

  // The text fields of a window, in order.
  static List<TextField> fields(Container c, List<TextField> l) {
    for (Component k : c.getComponents()) {
      if (k instanceof TextField) l.add((TextField) k);
      else if (k instanceof Container) fields((Container) k, l);
    }
    return l;
  }

  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      // A null text matches the first component of the type, searched depth first.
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

  // Chooses a menu entry of a graph window, as a user does.
  static void choose(GraphApplet ga, String label) throws Exception {
    MenuBar mb = ga.getMenuBar();
    for (int m = 0; m < mb.getMenuCount(); m++) {
      Menu menu = mb.getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++) {
        MenuItem it = menu.getItem(i);
        if (!it.getLabel().equals(label)) continue;
        if (it instanceof CheckboxMenuItem) {
          CheckboxMenuItem c = (CheckboxMenuItem) it;
          run(() -> {
            // The state is flipped before the event is sent, since dispatching an ItemEvent does
            // not change the checkbox itself.
            c.setState(!c.getState());
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, label,
                c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
          });
        } else {
          // Plain entries go through later, because their action may open a modal dialog.
          later(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, it.getActionCommand())));
        }
        return;
      }
    }
    fail("no menu entry " + label);
  }

  // A click: press, release and click at x, y with the given modifiers.
  static void click(GraphApplet ga, int x, int y, int modifiers) throws Exception {
    run(() -> {
      ga.mousePressed(mouse(ga, MouseEvent.MOUSE_PRESSED, x, y, modifiers));
      ga.mouseReleased(mouse(ga, MouseEvent.MOUSE_RELEASED, x, y, modifiers));
      ga.mouseClicked(mouse(ga, MouseEvent.MOUSE_CLICKED, x, y, modifiers));
    });
  }

  // Drags a rectangle from x1, y1 to x2, y2 with the left button, then clicks at x, y.
  static void drag(GraphApplet ga, int x1, int y1, int x2, int y2, int x, int y) throws Exception {
    int b = InputEvent.BUTTON1_MASK;
    run(() -> {
      ga.mousePressed(mouse(ga, MouseEvent.MOUSE_PRESSED, x1, y1, b));
      ga.mouseDragged(mouse(ga, MouseEvent.MOUSE_DRAGGED, x2, y2, b));
      ga.mouseReleased(mouse(ga, MouseEvent.MOUSE_RELEASED, x2, y2, b));
      ga.mousePressed(mouse(ga, MouseEvent.MOUSE_PRESSED, x, y, b));
      ga.mouseReleased(mouse(ga, MouseEvent.MOUSE_RELEASED, x, y, b));
      ga.mouseClicked(mouse(ga, MouseEvent.MOUSE_CLICKED, x, y, b));
    });
  }

  static MouseEvent mouse(GraphApplet ga, int id, int x, int y, int modifiers) {
    // These are single clicks that are not popup triggers.
    return new MouseEvent(ga, id, System.currentTimeMillis(), modifiers, x, y, 1, false);
  }

  static void key(GraphApplet ga, int code) throws Exception {
    run(() -> ga.keyPressed(new KeyEvent(ga, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
        KeyEvent.CHAR_UNDEFINED)));
  }

  // The shown range of a graph window: start and end time, start and end value.
  static double[] range(GraphApplet ga) throws Exception {
    double[] r = new double[4];
    String[] names = {"disp_start_x", "disp_end_x", "disp_start_y", "disp_end_y"};
    for (int i = 0; i < 4; i++) {
      Field f = GraphApplet.class.getDeclaredField(names[i]);
      f.setAccessible(true);
      // The four fields may differ in numeric type, so each is read through Number.
      r[i] = ((Number) f.get(ga)).doubleValue();
    }
    return r;
  }

  static void press(Button b) throws Exception {
    later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
  }

  // Runs on the event thread without waiting for it to end, as what it opens may be a modal
  // dialog, then lets the events it posts be handled.
  static void later(Runnable r) throws Exception {
    EventQueue.invokeLater(r);
    idle();
  }

  // Runs on the event thread and waits until the events it posts are handled.
  static void run(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
    idle();
  }

  static void idle() throws Exception {
    // Three empty rounds let the events posted by a handler, and those they post in turn, run
    // before the test goes on.
    for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
  }

  static <T> T waitFor(Callable<T> c) throws Exception {
    // 200 tries of 50 ms each give about 10 s before the wait fails.
    for (int i = 0; i < 200; i++) {
      T t = c.call();
      // Both null and FALSE mean not yet, so waitFor serves searches as well as conditions.
      if (t != null && !Boolean.FALSE.equals(t)) return t;
      Thread.sleep(50);
    }
    fail("timed out");
    // fail() throws, but the compiler still needs a return here.
    return null;
  }

  static void closeAll() {
    // Every window and dialog is disposed, so the next test's searches find only its own windows.
    for (Window w : Window.getWindows()) w.dispose();
  }
}
