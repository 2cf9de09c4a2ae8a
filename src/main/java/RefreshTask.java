import java.util.TimerTask;

// Run periodically by the timer of the DressupDolls2 object: repaints the
// active canvas and, in the submit state, publishes the design.
final class RefreshTask extends TimerTask
{
	private DressupDolls2 game;
	
	RefreshTask(DressupDolls2 midlet)
	{
		game = midlet;
	}
	
	
	public final void run()
	{
	    // canvasMode 0 repaints the stage and 2 repaints the menu; any other mode repaints neither
	    // here.
	    if(game.stageCanvas.canvasMode == 0)
		{
	    	game.stageCanvas.repaint();
	    }
	    else if(game.stageCanvas.canvasMode == 2)
	    {
	    	game.menuCanvas.repaint();
	    	
	    	// advance the animation frame counter
	    	if(game.menuCanvas.frame<1000)
			{
				// The frame counter wraps from 1000 back to 1, never to 0.
				game.menuCanvas.frame++;
			}
			else
			{
				game.menuCanvas.frame =1;
			}
	    }
	    
	    // state 11: design is being submitted
	    if(DressupDolls2.state == 11)
	    {
	        SubmitPointsForm form;
	        
	        form = game.pointsForm;
	        
    		// While state stays 11, each 100 ms tick submits again; only a success sets state to
    		// 2.
    		form.submit();
	        
		  System.out.println("name=" + UrlEncoder.encode(form.playerName));  
		  System.out.println("email=" + UrlEncoder.encode(form.game.submitForm.email));  
		  System.out.println("info=" + form.designData);  
		  System.out.println("d=" + UrlEncoder.encode(form.designData));  
		  System.out.println("rate=" + form.game.menuCanvas.rating);  
		  System.out.println("game=" + form.game.gameName);  
        }
	    else game.stageCanvas.repaint();
	 
	}
}
