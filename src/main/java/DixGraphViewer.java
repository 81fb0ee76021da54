import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// DixGraphViewer - plays the applet viewer's part for the DixGraph applet:
// a Frame holding the applet, init(), the frame shown, start()
public class DixGraphViewer {

  public static void main(String[] args) {
    Frame f = new Frame("DixGraph");
    DixGraph applet = new DixGraph();
    f.add(applet);
    // closing the viewer ends the program
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // The applet viewer order is kept: init() runs before the frame is shown, and start() runs
    // after it.
    applet.init();
    f.setSize(300,120);
    f.setVisible(true);
    applet.start();
  }
}
