/*
 * Collects the name and email needed to publish a design. On OK with both fields filled, it stores
 * them on the midlet and saves them through DesignStore as name|email for the next start. It then
 * primes SubmitPointsForm with the design and name, sets state 11 so the next timer tick sends the
 * design, and shows that form. Cancel returns to the menu canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// This form lets the user enter a name and email to submit a design
final class SubmitDesignForm extends Form implements CommandListener
{
	private DressupDolls2 game;
	private Command cancelCommand, submitCommand;
	private String name;
	String email;
	TextField nameField, emailField;
	private String submission;
	/**
	 * Design text to publish; it must be set before OK is pressed, since it is passed on as
	 * designData.
	 */
	String design;
	
	SubmitDesignForm (DressupDolls2 midlet)
	{		
		super("Submit My Design");
		
		this.game = midlet;	
		
		submitCommand = new Command ("OK", Command.SCREEN , 1);
		cancelCommand = new Command ("Cancel", Command.CANCEL | Command.BACK, 1);

		// The fields start from the midlet's name and email as they are when this form is built.
		nameField = new TextField("*Name:",game.userName,15,TextField.ANY);
		emailField = new TextField("*Email:",game.userEmail,30,TextField.ANY);
		
		addCommand(submitCommand);
		addCommand(cancelCommand);
		
        append("Submit your design for others to vote for. The more people vote for your design, the better your star rating.");
        append(nameField);
        append(emailField);

		setCommandListener(this);		
	}		
	
	public final void commandAction(Command c, Displayable d)	
	{
		if(c == submitCommand)
		{
			if(nameField.getString().length() == 0 || emailField.getString().length() == 0)
			{
				Alert alert = new Alert("");
				alert.setString("Please fill the fields marked with '*'");
				alert.setType(AlertType.INFO);
				alert.setTimeout(Alert.FOREVER); 
				// With FOREVER the alert stays until the user dismisses it, and nothing is saved
				// or sent.
				game.display.setCurrent(alert);
			}
			else
			{
				name = nameField.getString();
				email = emailField.getString();
				
				game.userName = name;
				game.userEmail =email;
				
				// Same bar-separated layout that the midlet constructor splits with splitOnBar.
				submission = name + "|" + email;
				DesignStore.save(submission);
				
				// START PUBLISHING DESIGN INFO TO THE WEB
				
		        DressupDolls2.state = 11;
		        
		        SubmitPointsForm pointsForm = game.pointsForm;
		        pointsForm.attempts = 0;
		        pointsForm.designData = design;
		        pointsForm.playerName = name;
		        pointsForm.append("Submitting your score please wait...");
		        game.display.setCurrent(game.pointsForm);
			}
	
		 	
		}
		else if(c == cancelCommand)
		{
			game.display.setCurrent(game.menuCanvas);
		}
	}
}
