/*
 * Shows the program name in bold above a version line in an About dialog; closing it only hides
 * it, so the same instance can be shown again.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

// Fenêtre "About" : nom et version du programme, cachée par son bouton de fermeture
public class aboutdialog extends JDialog
{
	public String vers = "V1.0";

	public aboutdialog()
	{
		setTitle("About");
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		JLabel LBnom = new JLabel("Jdrdeck", SwingConstants.CENTER);
		LBnom.setFont(LBnom.getFont().deriveFont(Font.BOLD, 20f));
		LBnom.setBorder(new EmptyBorder(10, 40, 5, 40));
		getContentPane().add(LBnom, BorderLayout.CENTER);
		// The label copies vers once during construction; changing the field afterwards leaves the
		// shown text as it was.
		JLabel LBvers = new JLabel("Version " + vers, SwingConstants.CENTER);
		LBvers.setBorder(new EmptyBorder(5, 40, 10, 40));
		getContentPane().add(LBvers, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}
}
