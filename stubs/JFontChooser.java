// Remplaçant (stand-in) de la classe extérieure JFontChooser, écrit d'après ses appels dans
// Jdrdeck : police, style et taille choisis dans un dialogue modal.
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class JFontChooser extends JPanel
{
	private Font police = new Font("Serif", Font.PLAIN, 12);
	private int resultat = 1; // 0 : validé, 1 : annulé

	private JList<String> LIfamilles = new JList<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	// L'index du style est la valeur Font : 0 normal, 1 gras, 2 italique, 3 gras italique
	private JComboBox<String> COstyle = new JComboBox<>(new String[] {"Normal", "Gras", "Italique", "Gras italique"});
	private JSpinner SPtaille = new JSpinner(new SpinnerNumberModel(12, 1, 400, 1));

	public JFontChooser()
	{
		setLayout(new BorderLayout());
		add(new JScrollPane(LIfamilles), BorderLayout.CENTER);
		JPanel PAbas = new JPanel();
		PAbas.add(COstyle);
		PAbas.add(SPtaille);
		add(PAbas, BorderLayout.SOUTH);
	}

	public void setSelectedFont(Font font)
	{
		police = font;
		LIfamilles.setSelectedValue(font.getName(), true);
		if (LIfamilles.getSelectedIndex() < 0) LIfamilles.setSelectedValue(font.getFamily(), true);
		COstyle.setSelectedIndex(font.getStyle());
		SPtaille.setValue(font.getSize());
	}

	public Font getSelectedFont()
	{
		return police;
	}

	// Dialogue modal : 0 si l'utilisateur valide, 1 sinon (police inchangée)
	public int showDialog(Component parent)
	{
		Window fenetre = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialogue = new JDialog(fenetre, "Police", JDialog.DEFAULT_MODALITY_TYPE);
		JButton BTok = new JButton("OK");
		JButton BTannuler = new JButton("Annuler");
		resultat = 1;
		BTok.addActionListener(e -> {
			String nom = LIfamilles.getSelectedValue();
			if (nom == null) nom = police.getName();
			police = new Font(nom, COstyle.getSelectedIndex(), (Integer) SPtaille.getValue());
			resultat = 0;
			dialogue.dispose();
		});
		BTannuler.addActionListener(e -> dialogue.dispose());
		JPanel PAboutons = new JPanel();
		PAboutons.add(BTok);
		PAboutons.add(BTannuler);
		dialogue.add(this, BorderLayout.CENTER);
		dialogue.add(PAboutons, BorderLayout.SOUTH);
		dialogue.setSize(400, 350);
		dialogue.setLocationRelativeTo(parent);
		dialogue.setVisible(true);
		return resultat;
	}
}
