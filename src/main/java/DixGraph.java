import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

// DixGraph (DixGraph) window applet
public class DixGraph extends Applet implements TextListener, ActionListener {

  private final int MAX_VALUES=80;
  private GraphApplet g[]=new GraphApplet[MAX_VALUES+1];
  private int gCount=0;
  private int graph_ysize=0; 
  private TextArea comm = new TextArea();
  private commObject cObj = new commObject();
    // signal premature exit and stop dead the thing
  private int exit_premature = 0;
  private String f_file,f_dir;
  FileDialog loadsel;
    // warning window related
  private Dialog warnVersion;
  private Button warnButton = new Button("Continue");
  private Button warnAbort = new Button("Abort");
    // computed once
  public final Dimension screenSize =
    Toolkit.getDefaultToolkit().getScreenSize();


  // **************************************************************************
  // INIT - initialization code
  // **************************************************************************

  public void init() {

    loadsel = new FileDialog(new Frame(),"Select file for Data Load",FileDialog.LOAD);
    setBackground(new Color(6656945));
    setForeground(Color.white);
    Button bl=new Button("Open a graph");
    bl.setFont(new Font("Arial",Font.BOLD,12));
    bl.setBackground(Color.lightGray);
    bl.setForeground(Color.black);
    bl.addActionListener(this);
    bl.setActionCommand("buttpres");
    add(bl);
  }
     
  // **************************************************************************
  // START - start code
  // **************************************************************************

  public void start() {

        // reset exit premature var to zero
    exit_premature=0;

        // *******************************************************************
        // WARNING WINDOW
        // *******************************************************************
    warnVersion=new Dialog(new Frame(),"Warning...",true);
    String vendor=System.getProperty("java.vendor");
    String version=System.getProperty("java.version");
        
    // The warning is shown only for this vendor below 1.1.4; the version test compares strings,
    // not numbers.
    if ((vendor.equals("Microsoft Corp."))&&(version.compareTo("1.1.4")<0))
    {
      warnVersion.setBackground(new Color(6656945));
      warnVersion.setBounds(screenSize.width/2-175,
          screenSize.height/2-75,350,150);
      warnVersion.setLayout(new GridLayout(3,1));
      warnVersion.add(new Label("An old version of the Java VM has been detected",
            Label.CENTER));
      warnVersion.add(new Label("The applet may not work properly, please update.",
            Label.CENTER));
      Panel ps = new Panel();
      warnButton.setActionCommand("cont");
      warnButton.addActionListener(this);
      warnAbort.setActionCommand("abort");
      warnAbort.addActionListener(this);
      ps.add(warnButton);
      ps.add(warnAbort);
      warnVersion.add(ps);
      warnVersion.setVisible(true);
    }
    // The warning dialog is modal, so this check runs after Continue or Abort has been pressed;
    // Abort sets exit_premature and the command area is then never attached.
    if (exit_premature==1)
      return;

    // start runs again when the page is revisited: the listener is registered once only
    comm.removeTextListener(this);
    comm.addTextListener(this);
    add(comm);
    comm.setVisible(false);
  }
 

  // **************************************************************************
  // TEXTLISTENER - handle the commands written into the hidden text area
  // **************************************************************************

  public void textValueChanged(TextEvent e){

    // Every command is dispatched on its first character; the area is emptied once a command
    // is dispatched, so that the same command sent again changes the text and acts again, and
    // the empty text is passed over.
    if (comm.getText().length()==0)
      return;
    if (comm.getText().charAt(0)=='i'){
      int CurVal,Where;
            
      // Zoom commands read fixed single-digit fields: character 1 is the value and character 3 the
      // clicked cell, so "i3 5" gives CurVal 3 and Where 5. Longer numbers are cut to their
      // first digit.
      CurVal=Integer.parseInt(comm.getText().substring(1,2));
      Where=Integer.parseInt(comm.getText().substring(3,4));
      // Only graphs flagged isSynced follow the shared commands; empty slots are skipped.
      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
         {
           g[i].zoomin(CurVal,Where);
         }
    }
    if (comm.getText().charAt(0)=='o'){
      int CurVal,Where;

      CurVal=Integer.parseInt(comm.getText().substring(1,2));
      Where=Integer.parseInt(comm.getText().substring(3,4));

      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
        {
          g[i].zoomout(CurVal,Where);
        }
    }
    if (comm.getText().charAt(0)=='l'){
      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
        {
          g[i].sl();
        }
    }
    if (comm.getText().charAt(0)=='r'){
      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
        {
          g[i].sr();
        }
    }
    if (comm.getText().charAt(0)=='s'){
      // The s command carries no numbers in its text; it takes the extremes already stored in
      // cObj, so cObj must be filled before the text is written.
      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
        {
          g[i].setExtremes(cObj.dsx,cObj.dex,cObj.dsy,cObj.dey);
        }
    }
    if (comm.getText().charAt(0)=='x'){
      long tx1;
      long tx2;
      int spacex;

      // The x command carries two longs after a separator at index 1, split by the first space at
      // or after index 2; "x 100 250" sets tx1 to 100 and tx2 to 250.
      spacex=comm.getText().indexOf(' ',2);
      tx1=Long.parseLong(comm.getText().substring(2,spacex));
      tx2=Long.parseLong(comm.getText().substring(spacex+1));

      for (int i=0;i<MAX_VALUES;i++)
        if ((g[i]!=null) && g[i].isSynced)
        {
          // Only the x range is given here, so the y extremes are passed as zero.
          g[i].setExtremes(tx1,tx2,0.0f,0.0f);
        }
    }
    if (comm.getText().charAt(0)=='C'){
      // Each C command counts graph_ysize down by one.
      graph_ysize--;
      if(graph_ysize==0){
        
      }  
    }
    comm.setText("");
  }

  // ***************************************************************************
  // ACTIONPERFORMED - applet buttons
  // ***************************************************************************

  public void actionPerformed(ActionEvent ev)
  {
        // Abort chosen in the warning window
    if (ev.getActionCommand()=="abort")
    {
      exit_premature=1;
      // start makes a new owner frame each time: release it with the warning
      warnVersion.getOwner().dispose();
            // kill the already allocated stuff
      for (int i=0;i<MAX_VALUES;i++) 
        if (g[i] != null) {
          g[i].exitApp();
          g[i] = null;
        }
    }
        // Open a graph
    if (ev.getActionCommand()=="buttpres")
    {
      // show() on the load dialog blocks until a file is chosen or the dialog is cancelled; on
      // cancel getFile returns null and no graph is opened.
      loadsel.show();
      f_file=loadsel.getFile();
      f_dir=loadsel.getDirectory();

      if(f_file!=null)
      {
        g[gCount] = new GraphApplet();
        // the graph sends its commands through comm and cObj
        g[gCount].comm=comm;
        g[gCount].commObj=cObj;
        // The bounds are set again after show() so that the window takes up the full screen.
        g[gCount].setBounds(0,0,screenSize.width,screenSize.height);
        g[gCount].setTitle(f_file);
        g[gCount].init_local();
        g[gCount].repaint();
        g[gCount].show();
        g[gCount].setBounds(0,0,screenSize.width,screenSize.height);
        // The path is built by joining the directory and file name directly, so the directory
        // string must already end with a separator.
        g[gCount].loadfromdisk(f_dir+f_file,f_file);
        g[gCount].repaint();
        gCount++;

        // Slots are reused in a ring: after slot 79 the next graph goes into slot 0 and replaces
        // its reference without calling exitApp on the old one. Slot 80 is never filled.
        if (gCount==MAX_VALUES)
          gCount=0;
      }
    }
    if (ev.getActionCommand()=="cont")
      warnVersion.getOwner().dispose();
  }

  // ***************************************************************************
  // GETAPPLETINFO
  // ***************************************************************************  

  public String getAppletInfo() {
    String s="DixGraph applet\n";
    s+="by Sample Author 2004\n";
    s+="for Sample Company\n";
    return s;
  }

  // Class dealing with the communication from the GraphApplets
  // to the DixGraph that is the main applet
  public class commObject
  {
    long dsx;
    long dex;
    float dsy;
    float dey;
  }
}
