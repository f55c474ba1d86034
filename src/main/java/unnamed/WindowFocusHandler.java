/*
 * Forwards window focus gained and lost events to the frame's uiEnvironment. The field is read on
 * each event, and nothing happens while it is null.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler implements WindowFocusListener {

  final BaseMainAppFrame frame;

  WindowFocusHandler(BaseMainAppFrame frame){

    this.frame = frame;
  }

  @Override
  public void windowGainedFocus(WindowEvent e){        
    if (frame.uiEnvironment != null) frame.uiEnvironment.onFocusGained();        
  }
  
  
  @Override
  public void windowLostFocus(WindowEvent e){
    if (frame.uiEnvironment != null) frame.uiEnvironment.onFocusLost();        
  }
  
}
