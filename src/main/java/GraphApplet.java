import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class GraphApplet extends Frame implements MouseListener, MouseMotionListener, KeyListener,
		ActionListener, FocusListener,ItemListener, WindowListener 
{
	private final int REPEATED_CLICK_TIME=60;
	private final int REPEATED_CLICK_TIME_FIRST=500;
	
	private final int MAX_VALUES_DISPLAYED=10;
	
	private int valuesDisplayed= 0;
	
	private int x_start=0,x_end=400;
	private int y_start=50,y_end=400;

	private final Color shadowColor=new Color(0xeaeaea);
	private final Color shadowColor_off= new Color(0xccffcc);
	private final Color shadowColor_stop=new Color(0xffcccc);
	
	// parameters for displaying
	private long	disp_start_x, disp_end_x; 
	private float		disp_start_y, disp_end_y;
	
	private long orig_sx, orig_ex;
	private float orig_sy, orig_ey;
	
	private int pnt_nr_max = 36001;
	private int pnt_read = 0;
	private long [][] dati_x = new long [MAX_VALUES_DISPLAYED][pnt_nr_max+20];
	private float [][] dati_y = new float[MAX_VALUES_DISPLAYED][pnt_nr_max+20];
	// valid: 0=valid, 1=valid for last erro, 2=invalid, 3=Command OFF
	private Color [] dati_color = new Color[MAX_VALUES_DISPLAYED];
	private Label [] dati_legenda = new Label[MAX_VALUES_DISPLAYED]; 
	private int [][] dati_valid=new int[MAX_VALUES_DISPLAYED][pnt_nr_max+20];

	
	
	private boolean graphsDigital;

	// Absolute min_x,max_x for the (digital)graph(s)
	private long min_x=0,max_x=0;
	// Absolute min_y,max_y for the (digital)graph(s)
	private float min_y=0, max_y=0;
	
	private String AppTitle; // Title of the Applet
	private String coTitle; // Actual Title of the Frame
	public boolean isSynced=false; // Is the graph synced with MultiGraph?
	
	private Font appfont_bold = new Font("timesnewroman",Font.BOLD,11);
	private Font appfont_bold_big = new Font("timesnewroman",Font.BOLD,12);

    // Variables for menu and its action
    private boolean isGrid=true;

	TextArea comm;

	// The Legend dialog window
	private Dialog legendaWin;

	private boolean focusPresent=false; //equal true if an instance has got focus
	private boolean justGotFocus=false;// to avoid last action after recovering focus	
	private boolean mustBeRepaintedAll=true;
	
	boolean repeatedMouse=false; // true=in, false=out
	boolean repeatedZoom=false; // true=repeat zoom
	boolean repeatedJust=false;// true=avoid multiple action of same lock buttons
	private Thread repeatedThread; // the thread for repeated zoom
	
	// Stuff for the Manual Scale 
	private Dialog manualScale;
	private Dialog errorScale;
	private Dialog errorIO;
	private Dialog bghelpWin;
    private MenuBar mb = new MenuBar();

	// We create here a global variable for those menus to 
	// manage easy the language changes
	private Menu tool_menu,scale_menu,coord_view = new Menu("       "),help_menu;
	
	// Those are local menus entries
	// We need them to set action for them and to query them to
	// see if it is on or off
	private CheckboxMenuItem sync,grid;
	private MenuItem resetMenu,manualMenu,legendaMenu,printMenu,saveMenu,loadMenu;
	private MenuItem bghelpMenu;

	// Unit of measure shown with the values
	private String graphsUM="";
	
	private TextField aMaxX_h,aMaxX_m,aMaxX_s,aMaxX_d,aMaxX_k,aMaxX_y;
	private TextField aMinX_h,aMinX_m,aMinX_s,aMinX_d,aMinX_k,aMinX_y;
	private TextField askMaxY,askMinY;
	private Button okMS,cancelMS,cancelMSE,cancelIOE;

	// App needs always to know its TimeZone
	private String timezone=""; 

	private int param_lang=0;
	// This matrix holds the various String in Ita, Eng, ...
	// progStr[:][param_lang] comes out in seleted param_lang language
	private String[][] progStr = {
		{"English","Italiano"}, //0
		{"Tools","Strumenti"},
		{"Scale","Scala"},
		{"Sync","Sincronizza"},
		{"Grid","Griglia"},
		{"Reset Size","Originale"},//5
		{"Manual Size","Manuale"},
		{"Legenda","Legenda"},
		{"Print","Stampa"},
		{"Save","Salva"},
		{"Load","Carica"},//10
		{"Set Graph Size...","Dimensioni Grafico..."},
		{"Min X: (HH:MM:SS DD/MM/YYYY)","Min X: (OO:MM:SS GG/MM/AAAA)"},
		{"Max X: (HH:MM:SS DD/MM/YYYY)","Max X: (OO:MM:SS GG/MM/AAAA)"},
		{"Min Y: (VALUE)","Min Y: (VALORE)"},
		{"Max Y: (VALUE)","Max Y: (VALORE)"},//15
		{"   Cancel   ","    Esci    "},
		{"Invalid interval requested","Intervallo richiesto invalido"},
		{"File operation...","Operazione su file"},
		{"Error in file handling","Errore su gestione file"},
		{"Help","Aiuto"},//20
		{"Background","Sfondo"},
		{"Device Off","Dispositivo Off"},
		{"Device Nolink","Dispositivo in Nolink"},
		{"System Stopped","Sistema Fermo"},
		{"Close","Chiudi"}//25
	};
	DixGraph.commObject commObj;
	
	// Default DateType format is DD/MM/YY
	// 0 stands for DD/MM/YY
	// 1 stands for MM/DD/YY
	private int dateType=0;

	// Name of the instrument given as parameter
	private String dispName="";

	/**
	 * Init function
	 */
	public void init(TextArea paCom,DixGraph.commObject paCO,String[] tempDati,
			int jj,Color[] laCol, int mCLM, int[] cColumn,boolean gDigit,
			int displaySelected, String[] nmCLM, String[] mCLMum, int[] mCLMNr, 
			int curTest,int param, String tzone,
			int pLang, int[] hoursInt, String paDisp, int hLen, int dt) 
	{

		// Decide to use MM/DD/YY and translation pattern for it
		dateType=dt;
		// Only the English labels change for month-first dates; the Italian ones keep the
		// day-first text.
		if (dateType==1){
			progStr[12][0]="Min X: (HH:MM:SS MM/DD/YYYY)";
			progStr[13][0]="Max X: (HH:MM:SS MM/DD/YYYY)";
		}

		//Get the Instrument name
		dispName=paDisp;

		// Set the param_lang with the one choosed in MultiGraph
		param_lang = pLang;
		
		commObj = paCO;
		init_local();
		timezone=tzone;
		// CET and CEST are mapped to ECT
		if ((timezone.equals("CET"))||(timezone.equals("CEST")))
			timezone="ECT";
		// Fall back to the default zone; an unknown id is answered with GMT
		if ( TimeZone.getTimeZone(timezone).getID().equals("GMT") && !timezone.equals("GMT") ) {
			timezone=TimeZone.getDefault().getID();
		}
		
		int wpos = 0; // Char where the param value must be searched in input
					  // if is binary input
					  
		// Set its own the graphs like digital or not
		graphsDigital=gDigit;

		// The last comm is used to pass commands to the ParentWindow_MultiGraph
		comm=paCom; //set paCom to this application only comm
		
		for (int t=0;t<mCLM;t++) {
			// If the travel is for binary, let's find the correct pos where to
			// take the parameter to display
			if (param==300) {
				int aa=0;
				// For binary input, the value of this column starts right after the
				// (cColumn[t]+2)-th '|' of the first record. That position is reused for every
				// record of the column.
				for (int i2=0;i2<tempDati[0].length();i2++) {
					if (tempDati[0].charAt(i2)=='|'){
						aa++;
						if (aa==cColumn[t]+2) {
							wpos=i2+1;
							break;
						}
					}			
				}
			}
			// Global value Check
			if (mCLMNr[t] == curTest) {
				float val;
		
				dati_color[valuesDisplayed]=laCol[t]; //set
				pnt_read=0;
								
				for (int g=0;g<jj;g++) {
					if (tempDati[g].equals("")) continue;
						
					String field;
	
					if (param==3000) {
						field="0";
						StringTokenizer starClm = new StringTokenizer(tempDati[g],"/");
						//scann the BDB enlarged list
						dati_x[valuesDisplayed][g]=Long.parseLong(starClm.nextToken())*1000;

						// Validity Code
						String validity=starClm.nextToken();
						if (graphsDigital) {
							// the digital states are in the last field
							while (starClm.hasMoreTokens())
								field=starClm.nextToken();
							// In digital mode series k is drawn at 2k when off and 2k+1 when on,
							// so each series sits in its own band two units high. The state of
							// column t is the character at position t of the last '/'-separated
							// field.
							if (field.substring(t,t+1).equals("1"))
								val=1+valuesDisplayed*2;
							else val=valuesDisplayed*2;
						} else {
							// skip the values of the previous columns
							for (int cntField=0;cntField<t;cntField++) {
								starClm.nextToken();
							}
							val=Float.valueOf(starClm.nextToken()).floatValue();
						}
						
						dati_valid[valuesDisplayed][g]=0;
						// Validity flags are positional characters. Position 0 set wins (invalid,
						// 2), then position 2 (command off, 3), then position 1 (last error, 1).
						// All clear means valid (0).
						if (validity.substring(0,1).equals("1"))
							dati_valid[valuesDisplayed][g]=2;
						else if (validity.substring(2,3).equals("1"))
							dati_valid[valuesDisplayed][g]=3;
						else if (validity.substring(1,2).equals("1"))
							dati_valid[valuesDisplayed][g]=1;
						
					} else { 
						if (graphsDigital){
							if (Integer.parseInt(tempDati[g].substring(wpos,wpos+1),10)!=0)
								val=1+valuesDisplayed*2;
							else val=valuesDisplayed*2;
						} else {
							val=Float.valueOf(tempDati[g].substring(wpos,wpos+6)).floatValue();
						}
						
						dati_x[valuesDisplayed][g]=Long.parseLong(tempDati[g].substring(0,10))*1000;
						// Set Validities Global/binary
						int wp=tempDati[g].indexOf("|")+1;
						if (tempDati[g].substring(wp,wp+1).equals("1"))
							dati_valid[valuesDisplayed][g]=0; //Normal
						else if (tempDati[g].substring(wp,wp+1).equals("2"))
							{
							// Codes 2 and 3 mark the previous point, because shading for a segment
							// is taken from its start point, dati_valid[i-1]. A code on the first
							// record has no previous point and is dropped.
							if (g>0) dati_valid[valuesDisplayed][g-1]=1; //Last Error Code
							}
						else if (tempDati[g].substring(wp,wp+1).equals("3"))
							{
								if (g>0) dati_valid[valuesDisplayed][g-1]=2; //Invalid value
							}
						else if (tempDati[g].substring(wp,wp+1).equals("4"))
							dati_valid[valuesDisplayed][g]=3; //command OFF
					}

					dati_y[valuesDisplayed][g]=val;
	
					// Min/MAx Check
					if (g==0 && valuesDisplayed==0) {
						min_y=dati_y[valuesDisplayed][g];
						max_y=dati_y[valuesDisplayed][g];
						// The first unit we assume is the common one
						if (!graphsDigital) graphsUM=mCLMum[t ];
					}
					
					if (dati_x[valuesDisplayed][g]>max_x) max_x=dati_x[valuesDisplayed][g];
					if (dati_y[valuesDisplayed][g]<min_y) min_y=dati_y[valuesDisplayed][g];
					if (dati_y[valuesDisplayed][g]>max_y) max_y=dati_y[valuesDisplayed][g];
					
					pnt_read++;
				} 
			valuesDisplayed++;
			}
		}
		
		// The lower X bound is the first sample of the first series, so the input is expected in
		// time order.
		min_x=dati_x[0][0];
		
		disp_start_x=min_x;disp_end_x=max_x;
		// Digital bands get 1.5 units of margin. Analog ranges get 14% of the range on each side,
		// and a flat series uses 0.3 as its range, for example ±0.042 around its value.
		if (graphsDigital) {disp_start_y=(float)(min_y-1.5);disp_end_y=(float)(max_y+1.5);}
		else {
			float val=max_y-min_y;
			if (val==0) val=(float)0.3;
			disp_start_y=(float)(min_y-val*0.14);disp_end_y=(float)(max_y+val*0.14);
		}
		
		Rectangle r=getBounds();
		legendaWin=new Dialog(this,AppTitle);
		legendaWin.setLayout(new GridLayout(valuesDisplayed,1));
		legendaWin.setBackground(Color.white);
		
		int legendNr=0;
		for(int t=0;t<mCLM;t++){
			if (mCLMNr[t] == curTest) {
				Label temp;
				if (graphsDigital) temp =new Label(nmCLM[t]);
				else {
					temp =new Label(nmCLM[t]+" ("+mCLMum[t]+")");
					// The first unit we assume is the common one
					if ( !graphsUM.equals(mCLMum[t])) graphsUM="???";
				}
					
				temp.setAlignment(Label.CENTER);
				temp.setForeground(laCol[t]);
				dati_legenda[legendNr]=temp;
				legendNr++;
				legendaWin.add(temp);
			}	
		}

		// The legend sits at the right edge of the frame, 28 pixels per series plus 32 for the
		// dialog frame.
		legendaWin.setBounds(r.x+r.width-150,r.y+50,150,32+28*valuesDisplayed);
		legendaWin.setResizable(false);
		legendaWin.addWindowListener(this);
		
		// Kept so Reset Size can return to the range computed from the data.
		orig_sx=disp_start_x;
		orig_ex=disp_end_x;
		orig_sy=disp_start_y;
		orig_ey=disp_end_y;
	}

	public void init_local() {
		tool_menu = new Menu(progStr[1][param_lang]); //Main Menu Entry
		scale_menu = new Menu(progStr[2][param_lang]); //Main Menu Entry
		help_menu = new Menu(progStr[20][param_lang]); //Main Menu Entry
		sync=new CheckboxMenuItem(progStr[3][param_lang]); // CheckBox Menu Entry
		grid=new CheckboxMenuItem(progStr[4][param_lang],true); // CheckBox Menu Entry
		resetMenu=new MenuItem(progStr[5][param_lang]); //Second level Menu Entry
		manualMenu=new MenuItem(progStr[6][param_lang]); //Second Level Menu Entry
		legendaMenu=new MenuItem(progStr[7][param_lang]); //Second level Menu Entry
		printMenu=new MenuItem(progStr[8][param_lang]); //Second Level Menu Entry
		saveMenu=new MenuItem(progStr[9][param_lang]); //Second level Menu Entry
		loadMenu=new MenuItem(progStr[10][param_lang]); //Second Level Menu Entry
		bghelpMenu=new MenuItem(progStr[21][param_lang]);//Second Level Menu Entry
		AppTitle=this.getTitle(); //Save the original Title
		if (isSynced)
			setTitle(dispName+" "+AppTitle+" - Sync ON"); // Set customized title
		else
			setTitle(dispName+" "+AppTitle+" - Sync OFF");
		coTitle=this.getTitle();
		this.help_menu.setFont(this.appfont_bold_big);
		tool_menu.setFont(this.appfont_bold_big);
		tool_menu.add(sync);
		tool_menu.add(grid);
		legendaMenu.setActionCommand("leg");
		legendaMenu.addActionListener(this);
		tool_menu.add(legendaMenu);
		loadMenu.setActionCommand("load");
		loadMenu.addActionListener(this);
		tool_menu.add(loadMenu);
		saveMenu.setActionCommand("save");
		saveMenu.addActionListener(this);
		tool_menu.add(saveMenu);
		printMenu.setActionCommand("pri");
		printMenu.addActionListener(this);
		tool_menu.add(printMenu);
		scale_menu.setFont(this.appfont_bold_big);
		resetMenu.setActionCommand("rst");
		resetMenu.addActionListener(this);
		scale_menu.add(resetMenu);
		manualMenu.setActionCommand("man");
		manualMenu.addActionListener(this);
		scale_menu.add(manualMenu);
		// Menu entry explaining the background colors
		bghelpMenu.setActionCommand("bgh");
		bghelpMenu.addActionListener(this);
		help_menu.add(bghelpMenu);
		sync.addItemListener(this);
		grid.addItemListener(this);
  
		mb.add(coord_view);
		mb.add(tool_menu);
		mb.add(scale_menu);
		mb.add(help_menu);
  
		//Add the MenuBar
		setMenuBar(mb);
		this.setBackground(Color.white);
		
		Rectangle r = getBounds();
		FlowLayout clF=new FlowLayout();clF.setHgap(0);
		Panel clP=new Panel(clF);

		//The Window to manage and to ask a manual scale
		manualScale=new Dialog(this,progStr[11][param_lang],true);
		manualScale.setBackground(Color.white);
		manualScale.setBounds(r.x,r.y,634,198);
		manualScale.setLayout(new GridLayout(5,3));

		// Simple hours for minimum Grapf X
		manualScale.add(new Label(progStr[12][param_lang]));
		aMinX_h=new TextField(2);clP.add(aMinX_h);
		clP.add(new Label(":",Label.CENTER));
		aMinX_m=new TextField(2);clP.add(aMinX_m);
		clP.add(new Label(":",Label.CENTER));
		aMinX_s=new TextField(2);clP.add(aMinX_s);
		manualScale.add(clP);
		
		// Day/Month/Year for minimum Graph X
		Panel clP2=new Panel(clF);
		aMinX_d=new TextField(2);clP2.add(aMinX_d);
		clP2.add(new Label("/",Label.CENTER));
		aMinX_k=new TextField(2);clP2.add(aMinX_k);
		clP2.add(new Label("/",Label.CENTER));
		aMinX_y=new TextField(4);clP2.add(aMinX_y);
		manualScale.add(clP2);

		// Simple hours for maximum Grapf X
		manualScale.add(new Label(progStr[13][param_lang]));
		Panel clP3=new Panel(clF);
		aMaxX_h=new TextField(2);clP3.add(aMaxX_h);
		clP3.add(new Label(":",Label.CENTER));
		aMaxX_m=new TextField(2);clP3.add(aMaxX_m);
		clP3.add(new Label(":",Label.CENTER));
		aMaxX_s=new TextField(2);clP3.add(aMaxX_s);
		manualScale.add(clP3);
		// Day/Month/Year for maximum Graph X
		Panel clP4=new Panel(clF);
		aMaxX_d=new TextField(2);clP4.add(aMaxX_d);
		clP4.add(new Label("/",Label.CENTER));
		aMaxX_k=new TextField(2);clP4.add(aMaxX_k);
		clP4.add(new Label("/",Label.CENTER));
		aMaxX_y=new TextField(4);clP4.add(aMaxX_y);
		manualScale.add(clP4);

		// Minimum Y
		manualScale.add(new Label(progStr[14][param_lang]));
		askMinY=new TextField(16);
		Panel clP5=new Panel();clP5.add(askMinY);
		manualScale.add(clP5);
		
		//void row
		Panel clP6=new Panel(); manualScale.add(clP6);
		// Maximum Y
		manualScale.add(new Label(progStr[15][param_lang]));
		askMaxY=new TextField(16);
		Panel clP7=new Panel();clP7.add(askMaxY); 
		manualScale.add(clP7);

		//void row
		Panel clP8=new Panel(); manualScale.add(clP8);
	
		//OK button
		okMS=new Button("     OK     ");
		okMS.setActionCommand("okMS");
		okMS.addActionListener(this);
		// Cancel button for the min dialog window
		cancelMS=new Button(progStr[16][param_lang]);
		cancelMS.setActionCommand("cMS");
		cancelMS.addActionListener(this);
		Panel clP9=new Panel();
		clP9.add(okMS);
		manualScale.add(clP9);
		//void row
		Panel clP10=new Panel();manualScale.add(clP10);
		Panel clP11=new Panel();clP11.add(cancelMS);
		manualScale.add(clP11);

		// The Error Window for wrong format in Scale Modification
		errorScale=new Dialog(this,progStr[11][param_lang],true);
		errorScale.setBackground(Color.white);
		errorScale.setBounds(r.x,r.y,200,100);
		errorScale.setLayout(new GridLayout(2,1));
		errorScale.add(new Label(progStr[17][param_lang],Label.CENTER));
		// Cancel button for the error window
		cancelMSE=new Button(progStr[16][param_lang]);
		cancelMSE.setActionCommand("cMSE");
		cancelMSE.addActionListener(this);
		Panel clP12=new Panel(); clP12.add(cancelMSE); errorScale.add(clP12);
		
		// The Error Window for File operation (IO)
		errorIO=new Dialog(this,progStr[18][param_lang],true);
		errorIO.setBackground(Color.white);
		errorIO.setBounds(r.x,r.y,200,100);
		errorIO.setLayout(new GridLayout(2,1));
		errorIO.add(new Label(progStr[19][param_lang],Label.CENTER));
		// Cancel button for the error window
		cancelIOE=new Button(progStr[16][param_lang]);
		cancelIOE.setActionCommand("cIOE");
		cancelIOE.addActionListener(this);
		Panel clP13=new Panel(); clP13.add(cancelIOE); errorIO.add(clP13);

		// The Help window explaining the background colors
		bghelpWin=new Dialog(this,progStr[21][param_lang],true);
		bghelpWin.setBackground(Color.white);
		bghelpWin.setBounds(r.x,r.y,190,160);
		bghelpWin.setLayout(new GridLayout(4,1));
		Panel clP14=new Panel(new FlowLayout(FlowLayout.LEFT));
		Label clL14=new Label("    ",Label.LEFT);
		clL14.setBackground(shadowColor_off); clP14.add(clL14);
		clP14.add(new Label(progStr[22][param_lang]));bghelpWin.add(clP14);
		Panel clP15=new Panel(new FlowLayout(FlowLayout.LEFT));
		Label clL15=new Label("    ",Label.LEFT);
		clL15.setBackground(shadowColor); clP15.add(clL15);
		clP15.add(new Label(progStr[23][param_lang]));bghelpWin.add(clP15);
		Panel clP16=new Panel(new FlowLayout(FlowLayout.LEFT));
		Label clL16=new Label("    ",Label.LEFT);
		clL16.setBackground(shadowColor_stop); clP16.add(clL16);
		clP16.add(new Label(progStr[24][param_lang]));bghelpWin.add(clP16);
		Button cloH=new Button(progStr[25][param_lang]);
		cloH.setActionCommand("bgc");
		cloH.addActionListener(this);
		Panel clP17=new Panel();
		clP17.add(cloH);
		bghelpWin.add(clP17);
  
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addFocusListener(this);
		addWindowListener(this);
	}
 
	public void mouseClicked(MouseEvent e) {
	   int pRepeated=1;
	   // The first click after the window gets focus only activates it and does not zoom.
	   if (justGotFocus) {justGotFocus=false; return;}
	   if (repeatedJust) {repeatedJust=false; return;}
	   // With Ctrl held, each click zooms three steps instead of one.
	   if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {pRepeated=3;}
	   
	   // A drag rectangle with nonzero width and height turns the click into a rectangle zoom, but
	   // only if the click falls inside that rectangle.
	   if (md_draw && md_x!=md_act_x && md_y!=md_act_y) {
		   int tt;
		   
		   //first put them in the right order
		   if (md_x>md_act_x) {tt=md_act_x;md_act_x=md_x;md_x=tt;}
		   if (md_y>md_act_y) {tt=md_act_y;md_act_y=md_y;md_y=tt;}
			if ((e.getX()>=md_x) && (e.getX()<=md_act_x) &&
				(e.getY()>=md_y) && (e.getY()<=md_act_y) &&
				(md_x!=md_act_x)&&(md_y!=md_act_y)) {
						long new_start_x,new_end_x;
						float new_start_y,new_end_y;
		   
						new_start_x=(md_x-x_start)*(disp_end_x - disp_start_x)/(x_end-x_start)+disp_start_x;
						new_end_x=(md_act_x-x_start)*(disp_end_x - disp_start_x)/(x_end-x_start)+disp_start_x;
			
						// Screen Y grows downward, so the top pixel of the rectangle maps to the
						// higher value. That is why start and end are swapped when they are stored
						// below.
						new_start_y=-((md_y-y_end)*(disp_end_y - disp_start_y)/(y_end-y_start)-disp_start_y);
						new_end_y=-((md_act_y-y_end)*(disp_end_y - disp_start_y)/(y_end-y_start)-disp_start_y);
						if (new_end_x!=new_start_x&&new_end_y!=new_start_y) {
							disp_start_x=new_start_x;
							disp_end_x=new_end_x;
							disp_start_y=new_end_y;
							disp_end_y=new_start_y;
							//if is synced we signal to MultiGraph our
							// New min_x/max_x to share throughout the process
							if (isSynced) {
								commObj.dsx=disp_start_x;
								commObj.dex=disp_end_x;
								// Zero Y extremes tell the receiver to keep its own Y axis; only
								// the time range is shared.
								commObj.dsy=0;commObj.dey=0;
								comm.setText("s");
							}
						}
			   md_draw=false;
			   mustBeRepaintedAll=true;
			   repaint(); 
			   }
	   }
	   else {
	   int where;
		   where=0;
		   // Click position maps to a 3x3 cell, where = row*3 + column, 0..8 with 0 at top left.
		   // The zoom keeps the sides nearest the clicked cell fixed.
		   if (e.getY()> y_start+(y_end-y_start)/3) {where=where+3;
			if (e.getY()> y_start+2*(y_end-y_start)/3) {where=where+3;}
		   }
		   if (e.getX()>(x_end-x_start)/3) {where=where+1;
			if (e.getX()> 2*(x_end-x_start)/3) {where=where+1;}
		   }

			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				// Put a zoom into command if needed
				if ( isSynced==true ) {
					comm.setText("i"+pRepeated+" "+where);
				} else {
					// not Synced we have to zoom by itself
					zoomin(pRepeated,where);
				}
			}
			else {
				if ( isSynced==true ) {
					comm.setText("o"+pRepeated+" "+where);
				} else {
					// not Synced we have to zoom by itself
					zoomout(pRepeated,where);
				}
			}
	   }
	   md_draw=false;
	}

	
	public void zoomin (int dRel, int where) {
		long dx=(long)((disp_end_x - disp_start_x)*(0.01*dRel));
		float dy=(float)((disp_end_y - disp_start_y)*(0.01*dRel));
					
		// not synced
							
		if ((disp_end_x>(disp_start_x+2*dx))&&(disp_end_y>(disp_start_y+2*dy))) {
			// Column 0 keeps the left edge fixed and column 2 keeps the right edge fixed; the
			// middle column moves both. For where 0, (where-2)%3 is -2 in Java, not 0, so the
			// right edge still moves.
			if ((where % 3) != 0) disp_start_x=disp_start_x+dx;
			if (((where-2 )% 3) !=0 ) disp_end_x=disp_end_x-dx;
			if (graphsDigital==false) {
				// Rows 0 and 1 raise the bottom, rows 1 and 2 lower the top. The bottom row
				// therefore keeps the low end fixed. The digital Y range is never zoomed.
				if (where < 6) disp_start_y=disp_start_y+dy;
				if (where > 2) disp_end_y=disp_end_y-dy;
			}
		}
		
		mustBeRepaintedAll=true;
		repaint();
	}

	public void zoomout(int dRel, int where) {
		// 0.011111111 is 0.01/0.9
		long dx=(long)((disp_end_x - disp_start_x )*(0.011111111f*dRel));
		float dy=(disp_end_y - disp_start_y )*(0.011111111f*dRel);
					
		// not synced
		if ((disp_start_x-dx)>min_x) {if ((where % 3) != 0) disp_start_x=disp_start_x-dx;}
		if ((disp_end_x+dx)<max_x){if (((where-2) % 3) != 0) disp_end_x=disp_end_x+dx;}
		if (graphsDigital==false) {
			if (where < 6) disp_start_y=disp_start_y-dy;
			if (where > 2) disp_end_y=disp_end_y+dy;	
		}
		
		mustBeRepaintedAll=true;
		repaint();
	}

	// These variables below are used too for drawing actual coordinates
	private long act_mouse_x=0;
	private float act_mouse_y=0;
	
    public void mouseMoved(MouseEvent e) {
		calActPos(e.getX(),e.getY());
		repaint();
    }

    private boolean md_draw = false;
    private int md_x,md_y,md_act_x,md_act_y;
	int repeatedWhere;
    
    // Function for dragging action
    private void calActPos(int x_pos, int y_pos) {
		act_mouse_x = (x_pos-x_start) * (disp_end_x - disp_start_x) / (x_end-x_start) + disp_start_x; 
		act_mouse_y = -( (y_pos-y_end) * (disp_end_y - disp_start_y) / (y_end-y_start) - disp_start_y);
	}

    public void mouseDragged(MouseEvent e) {
		repeatedZoom=false;
		
		calActPos(e.getX(),e.getY());
					
		md_act_x=e.getX();
		md_act_y=e.getY();
			
		mustBeRepaintedAll=true;
			
		repaint();

    }

	public void mousePressed(MouseEvent e) {
	   	if (justGotFocus) justGotFocus=false;
		repeatedJust=false;
		
	   	repeatedZoom=true;
		repeatedMouse=true;
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) repeatedMouse=false;
		// Compute the cell used by the repeated zoom thread
	   	repeatedWhere=0;
		   if (e.getY()> y_start+(y_end-y_start)/3) {repeatedWhere=repeatedWhere+3;
			if (e.getY()> y_start+2*(y_end-y_start)/3) {repeatedWhere=repeatedWhere+3;}
		   }
		   if (e.getX()>(x_end-x_start)/3) {repeatedWhere=repeatedWhere+1;
			if (e.getX()> 2*(x_end-x_start)/3) {repeatedWhere=repeatedWhere+1;}
		   }
				
		repeatedThread=new Thread(){
			public void run() {
				try{
					int cnt=0;
					int wTime=REPEATED_CLICK_TIME_FIRST;
					while (repeatedZoom && repeatedThread==this) {
						// Any exception, including an interrupt, ends the repeat silently.
						Thread.sleep(wTime/10);
						// The thread sleeps a tenth of wTime on each pass and acts only on every
						// tenth pass. The first zoom step therefore comes 500 ms after the press
						// and later steps every 60 ms. Short sleeps let a release, which clears
						// repeatedZoom, end the loop within about 50 ms.
						if ((cnt++ % 10) == 9) {
							if (repeatedZoom) {
								if (repeatedMouse) {
									if ( isSynced==true ) {
										comm.setText("i"+1+" "+repeatedWhere);
									} else {
										// not Synced we have to zoom by itself, on the event thread
										EventQueue.invokeLater(new Runnable(){public void run(){zoomin(1,repeatedWhere);}});
									}
								}
								else {
									if ( isSynced==true ) {
										comm.setText("o"+1+" "+repeatedWhere);
									} else {
										// not Synced we have to zoom by itself, on the event thread
										EventQueue.invokeLater(new Runnable(){public void run(){zoomout(1,repeatedWhere);}});
									}
								}
								wTime=REPEATED_CLICK_TIME;
								// Marks that the held button already zoomed, so the click event
								// that follows the release is swallowed in mouseClicked instead of
								// zooming once more.
								repeatedJust=true;
							}
						}
					}
				} catch (Exception e){}
			}
		};
	   repeatedThread.start();

	   if (md_draw==false) {
		   md_x=e.getX(); md_y=e.getY();
		   md_act_x=md_x;md_act_y=md_y;
		   md_draw=true;
	   }
    }

	public void mouseReleased(MouseEvent e) {
		repeatedZoom=false;
		if (repeatedJust) md_draw=false;
		mustBeRepaintedAll=true;
		repaint();
    }

	// Set the displayed extremes; zero Y values leave the Y axis untouched
	public void setExtremes(long n1, long n2, float n3, float n4) {
		disp_start_x=n1;disp_end_x=n2;
		// Zero for both Y values means the Y axis is kept, matching how synced ranges are sent.
		if ((n3!=0)||(n4!=0)) {disp_start_y=n3;disp_end_y=n4;}
		mustBeRepaintedAll=true;
		repaint();
	}
	
    public void mouseExited(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}

    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==e.VK_LEFT){
			if (isSynced==true) {
				comm.setText("l");
			} else {
				sl();
			}
		}
		else if (e.getKeyCode()==e.VK_RIGHT){
			if (isSynced==true) {
				comm.setText("r");
			} else {
				sr();
			}
		}
		else if (e.getKeyCode()==e.VK_DOWN){
			sd();
		}
		else if (e.getKeyCode()==e.VK_UP){
			su();
		}
		repaint();
    }	
	
	// translate left function
	public void sl() {
		long dx=(long)((disp_end_x - disp_start_x )*0.1f);
		// Panning moves 10% of the span and is refused if it would pass the data bounds; up and
		// down have no bound.
		if (disp_start_x-dx>=min_x) { // avoid disappearing stuff
			disp_start_x=disp_start_x-dx; 
			disp_end_x=disp_end_x-dx;
		}
		mustBeRepaintedAll=true;
		repaint();	
	}

	// translate right function
	public void sr() {
		long dx=(long)((disp_end_x - disp_start_x )*0.1f);
		if (disp_end_x+dx<=max_x) { // avoid disappearing stuff
			disp_start_x=disp_start_x+dx; disp_end_x=disp_end_x+dx;
		}
		mustBeRepaintedAll=true;
		repaint();	
	}

	public void sd() {
		float dy=(disp_end_y - disp_start_y )*0.1f;
		disp_start_y=disp_start_y-dy; disp_end_y=disp_end_y-dy;
		mustBeRepaintedAll=true;
		repaint();
	}

	public void su() {
		float dy=(disp_end_y - disp_start_y )*0.1f;
		disp_start_y=disp_start_y+dy; disp_end_y=disp_end_y+dy;
		mustBeRepaintedAll=true;
		repaint();
	}

	/**
	 * Every repaint also picks up a size change, moving the right and bottom drawing edges and
	 * flagging that update must rebuild its off-screen buffer.
	 */
	public void repaint() {
		mustBeRepaintedAll=true;
		Rectangle r=getBounds();
		if (x_end!=r.width-1 || y_end!=r.height) {
			x_end=r.width-1;
			y_end=r.height;
			mustBeRepaintedAll=true;
			changedSize = true;
		}
		super.repaint(0,0,x_end,y_end);
	}
   
	public boolean changedSize = false;
	public Image buffer;
	public Graphics gg;

	public void paint(Graphics g) {
		update(g);
	 }

	public void update(Graphics g) {
		int i,j;
		int shade_validity,first_index,last_index;
		long x,old_x;
		float y,old_y;
		long pos;
		
		// Drawing goes to an off-screen image copied at the end. When printing, it is created at
		// page size.
		if ( gg == null || changedSize ) {
			if ( isPrinting )
				buffer=createImage(printing_x,printing_y);
			else
				buffer=createImage(getSize().width,getSize().height);
			gg=buffer.getGraphics ();
			changedSize = false;
		}
	   
		// background color
		gg.setColor(Color.white);
		// background box parameters
		gg.fillRect(0,0,x_end+1,y_end);
		// color black, for drawing the graph
		gg.setColor(Color.black);

		// Only the first series shades validity backgrounds; the value is cleared after its pass,
		// so overlapping series do not paint over one another.
		shade_validity=1; // validities are shaded only for the first graph
		first_index=0;
		last_index=pnt_read-1;
		
		gg.setFont(appfont_bold);
	   
		int tl; 
		String dataString="";
		String oldString="";
		String text="";

		// Tick spacing for the time axis: the visible span, truncated to whole seconds, divided by
		// 8. For example, a one-hour span of 3,600,000 ms gives a tick every 450,000 ms (7.5
		// minutes). Spans under 8 seconds give 0, so the spacing falls back to one second.
		pos=((disp_end_x-disp_start_x)/1000)*1000/8;
		if (pos<=0) pos=1000;
      
		// Finds the visible index window on series 0: the last point before the left edge and the
		// first point past the right edge. Both are kept so lines run off the edges. A zero
		// timestamp ends the data early. Every series is drawn with these indices, so all series
		// must share the timestamps of series 0.
		for (i=0;i<pnt_read-1; i++) {
			if (dati_x[0][i]==0) break;
			if (dati_x[0][i]<disp_start_x) first_index=i;
			if (dati_x[0][i]>disp_end_x) {last_index=i; break;}
		}
         
		// Text and line to Draw
		for (j=0;j<valuesDisplayed;j++) {
			gg.setColor(dati_color[j]);
			
			old_x=(int)((x_end-x_start)*(dati_x[j][first_index]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+ x_start);
			old_y=(int)(y_end-(y_end-y_start)*(dati_y[j][first_index]-disp_start_y)/Math.abs(disp_end_y-disp_start_y));
			
			for (i=first_index;i<=last_index;i++) {
				x=(int)((x_end-x_start)*(dati_x[j][i]-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+ x_start);
				y=y_end-(int)((y_end-y_start)*(dati_y[j][i]-disp_start_y)/Math.abs(disp_end_y-disp_start_y));

				// Draw Validities
				if (shade_validity!=0 && i>first_index && 
						dati_valid[j][i-1] != 0) {
					if (dati_valid[j][i-1] == 1)
						gg.setColor(shadowColor);
					else if ( dati_valid[j][i-1] == 3 )
						gg.setColor(this.shadowColor_off);
					else
						gg.setColor(this.shadowColor_stop);
					gg.fillRect((int)old_x,y_start,(int)x-(int)old_x,y_end-y_start);
					gg.setColor(dati_color[j]);
				}

				if (graphsDigital) {
					// step drawn two pixels thick
					gg.drawLine((int)old_x,(int)old_y,(int)x,(int)old_y);
					gg.drawLine((int)x,(int)old_y,(int)x,(int)y);
					gg.drawLine((int)old_x,(int)old_y+1,(int)x,(int)old_y+1);
					gg.drawLine((int)x-1,(int)old_y,(int)x-1,(int)y);
				} else {
					gg.drawLine((int)old_x,(int)old_y,(int)x,(int)y);
				}

				old_x=x;
				old_y=y;
            }
			shade_validity=0;
         } // end of for on valuesDisplayed
	   
		gg.setColor(Color.black);

		gg.drawLine(0,y_end-46,2000,y_end-46);
		gg.drawLine(x_start+6,0,x_start+6,2000);

		gg.drawLine(0,y_end-45,2000,y_end-45);
		gg.drawLine(x_start+7,0,x_start+7,2000);

		FontMetrics fm=gg.getFontMetrics();
		
		if (graphsDigital==true) {
			// HORIZONTAL DIGITAL SCALE
			for (float val = 0; val<(valuesDisplayed*2); val=val+2) {
				y=(int)(y_end-(y_end-y_start)*(val-disp_start_y)/Math.abs(disp_end_y-disp_start_y));
				gg.setColor(Color.lightGray);
				gg.drawLine(x_start+9,(int)y,x_end,(int)y);
				gg.setColor(Color.white);
				gg.fillRect(x_start+9,(int)y-14,30,14);
				gg.setColor(Color.black);
				gg.drawLine(x_start+4,(int)y,x_start+9,(int)y);
				text="OFF";
				gg.drawString(text,x_start+10,(int)y-3);
				y=(int)(y_end-(y_end-y_start)*(val+1-disp_start_y)/Math.abs(disp_end_y-disp_start_y));
				gg.setColor(Color.lightGray);
				gg.drawLine(x_start+9,(int)y,x_end,(int)y);	
				gg.setColor(Color.white);
				gg.fillRect(x_start+9,(int)y-14,30,14);
				gg.setColor(Color.black);
				gg.drawLine(x_start+4,(int)y,x_start+9,(int)y);
				text="ON";
				gg.drawString(text,x_start+10,(int)y-3);
			}
		} else {
			// HORIZONTAL ANALOG SCALE
			// Horizontal Scale Y axis
			float step=(disp_end_y-disp_start_y)/12;
			if (step!=0) {
				for (float val = disp_start_y+step; val<=disp_end_y; val=val+step) {
					y=(int)(y_end-(y_end-y_start)*(val-disp_start_y)/Math.abs(disp_end_y-disp_start_y));
					if (isGrid) {
						gg.setColor(Color.lightGray);
						gg.drawLine(x_start+9,(int)y-2,x_end,(int)y-2);
						gg.setColor(Color.black);
					}
					// Labels keep at most two decimals, truncated toward zero, not rounded.
					text=String.valueOf((int)(100*val)/100.0f);
					gg.drawLine(x_start+4,(int)y-2,x_start+9,(int)y-2);

					gg.setColor(Color.white);
					gg.fillRect(x_start+9,(int)y-15,fm.stringWidth(text)+2,13);
					gg.setColor(Color.black);
					gg.drawString(text,x_start+10,(int)y-4);
				}
			}
		}
		
		// HORIZONTAL SCALE X axis
		for (long val = disp_start_x+pos; val<disp_end_x; val=val+pos) {
			y=y_end-46+2;
			x=(int)((x_end-x_start)*(val-disp_start_x)/Math.abs(disp_end_x-disp_start_x)+ x_start);
			gg.drawLine((int)x,(int)y-4,(int)x,(int)y);
			if (isGrid) {
				gg.setColor(Color.lightGray);
				gg.drawLine((int)x,y_end,(int)x,y_start);
				gg.setColor(Color.black);
			}
			tl=y_end-46;
			// the date part is drawn only when it changes,
			// the HH:MM:SS part below the axis
			dataString=createMyDate(val).substring(9);
			if (!(dataString.equals(oldString))) {
				gg.drawString(dataString,(int)x-33,tl+22);
				oldString=dataString;
			}
			gg.drawString(createMyDate(val).substring(0,8),(int)x-20,tl+12);
		}

		if (md_draw==true) {
			int x1,x2,y1,y2;
			x1=md_x;y1=md_y;
			x2=md_act_x;y2=md_act_y;
			
			if (x2<x1) {int tt; tt=x1; x1=x2; x2=tt;}
			if (y2<y1) {int tt; tt=y1; y1=y2; y2=tt;}				
			gg.drawRect(x1,y1,x2-x1,y2-y1);
		}


		// Show the coordinates under the mouse in the title
		if (focusPresent == true) {
			text=createMyDate(act_mouse_x)+" ";
			if (graphsDigital) {
				// This follows the digital band layout: even Y values are an OFF level and odd
				// ones an ON level. Other positions add no state to the title.
				if (((int)(act_mouse_y*10))%20== 0) text=text+"OFF"; // MagicNumbers!!!
				else if (((int)((act_mouse_y-1)*10))%20== 0) text=text+"ON";
			} else {
				text=text+" "+(int)(act_mouse_y*100)/100.0f+" "+graphsUM;
			}
			setTitle(coTitle+"    "+text);
		}
		
		// Now we draw the buffered image on the window
		g.drawImage(buffer,0,0,this);            
	}
  
    
    public void actionPerformed(ActionEvent e){
		// To Reset On Origianl Values
        if (e.getActionCommand()=="rst") {
			md_draw=false;
			// If the GraphApplet is Synced we have to notify to other graphs
			if (this.isSynced==true) {
				setExtremes(orig_sx,orig_ex,orig_sy,orig_ey);
				// Note dsy and dey zero are not un-handled values, but signal to
				// not touch the Y axis
				commObj.dsx=orig_sx; commObj.dex=orig_ex;
				commObj.dsy=0; commObj.dey=0;				
				comm.setText("s");
			} else {
				setExtremes(orig_sx,orig_ex,orig_sy,orig_ey);
			}
		}
		// To manage and active "Legenda" frame
		if (e.getActionCommand()=="leg") {
		   legendaWin.setVisible(true);
		}
		// Note: at every open of the scale Window I put every time the actual scale values
		if (e.getActionCommand()=="man") {
			// Put initial value for diff_Y as 1/12 of graph Y
			
			float diff_y=(disp_end_y-disp_start_y)*5/6;
			// (span * 5/6) * 0.1 equals span/12; see the matching padding applied when OK is
			// pressed.
			diff_y*=0.1;
			askMinY.setText(String.valueOf(disp_start_y+diff_y));
			askMaxY.setText(String.valueOf(disp_end_y-diff_y));

			// Manage X axis
			String dateText=createMyDate(disp_end_x);
			aMaxX_h.setText(dateText.substring(0,2));
			aMaxX_m.setText(dateText.substring(3,5));
			aMaxX_s.setText(dateText.substring(6,8));
			aMaxX_d.setText(dateText.substring(9,11));
			aMaxX_k.setText(dateText.substring(12,14));
			aMaxX_y.setText(dateText.substring(15));

			dateText=createMyDate(disp_start_x);
			aMinX_h.setText(dateText.substring(0,2));
			aMinX_m.setText(dateText.substring(3,5));
			aMinX_s.setText(dateText.substring(6,8));
			aMinX_d.setText(dateText.substring(9,11));
			aMinX_k.setText(dateText.substring(12,14));
			aMinX_y.setText(dateText.substring(15));
		
			// The Y Axis are prepared above
			manualScale.setVisible(true);

			return;
		}
		// this is when you pressed the OK button in Scale Manual Dialog
		// here we parse the new entries
		if (e.getActionCommand()=="okMS") {
			float new_start_y, new_end_y;
			
			Calendar start_cal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
			Calendar end_cal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
			try {
				// First manage X axis and Y axis later					
				// Manage Min X axis
				start_cal.setTime(new Date(disp_start_x));
				int hnum=Integer.valueOf(aMinX_h.getText()).intValue();
				int mnum=Integer.valueOf(aMinX_m.getText()).intValue();
				int snum=Integer.valueOf(aMinX_s.getText()).intValue();
				int dnum, knum;
				// Manage Day/Month pattern
				if (dateType==0){
					dnum=Integer.valueOf(aMinX_d.getText()).intValue();
					knum=Integer.valueOf(aMinX_k.getText()).intValue();
				} else {
					dnum=Integer.valueOf(aMinX_k.getText()).intValue();
					knum=Integer.valueOf(aMinX_d.getText()).intValue();
				}
				
				int ynum=Integer.valueOf(aMinX_y.getText()).intValue();
				start_cal.set(start_cal.YEAR,ynum);
				// Calendar months start at 0.
				start_cal.set(start_cal.MONTH,knum-1);
				start_cal.set(start_cal.DAY_OF_MONTH,dnum);
				start_cal.set(start_cal.HOUR_OF_DAY,hnum);
				start_cal.set(start_cal.MINUTE,mnum);
				start_cal.set(start_cal.SECOND,snum);

				// Manage MAx X axis 
				end_cal.setTime(new Date(disp_end_x));
				hnum=Integer.valueOf(aMaxX_h.getText()).intValue();
				mnum=Integer.valueOf(aMaxX_m.getText()).intValue();
				snum=Integer.valueOf(aMaxX_s.getText()).intValue();
				if (dateType==0){
					dnum=Integer.valueOf(aMaxX_d.getText()).intValue();
					knum=Integer.valueOf(aMaxX_k.getText()).intValue();
				} else {
					dnum=Integer.valueOf(aMaxX_k.getText()).intValue();
					knum=Integer.valueOf(aMaxX_d.getText()).intValue();					
				}
				
				ynum=Integer.valueOf(aMaxX_y.getText()).intValue();
				end_cal.set(end_cal.YEAR,ynum);
				end_cal.set(end_cal.MONTH,knum-1);
				end_cal.set(end_cal.DAY_OF_MONTH,dnum);
				end_cal.set(end_cal.HOUR_OF_DAY,hnum);
				end_cal.set(end_cal.MINUTE,mnum);
				end_cal.set(end_cal.SECOND,snum);

				// Then manage Y axis
				new_start_y=Float.valueOf(askMinY.getText()).floatValue();
				new_end_y=Float.valueOf(askMaxY.getText()).floatValue();
					
				// Just for a better looking we increase it out of current min/max
				float adj_val=(float)((new_end_y-new_start_y)*0.1);
				
				// The Manual Size dialog fills its Y fields one twelfth of the span inside the
				// shown range, and here 10% of the entered range is added back on each side. With
				// a shown range of 0..12, the fields read 1 and 11; padding by 1 gives 0..12
				// again, so OK without edits keeps the Y scale.
				new_start_y-=adj_val;new_end_y+=adj_val; 
				
				// To have the grapher in synced state :)
				if ( isSynced==true ) {
					commObj.dsx=start_cal.getTime().getTime(); commObj.dex=end_cal.getTime().getTime(); 
					commObj.dsy=new_start_y; commObj.dey=new_end_y; 
					comm.setText("s");
				// To have it in not-synced state it's obvious
				} else {
					disp_start_x=start_cal.getTime().getTime(); disp_end_x=end_cal.getTime().getTime();
					disp_start_y=new_start_y; disp_end_y=new_end_y;
				}
				mustBeRepaintedAll=true;
				repaint();
				manualScale.setVisible(false);
			} catch(Exception ee) {
				errorScale.setVisible(true);
			}

			return;
		}

		// if you press cancel in the scale dialog window
		if (e.getActionCommand()=="cMS") {
			manualScale.setVisible(false);
			return;
		}
		// Error while introducing Manual Scale (digit?)
		if (e.getActionCommand()=="cMSE") {
			errorScale.setVisible(false);
			return;
		}
		// Error while doing File operation
		if (e.getActionCommand()=="cIOE") {
			errorIO.setVisible(false);
			return;
		}

		if (e.getActionCommand()=="load") {
			FileDialog iFile=new FileDialog(this,"Load Data",FileDialog.LOAD);
			iFile.show();
			if (iFile.getFile()!=null) {
				loadfromdisk(iFile.getDirectory()+"/"+iFile.getFile(),iFile.getFile());
				mustBeRepaintedAll=true;
				repaint();
			}
		}
		
		if (e.getActionCommand()=="save") {
			FileDialog iFile=new FileDialog(this,"Save Data",FileDialog.SAVE);
			iFile.show();
			if (iFile.getFile()!=null) {
				try (OutputStreamWriter p = new FileWriter(iFile.getDirectory()+"/"+iFile.getFile())) {
					String out = "";
					
					// The header, the order of the lines, and the per-point order valid, x, y must
					// match the V1.1 branch of loadfromdisk, which reads the same sequence.
					out="ACME GRAPH DATA FILE V1.1"+"\n";
					p.write(out,0,out.length());
					
					out=timezone+"\n";
					p.write(out,0,out.length());

					out=pnt_read+"\n";
					p.write(out,0,out.length());
					
					out=valuesDisplayed+"\n";
					p.write(out,0,out.length());
					
					out=disp_start_x+"\n";
					p.write(out,0,out.length());
					
					out=disp_end_x+"\n";
					p.write(out,0,out.length());

					out=disp_start_y+"\n";
					p.write(out,0,out.length());

					out=disp_end_y+"\n";
					p.write(out,0,out.length());

					out=graphsDigital+"\n";
					p.write(out,0,out.length());
					
					out=min_x+"\n";
					p.write(out,0,out.length());
					
					out=max_x+"\n";
					p.write(out,0,out.length());
					
					out=min_y+"\n";
					p.write(out,0,out.length());

					out=max_y+"\n";
					p.write(out,0,out.length());

					for (int tt=0;tt<valuesDisplayed;tt++) {
						out=dati_legenda[tt].getText()+"\n";
						p.write(out,0,out.length());
					
						out=dati_color[tt].getRGB()+"\n";
						p.write(out,0,out.length());

						for (int yy=0;yy<pnt_read;yy++) {
							out=dati_valid[tt][yy]+"\n";
							p.write(out,0,out.length());
							
							out=dati_x[tt][yy]+"\n";
							p.write(out,0,out.length());

							out=dati_y[tt][yy]+"\n";
							p.write(out,0,out.length());
						}
					}
					
				} catch(Exception ee) {
					errorIO.setVisible(true);
				}
			}
		}
		
		// Print the graph scaled to the page
		if (e.getActionCommand()=="pri") {
			// Get a print job from the Toolkit
			try{
				PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob(this,dispName+" "+AppTitle,null);
				Graphics gs = pj.getGraphics();
				Dimension ds = pj.getPageDimension();
				// Save the actual draw edges to restore them after printing
				int ox_end=x_end,oy_end=y_end;
				//Keep a margin on left
				x_start=10; y_start=42;
				// small right margin
				x_end=ds.width-10; y_end=ds.height;
				// Repaint at the new scale		
				mustBeRepaintedAll=true;
				// Here we signal to update() to use correct buffer
				isPrinting=true;
				printing_x=ds.width;printing_y=ds.height;
				gg=null; buffer=null;
				update(gs);
				x_start=0;y_start=50;x_end=ox_end;y_end=oy_end;
				gs.setColor(Color.black);
				// Title the graph!
				gs.drawString(dispName+" "+AppTitle,100,y_start-10);
				gs.setColor(Color.lightGray);
				// Legend box
				gs.fillRect(ds.width-160,32,158,valuesDisplayed*15+4);
				for (int p=0;p<valuesDisplayed;p++) {
					gs.setColor(dati_legenda[p].getForeground());
					gs.drawString(dati_legenda[p].getText(),ds.width-160,33+(p+1)*15);
				}
			
				gs.dispose();
				pj.end();
			} catch (Exception ee) {}
			// Runs whether printing succeeded or not, so screen painting leaves print mode in both
			// cases.
			isPrinting=false;
			gg=null; buffer=null;
		}

		// In case you have asked it, the help about background
		if (e.getActionCommand()=="bgh") {
			bghelpWin.setVisible(true);
			return;
		}

		// In case you have asked it, the closing of Help About background
		if (e.getActionCommand()=="bgc") {
			bghelpWin.setVisible(false);
			return;
		}
    }

	// On basis of Printing or not I decide which size to use in update() method
	private boolean isPrinting=false;
	private int printing_x, printing_y;

	// Load From Disk
	public void loadfromdisk(String fileName,String newAppTitle) {
		try (FileReader fr = new FileReader(fileName)) {
			BufferedReader bfr = new BufferedReader(fr);
			String line="";
			line=bfr.readLine();
			// if the format is V1.0 (no validities)
			if (line.equals("ACME GRAPH DATA FILE V1.0")) {
				timezone=bfr.readLine();
				pnt_read=Integer.parseInt(bfr.readLine());	
				valuesDisplayed=Integer.parseInt(bfr.readLine());
				
				disp_start_x=Long.parseLong(bfr.readLine());orig_sx=disp_start_x;
				disp_end_x=Long.parseLong(bfr.readLine());orig_ex=disp_end_x;
				disp_start_y=Float.valueOf(bfr.readLine()).floatValue();orig_sy=disp_start_y;
				disp_end_y=Float.valueOf(bfr.readLine()).floatValue();orig_ey=disp_end_y;
				if (bfr.readLine().compareTo("false")==0) {graphsDigital=false;}
				else graphsDigital=true;
				
				min_x=Long.parseLong(bfr.readLine());
				max_x=Long.parseLong(bfr.readLine());

				min_y=Float.valueOf(bfr.readLine()).floatValue();
				max_y=Float.valueOf(bfr.readLine()).floatValue();
				
				for (int tt=0;tt<valuesDisplayed;tt++) {
					dati_legenda[tt]=new Label(bfr.readLine());
					dati_color[tt]=new Color(Integer.parseInt(bfr.readLine()));
				
					for (int yy=0;yy<pnt_read;yy++) {
						dati_valid[tt][yy]=0;
						dati_x[tt][yy]=Long.parseLong(bfr.readLine());
						dati_y[tt][yy]=Float.valueOf(bfr.readLine()).floatValue();
					}
				}
			} else if (line.equals("ACME GRAPH DATA FILE V1.1")) {
				timezone=bfr.readLine();
				pnt_read=Integer.parseInt(bfr.readLine());	
				valuesDisplayed=Integer.parseInt(bfr.readLine());
				
				disp_start_x=Long.parseLong(bfr.readLine());orig_sx=disp_start_x;
				disp_end_x=Long.parseLong(bfr.readLine());orig_ex=disp_end_x;
				disp_start_y=Float.valueOf(bfr.readLine()).floatValue();orig_sy=disp_start_y;
				disp_end_y=Float.valueOf(bfr.readLine()).floatValue();orig_ey=disp_end_y;
				if (bfr.readLine().compareTo("false")==0) {graphsDigital=false;}
				else graphsDigital=true;
				
				min_x=Long.parseLong(bfr.readLine());
				max_x=Long.parseLong(bfr.readLine());

				min_y=Float.valueOf(bfr.readLine()).floatValue();
				max_y=Float.valueOf(bfr.readLine()).floatValue();
				
				for (int tt=0;tt<valuesDisplayed;tt++) {
					dati_legenda[tt]=new Label(bfr.readLine());
					dati_color[tt]=new Color(Integer.parseInt(bfr.readLine()));
				
					for (int yy=0;yy<pnt_read;yy++) {
						dati_valid[tt][yy]=Integer.parseInt(bfr.readLine());
						dati_x[tt][yy]=Long.parseLong(bfr.readLine());
						dati_y[tt][yy]=Float.valueOf(bfr.readLine()).floatValue();
					}
				}
			} else throw new Exception();
			
			Rectangle r=getBounds();	
			if (legendaWin!=null) {
				legendaWin.dispose();
				legendaWin.removeWindowListener(this);
			}

			legendaWin=new Dialog(this,newAppTitle);
			legendaWin.setLayout(new GridLayout(valuesDisplayed,1));
			legendaWin.setBackground(Color.white);
			for (int tt=0;tt<valuesDisplayed;tt++) {
				dati_legenda[tt].setAlignment(Label.CENTER);		
				dati_legenda[tt].setForeground(dati_color[tt]);
				legendaWin.add(dati_legenda[tt]);
			}
			legendaWin.setBounds(r.x+r.width-150,r.y+50,150,32+28*valuesDisplayed);
			legendaWin.setResizable(false);
			legendaWin.addWindowListener(this);
			legendaWin.setVisible(true);
			// Set new Title for the Window
			AppTitle=newAppTitle;
			if (isSynced)
				setTitle(AppTitle+" - Sync ON"); // Set customized title
			else
				setTitle(AppTitle+" - Sync OFF");
			coTitle=this.getTitle();
		} catch (Exception ee) {
			errorIO.setVisible(true);
			return;
		}
	}
	
    public void itemStateChanged(ItemEvent e) {
		if (e.getSource()==sync) {
			if (isSynced==false) {
				setTitle(dispName+" "+AppTitle+" - Sync ON");
				// to make all the other ones sync
				comm.setText("x "+disp_start_x+" "+disp_end_x);
			} else {
				setTitle(dispName+" "+AppTitle+" - Sync OFF");
			}
			coTitle=this.getTitle();
			isSynced = !isSynced;
		}
		else if (e.getSource()==grid) {
			isGrid = !isGrid;
			mustBeRepaintedAll=true;
			repaint();
		}
	}

    public void focusLost(FocusEvent e){
		focusPresent=false;
		md_draw=false;
		mustBeRepaintedAll=true;
		repaint();
		justGotFocus=false;
    }

    public void focusGained (FocusEvent e) {
		justGotFocus=true;
		focusPresent=true;
		md_draw=false;
		mustBeRepaintedAll=true;
		repaint();
    }

    public void windowClosed(WindowEvent w){}

    public void windowClosing(WindowEvent w){
		if (legendaWin!=null) {
			legendaWin.setVisible(false);
		}
		
		// Closing the legend only hides it. Closing the main window also hides the frame and sends
		// "C" to the parent.
		if (w.getWindow()!=legendaWin) {
			setVisible(false);
			comm.setText("C");
		}
    }

	public void exitApp() {
		legendaWin.setVisible(false);
		setVisible(false);
	}
    
    public void windowActivated(WindowEvent w){}
	public void windowDeactivated(WindowEvent w) {
		repaint();
	}
    public void windowDeiconified(WindowEvent w){}
    public void windowIconified(WindowEvent w){}
    public void windowOpened(WindowEvent w){
		mustBeRepaintedAll=true;
		if (legendaWin!=null) {
			legendaWin.setVisible(true);
   		}
	}

	// Format a time in ms as HH:MM:SS DD/MM/YYYY (or MM/DD/YYYY)
	public String createMyDate(long miliSecondsGMT) {
		String retData="";
		Calendar now1=new GregorianCalendar(TimeZone.getTimeZone(timezone));
		
		now1.setTime(new Date(miliSecondsGMT));
		int wi=now1.get(now1.HOUR_OF_DAY);
		if (wi<10) retData="0"+String.valueOf(wi); else retData=String.valueOf(wi);
		retData=retData+":";
		wi=now1.get(now1.MINUTE);
		if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
		retData=retData+":";
		wi=now1.get(now1.SECOND);
		if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
		retData=retData+" ";
		if (dateType==0) {
			wi=now1.get(now1.DAY_OF_MONTH); 
			if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
			retData=retData+"/";
			wi=now1.get(now1.MONTH)+1;
			if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
			retData=retData+"/"+String.valueOf(now1.get(now1.YEAR));
		} else {
			wi=now1.get(now1.MONTH)+1;
			if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
			retData=retData+"/";
			wi=now1.get(now1.DAY_OF_MONTH); 
			if (wi<10) retData=retData+"0"+String.valueOf(wi); else retData=retData+String.valueOf(wi);
			retData=retData+"/"+String.valueOf(now1.get(now1.YEAR));
		}
		return(retData);
	}

    public String getAppletInfo() {
       return ("GraphApplet\n"+
               "by Alex Sample 2003/2004\n" +
               "for Acme\n");
    }


}
