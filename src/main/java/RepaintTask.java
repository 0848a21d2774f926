import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
  // Parent canvas.
  private final MainMenu menu;
  
  RepaintTask(MainMenu canvas)
  {
    menu = canvas;
  }
  
  // Advance the menu counters and repaint while shown
  public final void run()
  {
    // While the menu is hidden both counters stay put and no repaint is requested, so animation
    // resumes where it stopped.
    if(menu.isShown())
    {
      // Cycle through 0..10.
      if(menu.pulseFrame < 10)
      {
        menu.pulseFrame += 1;
      }
      else
      {
        menu.pulseFrame = 0;
      }
      
      // Cycle through 0..10.
      if(menu.blinkFrame < 10)
      {
        menu.blinkFrame += 1;
      }
      else
      {
        menu.blinkFrame = 0;
      }
      
      menu.repaint(0, 0, menu.getWidth(), menu.getHeight());
    }
  }
}
