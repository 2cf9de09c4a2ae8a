/*
 * Sets up the whole application when constructed. It builds the three forms and two full-screen
 * canvases, loads the bitmap font and a MIDI player, and restores the saved name and email. It
 * then starts a Timer that runs RefreshTask every 100 ms and shows the stage canvas. The static
 * state field is read and set by the forms, the timer task and ActionRunnable to steer what
 * happens next. The lifecycle methods stop and release the player and the timer, and two static
 * helpers split strings on '|' and '^'.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// This class represents the game as a MIDlet.
// It handles the refresh timer, music, forms and canvas objects.

public class DressupDolls2 extends MIDlet
{
    Display display;
	DressupCanvas2 stageCanvas;
	DressupCanvas menuCanvas;
    SubmitDesignForm submitForm;
    SearchForm searchForm;
    SubmitPointsForm pointsForm;
    BitmapFont fontRenderer;
    int fontSize = 15;
    
    private RefreshTask refreshTask;

    // This timer runs the refresh task every 100 ms
    private Timer timer;
    /**
     * Global mode shared across classes: SubmitDesignForm sets 11, which makes each timer tick
     * call SubmitPointsForm.submit, and a successful submit sets it to 2.
     */
    public static int state;
    
    public int width = 320, height = 240;

	private int volumeLevel = 5;
	
    String userName = "";
    String userEmail = "";
    
    int musicMode = 0;

    
    // for music
    private int wasPaused;
    public Player player;
    private VolumeControl volumeControl;
    private InputStream midiStream;
    
    String gameName = "SuperHeroMagicMaker";
    
	public DressupDolls2()
	{
		
		
		submitForm = new SubmitDesignForm(this);
		searchForm = new SearchForm(this);
		
		display = Display.getDisplay(this); // associate a display object with this midlet instance
	    stageCanvas = new DressupCanvas2(this);     // create the game canvas
	    menuCanvas = new DressupCanvas(this);
	    menuCanvas.setFullScreenMode(true);
	    stageCanvas.setFullScreenMode(true);

	    pointsForm = new SubmitPointsForm(this);
	    
	    refreshTask = new RefreshTask(this);
	    
	    // Load the bitmap font
	    try
	    {
	    	// load ignores the size argument and always uses 15; if loading throws, fontRenderer
	    	// stays null and only a message is printed.
	    	fontRenderer = BitmapFont.load("/15w.fnt", fontSize);
	    }
	    catch (Exception e)
	    {
	    	System.out.println("Exception while loading font images...");
	    }
	    
	    
	    try{
	        midiStream = this.getClass().getResourceAsStream("/intro.mid");
	        player = Manager.createPlayer(midiStream, "audio/midi");
	        player.prefetch();
			player.realize();
			
			volumeControl = (VolumeControl)player
			   .getControl("VolumeControl");
			// Level 5 times 20 gives 100, the top of the VolumeControl range of 0 to 100.
			volumeControl.setLevel(volumeLevel*20);
					

			
	      }catch(IOException ioe){
	      	System.out.println(ioe+"");
	      }catch(MediaException mediae){
	          mediae.printStackTrace();
	      }
	     	state = 0;
	     	
	     	// restore the saved name and email
	     	String userSettings = DesignStore.load();
	     	// The stored settings are expected as name|email, with the literal text null in either
	     	// part clearing both; at least two non-empty parts are needed, since splitOnBar drops
	     	// empty ones and arr[1] is read directly.
	     	String[] arr = DressupDolls2.splitOnBar(userSettings);
	     	if(arr[0].equals("null") || arr[1].equals("null"))
	     	{
	     		userName = "";
	     		userEmail = "";
	     	}
	     	else
	     	{
	     		userName = arr[0];
	     		userEmail = arr[1];
	     	}
	     	
	    
         timer = new Timer();
         // First run at once, then every 100 ms until destroyApp cancels the timer.
         timer.schedule(refreshTask, 0, 100); // continuous task

         
         display.setCurrent(stageCanvas);
         
	    

	}
    protected void startApp()
    {
	    if(musicMode == 0 )
	    {
	    	if(wasPaused == 1)
	    	{
	            wasPaused = 0;
	    	}	
    	}
    }

    protected void pauseApp()
    {
	    if(musicMode == 0)
	    { 
	    	try
	    	{
	    		// Any failure, such as a null player when the MIDI setup failed, is ignored so
	    		// pausing still sets the flag below.
	    		player.stop();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}	
	    	
	    	wasPaused = 1;
    	}
    }

    protected void destroyApp(boolean unconditional) 
    {
	    if(musicMode == 0 )
	    { 
	    	try
	    	{
	    		player.stop();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}	
    	}	
	    try
	    {
	    	player.close();
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    timer.cancel();
    	stageCanvas = null;
    	menuCanvas = null;
    }
    
    
    /**
     * Splits on '|' and drops empty parts: "a||b|" gives {"a", "b"}, and an empty string gives an
     * empty array.
     */
    public static String[] splitOnBar(String s)
	{
		int n = s.length();
		char c;
	
		int off = -1, tokenEnd = 0, segmentEnd = -1, start = 0;
		
		Vector vec = new Vector();
		
		while (++off < n)
		{
			c = s.charAt(off);
			
			// segmentEnd holds the index just past the delimiter and stays -1 until one is seen.
			if (c == '|') segmentEnd = off + 1;
			
			// segmentEnd is only set on a delimiter, so this block runs once per '|', closing the
			// token before it and starting the next one just after it.
			if (segmentEnd > 0)
			{
				tokenEnd = segmentEnd;
				
				if (c == '|') tokenEnd--;
				
				if (start < tokenEnd) vec.addElement(s.substring(start, tokenEnd));
				
				start = segmentEnd;
				
				segmentEnd = -1;
			}
		}
		
		// Text after the last delimiter, or the whole string when there is none, becomes the final
		// token.
		if (start < n) vec.addElement(s.substring(start, n));
		
		String[] result = new String[vec.size()];
		vec.copyInto(result);
		
		
		return result;
	}
    
    /**
     * Same algorithm as splitOnBar with '^' as the delimiter, so "x^^y" gives {"x", "y"}.
     */
    public static String[] splitOnCaret(String s)
	{
		int n = s.length();
		char c;
	
		int off = -1, tokenEnd = 0, segmentEnd = -1, start = 0;
		
		Vector vec = new Vector();
		
		while (++off < n)
		{
			c = s.charAt(off);
			
			if (c == '^') segmentEnd = off + 1;
			
			if (segmentEnd > 0)
			{
				tokenEnd = segmentEnd;
				
				if (c == '^') tokenEnd--;
				
				if (start < tokenEnd) vec.addElement(s.substring(start, tokenEnd));
				
				start = segmentEnd;
				
				segmentEnd = -1;
			}
		}
		
		if (start < n) vec.addElement(s.substring(start, n));
		
		String[] result = new String[vec.size()];
		vec.copyInto(result);
		
		return result;
	}
  
   
}
