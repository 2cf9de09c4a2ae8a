/*
 * Sends a submitted design to the website and shows the outcome. RefreshTask calls submit on each
 * tick while state is 11, and submit builds a GET URL from the encoded name, email and design plus
 * the rating and game name. On success it clears the form, loads menu images, sets state 2 and
 * shows the stage canvas. On any exception it shows Connection Failed with a Try Again command.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Shows progress while a design is published to the website after the
// "Submit My Design" form
final class SubmitPointsForm extends Form implements CommandListener
{
	private Command okCommand, retryCommand;
	private HttpConnection connection;
	
	String playerName;
	String designData;
	/**
	 * Counts Try Again presses since the last failure; only the value 1 changes the form.
	 */
	int attempts;
	
	DressupDolls2 game;
	
	SubmitPointsForm (DressupDolls2 midlet)
	{		
		super("Submit Points");
		
		game = midlet;
		
		okCommand = new Command ("OK", Command.SCREEN , 1);
	    retryCommand = new Command("Try Again", Command.SCREEN, 1);
		
		setCommandListener(this);		
	}
	
	public final void submit()
	{
		try 
		{
		
					
		connection = (HttpConnection)Connector.open("http://designs.example/starcouple/sub.aspx?name=" + UrlEncoder.encode(playerName)
				+ "&email=" + UrlEncoder.encode(game.submitForm.email) + "&d=" + UrlEncoder.encode(designData)
				+ "&rate=" + game.menuCanvas.rating + "&game=" + game.gameName+ "&from=j2me&lite=0");
		
	        // Asking for the response code makes the request go out; any status that comes back
	        // counts as success, and only an exception leads to the failure branch.
	        connection.getResponseCode();

		while (this.size () > 0)
		{
				this.delete (this.size() - 1);
		}
		
        removeCommand(okCommand);
        removeCommand(retryCommand);
        
        System.out.println("gamestae=" + game.stageCanvas.canvasMode);
        
        game.stageCanvas.loadMenuImages();
		
		
		// Leaving state 11 stops RefreshTask from calling submit again.
		DressupDolls2.state = 2;
		
		game.display.setCurrent(game.stageCanvas);
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
            removeCommand(okCommand);
            addCommand(retryCommand);
		    while (this.size () >= 1)
		    {
		        this.delete (this.size() - 1);
		    }
		    
		    
		    // State is still 11 here, so the next tick calls submit again, and attempts restarts
		    // from 0 after each failure.
		    attempts = 0;
		    
		        	
		    append("Connection Failed\n");			
		}
		finally
		{
			// Each attempt closes its connection, whether it reached the server or not.
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public final void commandAction(Command c, Displayable d)	
	{
		if (c == retryCommand)
		{
			attempts++;
			
			if (attempts == 1)
			{
			    while (this.size () > 1)
			    {
			        this.delete (this.size() - 1);
			    }
			    append("Submitting your design, please wait...");
			    
			}
		}
	}
	
}
