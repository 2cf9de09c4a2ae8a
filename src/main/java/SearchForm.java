/*
 * Asks for a name to search designs by. OK copies the field text, or an empty string when nothing
 * is typed, into the stage canvas's searchName and starts loading action 4, which ActionRunnable
 * maps to searchDesigns. OK and Cancel both return to the stage canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SearchForm extends Form implements CommandListener
{
	private DressupDolls2 game;
	private Command cancelCommand, okCommand;
	private String query;
	TextField nameField;
	
	SearchForm (DressupDolls2 midlet)
	{		
		super("Search Designs");
		
		this.game = midlet;	
		
		okCommand = new Command ("OK", Command.SCREEN , 1);
		cancelCommand = new Command ("Cancel", Command.CANCEL | Command.BACK, 1);

		// Holds at most 15 characters of any kind and starts empty.
		nameField = new TextField("Name:",null,15,TextField.ANY);
				
		addCommand(okCommand);
		addCommand(cancelCommand);
		
        append(nameField);
        

		setCommandListener(this);		
	}		
	
	public final void commandAction(Command c, Displayable d)	
	{
		if(c == okCommand)
		{
			if(nameField.getString().length() != 0)
			{
				query = nameField.getString();
			}
			else
				query = "";
			
			game.stageCanvas.searchName = query;
			// 4: search action
			game.stageCanvas.startLoading(4);
			
			game.display.setCurrent(game.stageCanvas);	
		}
		else if(c == cancelCommand)
		{
			game.display.setCurrent(game.stageCanvas);
		}
	}
}
