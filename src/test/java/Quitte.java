import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JMenuItem;

// Pour le test de Files > Quit (J5) : démarre Jdrdeck par main puis clique MEFIquit
public class Quitte
{
	public static void main(String[] args) throws Exception
	{
		Jdrdeck.main(args);
		// Waits until the window setup that main queued has run, so getFrames finds the frame.
		EventQueue.invokeAndWait(() -> {});
		Field f = Jdrdeck.class.getDeclaredField("MEFIquit");
		f.setAccessible(true);
		JMenuItem quit = (JMenuItem) f.get(Frame.getFrames()[0]);
		EventQueue.invokeAndWait(quit::doClick);
	}
}
